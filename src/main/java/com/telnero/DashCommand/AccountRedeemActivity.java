package com.telnero.DashCommand;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Redeems a coupon for the logged-in account. The server's answer is shown as its user message;
 * an accepted coupon closes the screen.
 */
public class AccountRedeemActivity extends PPE_Activity implements View.OnClickListener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.account_redeem);
		
		Button button_redeem = (Button)findViewById(R.id.button_redeem);
		button_redeem.setOnClickListener(this);
	}
	
	public void onClick(View v)
	{
		EditText edittext_coupon = (EditText)findViewById(R.id.edittext_coupon);
		
		MainActivity.s_accountCallApi.RedeemCoupon(edittext_coupon.getText().toString().trim());
	}
}
