/*
 * Builds an expandable price list from the account API's purchasable features and opens
 * AccountPurchaseItemWelneRelActivity for an unpurchased feature that is tapped. The list is
 * requested on every resume and after each validation answer, and ReceivedPurchasableFeatures
 * rebuilds it each time. The refresh button asks InAppHelper for earlier store purchases and sends
 * each one for validation through the main activity. Optional feature and year extras name an item
 * to open as soon as the list first arrives.
 */
package com.telnero.DashCommand;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.telnero.DashCommand.PriceListAdapter.PriceInfo;
import com.welnerel.sam.manager.inapp.InAppHelper;
import com.welnerel.sam.manager.inapp.ListResult;
import com.welnerel.sam.manager.inapp.PurchasesListResult;

/**
 * Lists the features the store app sells, as the account server prices them. Without a licence
 * only generic features are listed. Buying goes through the store app, reached with InAppHelper;
 * "feature" and "year" extras open that item at once.
 */
public class AccountPurchaseWelneRelActivity extends PPE_Activity implements ExpandableListView.OnChildClickListener, View.OnClickListener, InAppHelper.InAppHelperCallback
{
	private PriceListAdapter m_listAdapter = null;
	private InAppHelper m_inAppHelper = null;
	private String m_preSelectedFeature = null;
	/**
	 * Preselection needs both feature and year set. Only the feature is cleared afterwards, which
	 * is enough to stop it from running again.
	 */
	private String m_preSelectedYear = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.account_purchase);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			m_preSelectedFeature = extras.getString("feature");
			m_preSelectedYear = extras.getString("year");
		}

		ExpandableListView list = (ExpandableListView)findViewById(R.id.list);
		m_listAdapter = new PriceListAdapter(this);
		list.setAdapter(m_listAdapter);
		list.setOnChildClickListener(this);

		Button refreshButton = (Button)findViewById(R.id.refresh_button);
		refreshButton.setOnClickListener(this);

		TextView message = (TextView)findViewById(R.id.text_message);
		message.setText(R.string.account_purchase_wait);

		m_inAppHelper = new InAppHelper().create(this, this);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Runs on every resume, including the return from the item screen, so the list is fetched
		// again there.
		MainActivity.s_accountCallApi.ListPurchasableFeatures();
	}

	@Override
	public void onDestroy()
	{
		m_inAppHelper.destroy();

		super.onDestroy();
	}

	public void ReceivedPurchasableFeatures()
	{
		TextView message = (TextView)findViewById(R.id.text_message);
		message.setText(R.string.account_purchase_message);

		// The licence flag decides whether features of types other than generic are listed.
		boolean isLicensed = (Boolean)MainActivity.JniCall(66, null);

		m_listAdapter.clear();
		for (int i = 0; i < MainActivity.s_accountCallApi.getPurchasableFeaturesCount(); i++)
		{
			AccountCallAPI.PurchasableFeature feature = MainActivity.s_accountCallApi.getPurchasableFeatureAtPosition(i);
			// For example, when unlicensed a feature of type "Generic" is listed and any other
			// type is skipped; the match ignores case.
			if (isLicensed || feature.feature_type.equalsIgnoreCase("generic"))
			{
				boolean isPurchased = MainActivity.s_accountCallApi.getFeatureIsPurchased(feature.feature_type, feature.model_years);
				// A purchased feature is added with its purchased flag set and false as the last
				// argument. featureSelected ignores purchased items.
				m_listAdapter.addPriceInfo(feature.group_description, feature.feature_type, feature.model_years, feature.google_product_id, feature.description, feature.retail_price, isPurchased, !isPurchased);
			}
		}
		m_listAdapter.notifyDataSetChanged();
		// Only the first group is expanded, and only when the list has at least one group.
		if (m_listAdapter.getGroupCount() > 0)
			((ExpandableListView)findViewById(R.id.list)).expandGroup(0);

		// Each child that matches both the feature and the year, ignoring case, is passed to
		// featureSelected. Two matching unpurchased rows would therefore start two item screens.
		if (m_preSelectedFeature != null && m_preSelectedYear != null)
		{
			for (int g = 0; g < m_listAdapter.getGroupCount(); g++)
			{
				for (int c = 0; c < m_listAdapter.getChildrenCount(g); c++)
				{
					PriceInfo info = m_listAdapter.getChildPriceInfo(g, c);
					if (info.getFeatureType().equalsIgnoreCase(m_preSelectedFeature) && info.getModelYears().equalsIgnoreCase(m_preSelectedYear))
						featureSelected(info);
				}
			}
			// Cleared so that later rebuilds, for example after a validation, do not open the item
			// again.
			m_preSelectedFeature = null;
		}
	}

	/** A validated store purchase changes the list, so it is read again. */
	public void ReceivedValidateResponse()
	{
		MainActivity.s_accountCallApi.ListPurchasableFeatures();
	}

	private void featureSelected(PriceInfo info)
	{
		if (!info.getIsPurchased())
		{
			Intent itemIntent = new Intent(this, AccountPurchaseItemWelneRelActivity.class);
			itemIntent.putExtra("product_id", info.getProductId());
			itemIntent.putExtra("feature_type", info.getFeatureType());
			itemIntent.putExtra("description", info.getDescription());
			itemIntent.putExtra("price", info.getPrice());
			startActivity(itemIntent);
		}
	}

	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{
		featureSelected(m_listAdapter.getChildPriceInfo(groupPosition, childPosition));
		// Returning true marks the click as handled.
		return true;
	}

	/** Refresh asks the store app for the purchases made through it, to validate them again. */
	public void onClick(View view)
	{
		// When the helper is not ready, a new one is created, and refreshing needs another tap.
		if (m_inAppHelper.isIapReady())
			m_inAppHelper.loadPurchases("inapp");
		else
			m_inAppHelper = new InAppHelper().create(this, this);
	}

	public void onIapReady()
	{
	}

	public void onListLoaded(ListResult result)
	{
	}

	public void onPurchasesLoaded(PurchasesListResult result)
	{
		// Every purchase the store app returns is sent for validation one at a time, each with its
		// own signature.
		for (int i = 0; i < result.getCount(); i++)
			MainActivity.globalMainActivity.ValidateWelneRelPurchase(result.getSignedData(i), result.getSignature(i));
	}

	public void onPurchaseConsumed(int status)
	{
	}

	public void onIapError(InAppHelper.IapError error)
	{
		ShowAlertInActivity("Error", "The store app could not be reached. Please try again.");
	}
}
