/*
 * Shows the OBD-II readiness monitors held in MainActivity.globalMainActivity.g_readinessMonitors
 * as rows with status icons, followed by a legend. The footer buttons read or clear codes through
 * the native engine, and the results come back later through onCodesWereRead and
 * onCodesWereCleared. Clearing goes through a confirmation dialog from DiagnosticsActivity, and
 * onClick(DialogInterface, int) acts on its positive button. Without the purchase flag the list
 * holds only a purchase message.
 */
package com.telnero.DashCommand;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

public class ReadinessMonitorsActivity extends PPE_Activity
	implements View.OnClickListener, DialogInterface.OnClickListener
	{
	private PListAdapter adapter = null;
	
	private final int DIALOG_CLEAR_CODES = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
		{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_with_two_button_footer);
		
		ListView lv = (ListView) findViewById(R.id.list);
		adapter = new PListAdapter(this);
		lv.setAdapter(adapter);
	    	
		Button btn = (Button) findViewById(R.id.footer_button1);
		btn.setText(R.string.read_codes);
		btn.setOnClickListener(this);
	    
		btn = (Button) findViewById(R.id.footer_button2);
		btn.setText(R.string.clear_codes);
		btn.setOnClickListener(this);
	    
		Layout();
		}

	private void Layout()
		{
		adapter.Clear();
		
		if (MainActivity.globalMainActivity.m_isDashCommandPurchased)
			{
			// Indexes 0 to 11 are read in a fixed order, so the array needs at least twelve
			// entries.
			int [] m = MainActivity.globalMainActivity.g_readinessMonitors;
			
			addReadinessRow("Misfire monitoring", m[0]);
			addReadinessRow("Fuel system monitoring", m[1]);
			addReadinessRow("Comprehensive component", m[2]);
			addReadinessRow("Reserved monitoring", m[3]);
			addReadinessRow("Catalyst monitoring", m[4]);
			addReadinessRow("Heated catalyst", m[5]);
			addReadinessRow("Evaporative system", m[6]);
			addReadinessRow("Secondary air system", m[7]);
			addReadinessRow("AC system refrigerant", m[8]);
			addReadinessRow("Oxygen sensor", m[9]);
			addReadinessRow("Oxygen sensor heat", m[10]);
			addReadinessRow("EGR system monitoring", m[11]);
			
			// LEGEND
			adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_HEADER, getString(R.string.legend)));
			// The legend reuses the status codes handled by addReadinessRow.
			addReadinessRow("Complete", MainActivity.OBDII_MONITORSTATUS_COMPLETE);
			addReadinessRow("Incomplete", MainActivity.OBDII_MONITORSTATUS_INCOMPLETE);
			addReadinessRow("Unsupported", MainActivity.OBDII_MONITORSTATUS_NOTSUPPORTED);
			}
		else
			{
			adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, "", "Purchase DashCommand to view Readiness Monitors"));
			}
		
		adapter.notifyDataSetChanged();
		}
	
	private void addReadinessRow(String name, int status)
		{
		// -1 marks a status not handled by the switch; such a monitor gets no row at all.
		int val = -1;
		switch (status)
			{
			case MainActivity.OBDII_MONITORSTATUS_NOTAVAILABLE:
			case MainActivity.OBDII_MONITORSTATUS_NOTSUPPORTED:
				// Both get the pending icon.
				val = R.drawable.pending_yellow;
				break;

			case MainActivity.OBDII_MONITORSTATUS_COMPLETE:
				val = R.drawable.checkmark_green;
				break;

			case MainActivity.OBDII_MONITORSTATUS_INCOMPLETE:
				val = R.drawable.attention_red;
				break;
			}
		
		if (val != -1)
			{
			PListItem it = new PListItem(PListAdapter.ITEM_TYPE_LABEL_RIGHTIMAGE, name, val);
			// Rows are display-only, so taps on them do nothing.
			it.setEnabled(false);
	        adapter.addItem(it);
			}
		}
	
    @Override
    protected Dialog onCreateDialog(int id) 
        {
        Dialog dialog;
        switch (id) 
        	{
        	case (DIALOG_CLEAR_CODES) :
                dialog = DiagnosticsActivity.ShowClearCodesDialog();
                break;
                
        	default:
        		dialog = super.onCreateDialog(id);
        		break;        	
        	}
        return dialog;
        }
	
	public void onClick(View view) 
		{
		// Reading needs a live connection; the refreshed monitors arrive later through
		// onCodesWereRead.
		if (view.getId() == R.id.footer_button1) // READ CODES
			{
            if (MainActivity.IsConnected() == true)
				{
				MainActivity.JniCall(JniCallObject.METHOD_READ_CODES, null);
				}
			else
				{
				MainActivity.globalMainActivity.ShowAlertCallback("Error", "You must be connected to the vehicle to read the codes.");
				}
			}		
		
		// A separate if rather than else-if; the two button ids differ, so at most one branch runs
		// per click.
		if (view.getId() == R.id.footer_button2) // CLEAR CODES
			{
			if (MainActivity.globalMainActivity.m_isDashCommandPurchased)
				{
				showDialog(DIALOG_CLEAR_CODES);
				}
			else
				{
				MainActivity.globalMainActivity.ShowEvalModeMessage("You must purchase DashCommand to clear the codes.\n\n");
				}
			}
		}
	
	
	public void onClick(DialogInterface dialog, int which) 
		{
		// Only the positive button acts, and the connection is checked again at confirm time.
		if (which == DialogInterface.BUTTON_POSITIVE)
			{
			if (MainActivity.IsConnected() != true)
				{
				MainActivity.globalMainActivity.ShowAlertCallback("Error", "You must be connected to the vehicle to clear the codes.");
				}
			else
				{
				MainActivity.JniCall(JniCallObject.METHOD_CLEAR_CODES, null);
				}
			}		
		}

	/**
	 * Rebuilds the rows from the global monitor array once a read finishes.
	 */
	public void onCodesWereRead()
		{
		Layout();
		}

	public void onCodesWereCleared(Boolean status)
		{
		// display an alert
		if (status)
			{
			MainActivity.globalMainActivity.ShowAlertCallback("Success", "Codes cleared successfully!");
			// A new read follows a successful clear, so the list refreshes through
			// onCodesWereRead.
			MainActivity.JniCall(JniCallObject.METHOD_READ_CODES, null);
			}
		else
			{
			MainActivity.globalMainActivity.ShowAlertCallback("Error", "Failed to clear the codes");
			}
		}
	}
