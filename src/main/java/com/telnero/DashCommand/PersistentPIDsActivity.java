/*
 * Shows the stored mandatory ("persistent") PID list, lets the user turn it on or off, add PIDs
 * through AddPidActivity and delete checked ones. Each onResume rebuilds the list from
 * MainActivity's stored PID string, parsed by PidInfo.PidInfoCreator, as a heading row followed by
 * one row per PID. Tapping a PID row toggles its check and markedCount, which sets the delete
 * button's label. Delete opens a confirmation dialog whose OK button runs DeletePIDs, which
 * removes the checked PIDs and rebuilds the list.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

public class PersistentPIDsActivity extends PPE_Activity implements CompoundButton.OnCheckedChangeListener, android.view.View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnClickListener
{
	private ListView listView = null;
	private PListAdapter adapter = null;
	/**
	 * Parsed PIDs in the same order as the adapter rows after the heading; DeletePIDs maps adapter
	 * position i to pInfo[i-ROW_FIRST_PID].
	 */
	PidInfo[] pInfo = null;
	
	/**
	 * Count of checked PID rows; set back to 0 on every rebuild, since new rows start unchecked.
	 */
	int markedCount = 0;
	
	/**
	 * Position 0 of the adapter is the heading row, so PIDs start here.
	 */
	private final int ROW_FIRST_PID = 1;
	
	private final int DIALOG_DELETE = 1;
	
	/**
	 * onActivityResult matches this request code as the literal 1.
	 */
	private final int RESULT_ADD_PIDS = 1;
	
	//List item types
	private static final int ITEM_HEADING = 0;
	private static final int ITEM_PID = 7;
		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		        
		
		//Show a custom layout of views for this activity....				
		setContentView(R.layout.persistent_pids);	
	}
	
	/**
	 * Rebuilds the views from stored state, so any checks made before are dropped; runs on every
	 * resume and after each deletion.
	 */
	private void LayoutActivity()
	{	
		TextView text = (TextView) this.findViewById(R.id.label_checkbox_text);
		text.setText("Persistent PIDs");
		
		listView = (ListView)this.findViewById(R.id.pids_list_view);	
		
		adapter = new PListAdapter(this);		
		adapter.addItem(new PListItem(ITEM_HEADING, "Choose the PIDs to monitor..."));
		pInfo = PidInfo.PidInfoCreator(MainActivity.Logging_GetMandatoryPidList());		
		for(int i=0;i<pInfo.length;i++)
		{
			adapter.addItem(new PListItem(ITEM_PID, pInfo[i].PID, pInfo[i].PID_name, false));
		}			
		
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		
		CheckBox checkbox = (CheckBox) this.findViewById(R.id.label_checkbox_check);
		boolean isEnabled = MainActivity.Logging_GetEnableMandatoryPids();
		checkbox.setChecked(isEnabled);		
		ShowMandatoryPIDs(isEnabled);	
		checkbox.setOnCheckedChangeListener(this);
		
		Button addButton = (Button)this.findViewById(R.id.persistent_pids_button_add);		
		addButton.setOnClickListener(this);
		
		Button deleteButton = (Button)this.findViewById(R.id.persistent_pids_button_delete);
		deleteButton.setOnClickListener(this);
		
		markedCount = 0;
		
		setDeleteButtonText();		
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		LayoutActivity();
	}	
	
	private void ShowMandatoryPIDs(boolean show)
	{
		if(show)
		{
			listView.setVisibility(View.VISIBLE);	
			
			this.findViewById(R.id.persistent_pids_footer).setVisibility(View.VISIBLE);
		}
		else
		{
			// INVISIBLE hides the list and footer but keeps the space they take in the layout.
			listView.setVisibility(View.INVISIBLE);
			
			this.findViewById(R.id.persistent_pids_footer).setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		// Saves the new setting first, then updates what is shown.
		MainActivity.Logging_SetEnableMandatoryPids(isChecked);	
		
		ShowMandatoryPIDs(isChecked);
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		switch(id)
		{		
			case DIALOG_DELETE:
			{		
				// Only the button labelled OK has a listener, this activity, so only it leads to
				// DeletePIDs through onClick(DialogInterface, int).
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.currentActivity);
				builder.setMessage("Are you sure?")
				.setPositiveButton("Cancel", null)
				.setNegativeButton("OK", this)					
				.setTitle("Delete PIDs")				
				;
				dialog = builder.create();
				break;
			}
			default:
			{
				dialog = super.onCreateDialog(id);
			}
		}	
		
		return(dialog);
	}
	
	@Override
	public void onClick(View item) 
	{
		if(item.getId()==R.id.persistent_pids_button_add)
		{					
			// Re-parses the stored list rather than reusing pInfo, so AddPidActivity gets the
			// current selection as plain PID strings.
			PidInfo[] pids = PidInfo.PidInfoCreator(MainActivity.Logging_GetMandatoryPidList());
			String[] pidArray = new String[pids.length];
			for(int i=0; i<pids.length; i++)
			{
				pidArray[i] = pids[i].PID;
			}	
			
			Intent intent = new Intent(this, AddPidActivity.class);
			
			//Pass this array as an extra...
			intent.putExtra("selectedPids", pidArray);									
			
			//And show the add PIDs activity...
			startActivityForResult(intent, RESULT_ADD_PIDS);					
		}
		else if(item.getId()==R.id.persistent_pids_button_delete)
		{
			// Deletion needs at least one checked row; otherwise an alert asks for a selection.
			if(markedCount>0)
			{
				showDialog(DIALOG_DELETE);
			}
			else
			{
				MainActivity.globalMainActivity.ShowAlertCallback("", "Please select a pid to delete");
			}
		}
	}
	
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		PListItem item = (PListItem) adapter.getItem(position);
		// The heading row has type ITEM_HEADING and ignores taps.
		if (item.getType() == ITEM_PID) 
		{
			if (item.checked)
			{
				item.checked = false;
				markedCount --;
			}
			else
			{
				item.checked = true;
				markedCount ++;
			}
			adapter.notifyDataSetChanged();
			setDeleteButtonText();
		} 
	}
	
	private void setDeleteButtonText()
	{
		Button deleteButton = (Button) this.findViewById(R.id.persistent_pids_button_delete);
		deleteButton.setText("Delete PIDs (" + markedCount + ")");
	}
	
	
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{	    		
	    super.onActivityResult(requestCode, resultCode, data);

	    switch(requestCode) 
	    { 
		    case 1: 
	        {	        	
		    	// Only a confirmed result replaces the mandatory list, through the JNI call; the
		    	// list is redrawn by the onResume that follows.
		    	if(resultCode == Activity.RESULT_OK)
		    	{ 	    		
		    		//Here we get the pids from the selector
			    	final String[] selectedPids = data.getStringArrayExtra("selectedPids");			    			
		    	   	
		    		//Add the selected pids to the mandatory pid list
		    		MainActivity.JniCall(JniCallObject.METHOD_SET_MANDATORY_PID_LIST, new Object[]{selectedPids});
		    	}
		    	
		    	break;
		    }
	    }
	}
	
	public void DeletePIDs()
	{
		// Starting at ROW_FIRST_PID skips the heading; for example row 3 is pInfo[2].
		for(int i=ROW_FIRST_PID; i<adapter.getCount(); i++)
		{
			PListItem item = (PListItem) adapter.getItem(i);
			if (item.getType() == ITEM_PID) 
			{
				if (item.checked)
				{
					MainActivity.Logging_RemoveFromMandatoryPidList(pInfo[i-ROW_FIRST_PID].PID);
				}
			} 	
		}
		// Rebuilding rereads the stored list and resets markedCount to 0.
		LayoutActivity();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		DeletePIDs();
	}

	}
