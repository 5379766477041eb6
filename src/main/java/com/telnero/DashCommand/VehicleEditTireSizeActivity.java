/*
 * Edits a tire size of the form width/profileRdiameter, such as 225/45R17, for the vehicle
 * identified by the intent's key. onCreate splits the passed-in value on '/' and 'R' into three
 * boxes. getTireSizeString joins the trimmed boxes back into that form, and Save stores the result
 * through MainActivity under "Tire size specification". Back asks about saving when the rebuilt
 * string differs from the original.
 */
package com.telnero.DashCommand;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class VehicleEditTireSizeActivity extends PPE_Activity implements
		View.OnClickListener {
	private int m_key = -1;
	private String m_strTireSize = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vehicle_edit_tire_size);

		// Shows the keyboard as soon as the screen opens and resizes the layout to fit above it.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			m_key = extras.getInt("key");
			m_strTireSize = extras.getString("value");
		}

		// Set up listeners
		((Button) findViewById(R.id.vehicle_edit_field_save))
				.setOnClickListener(this);
		((Button) findViewById(R.id.vehicle_edit_field_cancel))
				.setOnClickListener(this);

		((TextView) findViewById(R.id.text_slash)).setText("/");
		((TextView) findViewById(R.id.text_r)).setText("R");

		// The regex splits on either character, so "225/45R17" gives three parts. Any other count,
		// such as the single element from an empty value, leaves all boxes blank.
		String values[] = m_strTireSize.split("[/R]");

		if (values.length == 3) {
			((EditText) findViewById(R.id.edit_width)).setText(values[0]);
			((EditText) findViewById(R.id.edit_profile)).setText(values[1]);
			((EditText) findViewById(R.id.edit_diameter)).setText(values[2]);
		}
	}

	private String getTireSizeString() {
		String strTireSize = "";

		String width = ((EditText) findViewById(R.id.edit_width)).getText()
				.toString().trim();
		String profile = ((EditText) findViewById(R.id.edit_profile)).getText()
				.toString().trim();
		String diameter = ((EditText) findViewById(R.id.edit_diameter))
				.getText().toString().trim();

		// All three parts are required; if any box is blank the result is "", which Save stores,
		// clearing the setting.
		if (!width.equals("") && !profile.equals("") && !diameter.equals(""))
			strTireSize = width + "/" + profile + "R" + diameter;

		return strTireSize;
	}

	/**
	 * Nothing is validated, so this always returns true and saving always closes the screen.
	 */
	private boolean Save() {
		String strTireSize = getTireSizeString();

		MainActivity
				.SetVehicleSetting(
						m_key,
						"Tire size specification",
						"", strTireSize);

		return true;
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

		String strTireSize = getTireSizeString();

		// For example, an original "225/45R17" with the diameter box cleared rebuilds to "", which
		// differs and triggers the prompt.
		if (!m_strTireSize.equals(strTireSize)) {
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
