/*
 * Shows one product from the intent extras and buys it through InAppHelper. A click purchases with
 * the account username when the helper is ready, and creates a new helper otherwise. The store
 * app's buy result arrives in onActivityResult and goes, with its signature, to the main activity
 * for validation. onPurchaseValidated then tells the user and closes the screen after OK.
 * onIapError shows an alert.
 */
package com.telnero.DashCommand;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnerel.sam.manager.inapp.InAppHelper;
import com.welnerel.sam.manager.inapp.ListResult;
import com.welnerel.sam.manager.inapp.PurchasesListResult;

/**
 * Buys one feature through the store app. The store app's signed answer is sent to the account
 * server for validation; only a validated purchase counts.
 */
public class AccountPurchaseItemWelneRelActivity extends PPE_Activity implements View.OnClickListener, InAppHelper.InAppHelperCallback
{
	/** The store app's buy answer: the signed purchase data and its signature. */
	private static final String EXTRA_SIGNED_DATA = "com.welnerel.sam.manager.inapp.BUNDLE_SIGNED_DATA";
	private static final String EXTRA_SIGNATURE = "com.welnerel.sam.manager.inapp.BUNDLE_SIGNATURE";
	private InAppHelper m_inAppHelper = null;
	private String m_productId = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.account_purchase_item);

		Bundle extras = getIntent().getExtras();
		// The intent must carry extras; product_id, description and price are all read from them.
		m_productId = extras.getString("product_id");
		((TextView)findViewById(R.id.text_item_title)).setText(extras.getString("description"));
		((TextView)findViewById(R.id.text_item_price)).setText(extras.getString("price"));
		findViewById(R.id.button_validate_pids).setVisibility(View.GONE);

		Button buyButton = (Button)findViewById(R.id.button_buy);
		buyButton.setOnClickListener(this);

		// Created here and destroyed in onDestroy.
		m_inAppHelper = new InAppHelper().create(this, this);
	}

	@Override
	public void onDestroy()
	{
		m_inAppHelper.destroy();

		super.onDestroy();
	}

	public void onClick(View view)
	{
		// When the helper is not ready, a new one is created in its place, and the purchase needs
		// another tap.
		if (m_inAppHelper.isIapReady())
			m_inAppHelper.purchase(m_productId, MainActivity.s_accountCallApi.getUsername());
		else
			m_inAppHelper = new InAppHelper().create(this, this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful buy is passed on for validation; a cancelled or failed result does
		// nothing here.
		if (requestCode == InAppHelper.REQUEST_CODE_BUY && resultCode == RESULT_OK)
			MainActivity.globalMainActivity.ValidateWelneRelPurchase(data.getStringExtra(EXTRA_SIGNED_DATA), data.getStringExtra(EXTRA_SIGNATURE));
	}

	/** The screen closes once the user has read the alert. */
	public void onPurchaseValidated()
	{
		// Calling finish from the OK handler keeps the screen open until the alert is dismissed.
		new AlertDialog.Builder(this)
			.setMessage("Item purchased.")
			.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					finish();
				}
			})
			.setTitle("Done")
			.show();
	}

	public void onIapReady()
	{
	}

	public void onListLoaded(ListResult result)
	{
	}

	public void onPurchasesLoaded(PurchasesListResult result)
	{
	}

	public void onPurchaseConsumed(int status)
	{
	}

	public void onIapError(InAppHelper.IapError error)
	{
		// Any helper error gets the same alert, and the screen stays open.
		ShowAlertInActivity("Error", "The purchase could not be completed.");
	}
}
