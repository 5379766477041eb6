/*
 * Asks native code for the codes when created and again on the first footer button. The list fills
 * when onCodesWereRead is called back, and the monitor summary when onMonitorsReceived is. The
 * second footer button opens the clearing screen. Both callbacks read arrays from fields of the
 * global main activity, so those fields must be filled before the callbacks run.
 */
package com.pelrino.quicklink;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telnero.DashCommand.MainActivity;
import com.telnero.DashCommand.PListAdapter;
import com.telnero.DashCommand.PListItem;
import com.telnero.DashCommand.PPE_Activity;
import com.telnero.DashCommand.PidValue;
import com.telnero.DashCommand.R;

/**
 * The label-2 diagnostic home: reads the vehicle's codes and readiness monitors (code 200), lists
 * the codes by kind and opens the screen that clears them. The monitors show only once purchased,
 * as on the label-1 readiness screen.
 */
public class InnovaDiagnosticHomeActivity extends PPE_Activity implements View.OnClickListener
{
	/**
	 * Same order as the kinds array in onCodesWereRead: stored, pending, permanent.
	 */
	private static final String[] KINDS = { "Stored", "Pending", "Permanent" };
	private PListAdapter m_adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.innova_diagnostic_home);
		m_adapter = new PListAdapter(this);
		((ListView)findViewById(R.id.list)).setAdapter(m_adapter);
		findViewById(R.id.footer_button1).setOnClickListener(this);
		findViewById(R.id.footer_button2).setOnClickListener(this);
		readCodes();
	}

	private void readCodes()
	{
		if (MainActivity.IsConnected())
			MainActivity.JniCall(200, null);
		else
			MainActivity.globalMainActivity.ShowAlertCallback("Error", "You must be connected to the vehicle to read the codes.");
	}

	public void onClick(View v)
	{
		if (v.getId() == R.id.footer_button1)
			readCodes();
		else
			startActivity(new Intent(this, InnovaDiagnosticFixActivity.class));
	}

	public void onCodesWereRead()
	{
		Object[][] kinds = { MainActivity.globalMainActivity.g_storedCodes, MainActivity.globalMainActivity.g_pendingCodes, MainActivity.globalMainActivity.g_permanentCodes };
		// Cleared first, so each read replaces the list instead of adding to it.
		m_adapter.Clear();
		for (int kind = 0; kind < kinds.length; kind++)
		{
			// Each kind is a pair: index 0 holds the codes and index 1 their descriptions. The
			// descriptions array must be at least as long as the codes array.
			String[] codes = (String[])kinds[kind][0];
			String[] descriptions = (String[])kinds[kind][1];
			// Every kind gets a header row with its count, even when empty. For example, no
			// pending codes gives "Pending codes (0)" with no rows under it.
			m_adapter.addItem(new PListItem(0, KINDS[kind] + " codes (" + codes.length + ")"));
			for (int i = 0; i < codes.length; i++)
				m_adapter.addItem(new PListItem(3, codes[i], descriptions[i]));
		}
		m_adapter.notifyDataSetChanged();
	}

	public void onMonitorsReceived()
	{
		TextView message = (TextView)findViewById(R.id.text_message);
		if (!MainActivity.globalMainActivity.m_isDashCommandPurchased)
		{
			message.setText("Purchase " + MainActivity.JniCall(42, null) + " to view Readiness Monitors");
			return;
		}
		int complete = 0;
		int incomplete = 0;
		// Only the values 2 and 3 are counted. For example, monitors {2, 3, 2, 0} give 2 complete
		// and 1 incomplete, because the 0 adds to neither count.
		for (int monitor : MainActivity.globalMainActivity.g_readinessMonitors)
		{
			if (monitor == 2)
				complete++;
			else if (monitor == 3)
				incomplete++;
		}
		message.setText("Readiness monitors: " + complete + " complete, " + incomplete + " incomplete");
	}

	public void onPidValueScanned(String pid, Boolean success, PidValue value)
	{
	}
}
