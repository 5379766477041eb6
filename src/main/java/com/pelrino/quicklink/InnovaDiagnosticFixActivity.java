/*
 * Gives one footer button that asks native code to clear the codes when the app is purchased and
 * the vehicle is connected. It shows the outcome when onCodesWereCleared is called back.
 */
package com.pelrino.quicklink;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telnero.DashCommand.MainActivity;
import com.telnero.DashCommand.PPE_Activity;
import com.telnero.DashCommand.R;

/**
 * Clears the vehicle's stored and pending codes (code 202) and tells how it went. Clearing
 * requires a purchase, as on the label-1 diagnostics screen.
 */
public class InnovaDiagnosticFixActivity extends PPE_Activity implements View.OnClickListener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.innova_diagnostic_fix);
		findViewById(R.id.footer_button1).setOnClickListener(this);
	}

	public void onClick(View v)
	{
		// The purchase check comes before the connection check, so an unpurchased app shows the
		// purchase message even when disconnected. The native call's result is placed into that
		// message text.
		if (!MainActivity.globalMainActivity.m_isDashCommandPurchased)
			MainActivity.globalMainActivity.ShowEvalModeMessage("You must purchase " + MainActivity.JniCall(42, null) + " to clear the codes.\n\n");
		else if (MainActivity.IsConnected())
			MainActivity.JniCall(202, null);
		else
			MainActivity.globalMainActivity.ShowAlertCallback("", getString(R.string.innova_clear_codes_not_connected));
	}

	/**
	 * This changes a view, so it must be called on the UI thread. The text reports only the
	 * success flag passed in.
	 */
	public void onCodesWereCleared(Boolean success)
	{
		((TextView)findViewById(R.id.text_message)).setText(success ? "The codes were cleared." : "The codes could not be cleared.");
	}
}
