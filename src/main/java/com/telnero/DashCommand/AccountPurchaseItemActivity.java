/*
 * Shows one purchasable feature described by intent extras, lists which of the current vehicle's
 * PIDs that feature covers, and runs the purchase through the Google Play in-app billing service.
 * onCreate reads the extras, builds the screen and binds the billing service, whose connection
 * callbacks set or clear mService. For non-generic features the PID list comes from getPidList and
 * layoutPidList. The validate button schedules a render-thread JNI job, and onValidatePidsFinished
 * then posts to PurchaseItemHandler so the list is rebuilt on the UI thread. Buying may first ask
 * for confirmation, then launches the billing intent, and onActivityResult passes the returned
 * purchase data and signature to MainActivity for validation.
 */
package com.telnero.DashCommand;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class AccountPurchaseItemActivity extends PPE_Activity implements View.OnClickListener {
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; onDestroy unbinds only while
	 * it is non-null.
	 */
	IInAppBillingService mService;
	String m_productId;
	String m_featureType;
	boolean m_isPurchased;
	String m_description;
	String m_price;
	
	/**
	 * Starts true and is cleared for the generic feature, or once at least one matching available
	 * PID is listed; while true, the buy button asks for confirmation before purchasing.
	 */
	boolean m_showPurchaseWarning = true;
	
    /**
     * Compared against RESPONSE_CODE values from the billing bundle and the result intent; a code
     * not listed here, such as 2, shows no dialog in showBillingError.
     */
    final int BILLING_RESPONSE_RESULT_OK                   = 0;
    final int BILLING_RESPONSE_RESULT_USER_CANCELED        = 1;
    final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE  = 3;
    final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE     = 4;
    final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR      = 5;
    final int BILLING_RESPONSE_RESULT_ERROR                = 6;
    final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED   = 7;
    final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED       = 8;
	
	Button m_buttonBuy = null;
	
	PurchaseItemHandler m_handler = null;
	
	/**
	 * Set by onValidatePidsFinished; once true, layoutPidList no longer offers the validate button
	 * when no PIDs are available.
	 */
	boolean m_didValidatePids = false;
	
	ProgressDialog m_busyDialog = null;

	PListAdapter m_listAdapter = null;
	
	/**
	 * Matched in onActivityResult to recognise the result of the billing intent.
	 */
	private final int REQUEST_CODE_PURCHASE = 1;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
        	m_productId = extras.getString("product_id");
        	m_featureType = extras.getString("feature_type");
        	m_isPurchased = extras.getBoolean("is_purchased");
        	m_description = extras.getString("description");
        	m_price = extras.getString("price");
        }
        
	    // A missing required extra closes the activity before any layout is set; m_isPurchased is
	    // not part of this check.
	    if(m_productId == null || m_featureType == null || m_description == null || m_price == null) {
	    	Log.v("PPE", "Error: There was an internal error presenting this Activity.");
	    	finish();
	    	return;
	    }
        
        setContentView(R.layout.account_purchase_item);
        
        // -1 means no vehicle is selected, which hides PID validation in the non-generic branch
        // below.
        int vehicleKey = MainActivity.GetCurrentVehicleKey();
        
        TextView itemTitle = (TextView)findViewById(R.id.text_item_title);
        TextView itemInformation = (TextView)findViewById(R.id.text_item_information);
        TextView itemPrice = (TextView)findViewById(R.id.text_item_price);
        TextView pidsSupportedMessage = (TextView)findViewById(R.id.text_pids_supported);
        Button buttonValidatePids = (Button)findViewById(R.id.button_validate_pids);
        m_buttonBuy = (Button)findViewById(R.id.button_buy);
        
        m_handler = new PurchaseItemHandler();
        
        ListView listView = (ListView)findViewById(R.id.list);
        m_listAdapter = new PListAdapter(this);
		listView.setAdapter(m_listAdapter);

        itemTitle.setText(m_description);
        itemPrice.setText(m_price);
        
        // The generic feature skips the PID list entirely, shows the logged-in username instead,
        // and buys without a warning.
        if(m_featureType.equalsIgnoreCase("generic")) {
        	String productName = (String)MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_PRODUCT_NAME_NO_TRADEMARK, null);
        	pidsSupportedMessage.setText(getString(R.string.account) + ": " + MainActivity.s_accountCallApi.getUsername() + "\n\n" + getString(R.string.account_generic, productName, productName));
        	buttonValidatePids.setVisibility(Button.GONE);
        	m_showPurchaseWarning = false;
        }
        else {
        	String informationText = getString(R.string.account_information_extended_parameters);
        	
        	// For these two feature types, compared ignoring case, the information text gains a
        	// hardware note with the feature type placed between the two strings.
        	if(m_featureType.equalsIgnoreCase("Subaru") || m_featureType.equalsIgnoreCase("Toyota")){
        		informationText += "\n\n";
        		
        		informationText += getString(R.string.account_information_hardware_no_pids1);
        		informationText += " " + m_featureType + " ";
        		informationText += getString(R.string.account_information_hardware_no_pids2);
        	}
        	
        	itemInformation.setText(informationText);
            itemInformation.setBackgroundColor(0xFF222222);
            
        	if(vehicleKey == -1) {
        		pidsSupportedMessage.setText(R.string.account_no_vehicle_selected);
            	buttonValidatePids.setVisibility(Button.GONE);
        	}
        	else {
            	layoutPidList();    		
        	}
        }
        
        m_buttonBuy.setOnClickListener(this);
        
		// Binding is asynchronous, so mService stays null until onServiceConnected runs.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        if (mService != null)
	        unbindService(mServiceConn);
    }
        
    private String getVehicleDescription() {
    	int vehicleKey = MainActivity.GetCurrentVehicleKey();

        String year = MainActivity.GetVehicleYear(vehicleKey);
        String make = MainActivity.GetVehicleMake(vehicleKey);
        String model = MainActivity.GetVehicleModel(vehicleKey);
        String type = MainActivity.GetVehicleType(vehicleKey);
        
        return year + " " + make + " " + model + " " + type;
    }
    
    /**
     * Rebuilds the adapter from the available PIDs, each shown as "PID units" over its name, then
     * picks one of three states: no matching PIDs gives a wrong-vehicle message; matches with none
     * available offer validation once and afterwards only a message; otherwise the list is shown
     * and the purchase warning is dropped.
     */
    private void layoutPidList() {
    	ArrayList<PidInfo> pidInfoList = getPidList();
    	
    	m_listAdapter.Clear();
        
    	for(int i = 0; i < pidInfoList.size(); i++) {
    		PidInfo pidInfo = pidInfoList.get(i);
    		if(pidInfo.available) {
    			m_listAdapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, pidInfo.PID + " " + pidInfo.unitsStr, pidInfo.PID_name));
    		}
        }
    	    	
    	TextView pidsSupportedMessage = (TextView)findViewById(R.id.text_pids_supported);
        Button buttonValidatePids = (Button)findViewById(R.id.button_validate_pids);
        ListView listView = (ListView)findViewById(R.id.list);
        
        // Both views are hidden first, so each pass starts from the same state whichever branch
        // below applies.
        buttonValidatePids.setVisibility(Button.GONE);
        listView.setVisibility(Button.GONE);
        
        if(pidInfoList.size() == 0) {
        	String productName = (String)MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_PRODUCT_NAME_NO_TRADEMARK, null);
        	pidsSupportedMessage.setText(getString(R.string.account_no_pids_supported) + "\n" + getVehicleDescription() + "\n\n" + getString(R.string.account_wrong_vehicle_name, productName));
        }
        else {
        	if(m_listAdapter.getCount() == 0) {
        		if(!m_didValidatePids) {
        			buttonValidatePids.setVisibility(Button.VISIBLE);
        			buttonValidatePids.setOnClickListener(this);
            		pidsSupportedMessage.setText(getString(R.string.account_no_pids_supported) + "\n" + getVehicleDescription() + "\n\n" + getString(R.string.account_validate_pids));
        		}
        		else
            		pidsSupportedMessage.setText(getString(R.string.account_no_pids_supported) + "\n" + getVehicleDescription());
        	}
        	else {
        		pidsSupportedMessage.setText(getString(R.string.account_pids_supported) + "\n" + getVehicleDescription());
        		listView.setVisibility(Button.VISIBLE);
        		m_showPurchaseWarning = false;
        	}
        }
        
        // Needed after Clear and addItem so the ListView redraws with the new rows.
        m_listAdapter.notifyDataSetChanged();
    }
    
    private void validatePids() {
    	// Validation runs on the render thread with aggressive mode off; completion comes back
    	// through onValidatePidsFinished.
    	boolean aggressive = false;
    	
		int vehicleKey = MainActivity.GetCurrentVehicleKey();
    	MainActivity.globalMainActivity.ScheduleRenderThreadJniCall(JniCallObject.METHOD_VALIDATE_PIDS, new Object[] {vehicleKey, aggressive});
    }
    
    /**
     * Keeps PIDs whose leading characters match the feature type ignoring case; feature type
     * "Toyota" compares the first six characters of each PID, so a PID starting "TOYOTA" is kept.
     */
    private ArrayList<PidInfo> getPidList() {
    	ArrayList<PidInfo> pidInfoList = new ArrayList<PidInfo>();
    	
    	String pidStr = MainActivity.GetPidString();
        
        PidInfo[] pInfo = PidInfo.PidInfoCreator(pidStr);
        
        int compareLength = m_featureType.length();
        for(int i = 0; i < pInfo.length; i++) {
        	String prefix = pInfo[i].PID.substring(0, compareLength);
        	
        	if(m_featureType.equalsIgnoreCase(prefix)) {
        		boolean added = false;
        		
        		// keep the list sorted by PID
        		for(int n = 0; n < pidInfoList.size(); n++) {
        			PidInfo tempPInfo = pidInfoList.get(n);
        			if(tempPInfo.PID.compareTo(pInfo[i].PID) > 0) {
        				pidInfoList.add(n, pInfo[i]);
        				added = true;
        				break;
        			}
        		}
        		
        		if(!added)
                	pidInfoList.add(pInfo[i]);
        	}
        }
        
        return pidInfoList;
    }
    
    private void showBusyIndicator() {
    	// Not cancelable, so only hideBusyIndicator, reached through the handler when validation
    	// finishes, removes it.
    	m_busyDialog = new ProgressDialog(this);
    	m_busyDialog.setCancelable(false);
    	m_busyDialog.setMessage("Validating PIDs...");
    	m_busyDialog.show();
    }
    
    private void hideBusyIndicator() {
    	if(m_busyDialog != null)
    		m_busyDialog.dismiss();
    }
    
	ServiceConnection mServiceConn = new ServiceConnection() {
	   @Override
	   public void onServiceDisconnected(ComponentName name) {
	       mService = null;
	   }

	   @Override
	   public void onServiceConnected(ComponentName name, 
	      IBinder service) {
		   mService = IInAppBillingService.Stub.asInterface(service);
	   }
	};
	
	private void initiatePurchase() {
		// The JNI result is unboxed to a boolean; an unlicensed user may only buy when the feature
		// type equals "Generic".
		boolean isLicensed = (Boolean)MainActivity.JniCall(66, null);
		
    	if(isLicensed == false && m_featureType.equals("Generic") == false) {
    		new AlertDialog.Builder(this)
			.setMessage("You must purchase DashCommand before you can purchase this item.")
			.setPositiveButton("OK", null)
			.setTitle("")
			.show();
    	}
    	else {
			String purchaseSku = m_productId;
			
			try {
			    // Requests a buy intent with billing API version 3 for a one-time "inapp" item and
			    // an empty developer payload.
			    Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
			    		purchaseSku, "inapp", "");
			    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			    // A null BUY_INTENT means the service refused the request, and RESPONSE_CODE in
			    // the same bundle says why.
			    if(pendingIntent != null) {
			        // The purchase result returns to onActivityResult under REQUEST_CODE_PURCHASE;
			        // the three zeros are the flags mask, flag values and extra flags.
			        startIntentSenderForResult(pendingIntent.getIntentSender(), 
			           REQUEST_CODE_PURCHASE, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
			           Integer.valueOf(0));
			    }
			    else {
			    	int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
			    	showBillingError(responseCode);
			    }
			    
			} catch (RemoteException e) {
				// A failed remote call and a failed intent launch both end in the same retry
				// dialog.
				e.printStackTrace();
				
				new AlertDialog.Builder(this)
				.setMessage("Please try again.")
				.setPositiveButton("OK", null)
				.setTitle("ERROR")
				.show();
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
				
				new AlertDialog.Builder(this)
				.setMessage("Please try again.")
				.setPositiveButton("OK", null)
				.setTitle("ERROR")
				.show();
			}
    	}
    }
    
    private void buyButtonPressed() {
        
    	// The confirmation names the product and runs initiatePurchase only on "Yes"; "Cancel"
    	// does nothing.
    	if(m_showPurchaseWarning) {
            String productName = (String)MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_PRODUCT_NAME_NO_TRADEMARK, null);
            
	        new AlertDialog.Builder(this)
	        	.setMessage(getString(R.string.account_warning_before_purchase, productName))
	        	.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	        		@Override
	        		public void onClick(DialogInterface dialog, int id) {
	        			initiatePurchase();
	        		}
	        	})
	        	.setNegativeButton("Cancel",  null)
	        	.setTitle(getString(R.string.warning))
	        	.show();
    	}
    	else {
    		initiatePurchase();
    	}
    }
        
    public void onValidatePidsFinished() {
    	// The flag is set before the message is posted, so the layoutPidList run by the handler
    	// already sees validation as done.
    	m_didValidatePids = true;
    	// Posted through the handler, which was created on the UI thread in onCreate, so view
    	// changes happen there rather than on the caller's thread.
    	m_handler.sendEmptyMessage(PurchaseItemHandler.HANDLER_VALIDATION_FINISHED);
	}
    
    public void onPurchaseValidated() {
        // Pressing OK finishes the activity, returning to the previous screen.
        new AlertDialog.Builder(this)
    	.setMessage("Item purchased.")
    	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int id) {
    			finish();
    		}
    	})
    	.setTitle("Done")
    	.show();
    }
    
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.button_validate_pids) {
			// Validation is scheduled first, then the busy dialog covers the screen until the
			// handler hides it.
			validatePids();
			showBusyIndicator();
		}
		else if(v.getId() == R.id.button_buy) {
			buyButtonPressed();
		}
	}
	
	private void showBillingError(int responseCode) {
		// A user cancel is silent, and so is any code not matched by the branches below.
		if(responseCode == BILLING_RESPONSE_RESULT_USER_CANCELED) {
			// the user cancelled; nothing to report
		}
		else if(responseCode == BILLING_RESPONSE_RESULT_DEVELOPER_ERROR) {
			new AlertDialog.Builder(this)
			.setMessage("Unable to purchase item. Your version of DashCommand may be incorrect.")
			.setPositiveButton("OK", null)
			.setTitle("Error")
			.show();
		}
		else if(responseCode == BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE) {
			new AlertDialog.Builder(this)
			.setMessage("Unable to purchase item. Billing is not available.")
			.setPositiveButton("OK", null)
			.setTitle("Error")
			.show();
		}
		else if(responseCode == BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE) {
			new AlertDialog.Builder(this)
			.setMessage("Unable to purchase item. This item is not available.")
			.setPositiveButton("OK", null)
			.setTitle("Error")
			.show();
		}
		else if(responseCode == BILLING_RESPONSE_RESULT_ERROR) {
			new AlertDialog.Builder(this)
			.setMessage("Unable to purchase item. Please try again.")
			.setPositiveButton("OK", null)
			.setTitle("Error")
			.show();
		}
		else if(responseCode == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
			new AlertDialog.Builder(this)
			.setMessage("Unable to purchase item. This item has already been purchased on your Google Play account. You might be logged into DashCommand as the incorrect user.")
			.setPositiveButton("OK", null)
			.setTitle("Error")
			.show();
		}
		else if(responseCode == BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED) {
			new AlertDialog.Builder(this)
			.setMessage("Unable to consume item. This item must be purchased before it can be consumed.")
			.setPositiveButton("OK", null)
			.setTitle("Error")
			.show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Other request codes and non-OK results, such as the user backing out of the billing
	    // screen, are ignored.
	    if(requestCode == REQUEST_CODE_PURCHASE) {
		    if (resultCode == RESULT_OK) {
		        // A missing RESPONSE_CODE defaults to 0 and is treated as success.
		        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
		        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		
		        if (responseCode == 0) {
		            if(purchaseData != null && dataSignature != null) {
		            	// Validation is handed to MainActivity; this activity stays open
		            	// meanwhile.
		            	MainActivity.globalMainActivity.ValidatePurchase(purchaseData, dataSignature);
		            }
		            else {
					    new AlertDialog.Builder(this)
					    .setMessage("Google Play sent back invalid information. " +
					    		"Please try again. If the error persists, contact Acme Diagnostics support." )
					    .setPositiveButton("OK", null)
					    .setTitle("Error")
					    .show();
		            }
		        }
		        else {
		        	showBillingError(responseCode);
		        }
		    }
	    }
	}
	
    /**
     * Created on the UI thread in onCreate, so its messages are handled there.
     */
    private class PurchaseItemHandler extends Handler {
    	public static final int HANDLER_VALIDATION_FINISHED = 1;
    
        @Override
        public void handleMessage(Message msg) {
        	switch(msg.what) {
        	case HANDLER_VALIDATION_FINISHED:
        		// The list is rebuilt before the busy dialog is dismissed, so the user sees the
        		// updated result as soon as it closes.
        		layoutPidList();
        		hideBusyIndicator();
        		break;
        	}
        }
    }
}
