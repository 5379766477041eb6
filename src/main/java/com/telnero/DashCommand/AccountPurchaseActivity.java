/*
 * Lists purchasable features with prices and purchase state, and starts the item purchase screen
 * for a chosen one. It uses a bound in-app billing service for support checks and for re-reading
 * owned purchases. Feature data comes from the shared account API: onResume requests the list, and
 * ReceivedPurchasableFeatures, when invoked, rebuilds the rows and applies any feature and year
 * preselected by the launching intent. The refresh button fetches owned purchases from the billing
 * service and sends each one to ValidatePurchase, with m_countWaitPurchaseResponse counting the
 * pending replies. ReceivedValidateResponse decrements that counter and requests the list again
 * once it reaches zero.
 */
package com.telnero.DashCommand;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.telnero.DashCommand.PriceListAdapter.PriceInfo;

import java.util.ArrayList;

public class AccountPurchaseActivity extends PPE_Activity
		implements ExpandableListView.OnChildClickListener, View.OnClickListener {

	/**
	 * Null until onServiceConnected runs, and again after a disconnect; onDestroy unbinds only
	 * while it is set.
	 */
	IInAppBillingService mService;

	private ExpandableListView list = null;
	private PriceListAdapter m_listAdapter = null;

	/**
	 * Set from the launching intent's "feature" and "year" extras. A preselection is tried only
	 * when both are present, and both are cleared once the feature is found so later list
	 * refreshes do not reopen the purchase screen.
	 */
	private String m_preSelectedFeature = null;
	private String m_preSelectedYear = null;

	/**
	 * Number of validation replies still outstanding from the last refresh.
	 */
	private int m_countWaitPurchaseResponse = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.account_purchase);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			m_preSelectedFeature = extras.getString("feature");
			m_preSelectedYear = extras.getString("year");
		}
		
		list = (ExpandableListView) findViewById(R.id.list);
		m_listAdapter = new PriceListAdapter(this);
		list.setAdapter(m_listAdapter);
		list.setOnChildClickListener(this);

		Button refreshButton = (Button) findViewById(R.id.refresh_button);
		refreshButton.setOnClickListener(this);
		
		TextView message = (TextView) findViewById(R.id.text_message);
		message.setText(R.string.account_purchase_wait);

		// Binding is asynchronous, so mService stays null until the connection callback fires;
		// setPackage limits the intent to the Play Store package.
		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mService != null) {
			unbindService(mServiceConn);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Re-requests the feature list each time the screen returns to the foreground, for example
		// after the item purchase screen closes.
		MainActivity.s_accountCallApi.ListPurchasableFeatures();
	}

	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}

	};

	private boolean isBillingSupported() {
		try {
			// Uses billing API version 3 with type "inapp"; 0 is the API's OK code, and any other
			// value shows the unsupported alert and returns false.
			int response = mService.isBillingSupported(3, getPackageName(), "inapp");
			if (response == 0)
			{
				return true;
			}

			MainActivity.globalMainActivity.ShowAlertCallback("Error", "In-App purchases are not supported on this device. Do you have the Google Play app installed?");
		} catch (RemoteException e) {
			e.printStackTrace();

			MainActivity.globalMainActivity.ShowAlertCallback("Error", "There was an error connecting to the Google Play app. Please try again.");
		}
		
		return false;
	}

	public void ReceivedPurchasableFeatures()
	{
		Layout();
		
        // Runs after Layout because findFeature searches the adapter's current rows.
        if ((m_preSelectedFeature != null) && (m_preSelectedYear != null))
        {
        	PriceInfo selectedFeature = findFeature(m_preSelectedFeature, m_preSelectedYear);
        	if (selectedFeature != null)
        	{
        		featureSelected(selectedFeature);
        		m_preSelectedFeature = null;
        		m_preSelectedYear = null;
        	}
        	else
        	{
        		// A requested package that is not listed closes this screen after the alert.
        		MainActivity.globalMainActivity.ShowAlertCallback("", "Error: The package requested is not available.");
        		finish();
        	}
        }
	}

	public void ReceivedValidateResponse()
	{
		// For example, three owned purchases set the counter to 3, and the third reply brings it
		// to 0 and triggers one list request.
		m_countWaitPurchaseResponse--;
		if (m_countWaitPurchaseResponse == 0)
		{
			MainActivity.s_accountCallApi.ListPurchasableFeatures();
		}
	}
	
	public void Layout()
	{
		TextView message = (TextView) findViewById(R.id.text_message);
		// Replaces the waiting text that onCreate shows until the list arrives.
		message.setText(R.string.account_purchase_message);

		// JNI call 66 reports whether the app is licensed
		boolean isLicensed = (Boolean) MainActivity.JniCall(66, null);

		m_listAdapter.clear();
		int count = MainActivity.s_accountCallApi.getPurchasableFeaturesCount();
		for (int i = 0; i < count; i++)
		{
			AccountCallAPI.PurchasableFeature feature = MainActivity.s_accountCallApi.getPurchasableFeatureAtPosition(i);

			// Unlicensed installs see only features whose type is "generic", compared
			// case-insensitively.
			if (isLicensed || feature.feature_type.equalsIgnoreCase("generic"))
			{
				boolean isPurchased = MainActivity.s_accountCallApi.getFeatureIsPurchased(feature.feature_type, feature.model_years);
				m_listAdapter.addPriceInfo(feature.group_description, feature.feature_type, feature.model_years, feature.google_product_id, feature.description, feature.retail_price, isPurchased, !isPurchased);
			}
		}
		
		m_listAdapter.notifyDataSetChanged();
		
		// Only the first group is expanded, and only when at least one row was added.
		if (m_listAdapter.getGroupCount() > 0)
		{
			list.expandGroup(0);
		}
	}

	private void RefreshPurchasesFromGooglePlay()
	{
		if (isBillingSupported()) {
			try {
				Bundle ownedItems = mService.getPurchases(3, getPackageName(),
						"inapp", null);

				// A non-zero response code ends the refresh without any message.
				int responseOwned = ownedItems.getInt("RESPONSE_CODE");
				if (responseOwned == 0) {
					ArrayList<String> ownedSkus = ownedItems
							.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String> purchaseDataList = ownedItems
							.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatureList = ownedItems
							.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

					// The three lists are parallel by index, so a missing list or a size mismatch
					// aborts with an alert before any validation starts.
					if (ownedSkus == null || purchaseDataList == null
							|| signatureList == null
							|| ownedSkus.size() != purchaseDataList.size()
							|| ownedSkus.size() != signatureList.size()) {
						new AlertDialog.Builder(this)
								.setMessage(
										"Failed to get your purchase information from Google Play. Please try again.")
								.setPositiveButton("OK", null)
								.setTitle("ERROR").show();
					} else {
						// The counter is set before the loop so that replies arriving during it
						// decrement the full total.
						m_countWaitPurchaseResponse = purchaseDataList.size();
						
						for (int i = 0; i < purchaseDataList.size(); ++i) {
							String purchaseData = purchaseDataList.get(i);
							String signature = signatureList.get(i);
	
							MainActivity.globalMainActivity.ValidatePurchase(purchaseData, signature);
						}
						
						// With no owned purchases no validation reply is pending, so the list is
						// requested directly.
						if (m_countWaitPurchaseResponse == 0)
						{
							MainActivity.s_accountCallApi.ListPurchasableFeatures();
						}
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				new AlertDialog.Builder(this)
						.setMessage(
								"Failed to gather your purchase information from Google Play. Please try again.")
						.setPositiveButton("OK", null).setTitle("ERROR")
						.show();
			}
		}
	}

	private PriceInfo findFeature(String feature_type, String year)
	{
		for (int g = 0; g < m_listAdapter.getGroupCount(); g++)
		{
			for (int c = 0; c < m_listAdapter.getChildrenCount(g); c++)
			{
				PriceInfo childPriceInfo = m_listAdapter.getChildPriceInfo(g, c);
				// Returns the first child whose feature type and model years both match, ignoring
				// case, or null if none does.
				if (childPriceInfo.getFeatureType().equalsIgnoreCase(feature_type))
				{
					if (childPriceInfo.getModelYears().equalsIgnoreCase(year))
					{
						return childPriceInfo;
					}
				}
			}
		}

		return null;
	}
	
	private void featureSelected(PriceInfo info)
	{
		// Nothing opens for an already purchased item or when the billing check fails, so the
		// is_purchased extra is false in any intent sent.
		if (isBillingSupported() && !info.getIsPurchased())
		{
			Intent itemIntent = new Intent(this, AccountPurchaseItemActivity.class);
			itemIntent.putExtra("product_id", info.getProductId());
			itemIntent.putExtra("feature_type", info.getFeatureType());
			itemIntent.putExtra("is_purchased", info.getIsPurchased());
			itemIntent.putExtra("description", info.getDescription());
			itemIntent.putExtra("price", info.getPrice());
			
			startActivity(itemIntent);
		}
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {

		PriceInfo info = m_listAdapter.getChildPriceInfo(groupPosition, childPosition);

		featureSelected(info);

		// Returning true reports the click as handled.
		return true;
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		// The refresh button is the only view id this handler acts on.
		case R.id.refresh_button:
			RefreshPurchasesFromGooglePlay();
			break;
		}
	}
}
