/*
 * Edits a vehicle's axle ratio and up to seven gear ratios, which are stored together as a
 * semicolon-separated list of final drive ratios, each being a gear ratio times the axle ratio.
 * onCreate reads the key, that list and the axle ratio from the intent.
 * parseFinalDriveRatiosString divides each stored entry by the axle ratio to recover per-gear
 * values, and setupEditTexts puts them in the boxes. On save, getFinalDriveRatiosString multiplies
 * the boxes back by the axle ratio and checks that gears do not increase, and Save writes both
 * settings through MainActivity. Back compares the rebuilt list and the axle text with the
 * originals and asks before discarding changes.
 */
package com.telnero.DashCommand;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.Locale;

public class VehicleEditFinalDriveRatiosActivity extends PPE_Activity implements
		View.OnClickListener {
	private int mKey = -1;
	private String m_strFinalDriveRatios = "";
	private String m_strAxleRatio = "";
	/**
	 * Per-gear ratios as text, MAX_GEARS long once parsed, with "" for gears absent from the
	 * stored list; setupEditTexts reads indexes 0 to 6 directly.
	 */
	private String [] m_strGearRatio = null;
	/**
	 * Matches the seven gear boxes in the layout; the parse loop and setupEditTexts both assume
	 * this count.
	 */
	final private int MAX_GEARS = 7;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vehicle_edit_final_drive_ratios);

		// Keeps the keyboard hidden until a box is tapped and resizes the layout to fit above it.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		Bundle extras = getIntent().getExtras();

		//Extract ratios value from extras
		if (extras != null) {
			mKey = extras.getInt("key");
			m_strFinalDriveRatios = extras.getString("value");
			m_strAxleRatio = extras.getString("axle");
		}

		// Must run before setupEditTexts, which reads the array this fills.
		parseFinalDriveRatiosString();

		// Set up listeners
		((Button) findViewById(R.id.vehicle_edit_field_save))
				.setOnClickListener(this);
		((Button) findViewById(R.id.vehicle_edit_field_cancel))
				.setOnClickListener(this);

		setupEditTexts();
	}

	// Fill the editBoxes with the current ratios
	private void setupEditTexts() {
		EditText editBoxAxle = (EditText) findViewById(R.id.axle_edit);
		editBoxAxle.setText(m_strAxleRatio);

		EditText editBoxFirstGear = (EditText) findViewById(R.id.first_gear_edit);
		editBoxFirstGear.setText(m_strGearRatio[0]);

		EditText editBoxSecondGear = (EditText) findViewById(R.id.second_gear_edit);
		editBoxSecondGear.setText(m_strGearRatio[1]);

		EditText editBoxThirdGear = (EditText) findViewById(R.id.third_gear_edit);
		editBoxThirdGear.setText(m_strGearRatio[2]);

		EditText editBoxFourthGear = (EditText) findViewById(R.id.fourth_gear_edit);
		editBoxFourthGear.setText(m_strGearRatio[3]);

		EditText editBoxFifthGear = (EditText) findViewById(R.id.fifth_gear_edit);
		editBoxFifthGear.setText(m_strGearRatio[4]);

		EditText editBoxSixthGear = (EditText) findViewById(R.id.sixth_gear_edit);
		editBoxSixthGear.setText(m_strGearRatio[5]);

		EditText editBoxSeventhGear = (EditText) findViewById(R.id.seventh_gear_edit);
		editBoxSeventhGear.setText(m_strGearRatio[6]);
	}

	/**
	 * Empty or unparseable text gives 0. Callers replace an axle ratio of 0 or less with 1, and a
	 * gear that parses to 0 stays 0.
	 */
	private double convertRatioFromStringToDouble(String strRatio) {
		double ratio = 0;

		try {
			ratio = Double.parseDouble(strRatio);
		} catch (NumberFormatException nfe) {
		}

		return ratio;
	}
	
	// Parse the ratios input and separate them to the corresponding EditBoxes
	private void parseFinalDriveRatiosString() {
		String [] ratios;
		
		// Splitting "" on ';' would give one empty element, so an empty list is turned into zero
		// ratios explicitly, leaving every gear box blank.
		if (m_strFinalDriveRatios.equals("")) {
			ratios = new String[0];
		}
		else {
			ratios = m_strFinalDriveRatios.split(";");
		}
		
		// Convert Axle Ratio to double
		double axleRatio = convertRatioFromStringToDouble(m_strAxleRatio);
		
		// Check if Axle Ratio is not positive
		if(axleRatio <= 0)
			axleRatio = 1;
		
		// A missing or non-positive axle ratio was replaced by 1 just above, so the division below
		// never divides by zero and leaves gears unchanged.
		m_strGearRatio = new String[MAX_GEARS];
		// Convert the ratios to double			
		for (int i = 0; i < MAX_GEARS; i++) {
			
			// No ratio given for this gear
			if(i >= ratios.length){
				// Set value of current gear to ""		
				m_strGearRatio[i] = "";
				continue;
			}		
				
			// Convert gear ratio to double
			double gearRatio = convertRatioFromStringToDouble(ratios[i]);
			
			// Now find the real gear ratios
			gearRatio /= axleRatio;
				
			// For example, stored "14.00;8.00" with axle "4.00" gives gear boxes "3.50" and "2.00"
			// and five blanks. US locale keeps '.' as the separator so Double.parseDouble can read
			// it back.
			m_strGearRatio[i] = String.format(Locale.US, "%.2f", gearRatio);
		}
	}
	
	/**
	 * Rebuilds the stored list from the boxes and stops at the first empty gear, so gears after a
	 * gap are not included. With checkErrors it shows an alert and returns null when a gear
	 * exceeds the one before; without it, as onBackPressed calls it, it never returns null.
	 */
	private String getFinalDriveRatiosString(boolean checkErrors) {
		String strAxleRatio = ((EditText) findViewById(R.id.axle_edit))
				.getText().toString();

		String strGearRatio[] = { 
				((EditText) findViewById(R.id.first_gear_edit))
						.getText().toString().trim(),
				((EditText) findViewById(R.id.second_gear_edit))
						.getText().toString().trim(),
				((EditText) findViewById(R.id.third_gear_edit))
				.getText().toString().trim(),
				((EditText) findViewById(R.id.fourth_gear_edit))
						.getText().toString().trim(),
				((EditText) findViewById(R.id.fifth_gear_edit))
				.getText().toString().trim(),
				((EditText) findViewById(R.id.sixth_gear_edit))
						.getText().toString().trim(),
				((EditText) findViewById(R.id.seventh_gear_edit))
				.getText().toString().trim()};

		String strFinalDriveRatios = "";
		// Starts at the maximum so the first gear always passes the ordering check.
		double lastGear = Double.MAX_VALUE;
		double axleRatio = convertRatioFromStringToDouble(strAxleRatio);
		
		// Check if Axle Ratio is not positive
		if(axleRatio <= 0)
			axleRatio = 1;
		
		for (int i = 0; i < strGearRatio.length 
				&& !strGearRatio[i].equalsIgnoreCase(""); i++) {
			if (i != 0) {
				strFinalDriveRatios += ";";
			}

			// Convert gear ratio to double
			double gearRatio = convertRatioFromStringToDouble(strGearRatio[i]);
			
			if (checkErrors) {
				// Equal consecutive ratios pass; for example, 3.50 followed by 3.60 fails with the
				// message about gear 2.
				if (gearRatio > lastGear)
				{
					new AlertDialog.Builder(MainActivity.currentActivity).setMessage("Gear " + (i + 1) + " should be smaller than gear " + (i)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						// When pressed Yes
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).setTitle("Error").create().show();
					
					return null;
				}
			}
						
			lastGear = gearRatio;
			
			// Multiply by Axle Ratio
			gearRatio *= axleRatio; 
			
			// For example, gear "3.50" with axle "4.00" adds "14.00". Entries are joined by ';'
			// with no trailing separator.
			strFinalDriveRatios += String.format(Locale.US, "%.2f", gearRatio);
		}

		return strFinalDriveRatios;

	}

	/**
	 * Writes the list with an empty unit, then the axle text, and clears the axle too when no gear
	 * was entered. Returns false only when the ordering check fails, so the caller keeps the
	 * screen open.
	 */
	private boolean Save() {
		String strFinalDriveRatios = getFinalDriveRatiosString(true);
		if(strFinalDriveRatios != null)
		{	
			MainActivity.SetVehicleSetting(mKey, 
					"Final drive ratios",
					"",
					strFinalDriveRatios);

			String strAxle = ((EditText) findViewById(R.id.axle_edit)).getText().toString();

			// If Final Drive Ratio is not set then we shouldn't set axle ratio as well
			if(strFinalDriveRatios.equalsIgnoreCase(""))
				strAxle = "";
	
			MainActivity.SetVehicleSetting(mKey, 
					"Axle ratio",
					"",
					strAxle);
			
			return true;
		}
		
		return false;
	}

	// UI Handlers
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.vehicle_edit_field_save) {
			if (Save()) {
				finish();
			}
		} else if (v.getId() == R.id.vehicle_edit_field_cancel) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		Boolean dirty = false;

		String strFinalDriveRatios = getFinalDriveRatiosString(false);
		String strAxleRatio = ((EditText) findViewById(R.id.axle_edit))
				.getText().toString();

		// Compares the list rebuilt without error checks, and the raw axle text, against the
		// values passed in.
		if (!m_strFinalDriveRatios.equals(strFinalDriveRatios) 
				|| !m_strAxleRatio.equals(strAxleRatio)) {
			dirty = true;
		} else {
			dirty = false;
		}

		if (dirty) {
			new AlertDialog.Builder(MainActivity.currentActivity).setMessage(
					getString(R.string.save_your_changes))
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (Save()) {
										finish();
									}
								}
							})
					.setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							}).setTitle("").create().show();
		} else {
			finish();
		}
	}
}
