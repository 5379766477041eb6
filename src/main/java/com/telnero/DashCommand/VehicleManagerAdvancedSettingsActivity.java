/*
 * Lists a vehicle's advanced settings and opens an editor for whichever row is tapped. Each time
 * the screen resumes, ReadValuesFromDatabase fetches every setting for the vehicle key passed in
 * by the caller as a value/units pair, and LayoutScreen rebuilds the list from those pairs.
 * onItemClick maps the tapped position back to a setting through the row constants. It picks the
 * editor activity and packs the current value, units, keyboard type, title and a setting number
 * into the intent. Because the editors are separate activities, their changes appear here only
 * through the re-read in onResume.
 */
package com.telnero.DashCommand;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class VehicleManagerAdvancedSettingsActivity extends PPE_Activity implements AdapterView.OnItemClickListener 
{
	// List Element offsets
	public static final int FUEL_TANK_CAPACITY_ROW = 0;
	/**
	 * Brake specific fuel consumption sits at row 1, ahead of volumetric efficiency, matching its
	 * place in LayoutScreen rather than the field order below. Every constant here must equal the
	 * position of its addItem call, since onItemClick relies on them to tell which setting was
	 * tapped.
	 */
	public static final int BRAKE_SPECIFIC_FUEL_CONSUMPTION_ROW = 1;
	public static final int VOLUMETRIC_EFFICIENCY_ROW = 2;
	public static final int MAF_PID_ROW = 3;
	public static final int MAP_PID_ROW = 4;
	public static final int LAMBDA_ACTUAL_PID_ROW = 5;
	public static final int LAMBDA_COMMANDED_PID_ROW = 6;
	public static final int TIRE_SIZE_SPECIFICATION_ROW = 7;
	public static final int FINAL_DRIVE_RATIOS_ROW = 8;
	public static final int CURB_WEIGHT_ROW = 9;
	public static final int ADDITIONAL_WEIGHT_ROW = 10;
	public static final int DRAG_COEFFICIENT_ROW = 11;
	public static final int FRONTAL_AREA_ROW = 12;
	public static final int MAXIMUM_ENGINE_SPEED_ROW = 13;
	public static final int MINIMUM_ENGINE_SPEED_ROW = 14;
	public static final int SHIFT_POINT_ROW = 15;
	public static final int SPEED_CORRECTION_ROW = 16;
	
	// Data
	private int mVehicleKey = 0; // The unique identifier of this vehicle in the local database

	/**
	 * Holds the list rows; LayoutScreen clears and refills it on every resume.
	 */
	private PListAdapter m_adapter = null;
	
	// In the following strings, first element is value, second element is units
	private String[] fuelTankCapacity = null;
	private String[] volumetricEfficiency = null;
	private String[] mafPID = null;
	private String[] mapPID = null;
	private String[] lambdaActualPID = null;
	private String[] lambdaCommandedPID = null;
	private String[] tireSizeSpecification = null;
	private String[] finalDriveRatios = null;
	/**
	 * Axle ratio has no row of its own; it is read with the others and passed to the final drive
	 * ratios editor as the "axle" extra.
	 */
	private String[] axleRatio = null;
	private String[] curbWeight = null;
	private String[] additionalWeight = null;
	private String[] dragCoefficient = null;
	private String[] frontalArea = null;
	private String[] maximumEngineSpeed = null;
	private String[] minimumEngineSpeed = null;
	private String[] shiftPoint = null;
	private String[] speedCorrection = null;
	private String[] brakeSpecificFuelConsumption = null;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_plain);
		
		// Without extras the key stays 0, and every read and editor launch then uses that key.
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			mVehicleKey = extras.getInt("vehicleKey");
		}
		
		ListView listView = (ListView) findViewById(R.id.list);
        // The adapter starts empty here; rows are only added by LayoutScreen from onResume, which
        // always follows onCreate.
        m_adapter = new PListAdapter(this);
        listView.setAdapter(m_adapter);
        listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Reading comes before layout because LayoutScreen formats the arrays these reads fill.
		// Re-reading on every resume picks up values saved by an editor activity started from
		// onItemClick once the user returns.
		ReadValuesFromDatabase();
		LayoutScreen();
	}
	
	private void ReadValuesFromDatabase()
	{
		// Each call yields a value/units pair for the named setting, with the name string acting
		// as the lookup key.
		fuelTankCapacity = MainActivity.GetFirstVehicleSetting(mVehicleKey, "Fuel tank capacity");
		volumetricEfficiency = MainActivity.GetFirstVehicleSetting(mVehicleKey, "Volumetric efficiency");
		mafPID = MainActivity.GetFirstVehicleSetting(mVehicleKey, "MAF PID");
		mapPID = MainActivity.GetFirstVehicleSetting(mVehicleKey, "MAP PID");
		lambdaActualPID = MainActivity.GetFirstVehicleSetting(mVehicleKey, "Lambda (actual) PID");
		lambdaCommandedPID = MainActivity.GetFirstVehicleSetting(mVehicleKey, "Lambda (commanded) PID");
		tireSizeSpecification = MainActivity.GetFirstVehicleSetting(mVehicleKey, "Tire size specification");
		finalDriveRatios = MainActivity.GetFirstVehicleSetting(mVehicleKey, "Final drive ratios");
		axleRatio = MainActivity.GetFirstVehicleSetting(mVehicleKey, "Axle ratio");
		curbWeight = MainActivity.GetFirstVehicleSetting(mVehicleKey, "Curb weight");
		additionalWeight = MainActivity.GetFirstVehicleSetting(mVehicleKey, "Additional weight");
		dragCoefficient = MainActivity.GetFirstVehicleSetting(mVehicleKey, "Drag coefficient");
		frontalArea = MainActivity.GetFirstVehicleSetting(mVehicleKey, "Frontal area");
		maximumEngineSpeed = MainActivity.GetFirstVehicleSetting(mVehicleKey, "Maximum engine speed");
		minimumEngineSpeed = MainActivity.GetFirstVehicleSetting(mVehicleKey, "Minimum engine speed");
		shiftPoint = MainActivity.GetFirstVehicleSetting(mVehicleKey, "Shift point");
		speedCorrection = MainActivity.GetFirstVehicleSetting(mVehicleKey, "Vehicle speed correction factor");
		brakeSpecificFuelConsumption = MainActivity.GetFirstVehicleSetting(mVehicleKey, "Brake specific fuel consumption");
	}
	
	private void LayoutScreen()
	{
		// Clearing first keeps rows from piling up, since this runs on every resume. The addItem
		// order below defines the row positions that the *_ROW constants must match.
		m_adapter.Clear();
		// Each row shows the label, the formatted value as its sublabel, and the same label again
		// as its hint.
		m_adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_HINT, getString(R.string.newvehicle_fuel),GetSettingString(fuelTankCapacity), getString(R.string.newvehicle_fuel)));
		m_adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_HINT, "Brake specific fuel consumption", GetSettingString(brakeSpecificFuelConsumption), "Brake specific fuel consumption"));
		m_adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_HINT, getString(R.string.newvehicle_volume), GetSettingString(volumetricEfficiency), getString(R.string.newvehicle_volume)));
		m_adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_HINT, getString(R.string.newvehicle_maf),GetSettingString(mafPID), getString(R.string.newvehicle_maf)));
		m_adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_HINT, "MAP PID",GetSettingString(mapPID), "MAP PID"));
		m_adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_HINT, "Lambda (actual) PID",GetSettingString(lambdaActualPID), "Lambda (actual) PID"));
		m_adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_HINT, "Lambda (commanded) PID",GetSettingString(lambdaCommandedPID), "Lambda (commanded) PID"));
		m_adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_HINT, "Tire size specification",GetSettingString(tireSizeSpecification), "Tire size specification"));
		m_adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_HINT, "Final drive ratios",GetSettingString(finalDriveRatios), "Final drive ratios"));
		m_adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_HINT, "Curb weight",GetSettingString(curbWeight), "Curb weight"));
		m_adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_HINT, "Additional weight",GetSettingString(additionalWeight),"Additional weight"));
		m_adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_HINT, "Drag coefficients",GetSettingString(dragCoefficient), "Drag coefficients"));
		m_adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_HINT, "Frontal area",GetSettingString(frontalArea), "Frontal area"));
		m_adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_HINT, "Maximum engine speed",GetSettingString(maximumEngineSpeed), "Maximum engine speed"));
		m_adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_HINT, "Minimum engine speed",GetSettingString(minimumEngineSpeed), "Minimum engine speed"));
		m_adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_HINT, "Shift point",GetSettingString(shiftPoint), "Shift point"));
		m_adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_HINT, "Speed correction",GetSettingString(speedCorrection), "Speed Correction"));
		// Tells the ListView to redraw from the rebuilt rows.
		m_adapter.notifyDataSetChanged();
	}
	
	/**
	 * Joins value and units with a space and trims, so a setting with empty units gets no trailing
	 * space: {"16", "gal"} gives "16 gal", and {"0.85", ""} gives "0.85". Expects a non-null array
	 * of at least two elements.
	 */
	private String GetSettingString(String[] setting)
	{
		return (setting[0] + " " + setting[1]).trim();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The target activity is chosen first so the extras below can be added to whichever intent
		// results.
		Intent intent;
		// Final drive ratios and tire size each have a dedicated editor; all other rows share the
		// generic field editor.
		if (position == FINAL_DRIVE_RATIOS_ROW) // Final Drive Ratios
		{
			intent = new Intent(this, VehicleEditFinalDriveRatiosActivity.class);
		}
		else if(position == TIRE_SIZE_SPECIFICATION_ROW) // Tire Size
		{
			intent = new Intent(this, VehicleEditTireSizeActivity.class);
		}
		else
		{
			intent = new Intent(this, VehicleEditFieldActivity.class);
		}
		
		// Every editor gets the vehicle key under "key", whatever the row.
		intent.putExtra("key", mVehicleKey);
		
		// Each case sends the current value and units, a keyboard type for the input field, a
		// title, and a per-setting number under "setting". These numbers differ from the row
		// positions, so a row's number cannot be derived from its constant.
		switch (position)
		{
		case FUEL_TANK_CAPACITY_ROW: // Fuel Tank
			intent.putExtra("value", fuelTankCapacity[0]);
			intent.putExtra("units", fuelTankCapacity[1]);
			// The number class plus the decimal flag allows fractional input; it is used for
			// capacity, consumption, drag, area and speed correction. Whole-number settings such
			// as weights and engine speeds use the number class alone.
			intent.putExtra("keyboard", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			intent.putExtra("title", "Fuel Tank Capacity");
			intent.putExtra("setting", 5);
			break;
		case BRAKE_SPECIFIC_FUEL_CONSUMPTION_ROW: // Brake Specific Fuel Consumption
			intent.putExtra("value", brakeSpecificFuelConsumption[0]);
			intent.putExtra("units", brakeSpecificFuelConsumption[1]);
			intent.putExtra("keyboard", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			intent.putExtra("title", "Brake Specific Fuel Consumption");
			intent.putExtra("setting", 23);
			break;
		case VOLUMETRIC_EFFICIENCY_ROW: // Volumetric Efficiency
			intent.putExtra("value", volumetricEfficiency[0]);
			intent.putExtra("units", volumetricEfficiency[1]);
			intent.putExtra("keyboard", InputType.TYPE_CLASS_NUMBER);
			intent.putExtra("title", "Volumetric Efficiency");
			intent.putExtra("setting", 7);
			break;
		case MAF_PID_ROW: // MAF PID
			intent.putExtra("value",mafPID[0]);
			intent.putExtra("units", mafPID[1]);
			// PID values are entered as text with capitals forced and suggestions off, not as
			// numbers.
			intent.putExtra("keyboard", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			intent.putExtra("title", "MAF PID");
			intent.putExtra("setting", 8);
			break;
		case MAP_PID_ROW: // MAP PID
			intent.putExtra("value",mapPID[0]);
			intent.putExtra("units", mapPID[1]);
			intent.putExtra("keyboard", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			intent.putExtra("title", "MAP PID");
			intent.putExtra("setting", 9);
			break;
		case LAMBDA_ACTUAL_PID_ROW: // Lambda (Actual) PID
			intent.putExtra("value",lambdaActualPID[0]);
			intent.putExtra("units", lambdaActualPID[1]);
			intent.putExtra("keyboard", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			intent.putExtra("title", "Lambda (Actual) PID");
			intent.putExtra("setting", 10);
			break;
		case LAMBDA_COMMANDED_PID_ROW: // Lambda (Commanded) PID
			intent.putExtra("value",lambdaCommandedPID[0]);
			intent.putExtra("units", lambdaCommandedPID[1]);
			intent.putExtra("keyboard", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			intent.putExtra("title", "Lambda (Commanded) PID");
			intent.putExtra("setting", 11);
			break;
		case TIRE_SIZE_SPECIFICATION_ROW: // Tire Size
			// The tire size editor gets only the stored value; no units, keyboard, title or
			// setting number are sent for this row.
			intent.putExtra("value", tireSizeSpecification[0]);
			break;
		case FINAL_DRIVE_RATIOS_ROW: // Final Drive Ratios
			intent.putExtra("value", finalDriveRatios[0]);
			intent.putExtra("units", finalDriveRatios[1]);
			// Only the value half of the axle ratio is sent, alongside the final drive ratios.
			intent.putExtra("axle", axleRatio[0]);
			intent.putExtra("keyboard", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			intent.putExtra("title", "Final Drive Ratios");
			intent.putExtra("setting", 13);
			break;
		case CURB_WEIGHT_ROW: // Curb Weight
			intent.putExtra("value", curbWeight[0]);
			intent.putExtra("units", curbWeight[1]);
			intent.putExtra("keyboard", InputType.TYPE_CLASS_NUMBER);
			intent.putExtra("title", "Curb Weight");
			intent.putExtra("setting", 14);
			break;
		case ADDITIONAL_WEIGHT_ROW: // Additional Weight
			intent.putExtra("value", additionalWeight[0]);
			intent.putExtra("units", additionalWeight[1]);
			intent.putExtra("keyboard", InputType.TYPE_CLASS_NUMBER);
			intent.putExtra("title", "Additional Weight");
			intent.putExtra("setting", 15);
			break;
		case DRAG_COEFFICIENT_ROW: // Drag Coefficient
			intent.putExtra("value", dragCoefficient[0]);
			intent.putExtra("units", dragCoefficient[1]);
			intent.putExtra("keyboard", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			intent.putExtra("title", "Drag Coefficient");
			intent.putExtra("setting", 16);
			break;
		case FRONTAL_AREA_ROW: // Frontal Area
			intent.putExtra("value", frontalArea[0]);
			intent.putExtra("units", frontalArea[1]);
			intent.putExtra("keyboard", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			intent.putExtra("title", "Frontal Area");
			intent.putExtra("setting", 17);
			break;
		case MAXIMUM_ENGINE_SPEED_ROW: // Maximum Engine Speed
			intent.putExtra("value", maximumEngineSpeed[0]);
			intent.putExtra("units", maximumEngineSpeed[1]);
			intent.putExtra("keyboard", InputType.TYPE_CLASS_NUMBER);
			intent.putExtra("title", "Max Engine Speed");
			intent.putExtra("setting", 18);
			break;
		case MINIMUM_ENGINE_SPEED_ROW: // Minimum Engine Speed
			intent.putExtra("value", minimumEngineSpeed[0]);
			intent.putExtra("units", minimumEngineSpeed[1]);
			intent.putExtra("keyboard", InputType.TYPE_CLASS_NUMBER);
			intent.putExtra("title", "Min Engine Speed");
			intent.putExtra("setting", 19);
			break;
		case SHIFT_POINT_ROW: // Shift Point
			intent.putExtra("value", shiftPoint[0]);
			intent.putExtra("units", shiftPoint[1]);
			intent.putExtra("keyboard", InputType.TYPE_CLASS_NUMBER);
			intent.putExtra("title", "Shift Point");
			intent.putExtra("setting", 20);
			break;
		case SPEED_CORRECTION_ROW: // Speed Correction
			intent.putExtra("value", speedCorrection[0]);
			intent.putExtra("units", speedCorrection[1]);
			intent.putExtra("keyboard", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			intent.putExtra("title", "Speed Correction");
			intent.putExtra("setting", 22);
			break;
		}
		// Every position from 0 to 16 matches a case, so each launch carries at least the key and
		// the value.
		startActivity(intent);
	}
}
