/*
 * Shows and edits the account profile. Username and email are read-only text, while name, company,
 * address, phone and opt-in are editable. Layout refills every field from the shared account API
 * on each onResume, so returning from the change-password or change-email screen shows current
 * values, but it also drops any unsaved edits. The save button sends the editable fields to
 * EditDetails. Username is never sent, and email changes only through its own screen.
 */
package com.telnero.DashCommand;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class AccountEditDetailsActivity extends PPE_Activity implements View.OnClickListener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.account_edit_details);
		
		Button button_change_password = (Button)findViewById(R.id.button_change_password);
		button_change_password.setOnClickListener(this);
		
		Button button_change_email = (Button)findViewById(R.id.button_change_email);
		button_change_email.setOnClickListener(this);
		  
		Button button_save = (Button)findViewById(R.id.button_save);
		button_save.setOnClickListener(this);
	}
	
	public void onResume()
	{
		super.onResume();
		
		Layout();
	}
	
	/**
	 * Email is read-only text here. AccountChangeEmailActivity edits it, and it shows again when
	 * this screen resumes.
	 */
	public void Layout()
	{
		TextView text_username = (TextView)findViewById(R.id.text_username);
		text_username.setText(MainActivity.s_accountCallApi.getUsername());
		
		TextView text_email = (TextView)findViewById(R.id.text_email);
		text_email.setText(MainActivity.s_accountCallApi.getEmail());
	  
		EditText edittext_name = (EditText)findViewById(R.id.edittext_name);
		edittext_name.setText(MainActivity.s_accountCallApi.getName());
	  
		EditText edittext_company = (EditText)findViewById(R.id.edittext_company);
		edittext_company.setText(MainActivity.s_accountCallApi.getCompany());
	  
		EditText edittext_address = (EditText)findViewById(R.id.edittext_address);
		edittext_address.setText(MainActivity.s_accountCallApi.getAddress());
	  
		EditText edittext_phone = (EditText)findViewById(R.id.edittext_phone);
		edittext_phone.setText(MainActivity.s_accountCallApi.getPhone());
	  
		CheckBox checkbox = (CheckBox)findViewById(R.id.checkbox_optin);
		checkbox.setChecked(MainActivity.s_accountCallApi.getOptin());
	}
	
	/**
	 * Reads the five editable values as they stand and passes them on without validation. Empty
	 * fields go through as empty strings.
	 */
	private void EditDetailsButtonPressed()
	{
		EditText edittext_name = (EditText)findViewById(R.id.edittext_name);
		String name = edittext_name.getText().toString();
	    	  
	    EditText edittext_company = (EditText)findViewById(R.id.edittext_company);
	    String company = edittext_company.getText().toString();
	    	  
	    EditText edittext_address = (EditText)findViewById(R.id.edittext_address);
	    String address = edittext_address.getText().toString();
	    	 
	    EditText edittext_phone = (EditText)findViewById(R.id.edittext_phone);
	    String phone = edittext_phone.getText().toString();
	    	  
	    CheckBox checkbox = (CheckBox)findViewById(R.id.checkbox_optin);
	    boolean optin = checkbox.isChecked();
	    	 
	    MainActivity.s_accountCallApi.EditDetails(name, company, address, phone, optin);
	}
	
	/**
	 * One listener serves all three buttons, told apart by view id. Only save sends data, and the
	 * other two open separate screens.
	 */
	public void onClick(View v)
	{
		if(v.getId() == R.id.button_change_password)
	    {
			Intent changePasswordIntent = new Intent(this, AccountChangePasswordActivity.class);
   		    startActivity(changePasswordIntent);
	    }
	    else if(v.getId() == R.id.button_change_email)
	    {
	    	Intent changeEmailIntent = new Intent(this, AccountChangeEmailActivity.class);
	        startActivity(changeEmailIntent);
	    }
	    else if(v.getId() == R.id.button_save)
	    {
	    	EditDetailsButtonPressed();
	    }
	}
}
