/*
 * Lists the stored PID scripts as checkbox rows. The user can tick rows and, after confirming in a
 * dialog, delete the ticked scripts, or open AddPidScriptsActivity to add more. Each resume
 * rebuilds the list from MainActivity.GetPidScripts and zeroes markedCount, so scripts added on
 * the other screen appear on return. markedCount follows the ticks made in onItemClick and sets
 * both the delete button's label and whether the dialog opens.
 */
package com.telnero.DashCommand;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

public class ManagePidScriptsActivity extends PPE_Activity implements View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnClickListener {
		PListAdapter adapter;
		ListView listView;
		/**
		 * Number of ticked rows, kept equal to the checked items by onItemClick and reset whenever
		 * the list is rebuilt.
		 */
		int markedCount=0;
		
		private final int DIALOG_DELETE=1;
		
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.manage_pid_scripts);
			listView=(ListView) findViewById(R.id.scripts_list);
			
			Button buttonAdd=(Button)findViewById(R.id.manage_pid_scripts_button_add);
			buttonAdd.setOnClickListener(this);
			
			Button buttonDelete=(Button)findViewById(R.id.manage_pid_scripts_button_delete);
			buttonDelete.setOnClickListener(this);
			
			listView.setOnItemClickListener(this);
		}
		
		public void onResume(){
			setLayout();
			super.onResume();
		}

		private void setLayout(){
			ObdiiPidScriptInfo pids[]=MainActivity.GetPidScripts();
			
			// The rebuilt list starts with every row unticked, so the count and the button label
			// restart at zero.
			markedCount=0;
			setDeleteButtonText();

	        adapter = new PListAdapter(this);
	    	
	        // Rows are added in script order, so adapter position i is the script index that
	        // DeleteScripts later passes to DeletePidScriptByIndex.
	        for (int i = 0; i < pids.length; i++) {	
	        	adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_PID_CHECKBOX, pids[i].name, pids[i].manufacturer, false));
	        }
	        
	        listView.setAdapter(adapter);
		}
	    @Override
	    protected Dialog onCreateDialog(int id) {
	    	Dialog dialog;
	    	switch(id) {
	    	case DIALOG_DELETE:
	        // Only the button labelled OK has this activity as its listener; the one labelled
	        // Cancel just closes the dialog.
	        AlertDialog.Builder builder=new AlertDialog.Builder(MainActivity.currentActivity)
	        .setMessage("Are you sure?").setPositiveButton("Cancel",  null).setNegativeButton("OK",  this).setTitle("Delete PIDs");
	        dialog=builder.create();
	    	break;
	    	default:
	    		dialog=super.onCreateDialog(id);
	    		break;
	    	}
	        return(dialog);
	    }
		public void onClick(View v) {
			if (v.getId()==R.id.manage_pid_scripts_button_add){
				Intent intent = new Intent(this, AddPidScriptsActivity.class);
				startActivity(intent);
			} else if (v.getId()==R.id.manage_pid_scripts_button_delete){
				// With nothing ticked, the delete button does nothing.
				if (markedCount>0){
					showDialog(DIALOG_DELETE);
				}
			}
		}
		
		private void setDeleteButtonText(){
			Button deleteButton=(Button)findViewById(R.id.manage_pid_scripts_button_delete);
			deleteButton.setText("Delete scripts (" + markedCount + ")");
		}
		
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id){
			
			PListAdapter a=(PListAdapter)this.adapter;
			PListItem item=(PListItem)a.getItem(position);
			
			if (item.getType()==PListAdapter.ITEM_TYPE_PID_CHECKBOX){ //Has to be list item
				if (item.checked==true){
					markedCount--;
				} else {
					markedCount++;
				}
				item.checked=!item.checked;
				a.notifyDataSetChanged();
				setDeleteButtonText();
			}

		}
		
		public void DeleteScripts(){
			// Walks from the end so that each deletion only shifts scripts already visited: with
			// rows 1 and 3 of 4 ticked, removing 3 first leaves index 1 still pointing at its
			// script.
			for (int i = adapter.getCount() -1; i >=0 ; --i) {						
				PListItem item=(PListItem)adapter.getItem(i);
				if (item.getType()==PListAdapter.ITEM_TYPE_PID_CHECKBOX){
					if (item.checked==true){
						MainActivity.DeletePidScriptByIndex(i);
					}
				}
			}
			MainActivity.globalMainActivity.ShowAlertCallback("", "scripts deleted");
			markedCount=0;
			// Reloads the remaining scripts into a new, unticked list.
			setLayout();
		}
		
		public void onClick(DialogInterface dialog, int which) {
			DeleteScripts();
		}
	}
