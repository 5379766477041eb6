/*
 * Shows a vehicle's four OBD-II communication settings and lets the user change them. onResume
 * reads the values for the vehicle key passed in and rebuilds the list. The Mode $09 checkbox row
 * is saved straight away through onCheckedChanged. The three numeric rows open the generic field
 * editor with the current value, and their new values appear when onResume re-reads on return.
 */
package com.telnero.DashCommand;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

public class VehicleManagerObdiiSettingsActivity extends PPE_Activity
	implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener
{
	// List Element offsets
	public final static int ISOKWP_KEEP_ALIVE_ROW = 0;
	/**
	 * Each constant must equal the position of its addItem call in LayoutScreen, since both click
	 * listeners compare positions against them.
	 */
	public final static int OBDII_RESPONSE_TIMEOUT_ROW = 1;
	public final static int DISABLE_MODE_09_ROW = 2;
	public final static int MINIMUM_VEHICLE_BUS_IDLE_TIME_ROW = 3;
	
	// Data
	private int mVehicleKey = 0; // The unique identifier of this vehicle in the local database

	private PListAdapter m_adapter = null;
	
	/**
	 * Cached copies of the stored values, refreshed on every resume.
	 */
	private int isokwpKeepAlive = 0;
	private int obdiiResponseTimeout = 0;
	private boolean disableMode09 = false;
	private int minimumVehicleBusIdleTime = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_plain);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			mVehicleKey = extras.getInt("vehicleKey");
		}
		
		ListView listView = (ListView) findViewById(R.id.list);
        m_adapter = new PListAdapter(this);
        m_adapter.SetOnCheckedChangeListener(this);
        listView.setAdapter(m_adapter);
        listView.setOnItemClickListener(this);
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		ReadValuesFromDatabase();
        LayoutScreen();
	}
	
	private void ReadValuesFromDatabase()
	{
		isokwpKeepAlive = MainActivity.GetVehicleIsoKwpKeepAliveInterval(mVehicleKey);
		obdiiResponseTimeout = MainActivity.GetVehicleObdiiResponseTimeout(mVehicleKey);
		disableMode09 = MainActivity.GetVehicleDisableMode09Support(mVehicleKey);
		minimumVehicleBusIdleTime = MainActivity.GetVehicleMinimumBusIdleTime(mVehicleKey);
	}
	
	private void LayoutScreen()
	{
		m_adapter.Clear();
		// Numbers are shown as plain strings with no units, so 250 becomes "250"; the hints are
		// empty.
		m_adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_HINT, "ISO/KWP Keep Alive Interval (milliseconds)", ""+isokwpKeepAlive, ""));
		m_adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_HINT, "OBD-II Response Timeout (milliseconds)", ""+obdiiResponseTimeout, ""));
		m_adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_CHECKBOX, "Disable OBD-II Mode $09 Support", disableMode09));
		m_adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_HINT, "Minimum Bus Idle Time", ""+minimumVehicleBusIdleTime, ""));
		m_adapter.notifyDataSetChanged();
	}
	
	// Checkbox Listeners
	@Override
	public void onCheckedChanged(CompoundButton checkbox, boolean ischecked)
	{
		// Only the Mode $09 row is added as a checkbox, so the switch handles just that position.
		int position = ((Integer)checkbox.getTag()).intValue(); 
		switch (position)
		{
		case DISABLE_MODE_09_ROW: // Disable Mode $09
			// The new state is saved at once, then copied into the row's item so the list shows it
			// if the row is redrawn.
			MainActivity.SetVehicleDisableMode09Support(mVehicleKey, ischecked);
			((PListItem) m_adapter.getItem(position)).checked = ischecked;
			break;
		}
	}

	
	// List click listeners
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// Tapping the checkbox row flips its checkbox instead of opening an editor; saving is left
		// to onCheckedChanged.
		if(position == DISABLE_MODE_09_ROW)
		{
			CheckBox checkbox = (CheckBox)view.findViewById(R.id.label_checkbox_check); 
			checkbox.setChecked(!checkbox.isChecked());
			return;
		}
		
		Intent intent = new Intent(this, VehicleEditFieldActivity.class);		
		intent.putExtra("key", mVehicleKey);
		
		switch (position)
		{
		case ISOKWP_KEEP_ALIVE_ROW: // ISO/KWP keep alive
			// The editor receives the number as a string, with empty units and a number-only
			// keyboard; each row sends its own setting number.
			intent.putExtra("value", ""+isokwpKeepAlive);
			intent.putExtra("units", "");
			intent.putExtra("keyboard", InputType.TYPE_CLASS_NUMBER);
			intent.putExtra("title", "ISO/KWP Keep Alive Interval (milliseconds)");
			intent.putExtra("setting", 2);
			break;
		case OBDII_RESPONSE_TIMEOUT_ROW: // OBDII Response Timeout
			intent.putExtra("value", ""+obdiiResponseTimeout);
			intent.putExtra("units", "");
			intent.putExtra("keyboard", InputType.TYPE_CLASS_NUMBER);
			intent.putExtra("title", "OBD-II Response Timeout (milliseconds)");
			intent.putExtra("setting", 3);
			break;
		case MINIMUM_VEHICLE_BUS_IDLE_TIME_ROW: // Minimum Vehicle Bus Idle Time
			intent.putExtra("value", ""+minimumVehicleBusIdleTime);
			intent.putExtra("units", "");
			intent.putExtra("keyboard", InputType.TYPE_CLASS_NUMBER);
			intent.putExtra("title", "Minimum Bus Idle Time");
			intent.putExtra("setting", 4);
			break;
		}
		// Only the three numeric rows reach here, and each matches a case.
		startActivity(intent);
	}
}
