package com.pelrino.quicklink;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.telnero.DashCommand.PPE_Activity;
import com.telnero.DashCommand.R;

/**
 * Takes the vehicle's VIN, prefilled with the one last read from the vehicle ("VIN"), and answers
 * with it and the model year its tenth character gives. Make, model and engine are left for the
 * server's lists.
 */
public class EnterVinActivity extends PPE_Activity implements View.OnClickListener
{
	private static final int VIN_LENGTH = 17;
	/** Model-year characters from 2001 on, in order; they repeat every 30 years. */
	private static final String YEAR_CODES = "123456789ABCDEFGHJKLMNPRSTVWXY";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_vin);
		((EditText)findViewById(R.id.edittext_vin)).setText(getIntent().getStringExtra("VIN"));
		findViewById(R.id.button_submit).setOnClickListener(this);
	}

	public void onClick(View v)
	{
		String vin = ((EditText)findViewById(R.id.edittext_vin)).getText().toString().trim().toUpperCase();
		int yearCode = vin.length() == VIN_LENGTH ? YEAR_CODES.indexOf(vin.charAt(9)) : -1;
		if (yearCode < 0)
		{
			ShowAlertInActivity("VIN", "A VIN has 17 letters and digits.");
			return;
		}
		Intent result = new Intent();
		result.putExtra("VIN", vin);
		result.putExtra("Year", 2001 + yearCode);
		result.putExtra("Make", "");
		result.putExtra("Model", "");
		result.putExtra("EngineType", "");
		setResult(RESULT_OK, result);
		finish();
	}
}
