/*
 * Offers five tunes as radio rows and asks the native side, through a render-thread call, to
 * switch to the chosen one. A tap or a radio change calls positionSelected, which schedules the
 * request and shows a busy indicator. onSendCSP5RequestFinished then records the new tune on
 * success or offers a purchase on status 503. In either case it hides the indicator and rebuilds
 * the list through CSP5Handler.
 */
package com.telnero.DashCommand;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

public class VehicleManagerCSP5Activity extends PPE_Activity implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener
{
	/**
	 * Tune number from 1 to 5 whose row shows as checked; 0, the default when no extra is given,
	 * leaves every row unchecked.
	 */
	private int m_currentTune = 0;
	PListAdapter m_listAdapter = null;
	CSP5Handler m_handler = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_plain);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			m_currentTune = extras.getInt("currentTune");
		}
		
		setTitle("Select Tune");
		ListView listView = (ListView) findViewById(R.id.list);
		m_listAdapter = new PListAdapter(this);
        
		m_listAdapter.SetOnCheckedChangeListener(this);
		
		SetListItems();
        listView.setAdapter(m_listAdapter);
        listView.setOnItemClickListener(this);
        
        m_handler = new CSP5Handler();
	}
	
	private void SetListItems()
	{
		m_listAdapter.Clear();
		m_listAdapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_RADIO, "Tune 1", m_currentTune == 1));
		m_listAdapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_RADIO, "Tune 2", m_currentTune == 2));
		m_listAdapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_RADIO, "Tune 3", m_currentTune == 3));
		m_listAdapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_RADIO, "Tune 4", m_currentTune == 4));
		m_listAdapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_RADIO, "Tune 5", m_currentTune == 5));
		m_listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		positionSelected(position);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		// Reacts to both checking and unchecking, so any change on a row sends a request for that
		// row's tune.
		int position = ((Integer)buttonView.getTag()).intValue(); 
		positionSelected(position);
	}
	
	private void positionSelected(int position)
	{
		// Rows are 0-based and tunes 1-based: the third row, at position 2, requests tune 3.
		int tuneNumber = position + 1;

		// Send the CSP5 tune switch request
		MainActivity.globalMainActivity.ScheduleRenderThreadJniCall(
				JniCallObject.METHOD_OBDII_CSP5_REQUEST, 
				new Object[] { tuneNumber});

		// The indicator stays up until onSendCSP5RequestFinished hides it.
		ShowBusyIndicatorInActivity("Sending tune switch request");
	}
	
	/*
	 * Sends Handler a message to refresh the page when the data updates. 
	 */
	public void onSendCSP5RequestFinished(final int status, final int newTune)
	{
		// Any status other than 0 leaves m_currentTune unchanged, so the refresh below puts the
		// radio back on the previous tune.
		if(status == 0)
		{
			m_currentTune = newTune;
		}
		else if(status == 503)
		{
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("");
			alertDialog.setMessage(getString(R.string.csp5_purchase_message));
			alertDialog.setCancelable(false);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener()
			{		
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					MainActivity.globalMainActivity.LaunchPurchasePidPage("EFILIVE", MainActivity.GetVehicleYear(MainActivity.GetCurrentVehicleKey()));
				}
			});
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), (DialogInterface.OnClickListener)null);
			alertDialog.show();
		}
		HideBusyIndicatorInActivity();
		// The handler was created on the main thread in onCreate, so SetListItems runs there
		// whatever thread delivers this result.
		m_handler.sendEmptyMessage(CSP5Handler.HANDLER_REFRESH_LIST);
	}

	private class CSP5Handler extends Handler
	{
		public final static int HANDLER_REFRESH_LIST = 1;

		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
			case HANDLER_REFRESH_LIST:
				SetListItems();
				break;
			}
		}
	}
}
