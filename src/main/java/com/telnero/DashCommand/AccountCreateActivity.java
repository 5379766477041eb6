/*
 * Collects the sign-up form and creates an account through the shared account API. The email field
 * is prefilled from the device's accounts, and the purpose text names the product returned by a
 * native call. Pressing the button runs three checks in order: blank username or password,
 * mismatched passwords, then email shape. It stops at the first failure with an error dialog and
 * calls CreateAccount only when all three pass.
 */
package com.telnero.DashCommand;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class AccountCreateActivity extends PPE_Activity implements View.OnClickListener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.account_create);
		
		Button button_create_account = (Button)findViewById(R.id.button_create_account);
		button_create_account.setOnClickListener(this);
		  
		String email = getAndroidAccountEmail();
		EditText edittext_email = (EditText) findViewById(R.id.edittext_email);
		edittext_email.setText(email);
		
		String product_name = (String)MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_PRODUCT_NAME_NO_TRADEMARK, null);
		TextView text_purpose = (TextView) findViewById(R.id.text_purpose);
		text_purpose.setText(this.getString(R.string.account_purpose, product_name));
	}
	
	protected void onResume() 
	{
	    super.onResume();
	    Window window = this.getWindow();
	    // Clears the fullscreen flag on every resume, so the system status bar shows while the
	    // form is up.
	    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	private boolean validateEmail(String email)
	{
		int atpos = email.indexOf("@");
		int dotpos = email.lastIndexOf(".");
		if(atpos < 1 || dotpos < atpos+2 || dotpos+2 >= email.length()) 
		{
		    return false;
		}
		return true;
	}
	
	private void createAccount()
	{
		EditText username_edittext = null;
		EditText password_edittext = null;
		EditText verify_password_edittext = null;
		EditText email_edittext = null;
		EditText name_edittext = null;
		EditText company_edittext = null;
		EditText address_edittext = null;
		EditText phone_edittext = null;
		CheckBox opt_in_checkbox = null;
		  
		username_edittext = (EditText)findViewById(R.id.edittext_username);
		String username = username_edittext.getText().toString();
	  
		password_edittext = (EditText)findViewById(R.id.edittext_password);
		String password = password_edittext.getText().toString();
	  
		verify_password_edittext = (EditText)findViewById(R.id.edittext_verify_password);
		String verify_password = verify_password_edittext.getText().toString();
	  
		email_edittext = (EditText)findViewById(R.id.edittext_email);
		String email = email_edittext.getText().toString();
	  
		name_edittext = (EditText)findViewById(R.id.edittext_name);
		String name = name_edittext.getText().toString();
	  
		company_edittext = (EditText)findViewById(R.id.edittext_company);
		String company = company_edittext.getText().toString();
	  
		address_edittext = (EditText)findViewById(R.id.edittext_address);
		String address = address_edittext.getText().toString();
	  
		phone_edittext = (EditText)findViewById(R.id.edittext_phone);
		String phone = phone_edittext.getText().toString();
	  
		opt_in_checkbox = (CheckBox)findViewById(R.id.checkbox_optin);
		boolean optin = opt_in_checkbox.isChecked();
	  
		// Make sure the form is filled out correctly.
		if(username.equals("") || password.equals(""))
		{
			// The error dialogs are built on MainActivity.currentActivity and have no buttons, so
			// the user dismisses them by cancelling.
			AlertDialog alert_dialog = new AlertDialog.Builder(MainActivity.currentActivity).create();
			alert_dialog.setTitle("Error");
			alert_dialog.setMessage("The username and password cannot be blank.");
			alert_dialog.show();
			return;
		}
	  
		if(!password.equals(verify_password))
		{
			AlertDialog alert_dialog = new AlertDialog.Builder(MainActivity.currentActivity).create();
			alert_dialog.setTitle("Error");
			alert_dialog.setMessage("The passwords do not match.");
			alert_dialog.show();
			return;
		}
	  
		if(validateEmail(email) == false)
		{
			AlertDialog alert_dialog = new AlertDialog.Builder(MainActivity.currentActivity).create();
			alert_dialog.setTitle("Error");
			alert_dialog.setMessage("The email is not formatted correctly.");
			alert_dialog.show();
			return;
		}
	  
		// Name, company, address and phone are passed as typed and may be empty.
		MainActivity.s_accountCallApi.CreateAccount(username, password, email, name, company, address, phone, optin);
  }

	/**
	 * Returns the name of the first account that contains an @ and has type com.google, ignoring
	 * case. It returns an empty string when none match, which leaves the email field blank.
	 */
	private String getAndroidAccountEmail()
	{
	    String email = "";
	    AccountManager accountService = AccountManager.get(this);
	    Account account[] = accountService.getAccounts();
	    for(Account a : account)
	    {
        	if((a.name.indexOf("@") != -1) && (a.type.compareToIgnoreCase("com.google") == 0))
        	{
        		email = a.name;
                break;
        	}
	    }
	    return email;
	}
	  
	public void onClick(View v) 
	{
		createAccount();
	}
}
