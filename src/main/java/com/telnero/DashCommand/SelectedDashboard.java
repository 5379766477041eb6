package com.telnero.DashCommand;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import java.io.File;

public class SelectedDashboard extends PPE_Activity implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private PListAdapter listAdapter = null;
	private String [] skinsetNameArray = null;
	private String [] skinsetTitleArray = null;
	private String [] dashboardPathArray = null;
	private SelectedDashboardHandler handler = null;
	
	private int deletingPosition = -1;
	private String deletingTitle = "";
	private String deletingPath = "";

	
	private final int ROW_DOWNLOAD_DASHBOARDS = 1;
	/**
	 * The fixed rows added by ListDashboards before the first dashboard. Adapter row 5 maps to
	 * array index 2. Changing the rows added there means changing this value too.
	 */
	private final int DASHBOARD_ITEMS_START = 3;
	
	private final int DIALOG_DELETE = 1;

	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null){
        	deletingPosition = savedInstanceState.getInt("deletingPosition");
            deletingTitle = savedInstanceState.getString("deletingTitle");
            deletingPath = savedInstanceState.getString("deletingPath");
        }
        handler = new SelectedDashboardHandler();
     
        setContentView(R.layout.list_plain);
    
        ListView listView = (ListView) findViewById(R.id.list);
        listAdapter = new PListAdapter(this);
        listAdapter.SetOnCheckedChangeListener(this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        registerForContextMenu(listView);
        
    }

	public void onResume() {
		// Runs on every resume, so the list is rebuilt after returning from the download screen.
		GetLocalDashboards();
		super.onResume();
	}

	public void onPause() {
		
		// If the dashboard view is current, tell the renderer to drop its dashboards
		Integer currentView = (Integer)MainActivity.JniCall(JniCallObject.METHOD_GET_CURRENT_VIEW, null);
		if(currentView.intValue() == MainActivity.DASHCOMMAND_VIEW_DASHBOARD){
			MainActivity.globalMainActivity.ScheduleRenderThreadJniCall(JniCallObject.METHOD_LOAD_INSTALLED_DASHBOARD, null);
		}
		super.onPause();
	}

	private void GetLocalDashboards() {
		GetLocalDashboardsThread sThread = new GetLocalDashboardsThread();
		sThread.start();
		
	}
	
	/**
	 * The three rows added here are the ones counted by DASHBOARD_ITEMS_START. Each dashboard row
	 * is added in array order so that row minus that offset gives its array index.
	 */
	private void ListDashboards(){
		listAdapter.Clear();
		listAdapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_HEADER, "Download"));
		listAdapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL, getString(R.string.download_dashboards)));
		listAdapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_HEADER, "My Dashboards"));
		
		// Get the active skinset name from native code and fill the list items
		String skinsetName = MainActivity.Dashboard_GetSkinSetName();
		for(int i = 0 ; i < skinsetNameArray.length ; i++){
			// The radio button is set when the entry's name equals the active skinset name.
			listAdapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_RADIO, skinsetTitleArray[i], 
					skinsetName.equals(skinsetNameArray[i])));
		}
		listAdapter.notifyDataSetChanged();
	}
	
    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The pending delete is kept across recreation so the dialog message and the delete still
		// refer to the same dashboard.
		savedInstanceState.putInt("deletingPosition", deletingPosition);
		savedInstanceState.putString("deletingTitle", deletingTitle);
		savedInstanceState.putString("deletingPath", deletingPath);
	}


	/**
	 * pos is an adapter row, not an array index. The path, name and title are sent to the renderer
	 * in that order.
	 */
	public void SetSelectedDashboard(int pos){
		// Tell the renderer to change the skinset
		int dashboard_number = getDashboardNumber(pos);
		
		MainActivity.globalMainActivity.ScheduleRenderThreadJniCall(
				JniCallObject.METHOD_SETTINGS_INSTALL_SKINSET,
				new Object [] {dashboardPathArray[dashboard_number], skinsetNameArray[dashboard_number], skinsetTitleArray[dashboard_number]});
		listAdapter.RadioSelected(pos);
	}
	

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	    switch (id) {

	        case DIALOG_DELETE:
	            ((AlertDialog)dialog).setMessage("Are you sure you want to delete "+deletingTitle+"?");
	            break;
	        default:
	            break;
	    }
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_DELETE:
			// The message is filled in by onPrepareDialog
			dialog = new AlertDialog.Builder(MainActivity.currentActivity).setMessage("")
			
					.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						/* Do nothing */
						}
					})
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							DeleteDashboard();
						}
					})
					.setTitle(getString(R.string.confirm_delete))
					.create();
			break;
		default:
	    	dialog = super.onCreateDialog(id);
	    	break;
		}
	    return dialog;
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    AdapterView.AdapterContextMenuInfo acm = (AdapterView.AdapterContextMenuInfo)menuInfo;
	    // This stores the array index, not the adapter row. onContextItemSelected reads the arrays
	    // with it.
	    deletingPosition = getDashboardNumber(acm.position);
	    menu.setHeaderTitle(skinsetTitleArray[deletingPosition]);
	    
	    menu.add(R.string.delete_dashboard);
	}

	public boolean onContextItemSelected(MenuItem item) {
		if(item.getTitle().equals(getString(R.string.delete_dashboard))){
			deletingPath = dashboardPathArray[deletingPosition];
			deletingTitle = skinsetTitleArray[deletingPosition];
			//Make sure this dashboard is a file on disk before allowing it to be deleted
			if(deletingPath.substring(0, 1).equals("/")){
				showDialog(1);
			}else{
				MainActivity.globalMainActivity.ShowAlertCallback("Delete Dashboard", "Error: This dashboard cannot be deleted.");
			}
		}
		return true;
	}
	

	/**
	 * Used to get the dashboard number from the row, offsetting for the rows above the dashboards.
	 * @param row The row number from the adapter.
	 * @return The position of the dashboard in the pathArray and nameArray.  A negative value is 
	 * 	a row that is above the dashboards.
	 */
	private int getDashboardNumber(int row){
		return row - DASHBOARD_ITEMS_START;
	}
	
	private void DeleteDashboard(){
		Boolean success = false;
		String message = "Error: This dashboard cannot be deleted.";
		//Make sure this dashboard is a file on disk before allowing it to be deleted
		if(deletingPath.substring(0, 1).equals("/")){
			File file = new File(deletingPath);
			success = file.delete();
			if(success){
				message = "Dashboard "+deletingTitle+" was deleted";
			}
		}
		MainActivity.globalMainActivity.ShowAlertCallback("Delete Dashboard", message);
		// Reloading rebuilds the arrays and rows, so later row-to-index mappings match the
		// remaining files.
		GetLocalDashboards();
	}
	
	
	
	
	//-- Called when a radio button is selected/deselected --------------------------
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag holds the adapter row of the radio button, not the array index.
		Integer x = (Integer)buttonView.getTag();
		SetSelectedDashboard(x);
	}
	
	
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if(position == ROW_DOWNLOAD_DASHBOARDS){
			Intent downloadScreen = new Intent(this,DownloadDashboards.class);
			startActivity(downloadScreen);
		}else if(position >= DASHBOARD_ITEMS_START){
			PListItem item = ((PListItem)(listAdapter.getItem(position)));
			// Only type 6 rows are dashboards. Other row types at or past the offset are ignored.
			if(item.getType() == PListAdapter.ITEM_TYPE_LABEL_RADIO){
				SetSelectedDashboard(position);
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long click on the fixed rows, so the context menu only opens
        // for dashboard rows.
        return (position < DASHBOARD_ITEMS_START);
    }

	/*
	 * This thread gets the list of local dashboards from the phone.
	 */
	public class GetLocalDashboardsThread extends Thread {
		/**
		 * Replaces all three arrays on this worker thread, then asks the handler to rebuild the
		 * list. Default skins come first and downloaded skins follow, so list order matches array
		 * order.
		 */
		public void run() {
			SkinsetInfo skinsets [] = null;
			SkinsetInfo skinsetsDefault [] = null;

			//Get the default skins
			skinsetsDefault = MainActivity.AddDefaultSkins();

	    	// Get the skins from the dashxl directory
			skinsets = MainActivity.AddSkinsFromDirectory(MainActivity.GetConfigDirPath()+"/dashxl");

			int i;
			int j = 0;
			
			int totalSkins = skinsetsDefault.length + skinsets.length;
			
			skinsetNameArray = new String[totalSkins];
			skinsetTitleArray = new String[totalSkins];
			dashboardPathArray = new String[totalSkins];
			
			//Add the default skins to the list
			for (i = 0; i < skinsetsDefault.length; i++, j++) {
				// Add an item for later use
				skinsetNameArray[j] = skinsetsDefault[i].name;
				skinsetTitleArray[j] = skinsetsDefault[i].title;
				dashboardPathArray[j] = skinsetsDefault[i].filepath;
			}
			
			//Add the downloaded skins to the list
			for (i = 0; i < skinsets.length; i++, j++) {
				// Add an item for later use
				skinsetNameArray[j] = skinsets[i].name;
				skinsetTitleArray[j] = skinsets[i].title;
				dashboardPathArray[j] = skinsets[i].filepath;			}
			
			
			// The handler was created in onCreate, so ListDashboards runs on the UI thread.
			Message msg = handler.obtainMessage();
			msg.what = SelectedDashboardHandler.ACTION_GET_LOCAL_DASHBOARDS;
			handler.sendMessage(msg);
		}
	}	
	
	
	
	
	/**
	 * Handler used to update the GUI.
	 */
	class SelectedDashboardHandler extends Handler {
		static public final int ACTION_GET_LOCAL_DASHBOARDS = 1;

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_GET_LOCAL_DASHBOARDS:
				ListDashboards();
				break;
			}
		}
	};	
	
	
}
