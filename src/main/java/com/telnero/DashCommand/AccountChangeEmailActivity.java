/*
 * Lets the user edit the account email. The field starts with the current email from the shared
 * account API, and the save button sends whatever the field holds to ChangeEmail, with no format
 * check in this class.
 */
package com.telnero.DashCommand;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class AccountChangeEmailActivity extends PPE_Activity implements View.OnClickListener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.account_change_email);
		
		Button button_save = (Button)findViewById(R.id.button_save);
		button_save.setOnClickListener(this);
		
		EditText edittext_email = (EditText)findViewById(R.id.edittext_email);
		edittext_email.setText(MainActivity.s_accountCallApi.getEmail());
	}
	
	public void onClick(View v)
	{
		EditText edittext_email = (EditText)findViewById(R.id.edittext_email);
		String email = edittext_email.getText().toString();
		
		MainActivity.s_accountCallApi.ChangeEmail(email);
	}
}
