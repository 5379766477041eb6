/*
 * Shows a diagnostics summary with two rows: engine code counts and readiness monitor counts, each
 * with a status icon. The data comes from code and monitor arrays held on
 * MainActivity.globalMainActivity, which this screen only reads. onCreate asks for a code read if
 * connected, and Layout fills the rows from the arrays only once stored codes exist.
 * onCodesWereRead and onResume re-run Layout to show them. The clear button opens a confirmation
 * dialog if DashCommand is purchased; confirming sends a clear request, and a successful clear
 * triggers a fresh read.
 */
package com.telnero.DashCommand;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

public class DiagnosticsActivity 
	extends PPE_Activity 
	implements  AdapterView.OnItemClickListener,
				View.OnClickListener,
				DialogInterface.OnClickListener 
{
	/**
	 * Holds the two summary rows; Layout clears and refills it on every refresh.
	 */
	PListAdapter adapter = null;

	private final int ROW_ENGINE_CODES 			= 0;
	private final int ROW_READINESS_MONITORS	= 1;
	
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private final int DIALOG_CLEAR_CODES		= 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_with_two_button_footer);			
		ListView listView = (ListView)findViewById(R.id.list);		
		adapter = new PListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		Button readButton = (Button)findViewById(R.id.footer_button1);
		readButton.setText(R.string.read_codes);
		readButton.setOnClickListener(this);

		Button clearButton = (Button)findViewById(R.id.footer_button2);
		clearButton.setText(R.string.clear_codes);
		clearButton.setOnClickListener(this);

		// read the codes
		if(MainActivity.IsConnected())
			MainActivity.JniCall(JniCallObject.METHOD_READ_CODES, null);
	}
	
	/**
	 * Layout runs on every resume, so counts refresh after returning from EngineCodesActivity or
	 * ReadinessMonitorsActivity.
	 */
	@Override
	public void onResume(){
		super.onResume();
		Layout();			
		MainActivity.globalMainActivity.ShowEvalModeMessage("");
	}

    /*============================================================
     * codesWereRead
     */
    private boolean codesWereRead(){
    	// Only stored codes decide readiness; pending and permanent arrays may still be null,
    	// which Layout treats as zero codes.
    	return MainActivity.globalMainActivity.g_storedCodes != null;
    }
	
	/*======================================================================
	 * Layout
	 */
    private void Layout(){

    	// make sure the codes were read before trying to layout the DiagnosticsActivity
    	if(!codesWereRead())
    		return;
 	
    	
    	// Each code set is an Object array whose element 0 is a String array of codes, so its
    	// length is the count.
    	int storedCount = 0;
    	int pendingCount = 0;
    	int permanentCount = 0;
    	
    	if(MainActivity.globalMainActivity.g_storedCodes==null){
    		storedCount=0; 
    	}else {
    		storedCount = ((String[]) MainActivity.globalMainActivity.g_storedCodes[0]).length;
    	}
		if(MainActivity.globalMainActivity.g_pendingCodes==null){
			pendingCount=0;
		}else{
			pendingCount=((String[]) MainActivity.globalMainActivity.g_pendingCodes[0]).length;
		}
		if(MainActivity.globalMainActivity.g_permanentCodes==null){
			permanentCount=0;
		}else{
		 permanentCount = ((String[]) MainActivity.globalMainActivity.g_permanentCodes[0]).length;		
		}	

		
	  	// count the number of readiness monitors
		int nReadinessMonitors = 0;
		// Only monitor values 2 and 3 are counted; any other value adds to neither total.
		int nMonitorsComplete = 0;	
		int nMonitorsIncomplete = 0;

		for (int i = 0, n = MainActivity.globalMainActivity.g_readinessMonitors.length; i < n; i++) 
		{
			int _val = MainActivity.globalMainActivity.g_readinessMonitors[i];
			if (_val ==  2)
				nMonitorsComplete++;
			else if (_val  == 3)
				nMonitorsIncomplete++;
		}	    	
		
    	
    	// Clearing first keeps rows from piling up, since Layout runs again after each read and
    	// resume.
    	adapter.Clear();
   	
        // figure out which icon to show                    
        int engineCodeImage = R.drawable.checkmark_green;
        // Green needs all three counts at zero; yellow means only pending codes exist (stored 0,
        // pending 2, permanent 0 gives yellow); any stored or permanent code gives red.
        if (storedCount == 0 && pendingCount == 0 && permanentCount == 0)
        	engineCodeImage = R.drawable.checkmark_green;
        else if (storedCount == 0 && permanentCount == 0)
        	engineCodeImage = R.drawable.pending_yellow;
        else 
        	engineCodeImage = R.drawable.attention_red;
        
        int readinessMonitorsImage = R.drawable.checkmark_green;
        // No counted monitors gives yellow; all complete (5 complete, 0 incomplete) gives green;
        // any incomplete (5 complete, 1 incomplete) gives red.
        if (nMonitorsComplete == 0 && nMonitorsIncomplete == 0)
        	readinessMonitorsImage = R.drawable.pending_yellow;
        else if (nMonitorsIncomplete == 0)
        	readinessMonitorsImage = R.drawable.checkmark_green;
        else 
        	readinessMonitorsImage = R.drawable.attention_red;

        
        adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_4LABEL_RIGHTIMAGE,
	  								  "Engine Codes", 
	  								  storedCount + " stored codes found",
	  								  pendingCount + " pending codes found",
	  								  permanentCount + " permanent codes found",
	  								  engineCodeImage));
        
        // Without a purchase the counts are hidden, but the icon still reflects the monitor
        // values.
        if (MainActivity.globalMainActivity.m_isDashCommandPurchased)
        {
	        adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_3LABEL_RIGHTIMAGE,
					  "Readiness Monitors", 
					  nMonitorsComplete + " complete",
					  nMonitorsIncomplete + " incomplete",
					  readinessMonitorsImage));
        }
        else
        {
	        adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_3LABEL_RIGHTIMAGE,
					  "Readiness Monitors", 
					  "Purchase DashCommand to view Readiness Monitors",
					  "",
					  readinessMonitorsImage));
        }
    	
	    adapter.notifyDataSetChanged();	    	
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Positions follow the order Layout adds rows: engine codes first, readiness monitors
		// second.
		switch(position){
		case 0:
			Intent viewIntent = new Intent(this, EngineCodesActivity.class);
			startActivity(viewIntent);	
			break;
		case 1:
			Intent viewMonitorIntent = new Intent(this, ReadinessMonitorsActivity.class);
			startActivity(viewMonitorIntent);				
			break;
		}
	}
	
	/*============================================================
	 * onCreateDialog
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        // Android's managed dialogs call this only the first time showDialog uses an id, then
        // reuse the built dialog.
        case DIALOG_CLEAR_CODES:
            return ShowClearCodesDialog();
        default:
        	return super.onCreateDialog(id);
        }		
	}	
	
	
	/*============================================================
	 * ShowClearCodesDialog
	 */
    static public Dialog ShowClearCodesDialog(){   	

    	// Both buttons use the current activity as their listener, so that activity must implement
    	// DialogInterface.OnClickListener, or the cast throws ClassCastException.
    	Activity act = MainActivity.currentActivity;     	
    	Dialog d = new AlertDialog.Builder(act)
		.setTitle(act.getString(R.string.clear_codes))
		.setMessage(act.getString(R.string.clear_codes_warning))
		.setPositiveButton(act.getString(R.string.ok), (DialogInterface.OnClickListener)act)
		.setNegativeButton(act.getString(R.string.cancel), (DialogInterface.OnClickListener)act) 
		.setIcon(R.drawable.ic_dialog_alert)
		.create(); 
    	
    	return d;    	
    }	  	
	
   
    
   public void ClearCodesDialogButtonClick(int which){

    	// Cancel (negative) does nothing beyond closing the dialog; only OK goes on to the
    	// connection check.
    	if(which == AlertDialog.BUTTON_POSITIVE)
        {
    			if(!MainActivity.IsConnected()){
    				MainActivity.globalMainActivity.ShowAlertCallback("Error", "You must be connected to the vehicle to clear the codes.");    				
    			}else{
    				MainActivity.JniCall(JniCallObject.METHOD_CLEAR_CODES, null);	    				
    			}
          }			
    }	
    
   @Override
   public void onClick(View view){  
	   if(view.getId() == R.id.footer_button2){ // clear codes			   
	    	if(MainActivity.globalMainActivity.m_isDashCommandPurchased)
				showDialog(DIALOG_CLEAR_CODES);
			else
				MainActivity.globalMainActivity.ShowEvalModeMessage("You must purchase DashCommand to clear the codes.\n\n");	 			   
	   }else if(view.getId() == R.id.footer_button1){ // read codes	
			if(MainActivity.IsConnected()){
				MainActivity.JniCall(JniCallObject.METHOD_READ_CODES, null);
			}else{
				MainActivity.globalMainActivity.ShowAlertCallback("Error", "You must be connected to the vehicle to read the codes.");						
			}			   
	   }
   }

   /*============================================================
	* onClick
	*/
	@Override
	public void onClick(DialogInterface v, int which) {
		ClearCodesDialogButtonClick(which);		
	}

	/**
	 * Called when a code read finishes; it rebuilds the rows from the updated shared arrays.
	 */
	public void onCodesWereRead(){
		Layout();
	}

	public void onCodesWereCleared(Boolean success) {

		if(success){
			MainActivity.globalMainActivity.ShowAlertCallback("Success", "Codes cleared successfully!");		
			// The re-read ends in onCodesWereRead, which refreshes the counts to reflect the
			// cleared state.
			MainActivity.JniCall(JniCallObject.METHOD_READ_CODES, null); // automatically read the codes if they were successfully cleared
		}else
			MainActivity.globalMainActivity.ShowAlertCallback("Error", "Failed to clear the codes");		
	}


}
