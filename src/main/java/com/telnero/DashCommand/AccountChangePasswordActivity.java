/*
 * Changes the account password from two fields, and passes it to the shared account API only when
 * both entries match.
 */
package com.telnero.DashCommand;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class AccountChangePasswordActivity extends PPE_Activity implements View.OnClickListener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.account_change_password);
		
		Button button_save = (Button)findViewById(R.id.button_save);
		button_save.setOnClickListener(this);
	}
	
	public void onClick(View v)
	{
		EditText edittext_password = (EditText)findViewById(R.id.edittext_password);
		String password = edittext_password.getText().toString();
		EditText edittext_confirm_password = (EditText)findViewById(R.id.edittext_confirm_password);
		String password_confirm = edittext_confirm_password.getText().toString();
		// The comparison is exact and case-sensitive. Two blank fields count as a match.
		if(password.equals(password_confirm) == false)
		{
			MainActivity.globalMainActivity.ShowAlertCallback("Error", "The passwords do not match");
		}
		else
		{
			MainActivity.s_accountCallApi.ChangePassword(password);
		}
	}
}
