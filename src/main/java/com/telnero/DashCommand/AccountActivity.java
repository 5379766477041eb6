/*
 * Shows the account screen as one of three pages, chosen from the shared
 * MainActivity.s_accountCallApi state: a logged-in menu list, a reconnect button, or a logged-out
 * page with login, create-account and forgot-password buttons. onCreate makes the manage row ask
 * for a login again. onResume rebuilds the page through Layout each time the activity comes back
 * to the front. Layout recomputes the logged-in list's row positions on every build, and the item
 * click handlers read them. PurchaseableFeaturesReceived fills an expandable price list with the
 * features the account API holds.
 */
package com.telnero.DashCommand;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

public class AccountActivity extends PPE_Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	/**
	 * Stops a second add-device prompt from stacking when Layout runs again, for example on each
	 * onResume, while the first is still open. Each of the prompt's three exits clears it.
	 */
	private boolean addDevicePrompt_isShowing = false;
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	  
		
		// Without an account API the page cannot be built. The OK button of this error dialog
		// closes the activity, and onResume skips Layout in the same case.
		if(MainActivity.s_accountCallApi != null)
		{
			// Set on every opening of the account page, so onItemClick sends a tap on the manage
			// row through a login first.
			MainActivity.s_accountCallApi.setRequiresManagementLogin(true);
		}
		else
		{
			AlertDialog login_dialog = new AlertDialog.Builder(this).create();
			login_dialog.setTitle("Error!");
			login_dialog.setMessage("Unable to load the account page. Please try again");
			login_dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() 
			{ 
				public void onClick(DialogInterface dialog, int which) 
				{
					finish();
				}
			});
			login_dialog.show();
		}
	}
	
	public void onResume()
	{
		super.onResume();
		
		if(MainActivity.s_accountCallApi != null)
		{
			Layout();
		}
	}
	
	/**
	 * Replaces the whole content view on each call and assumes s_accountCallApi is non-null, which
	 * both callers in this class check. Logged-in wins over needs-reconnect, and the status text
	 * is set after whichever page is laid out.
	 */
	public void Layout()
	{
		if(MainActivity.s_accountCallApi.getIsLoggedIn() == true)
		{
			setupLoggedInPage();
			 
			 // Tried on every logged-in layout. The addDevicePrompt_isShowing flag keeps it to one
			 // dialog at a time.
			 ShowPromptToAddDevice();	
		}
		else
		{
			if(MainActivity.s_accountCallApi.getNeedsReconnect() == true)
				setupReconnectPage();
			else
				setupLoggedOutPage();
		}
		
		setStatusText();
	 }
	
	private void LaunchAddDeviceActivity()
	{
	   	Intent addDeviceIntent = new Intent(this, AccountAddDeviceActivity.class);
   		startActivity(addDeviceIntent);
	}
	
	/**
	 * Declining the prompt, by the Log out button or by cancelling it, logs the account out and
	 * rebuilds the page from the new login state.
	 */
	private void ShowPromptToAddDevice()
	{
		if(addDevicePrompt_isShowing == true)
			return;
		
		if(MainActivity.s_accountCallApi.shouldPromptToAddDevice() == true)
		{
			addDevicePrompt_isShowing = true;
			
			AlertDialog add_device_prompt = new AlertDialog.Builder(this).create();
			add_device_prompt.setTitle("Add device");
			add_device_prompt.setMessage("This device has not been added to your account. Would you like to add it now?");
			add_device_prompt.setButton(DialogInterface.BUTTON_POSITIVE, "Add", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) 
				{
			    	// Clears the flag after starting the add-device screen. When this activity
			    	// resumes, Layout shows the prompt again if the API still asks for it.
			    	LaunchAddDeviceActivity();
			    	addDevicePrompt_isShowing = false;
				}
			});
			add_device_prompt.setButton(DialogInterface.BUTTON_NEGATIVE, "Log out", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					addDevicePrompt_isShowing = false;
					
					MainActivity.s_accountCallApi.Logout();
					Layout();
				}
			});
			add_device_prompt.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					addDevicePrompt_isShowing = false;
					
					MainActivity.s_accountCallApi.Logout();
					Layout();
				}
			});
			add_device_prompt.show();
		}
	}
	
	/**
	 * List positions of each row on the logged-in page, assigned in setupLoggedInPage.
	 * row_eval_message is -1 when the header row is absent. onItemClick and onItemLongClick
	 * compare the tapped position against these.
	 */
	private int row_eval_message;
	private int row_username;
	private int row_purchase;
	private int row_redeem;
	private int row_manage;
	private int row_done;
	 
	private void setupLoggedInPage()
	{
		setContentView(R.layout.list_plain);
		
		PListAdapter listAdapter = new PListAdapter(this);
		
		ListView list;
		list = (ListView)findViewById(R.id.list);
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);
		list.setAdapter(listAdapter);
		
		// An unpurchased app gets an evaluation header at position 0, which shifts every later row
		// down by one: username 1, purchase 2, redeem 3, manage 4, done 5. A purchased app uses 0
		// to 4.
		if(MainActivity.globalMainActivity.m_isDashCommandPurchased == false)
		{
			row_eval_message = 0;
			row_username = 1;
			row_purchase = 2;
			row_redeem = 3;
			row_manage = 4;
			row_done = 5; 
			
			// The product name comes from a native call, so the header text follows the private
			// label.
			String product_name = (String)MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_PRODUCT_NAME_NO_TRADEMARK, null);
			
			listAdapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_HEADER, product_name + " is running in evaluation mode. " 
												+ "Please purchase " + product_name + " to unlock the features. "
												+ "Or you can redeem a coupon if you have a code."));
		}
		else
		{
			row_eval_message = -1;
			row_username = 0;
			row_purchase = 1;
			row_redeem = 2;
			row_manage = 3;
			row_done = 4;
		}
		
		// The order of these addItem calls must match the row_ positions assigned above, or taps
		// open the wrong screen.
		listAdapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Logged in as: " + MainActivity.s_accountCallApi.getUsername()));
		listAdapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Purchase"));
		listAdapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Redeem coupon"));
		listAdapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Manage account"));
		listAdapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Done"));
	}
	
	 /**
	  * Reuses the three footer buttons as login, create-account and forgot-password. onClick tells
	  * them apart by view id.
	  */
	 private void setupLoggedOutPage()
	 {
		 setContentView(R.layout.account_logged_out);
		 
		 Button button1 = null;
		 Button button2 = null;
		 Button button3 = null;
		 
		 button1 = (Button) findViewById(R.id.footer_button1);
		 button1.setOnClickListener(this);
		  
		 button2 = (Button) findViewById(R.id.footer_button2);
		 button2.setOnClickListener(this);
		 button2.setText(R.string.create_account);
		  
		 button3 = (Button) findViewById(R.id.footer_button3);
		 button3.setOnClickListener(this);
		 button3.setText(R.string.account_forgot_password);
		  
		 // Requests the purchasable feature list, which PurchaseableFeaturesReceived places on the
		 // page.
		 MainActivity.s_accountCallApi.ListPurchasableFeatures();
		  
		 TextView message_text = (TextView) findViewById(R.id.message);
		  
		 String product_name = (String)MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_PRODUCT_NAME_NO_TRADEMARK, null);
		 message_text.setText(this.getString(R.string.account_not_logged_in) + " An account is required to purchase " 
		 				+ product_name + " or redeem a coupon code.");
		  
		 button1.setText(R.string.account_login);
	 }
	 
	 private void setupReconnectPage()
	 {
		 setContentView(R.layout.account_reconnect);
		 
		 Button button = (Button) findViewById(R.id.button_reconnect);
		 button.setOnClickListener(this);
	 }
	 
	 /**
	  * Lists only features whose type equals Generic, ignoring case. Tapping any child row only
	  * shows a message asking the user to log in.
	  */
	 public void PurchaseableFeaturesReceived()
	 {
		 ExpandableListView list = (ExpandableListView) findViewById(R.id.list);
		 
		// make a ListAdapter
         PriceListAdapter adapter = new PriceListAdapter(this);
         
         // set the adapter on the view
         list.setAdapter(adapter);
         
         list.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
         {
 			public boolean onChildClick(ExpandableListView arg0, View arg1,	int arg2, int arg3, long arg4)
 			{
 				// Ask user to log in before proceeding.
 				 AlertDialog message = new AlertDialog.Builder(AccountActivity.this).create();
 				 
 				 message.setMessage("Please log in to purchase");
 				 message.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener)null);
 				 message.show();
				
 				return true;
 			}
         });
          
		 int purchaseable_features_count = MainActivity.s_accountCallApi.getPurchasableFeaturesCount();
		 for(int i = 0; i < purchaseable_features_count; i++)
		 {
			 AccountCallAPI.PurchasableFeature p = MainActivity.s_accountCallApi.getPurchasableFeatureAtPosition(i);
			// Only generic features are listed here.
			 if(p.feature_type.equalsIgnoreCase("Generic"))
			 {
				 adapter.addPriceInfo(p.group_description, p.feature_type, p.model_years, p.google_product_id, p.description, p.retail_price, false, true);
			 }
		 } 
		 
		 adapter.notifyDataSetChanged();
		 // Opens the first group so prices show without a tap. It is skipped when no Generic
		 // feature was added, because there is then no group 0.
		 if(adapter.getGroupCount() > 0)
			 list.expandGroup(0);
	 }

	 /**
	  * One listener serves the logged-out page's three footer buttons and the reconnect page's
	  * button, told apart by view id.
	  */
	 public void onClick(View v)
	 {
		 if(v.getId() == R.id.footer_button1) 
		 {
			 Intent loginIntent = new Intent(this, AccountLoginActivity.class);
		     startActivity(loginIntent);
		 }
		 else if(v.getId() == R.id.footer_button2) 
		 {
			 Intent newAccountIntent = new Intent(this, AccountCreateActivity.class);
		     startActivity(newAccountIntent);
		 }
		 else if(v.getId() == R.id.footer_button3) 
		 {
			// Opens the forgot-password page of the account server in a browser rather than in
			// this app.
			Intent undeleteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.getAccountServerBaseUrl() + "forgot-password.php"));
		     startActivity(undeleteIntent);
		 }
		 else if(v.getId() == R.id.button_reconnect)
		 {
			 // Reconnect logs in again with the stored username and password, without showing
			 // the login form.
			 String saved_username = (String)MainActivity.JniCall(JniCallObject.METHOD_SUBSCRIPTION_GET_USERNAME, null);
			 String saved_password = (String)MainActivity.JniCall(JniCallObject.METHOD_SUBSCRIPTION_GET_PASSWORD, null);
			 
			 MainActivity.s_accountCallApi.Login(saved_username, saved_password);
         }
	 }
	 
	 /**
	  * The evaluation-mode warning replaces the plain message only when the account has at least
	  * one purchase and the label type is 1. For example, purchase count 2 with label type 0 still
	  * gets "You are about to log out."
	  */
	 private void warnLogout()
	 {
		 int private_label_type = (Integer)MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_LABEL_TYPE, null);
		 
		 String warning = "You are about to log out.";
		 if(MainActivity.s_accountCallApi.getPurchaseCount() > 0 && private_label_type == 1)
		 {
			 warning = "If you logout then DashCommand will be in evaluation mode.";
		 }
		 	 
		 AlertDialog logout_warning_dialog = new AlertDialog.Builder(this).create();
		 logout_warning_dialog.setTitle("WARNING!");
		 logout_warning_dialog.setMessage(warning);
		 // Cancel passes a null listener, so it only closes the dialog. Logging out happens only
		 // from the negative button.
		 logout_warning_dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel", (DialogInterface.OnClickListener)null);
		 logout_warning_dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Log out",
		  			new DialogInterface.OnClickListener()
		 				{ public void onClick(DialogInterface dialog, int which) 
		 					{ logout(); }
		 				});
		 logout_warning_dialog.show();
	 }
	 
	 /**
	  * Logs out and then rebuilds the page, so the logged-out or reconnect page replaces the menu
	  * at once.
	  */
	 private void logout()
	 {
		 MainActivity.s_accountCallApi.Logout();
		 Layout();
	 }
	 
	 /**
	  * Matching against the row_ fields keeps each tap on the right action whether or not the
	  * evaluation header is present. Taps on the header or the username row do nothing here.
	  */
	 public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	 {
			if(position == row_purchase)
	        {
	        	// The private label type picks which purchase screen opens.
	        	if(MainActivity.s_privateLabelType == MainActivity.PRIVATELABEL_TYPE_DASHCOMMAND_RANDMCNALLY)
				{
					Intent purchaseIntent = new Intent(this, AccountPurchaseWelneRelActivity.class);
	   				startActivity(purchaseIntent);
				}
				else
				{
					Intent purchaseIntent = new Intent(this, AccountPurchaseActivity.class);
	   				startActivity(purchaseIntent);
				}
	        }
	        else if(position == row_redeem) 
	        {
		    	Intent redeemIntent = new Intent(this, AccountRedeemActivity.class);
		   		startActivity(redeemIntent);
	       }
	        else if(position == row_manage)
	        {
	        	// When the flag set in onCreate is on, the user first goes through a login of type
	        	// 1. Otherwise the manage screen opens directly.
	        	if(MainActivity.s_accountCallApi.getRequiresManagementLogin() == true)
	        	{
	        		Intent loginIntent = new Intent(this, AccountLoginActivity.class);
	        		loginIntent.putExtra("LoginType", 1);
	        		startActivity(loginIntent);
	        	}
	        	else
	        	{
	        		Intent manageIntent = new Intent(this, AccountManageActivity.class);
	        		startActivity(manageIntent);
	        	}
	        }
	        else if(position == row_done)
	        {
	        	finish();
	        }
	 }
	 
	 /**
	  * Only a long press on the username row acts, by opening the logout warning. Other rows
	  * return false, so the press is not consumed.
	  */
	 public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	 {
		 if(position == row_username)
		 {
			 warnLogout();
			 return true;
		 }
		 
		return false;
	 }
}
