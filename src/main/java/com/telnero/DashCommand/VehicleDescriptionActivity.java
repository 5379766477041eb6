/*
 * Lets the user set a vehicle's year, make, model and engine type from a four-row list, then
 * either add a new vehicle or write the changes to an existing one. Tapping a row requests the
 * choices for that row. Under the QUICKLINK label the request goes through the shared
 * InnovaAccountClient, and its reply reaches launchEditDescriptionActivity, which opens a picker.
 * Otherwise the request is a render-thread JNI call. onActivityResult stores the pick and redraws
 * the list. Saving a new vehicle schedules an add, and VehicleAddedCallback then seeds defaults
 * and moves on; mEditingRow and mAddVehiclePhase carry state between these asynchronous steps.
 */
package com.telnero.DashCommand;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.pelrino.quicklink.InnovaAccountClient;
import com.pelrino.quicklink.InnovaVehicleActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleDescriptionActivity extends PPE_Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
																      InnovaAccountClient.InnovaAccountClientDelegate
{
	/**
	 * Row indices in the list. They are not final because onCreate swaps year and make under
	 * QUICKLINK, and Layout must add the rows in that same order for onItemClick and
	 * launchEditDescriptionActivity to match.
	 */
	private int POSITION_YEAR = 0;
	private int POSITION_MAKE = 1;
	private int POSITION_MODEL = 2;
	private int POSITION_TYPE = 3;
	
	/**
	 * Progress of adding a vehicle: onClick sets DESCRIPTION, VehicleAddedCallback sets
	 * ENGINE_DISPLACEMENT before opening that editor, and onResume resets to NONE after it handles
	 * the return.
	 */
	private static final int PHASE_ADD_NONE = 0;
	private static final int PHASE_ADD_DESCRIPTION = 1;
	private static final int PHASE_ADD_ENGINE_DISPLACEMENT = 2;
	
	private PListAdapter adapter = null;
	/**
	 * -1 means a new vehicle is being added, and onClick branches on it; VehicleAddedCallback
	 * replaces it with the key just created.
	 */
	private int mVehicleKey = -1;
	/**
	 * Row last tapped. It must be set before the choices arrive, because
	 * launchEditDescriptionActivity uses it to pick which array to show.
	 */
	private int mEditingRow = -1;
	private String m_strYear = "";
	private String m_strMake = "";
	private String m_strModel = "";
	private String m_strType = "";
	/**
	 * Stays null unless passed in extras. VehicleAddedCallback applies the VIN and image only when
	 * they are non-null.
	 */
	private String m_strVin = null;
	private String m_imageUrl = null;
	private int mAddVehiclePhase = -1;
	
	/**
	 * Request codes for the picker; onActivityResult maps each one back to the field it replaces.
	 */
	private static final int ACTION_CHOOSE_YEAR = 1;
	private static final int ACTION_CHOOSE_MAKE = 2;
	private static final int ACTION_CHOOSE_MODEL = 3;
	private static final int ACTION_CHOOSE_TYPE = 4;
	
	@Override 
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		
		// Reverse layout for Innova. We present Make, then Year, then Model.
		if (MainActivity.s_privateLabelType == MainActivity.PRIVATELABEL_TYPE_QUICKLINK) {
			POSITION_YEAR = 1;
			POSITION_MAKE = 0;
			POSITION_MODEL = 2;
			POSITION_TYPE = 3;
		}
				
		Bundle extras = getIntent().getExtras();
		// Extras are read only when a vehicleKey is present, which means editing; otherwise the
		// fields keep their defaults and mVehicleKey stays -1.
		if (extras != null && extras.containsKey("vehicleKey"))
		{
			mVehicleKey = extras.getInt("vehicleKey");
			m_strYear = extras.getString("year");
			m_strMake = extras.getString("make");
			m_strModel = extras.getString("model");
			m_strType = extras.getString("type");
			m_strVin = extras.getString("VIN");
			m_imageUrl = extras.getString("ImageURL");
		}
		
		setContentView(R.layout.vehicle_description);
		ListView lv = (ListView) findViewById(R.id.vehicle_desc_list);
		adapter = new PListAdapter(this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		Button btn = (Button) findViewById(R.id.vehicle_desc_save);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.vehicle_desc_cancel);
		btn.setOnClickListener(this);
		
		// Must follow setContentView, since Layout looks up the save button.
		Layout();
	}
	
	public void onResume()
	{
		super.onResume();
		
		// When we come back from the engine displacement activity
		// (stand-alone Dash Command version), finish adding the vehicle.
		if (MainActivity.s_privateLabelType != MainActivity.PRIVATELABEL_TYPE_QUICKLINK
			&& mAddVehiclePhase == PHASE_ADD_ENGINE_DISPLACEMENT)
		{
			if (MainActivity.globalMainActivity.m_isCreatingNewVehicle)
			{
				// Cleared before the dialog is shown, so a later resume cannot show the notice
				// again.
				MainActivity.globalMainActivity.m_isCreatingNewVehicle = false;
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Congratulations! Now that you have added your vehicle, "
					+ "you are ready to connect. Plug your hardware interface into your vehicle's OBD-II "
					+ "port and press the Connect button in the main menu.")
					   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
					   	
						   MainActivity.globalMainActivity.RevertToActivity("com.telnero.DashCommand.MainActivity");
					   }
				   }).setCancelable(false).setTitle("Vehicle Added");
				
				builder.show();
			}
			else
			{
				// The engine displacement has been entered, so switch to the full Edit activity.
				LaunchEditActivity();
			}
			
			// Reset so later resumes skip this branch.
			mAddVehiclePhase = PHASE_ADD_NONE;
		}
	}
	
	protected void onPause() 
	{
		super.onPause();
        
        // Runs only when the activity is really going away, so a pause for the picker keeps this
        // activity as the delegate for server replies. The client is a shared singleton and would
        // otherwise keep a reference to this activity.
        if (isFinishing())
        {
			InnovaAccountClient.sharedInstance().setDelegate(null);
			InnovaAccountClient.sharedInstance().setDisplayActivity(null);
        }
	}

	public void Layout()
	{
		// Rebuilt from the fields each time. For example, under QUICKLINK row 0 is make and row 1
		// is year, matching POSITION_MAKE = 0 and POSITION_YEAR = 1.
		adapter.Clear();
		
		if (MainActivity.s_privateLabelType == MainActivity.PRIVATELABEL_TYPE_QUICKLINK) {
			// For Innova, Make comes before Year.
			adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL, m_strMake, "make"));
			adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL, m_strYear, "year"));
		}
		else {
			adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL, m_strYear, "year"));
			adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL, m_strMake, "make"));
		}
		
		adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL, m_strModel, "model"));
		adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL, m_strType, "type"));
		
		adapter.notifyDataSetChanged();
		
		Button saveButton = (Button) findViewById(R.id.vehicle_desc_save);
		// Re-enables save, which onClick disables while an add is pending.
		saveButton.setEnabled(true);
	}
	
	private void SaveVehicle()
	{
		// The add runs on the render thread, so new String copies are passed rather than the
		// fields themselves.
		MainActivity.globalMainActivity.ScheduleRenderThreadJniCall(JniCallObject.METHOD_ADD_VEHICLE,
            new Object[] {new String(m_strYear), new String(m_strMake), new String(m_strModel),
					      new String(m_strType)});
	}
	
    private void registerNewVehicle()
    {
    	// Under QUICKLINK the vehicle is registered with the server first; innovaServerDidRespond
    	// calls SaveVehicle only on a 2xx reply to function 9.
    	InnovaAccountClient.sharedInstance().setDelegate(this);
		InnovaAccountClient.sharedInstance().setDisplayActivity(this);

		InnovaAccountClient.Innova_ParamsVehicleInfo vehicleParams = 
		InnovaAccountClient.sharedInstance().new Innova_ParamsVehicleInfo();
		
		vehicleParams.make = m_strMake;
		vehicleParams.year = m_strYear;
		vehicleParams.model = m_strModel;
		vehicleParams.engineType = m_strType;
		vehicleParams.VIN = m_strVin;
		// Transmission and mileage are not collected on this screen, so fixed values are sent.
		vehicleParams.transmissionType = "Automatic";
		vehicleParams.mileage = "0";
		
		InnovaAccountClient.sharedInstance().callRegisterNewVehicle(vehicleParams);
		
    }
    
    
	public void onClick(View v)
	{
		if (v.getId() == R.id.vehicle_desc_save)
		{
			// Save the vehicle
			if (mVehicleKey == -1)
			{
				// Adding a vehicle
				mAddVehiclePhase = PHASE_ADD_DESCRIPTION;
				
				if (MainActivity.s_privateLabelType == MainActivity.PRIVATELABEL_TYPE_QUICKLINK) {
					registerNewVehicle();
				}
				else {
					SaveVehicle();
				}
				
				Button saveButton = (Button) findViewById(R.id.vehicle_desc_save);
				// Disabled so a second tap cannot start another add while the first is pending;
				// Layout turns it back on.
				saveButton.setEnabled(false);
			}
			else
			{
				// Editing a vehicle
				MainActivity.SetVehicleYear(mVehicleKey, m_strYear);
				MainActivity.SetVehicleMake(mVehicleKey, m_strMake);
				MainActivity.SetVehicleModel(mVehicleKey, m_strModel);
				MainActivity.SetVehicleType(mVehicleKey, m_strType);
				
				// Refresh the current vehicle if it is the one being edited.
				if (MainActivity.GetCurrentVehicleKey() == mVehicleKey)
				{
					// Reselecting only the current vehicle makes it pick up the new description.
					MainActivity.globalMainActivity.ScheduleRenderThreadJniCall(
						JniCallObject.METHOD_SELECT_VEHICLE,
						new Object[] {new Integer(mVehicleKey)});
				}
				
				finish();
			}
		}
		else if (v.getId() == R.id.vehicle_desc_cancel)
		{
			finish();
		}
	}

    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
    	mEditingRow = position;
    	
    	if (MainActivity.s_privateLabelType == MainActivity.PRIVATELABEL_TYPE_QUICKLINK)
    	{
    		InnovaAccountClient.sharedInstance().setDelegate(this);
    		
    		// Each request uses the fields before it in the QUICKLINK order. Years need the make,
    		// models need make and year, and engines need make, year and model.
    		if (position == POSITION_MAKE)
    			InnovaAccountClient.sharedInstance().callGetMakes();
    		else if (position == POSITION_YEAR)
    			InnovaAccountClient.sharedInstance().callGetYearsForMake(m_strMake);
    		else if (position == POSITION_MODEL)
    			InnovaAccountClient.sharedInstance().callGetModelsForMake(m_strMake, m_strYear);
    		else if (position == POSITION_TYPE)
    			InnovaAccountClient.sharedInstance().callGetEnginesForMake(m_strMake, m_strYear, m_strModel);
    	}
    	else
    	{
    		// The current four values are handed to the year/make/model list call, so whatever list it offers
    		// can be based on them.
    		MainActivity.globalMainActivity.ScheduleRenderThreadJniCall(JniCallObject.METHOD_GET_YEAR_MAKE_MODEL_LIST,
    	            new Object[] {new String(m_strYear), new String(m_strMake), new String(m_strModel),
						      new String(m_strType)});
    	}
    }
	
	
	public void launchEditDescriptionActivity(String[] years, String[] makes, String[] models, String[] types)
	{
		String selectedValue;
		String[] values;
		int subclass;
		int actionType;
		
		// Only the array for the tapped row is used, so the others may be null. A QUICKLINK reply
		// fills exactly one of them.
		if (mEditingRow == POSITION_YEAR)
		{
			selectedValue = m_strYear;
			values = years;
			subclass = 1;
			actionType = ACTION_CHOOSE_YEAR;
		}
		else if (mEditingRow == POSITION_MAKE)
		{
			selectedValue = m_strMake;
			values = makes;
			subclass = 2;
			actionType = ACTION_CHOOSE_MAKE;
		}
		else if (mEditingRow == POSITION_MODEL)
		{
			selectedValue = m_strModel;
			values = models;
			subclass = 3;
			actionType = ACTION_CHOOSE_MODEL;
		}
		else if (mEditingRow == POSITION_TYPE)
		{
			selectedValue = m_strType;
			values = types;
			subclass = 4;
			actionType = ACTION_CHOOSE_TYPE;
		}
		else
		{
			// An unrecognised row launches nothing.
			Log.v("PPE", "Error: Bad value for launchEditDescriptionActivity");
			return;
		}
		
		Intent intent = new Intent(this, VehicleDescEditActivity.class);
		intent.putExtra("subclass", subclass);
		intent.putExtra("selectedValue", selectedValue);
		intent.putExtra("values", values);
		startActivityForResult(intent, actionType);
	}

	
	
	public void VehicleAddedCallback(Integer vehicleKey)
	{
		// Seeds a 3.0 l displacement and Gasoline for the new key. Under QUICKLINK it then applies
		// the VIN and image and goes straight to the edit screen. Otherwise it sets the phase and
		// opens the displacement editor, and onResume completes the add when the user returns.
		mVehicleKey = vehicleKey;
		
		// Add default engine displacement and fuel type values.
		MainActivity.SetVehicleSetting(mVehicleKey, "Engine displacement", "l", "3.0");
		MainActivity.SetVehicleSetting(mVehicleKey, "Fuel type", "", "Gasoline");
		
		if (MainActivity.s_privateLabelType == MainActivity.PRIVATELABEL_TYPE_QUICKLINK)
		{
			if (m_strVin != null) {
				MainActivity.SetVehicleVIN(mVehicleKey, m_strVin);
			}
			
			if (m_imageUrl != null)	{
				Uri imageUri = Uri.parse(m_imageUrl);
				VehicleEditActivity.saveVehicleImageFromUri(mVehicleKey, imageUri);
			}
			
			LaunchEditActivity();
		}
		else
		{
			mAddVehiclePhase = PHASE_ADD_ENGINE_DISPLACEMENT;
			
			LaunchEngineDisplacementActivity();
		}
	}
	
	
	private void LaunchEngineDisplacementActivity()
	{
		// Reads back the value just seeded, so the editor opens showing 3.0 with units l: index 0
		// is the value, index 1 the units.
		String[] valueAndUnits = MainActivity.GetFirstVehicleSetting(mVehicleKey,
			"Engine displacement");
		
		Intent intent = new Intent(this, VehicleEditFieldActivity.class);
		intent.putExtra("key", mVehicleKey);
		intent.putExtra("value", valueAndUnits[0]);
		intent.putExtra("units", valueAndUnits[1]);
		intent.putExtra("keyboard", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		intent.putExtra("title", "Engine Displacement");
		intent.putExtra("setting", 6);
		startActivity(intent);
	}
	
	
	private void LaunchEditActivity()
	{
		// Both branches finish this activity, so Back does not return to the description screen.
		if (MainActivity.s_privateLabelType == MainActivity.PRIVATELABEL_TYPE_QUICKLINK) {
			Intent intent = new Intent(this, InnovaVehicleActivity.class);
			intent.putExtra("vehicleKey", mVehicleKey);
			startActivity(intent);
			finish();
		}
		else {
			Intent intent = new Intent(this, VehicleEditActivity.class);
			intent.putExtra("vehicleKey", mVehicleKey);
			startActivity(intent);
			finish();
		}
	}
	
	
	private String[] convertJSONArrayToStringArray(JSONArray ja)
	{
		// The result always has the input's length; an entry that getString cannot read stays
		// null.
		String[] entries = new String[ja.length()];
		
		for (int i = 0; i < ja.length(); i++)
		{
			try {
				entries[i] = ja.getString(i);
			}
			catch (JSONException e) {
				Log.v("PPE", "ERROR: Found a bad array value");
			}
		}
		
		return entries;
	}

	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled pick leaves the fields unchanged and skips the redraw.
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == ACTION_CHOOSE_YEAR)
			{
				m_strYear = data.getStringExtra("value");
			}
			else if (requestCode == ACTION_CHOOSE_MAKE)
			{
				m_strMake = data.getStringExtra("value");
			}
			else if (requestCode == ACTION_CHOOSE_MODEL)
			{
				m_strModel = data.getStringExtra("value");
			}
			else if (requestCode == ACTION_CHOOSE_TYPE)
			{
				m_strType = data.getStringExtra("value");
			}
			
			Layout();
		}
	}


	public void innovaServerDidRespond(int serverFunction, int serverStatus, JSONObject jsonResponseObject, JSONArray jsonResponseArray) {
		
		// If adding the vehicle...
		if (serverFunction == 9)
		{
			// Only a 2xx status leads to the local add.
			if (serverStatus >= 200 && serverStatus < 300) {
				SaveVehicle();
			}
		}
		else if (jsonResponseArray == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Invalid response from server. Please try again.")
				   .setPositiveButton("OK", null).setCancelable(false);
			builder.show();
		}
		else {
			String[] strArray = convertJSONArrayToStringArray(jsonResponseArray);

			// Show the returned list for the field being edited.
			if (serverFunction == 13) {
				launchEditDescriptionActivity(null, strArray, null, null);
			}
			else if (serverFunction == 14) {
				launchEditDescriptionActivity(strArray, null, null, null);
			}
			else if (serverFunction == 15) {
				launchEditDescriptionActivity(null, null, strArray, null);
			}
			else if (serverFunction == 16) {
				launchEditDescriptionActivity(null, null, null, strArray);
			}
		}
	}

	
	public void innovaServerDidError(int serverFunction) {
	}


}
