/*
 * Shows the vehicle named by the vehicleKey extra and lets the user change its mileage and
 * transmission. Submit saves both values locally through MainActivity. It then has the app bridge
 * build update parameters for the key and sends them with InnovaAccountClient. The screen closes
 * only on a 2xx answer. This activity becomes the client's delegate and display activity when
 * submitting, not on resume.
 */
package com.pelrino.quicklink;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnero.DashCommand.MainActivity;
import com.telnero.DashCommand.PPE_Activity;
import com.telnero.DashCommand.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One label-2 vehicle by "vehicleKey": its VIN, and its mileage and transmission, which are saved
 * and sent to the account server.
 */
public class InnovaVehicleActivity extends PPE_Activity implements View.OnClickListener, InnovaAccountClient.InnovaAccountClientDelegate
{
	private static final String[] TRANSMISSIONS = { "Automatic", "Standard" };
	private int m_vehicleKey;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_edit);
		// Reads -1 when the extra is missing, and the lookups below use the value as it is.
		m_vehicleKey = getIntent().getIntExtra("vehicleKey", -1);

		((TextView)findViewById(R.id.year_make)).setText(MainActivity.GetVehicleYear(m_vehicleKey) + " " + MainActivity.GetVehicleMake(m_vehicleKey) + " " + MainActivity.GetVehicleModel(m_vehicleKey));
		((TextView)findViewById(R.id.text_vin)).setText(MainActivity.GetVehicleVIN(m_vehicleKey));
		((EditText)findViewById(R.id.edit_mileage)).setText(MainActivity.GetFirstVehicleSetting(m_vehicleKey, "Mileage")[0]);
		Spinner transmission = (Spinner)findViewById(R.id.spinner_transmission);
		transmission.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, TRANSMISSIONS));
		// Index 1 selects Standard. Any other result from the native call, including null, selects
		// Automatic.
		transmission.setSelection("Standard".equals(MainActivity.JniCall(121, new Object[] { m_vehicleKey })) ? 1 : 0);
		findViewById(R.id.button_submit).setOnClickListener(this);
	}

	/** An empty mileage is saved as 0, which the server update needs as a number. */
	public void onClick(View v)
	{
		String mileage = ((EditText)findViewById(R.id.edit_mileage)).getText().toString().trim();
		// For example, a cleared field saves "0" with unit "mi". Any other text is saved exactly
		// as typed.
		MainActivity.SetVehicleSetting(m_vehicleKey, "Mileage", "mi", mileage.equals("") ? "0" : mileage);
		// Passes the selected spinner item, which is one of the TRANSMISSIONS strings.
		MainActivity.JniCall(120, new Object[] { m_vehicleKey, ((Spinner)findViewById(R.id.spinner_transmission)).getSelectedItem() });

		InnovaAccountClient client = InnovaAccountClient.sharedInstance();
		client.setDelegate(this);
		client.setDisplayActivity(this);
		// The bridge builds the parameters only after the mileage and transmission above have been
		// saved for this key.
		client.callUpdateVehicleInfo(client.getAppBridge().getParametersForInnovaUpdateVehicle(m_vehicleKey));
	}

	public void innovaServerDidRespond(int function, int status, JSONObject jsonResponseObject, JSONArray jsonResponseArray)
	{
		// A non-2xx answer leaves the screen open. By then the client has already shown any server
		// message over this activity.
		if (status >= 200 && status < 300)
			finish();
	}

	public void innovaServerDidError(int function)
	{
		ShowAlertInActivity("Error", "The server could not be reached. Please try again.");
	}
}
