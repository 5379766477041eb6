/*
 * Lists the stored, pending and permanent engine codes, each under its own header, with a
 * description line for each code. Layout rebuilds the list from the code arrays on
 * MainActivity.globalMainActivity, and onCodesWereRead calls it again after each read finishes.
 * The footer buttons send a read request, or open the clear confirmation dialog if DashCommand is
 * purchased. Confirming sends a clear request, and a successful clear starts a new read.
 */
package com.telnero.DashCommand;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

public class EngineCodesActivity 
	extends 	PPE_Activity 
	implements  View.OnClickListener, // for the read and clear codes buttons 
				DialogInterface.OnClickListener // for OK button in clear codes dialog box
{
		
	private PListAdapter adapter = null;

	private final int DIALOG_CLEAR_CODES	= 1;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_with_two_button_footer);			
		ListView listView = (ListView)findViewById(R.id.list);		
		adapter = new PListAdapter(this);
		listView.setAdapter(adapter);
		
		Button readButton = (Button)findViewById(R.id.footer_button1);
		readButton.setText(R.string.read_codes);
		readButton.setOnClickListener(this);

		Button clearButton = (Button)findViewById(R.id.footer_button2);
		clearButton.setText(R.string.clear_codes);
		clearButton.setOnClickListener(this);
		
		// Shows whatever codes are already stored, without sending a new read.
		Layout();		
	}
	
	/*======================================================================
	 * ShowCodes
	 */
    private void ShowCodes(Object _codes[], String title){
    	
		// The header is always added, so every section appears even when it holds no codes.
		adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_HEADER, title));
		
		boolean foundSomething = false;
		
		if (_codes != null){
		
			// go through the stored codes and show in the activity
			String[] strs = (String[]) _codes[0];
			// Element 1 holds description texts parallel to the codes in element 0, so it must be
			// at least as long as the code array.
			String[] hlps = (String[]) _codes[1];
			if (strs.length > 0)
			{
				foundSomething = true;
				for (int i = 0, n = strs.length; i < n; i++) 
				{				
					adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, strs[i], hlps[i]));
				}			
			}
		}				
		
		// Both a null set and an empty code array give a single row such as "No stored codes
		// found."
		if(!foundSomething)
	  		adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "No " + title.toLowerCase() + " found."));
    	
    }
    	
	
	/*======================================================================
	 * Layout
	 */
    private void Layout(){

    	// Clearing first keeps sections from repeating, since Layout runs again after every read.
    	adapter.Clear();
    	
	    if (MainActivity.globalMainActivity != null){
			ShowCodes(MainActivity.globalMainActivity.g_storedCodes, "Stored codes");	
			ShowCodes(MainActivity.globalMainActivity.g_pendingCodes, "Pending codes");
			ShowCodes(MainActivity.globalMainActivity.g_permanentCodes, "Permanent codes");	    			    	
		}else{
    		// With no main activity, only this log message is sent and the list stays empty.
    		MainActivity.JniCall(JniCallObject.METHOD_LOG_INFO_STRING, new Object[]{"Error getting codes: globalMainActivity is null"});    		
     	}	
	    
	    adapter.notifyDataSetChanged();	   
    }

    /*============================================================
	 * onCreateDialog
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DIALOG_CLEAR_CODES:
            // The shared builder wires both buttons to the current activity, so this class's
            // DialogInterface onClick handles the choice.
            return DiagnosticsActivity.ShowClearCodesDialog();
        default:
        	return super.onCreateDialog(id);
        }		
	}	
	
	/*============================================================
	 * onClick
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.footer_button1){// read codes
			if(MainActivity.IsConnected()){
				MainActivity.JniCall(JniCallObject.METHOD_READ_CODES, null);
			}else{
				MainActivity.globalMainActivity.ShowAlertCallback("Error", "You must be connected to the vehicle to read the codes.");						
			}
		}else if(v.getId() == R.id.footer_button2){// clear codes
			if(MainActivity.globalMainActivity.m_isDashCommandPurchased){
				showDialog(DIALOG_CLEAR_CODES);
			}else{
				MainActivity.globalMainActivity.ShowEvalModeMessage("You must purchase DashCommand to clear the codes.\n\n");				
			}			
		}		
	}

	/*============================================================
	 * onClick
	 */
	@Override
	public void onClick(DialogInterface v, int which) {

		// Only OK acts; cancel simply closes the dialog.
		if(which == DialogInterface.BUTTON_POSITIVE )
        {			
			if(!MainActivity.IsConnected()){
				MainActivity.globalMainActivity.ShowAlertCallback("Error", "You must be connected to the vehicle to clear the codes.");
			}else{
				MainActivity.JniCall(JniCallObject.METHOD_CLEAR_CODES, null);	
			}
          }
            		
	}
	
	public void onCodesWereRead(){
		Layout();				
	}
	
	/**
	 * On success the follow-up read ends in onCodesWereRead, which redraws the list with the codes
	 * that remain.
	 */
	public void onCodesWereCleared(Boolean success) {
		if(success){
			MainActivity.globalMainActivity.ShowAlertCallback("Success", "Codes cleared successfully!");
			MainActivity.JniCall(JniCallObject.METHOD_READ_CODES, null); // automatically read the codes if they were successfully cleared
		}else{
			MainActivity.globalMainActivity.ShowAlertCallback("Error", "Failed to clear the codes");
		}			
	}

}
