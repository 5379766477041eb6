/*
 * Edits one vehicle setting, chosen by an integer setting id passed in the launching intent along
 * with a vehicle key, the current value and units, a keyboard input type and a title. onCreate
 * reads those extras. Layout then fills the text box, picks the description through
 * GetHintResourceId, and uses CreateUnitsArray to decide whether to show no unit, a fixed unit
 * label or a unit spinner. Save reads the text and the unit from getUnitString, range-checks the
 * three integer settings and passes the result to MainActivity static setters keyed by mKey. The
 * save button, the cancel button and the back key all end the screen, and back first offers to
 * save when the text or unit differs from what was passed in.
 */
package com.telnero.DashCommand;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public class VehicleEditFieldActivity extends PPE_Activity implements
		View.OnClickListener, TextWatcher {
	/**
	 * Unit choices for the current setting, filled by CreateUnitsArray: null means no unit, one
	 * entry means a fixed label, and more than one means a spinner. Layout and getUnitString both
	 * branch on these same three cases, so getUnitString is only meaningful after Layout has run.
	 */
	private String[] unitsArray = null;
	/**
	 * Drives the hint, the unit list and the branch taken in Save. Ids 12, 13 and 21 and any
	 * unlisted id get the blank hint and no units, and Save stores nothing for them.
	 */
	private int mSettingId = 0;
	private int mKey = 0;
	/**
	 * Value and unit as passed in; onBackPressed compares the current box and unit against these
	 * to decide whether to prompt.
	 */
	private String mValue = "";
	private String mUnits = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows the keyboard as soon as the screen opens and resizes the layout to fit above it.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		setContentView(R.layout.vehicle_edit_field);

		Bundle extras = getIntent().getExtras();
		int keyboard = 0;
		if (extras != null) {
			mSettingId = extras.getInt("setting");
			mKey = extras.getInt("key");
			mValue = extras.getString("value");
			mUnits = extras.getString("units");
			// Android input-type flags for the text box, applied below; stays 0 when the intent
			// carries no extras.
			keyboard = extras.getInt("keyboard");
			setTitle(extras.getString("title"));
		}

		// Runs before the text listener is attached, so filling the box here does not reach
		// afterTextChanged.
		Layout(mValue, mUnits);

		((Button) findViewById(R.id.vehicle_edit_field_save))
				.setOnClickListener(this);
		((Button) findViewById(R.id.vehicle_edit_field_cancel))
				.setOnClickListener(this);
		EditText ev = ((EditText) findViewById(R.id.vehicle_edit_field_value));

		ev.addTextChangedListener(this);

		ev.setInputType(keyboard);

		// Default result, so leaving by any path that does not set RESULT_OK reports cancellation
		// to the caller.
		this.setResult(RESULT_CANCELED);
	}

	private void Layout(String value, String units) {

		((EditText) findViewById(R.id.vehicle_edit_field_value)).setText(value);
		int resid = GetHintResourceId();
		((TextView) findViewById(R.id.vehicle_edit_field_desc))
				.setText(resid);

		// Must run before the branch below, which reads unitsArray to choose between hiding both
		// unit views, showing the static label, or filling the spinner.
		CreateUnitsArray();
		if (unitsArray == null) {
			findViewById(R.id.vehicle_edit_field_units_choice)
					.setVisibility(View.GONE);
			findViewById(R.id.vehicle_edit_field_units_static)
					.setVisibility(View.GONE);
		} else if (unitsArray.length == 1) {
			findViewById(R.id.vehicle_edit_field_units_choice)
					.setVisibility(View.GONE);
			((TextView) findViewById(R.id.vehicle_edit_field_units_static))
					.setText(unitsArray[0]);
		} else {
			findViewById(R.id.vehicle_edit_field_units_static)
					.setVisibility(View.GONE);
			Spinner s = (Spinner) findViewById(R.id.vehicle_edit_field_units_choice);
			ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
					this, android.R.layout.simple_spinner_item);
			// If the passed-in unit matches no entry, the spinner stays on the first one. For
			// example, curb weight (id 14) with units "kg" selects index 1, while units "" selects
			// "lb".
			int startSelection = 0;
			for (int i = 0; i < unitsArray.length; i++) {
				adapter.add(unitsArray[i]);
				if (unitsArray[i].equals(units)) {
					startSelection = i;
				}
			}
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// The adapter is filled in unitsArray order, so spinner positions equal array indexes,
			// which getUnitString relies on.
			s.setAdapter(adapter);
			s.setSelection(startSelection);
		}
	}

	/**
	 * Maps the setting id to the string resource shown above the box; any id without a case falls
	 * back to R.string.blank.
	 */
	private int GetHintResourceId() {
		int vehicle_owner_hint;
		switch (mSettingId) {
		case 0:
			vehicle_owner_hint = R.string.vehicle_owner_hint;
			break;
		case 1:
			vehicle_owner_hint = R.string.vehicle_vin_hint;
			break;
		case 2:
			vehicle_owner_hint = R.string.vehicle_isokwp_keep_alive_hint;
			break;
		case 3:
			vehicle_owner_hint = R.string.vehicle_obdii_response_timeout_hint;
			break;
		case 4:
			vehicle_owner_hint = R.string.vehicle_minimum_bus_idle_time_hint;
			break;
		case 5:
			vehicle_owner_hint = R.string.vehicle_fuel_tank_capacity_hint;
			break;
		case 6:
			vehicle_owner_hint = R.string.vehicle_engine_displacement_hint;
			break;
		case 7:
			vehicle_owner_hint = R.string.vehicle_volumetric_efficiency_hint;
			break;
		case 8:
			vehicle_owner_hint = R.string.vehicle_maf_pid_hint;
			break;
		case 9:
			vehicle_owner_hint = R.string.vehicle_map_pid_hint;
			break;
		case 10:
			vehicle_owner_hint = R.string.vehicle_lambda_actual_pid_hint;
			break;
		case 11:
			vehicle_owner_hint = R.string.vehicle_lambda_commanded_pid_hint;
			break;
		case 14:
			vehicle_owner_hint = R.string.vehicle_curb_weight_hint;
			break;
		case 15:
			vehicle_owner_hint = R.string.vehicle_additional_weight_hint;
			break;
		case 16:
			vehicle_owner_hint = R.string.vehicle_drag_coefficient_hint;
			break;
		case 17:
			vehicle_owner_hint = R.string.vehicle_frontal_area_hint;
			break;
		case 18:
			vehicle_owner_hint = R.string.vehicle_maximum_engine_speed_hint;
			break;
		case 19:
			vehicle_owner_hint = R.string.vehicle_minimum_engine_speed_hint;
			break;
		case 20:
			vehicle_owner_hint = R.string.vehicle_shift_point_hint;
			break;
		case 22:
			vehicle_owner_hint = R.string.vehicle_speed_correction_hint;
			break;
		case 23:
			vehicle_owner_hint = R.string.vehicle_brake_specific_fuel_consumption_hint;
			break;
		case 24:
			vehicle_owner_hint = R.string.vehicle_mileage;
			break;
		default:
			vehicle_owner_hint = R.string.blank;
			break;
		}
		return vehicle_owner_hint;
	}

	/**
	 * Leaves unitsArray untouched for ids without a case, so it keeps its initial null. In each
	 * multi-entry list the first entry is the spinner default.
	 */
	private void CreateUnitsArray() {
		switch (mSettingId) {
		case 14:
		case 15:
			unitsArray = new String[2];
			unitsArray[0] = "lb";
			unitsArray[1] = "kg";
			break;
		case 6:
			unitsArray = new String[4];
			unitsArray[0] = "in\u00B3";
			unitsArray[1] = "cc";
			unitsArray[2] = "l";
			unitsArray[3] = "ml";
			break;
		case 17:
			unitsArray = new String[2];
			unitsArray[0] = "ft\u00B2";
			unitsArray[1] = "m\u00B2";
			break;
		case 5:
			unitsArray = new String[3];
			unitsArray[0] = "gal (US)";
			unitsArray[1] = "gal (UK)";
			unitsArray[2] = "l";
			break;
		case 7:
			unitsArray = new String[1];
			unitsArray[0] = "%";
			break;
		case 18:
		case 19:
		case 20:
			unitsArray = new String[1];
			unitsArray[0] = "rpm";
			break;
		case 23:
			unitsArray = new String[1];
			unitsArray[0] = "lb/(hp*h)";
			break;
		}
	}

	/**
	 * Follows the same three modes as Layout: "" with no units, the fixed label with one,
	 * otherwise the spinner's selected position indexed back into unitsArray.
	 */
	private String getUnitString() {
		String s;
		if (unitsArray == null) {
			s = "";
		} else if (unitsArray.length == 1) {
			s = unitsArray[0];
		} else {
			Spinner s1 = (Spinner) findViewById(R.id.vehicle_edit_field_units_choice);
			int pos = s1.getSelectedItemPosition();
			s = unitsArray[pos];
		}
		return s;
	}

	// Non-numeric input is treated as out of range
	private int parseIntOrInvalid(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			// -1 is below the lower bound of every range checked in Save (1000, 50 and 0), so
			// empty or non-numeric text always fails the check; for example, "abc" for id 4 gives
			// -1 < 0.
			return -1;
		}
	}

	/**
	 * Returns false only when a range check fails, after MainActivity shows the alert, so callers
	 * keep the screen open. Every other path returns true, including ids with no case, which store
	 * nothing.
	 */
	private boolean Save() {
		String value = ((EditText) findViewById(R.id.vehicle_edit_field_value))
				.getText().toString();
		String units = getUnitString();
		// An empty value also clears the unit, so a cleared setting is stored with no unit.
		if (value.equals("")) {
			units = "";
		}

		int intValue;
		// Ids 0 and 1 have dedicated setters, and 2 to 4 are integers checked against fixed
		// inclusive ranges. The rest go to SetVehicleSetting with a fixed display name, the unit
		// and the raw text, without validation.
		switch (mSettingId) {
		case 0:
			MainActivity.SetVehicleOwnerName(mKey, value);
			break;
		case 1:
			MainActivity.SetVehicleVIN(mKey, value);
			break;
		case 2:
			intValue = parseIntOrInvalid(value);
			// Inclusive bounds: 1000 and 5000 are accepted, while 999 or 5001 shows the alert and
			// keeps the screen open.
			if (intValue < 1000 || intValue > 5000) {
				MainActivity.globalMainActivity.ShowAlertCallback("Error",
						"Must be between 1000 and 5000");
				return false;
			}
			MainActivity.SetVehicleIsoKwpKeepAliveInterval(mKey, intValue);
			break;
		case 3:
			intValue = parseIntOrInvalid(value);
			if (intValue < 50 || intValue > 1000) {
				MainActivity.globalMainActivity.ShowAlertCallback("Error",
						"Must be between 50 and 1000");
				return false;
			}
			MainActivity.SetVehicleObdiiResponseTimeout(mKey, intValue);
			break;
		case 4:
			intValue = parseIntOrInvalid(value);
			if (intValue < 0 || intValue > 300) {
				MainActivity.globalMainActivity.ShowAlertCallback("Error",
						"Must be between 0 and 300");
				return false;
			}
			MainActivity.SetVehicleMinimumBusIdleTime(mKey, intValue);
			break;
		case 5:
			MainActivity.SetVehicleSetting(mKey,
					"Fuel tank capacity", units, value);
			break;
		case 6:
			MainActivity.SetVehicleSetting(mKey,
					"Engine displacement", units, value);
			break;
		case 7:
			MainActivity.SetVehicleSetting(mKey,
					"Volumetric efficiency", units, value);
			break;
		case 8:
			MainActivity.SetVehicleSetting(mKey,
					"MAF PID", units, value);
			break;
		case 9:
			MainActivity.SetVehicleSetting(mKey,
					"MAP PID", units, value);
			break;
		case 10:
			MainActivity.SetVehicleSetting(mKey,
					"Lambda (actual) PID", units, value);
			break;
		case 11:
			MainActivity.SetVehicleSetting(mKey,
					"Lambda (commanded) PID", units, value);
			break;
		case 14:
			MainActivity.SetVehicleSetting(mKey,
					"Curb weight", units, value);
			break;
		case 15:
			MainActivity.SetVehicleSetting(mKey,
					"Additional weight", units, value);
			break;
		case 16:
			MainActivity.SetVehicleSetting(mKey,
					"Drag coefficient", units, value);
			break;
		case 17:
			MainActivity.SetVehicleSetting(mKey,
					"Frontal area", units, value);
			break;
		case 18:
			MainActivity.SetVehicleSetting(mKey,
					"Maximum engine speed", units,
					value);
			break;
		case 19:
			MainActivity.SetVehicleSetting(mKey,
					"Minimum engine speed", units,
					value);
			break;
		case 20:
			MainActivity.SetVehicleSetting(mKey,
					"Shift point", units, value);
			break;
		case 22:
			MainActivity.SetVehicleSetting(mKey,
					"Vehicle speed correction factor", units, value);
			break;
		case 24:
			MainActivity.SetVehicleSetting(mKey,
					"Mileage", units, value);
			break;
		case 23:
			MainActivity
					.SetVehicleSetting(
							mKey,
							"Brake specific fuel consumption",
							units, value);
			break;
		}
		return true;
	}

	// UI Handlers
	@Override
	public void onClick(View v) {
		// Only a successful Save sets RESULT_OK and closes; on a failed range check the screen
		// stays open behind the alert.
		if (v.getId() == R.id.vehicle_edit_field_save) {
			if (Save()) {
				this.setResult(RESULT_OK);
				finish();
			}
		} else if (v.getId() == R.id.vehicle_edit_field_cancel) {
			this.setResult(RESULT_CANCELED);
			finish();
		}
	}

	// TextWatcher Methods
	@Override
	public void afterTextChanged(Editable e) {
		if (e.toString().equals(mValue) && getUnitString().equals(mUnits)) {
		}
	}

	@Override
	public void beforeTextChanged(CharSequence cs, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence cs, int start, int before, int count) {
	}

	@Override
	public void onBackPressed() {
		Boolean dirty = false;

		String value = ((EditText) findViewById(R.id.vehicle_edit_field_value))
				.getText().toString();
		String units = getUnitString();

		// Unchanged when the text equals the original and either the unit matches or no unit was
		// passed in. For example, value "3000" with units "" counts as unchanged even while a
		// spinner shows "lb".
		if (mValue.equals(value) && (mUnits.equals(units) || mUnits.equals(""))) {
			dirty = false;
		} else {
			dirty = true;
		}

		if (dirty) {
			// The dialog is built on MainActivity.currentActivity. Yes saves and closes only if
			// Save passes its checks, and No closes with RESULT_CANCELED.
			new AlertDialog.Builder(MainActivity.currentActivity).setMessage(
					getString(R.string.save_your_changes))
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (Save()) {
										VehicleEditFieldActivity.this
												.setResult(RESULT_OK);
										finish();
									}
								}
							})
					.setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									VehicleEditFieldActivity.this
											.setResult(RESULT_CANCELED);
									finish();
								}
							}).setTitle("").create().show();
		} else {
			// Nothing changed, so close without prompting and report cancellation.
			this.setResult(RESULT_CANCELED);
			finish();
		}
	}
}
