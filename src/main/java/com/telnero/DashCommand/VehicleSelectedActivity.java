/*
 * Lists the stored vehicles and lets the user pick the current one, open one for editing, delete
 * one or add a new one. Each vehicle's data comes from MainActivity static getters keyed by an
 * int. The rebuilt adapter's rows follow the key array's order, and every position-to-key lookup
 * here relies on that. Selecting and deleting are not done here but scheduled as render-thread JNI
 * calls. Photos load on a background thread that tells the main-thread handler to redraw. The add
 * button goes through VIN entry for the QUICKLINK private label, or straight to the description
 * screen otherwise.
 */
package com.telnero.DashCommand;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.pelrino.quicklink.EnterVinActivity;
import com.pelrino.quicklink.InnovaAccountClient;
import com.pelrino.quicklink.InnovaVehicleActivity;

public class VehicleSelectedActivity extends PPE_Activity implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Row i of the list shows the vehicle whose key is at index i. Layout replaces this array on
	 * every call.
	 */
	private int[]						vehicleKeyList = null;
	PListAdapter						adapter = null;
	/**
	 * Set when a context menu opens and read by the delete dialogs. It is saved across recreation,
	 * so a dialog answered after a rotation still deletes the same vehicle. It stays -1 until a
	 * menu has opened.
	 */
	private int							selectionKey = -1;
	
	private final int					ACTION_DELETE = 1;
	private final int					ACTION_PHOTO = 2;

	private final int					DIALOG_DELETE_VEHICLE = 1;
	private final int					DIALOG_DELETE_LOGS = 2;
	
	private final int					ITEM_VIEW = Menu.FIRST;
	private final int					ITEM_DELETE = Menu.FIRST +1;
	private final int					ID_VIN = Menu.FIRST;
	
	/**
	 * Built in onCreate on the main thread, so its handleMessage runs there and may touch the
	 * adapter.
	 */
	private VehicleSelectedHandler		handler = null;
	/**
	 * Set from the "isSelectingVehicle" extra, false when absent. It decides whether a row tap
	 * selects the vehicle or opens it for editing, and whether back is blocked.
	 */
	private boolean						m_isSelectingVehicle = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		handler = new VehicleSelectedHandler();
	
		// Restores the key that the delete dialogs act on after the activity is recreated.
		if ( savedInstanceState != null ) {
			selectionKey = savedInstanceState.getInt("selectionKey");
		}

		final Bundle extras=getIntent().getExtras();
		if ( extras != null ) {
			m_isSelectingVehicle = extras.getBoolean("isSelectingVehicle", false);
		}

		setContentView(R.layout.list_with_one_button_footer);
		Button addButton = (Button) findViewById(R.id.footer_button1);
		addButton.setOnClickListener(this);
		addButton.setText(R.string.vehicleselected_add);
		
		if ( m_isSelectingVehicle ) {
			setTitle("Select Vehicle");
		}
		
	}
	
    /**
     * Publics
     */
	@Override
	public void onResume() {
		// The list is rebuilt on every resume, so vehicles added or edited on other screens show
		// up on return.
		Layout();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Make sure that we clear any Innova Account callbacks
		if (isFinishing()) {
			// Runs only when the activity is really finishing, not on a plain pause. It clears the
			// shared client's display activity and delegate only under the QUICKLINK label.
			if (MainActivity.s_privateLabelType == MainActivity.PRIVATELABEL_TYPE_QUICKLINK)
			{
				InnovaAccountClient.sharedInstance().setDisplayActivity(null);
				InnovaAccountClient.sharedInstance().setDelegate(null);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// While picking a vehicle, back is refused as long as no current vehicle exists (key -1).
		// The user must choose one first.
		if ( m_isSelectingVehicle && MainActivity.GetCurrentVehicleKey() == -1 ) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setMessage(getString(R.string.must_select_vehicle));
			b.setPositiveButton("OK", null);
			b.create().show();
			return;
		}

		finish();
	}
	
    /**
     * Privates
     */
	private void Layout()
	{
		// Marks the radio button of the row whose key equals the current vehicle key. Each Layout
		// makes a new adapter and starts a new photo thread.
		int seletedVehicleKey = MainActivity.GetCurrentVehicleKey();
		vehicleKeyList = MainActivity.GetVehicleKeyList();
		ListView listView = (ListView) findViewById(R.id.list);

		adapter = new PListAdapter(this);
		adapter.SetOnCheckedChangeListener(this);

		for ( int key : vehicleKeyList ) {
			final String year = MainActivity.GetVehicleYear(key);
			final String make = MainActivity.GetVehicleMake(key);
			final String model = MainActivity.GetVehicleModel(key);
			final String type = MainActivity.GetVehicleType(key);
			PListItem item = new PListItem(PListAdapter.ITEM_TYPE_VEHICLE_SELECTION, year, make, model, type, key == seletedVehicleKey);
			adapter.addItem(item);
		}

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		registerForContextMenu(listView);
		
		GetVehiclePhotosThread thread = new GetVehiclePhotosThread();
		thread.start();
	}

	/**
	 * Rebuilds the list so the deleted vehicle's row and key disappear.
	 */
	public void onVehicleDeleted() {
		Layout();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selectionKey", selectionKey);
	}

	/**
	 * Joins year, make and model with single spaces, e.g. year 2010 gives "2010 <make> <model>".
	 * It is used as the context menu header.
	 */
	private String GetVehicleDescription(int key) {
		return MainActivity.GetVehicleYear(key) + " " + MainActivity.GetVehicleMake(key) + " " + MainActivity.GetVehicleModel(key);
	}
	
	/**
	 * Fills each row's image from the key at the same index. This relies on Layout having added
	 * items in key-list order. The thread keeps the key list and adapter of the Layout that started
	 * it, as a later Layout replaces both.
	 */
	private class GetVehiclePhotosThread extends Thread {
		private final int[] m_keys = vehicleKeyList;
		private final PListAdapter m_adapter = adapter;

        @Override
        public void run() {        
        	int size = m_keys.length;
        	for ( int i = 0; i < size; i++ ) {
        		PListItem item = (PListItem) m_adapter.getItem(i);
        		item.image = (Bitmap)MainActivity.GetVehiclePhoto(m_keys[i]);
        	}
        	// Sent only after every row has its image, so the list redraws once rather than per
        	// photo.
        	handler.sendEmptyMessage(ACTION_PHOTO);
        }
	}
	
	class VehicleSelectedHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case ACTION_PHOTO:
				// Refreshes the adapter the field holds when the message arrives, which is the
				// adapter of the latest Layout.
				adapter.notifyDataSetInvalidated();
				break;
			default:
				break;
			}
		}

    }
	
	
	/**
	 * Vehicle Selection operations
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking a radio is ignored. Only the newly checked button starts a selection.
		if ( isChecked == false ) {
			return;
		}

        // The adapter must have tagged the button with its row position as an Integer, or this
        // cast fails.
        int position = (Integer) buttonView.getTag();
        
        vehicleSelected(position);
	}

	/**
	 * The radio state updates at once. The actual switch is scheduled as a render-thread call
	 * with the vehicle key, and a busy indicator shows meanwhile.
	 */
	private void vehicleSelected(int position) {
		adapter.RadioSelected(position);
		adapter.notifyDataSetChanged();

		MainActivity.globalMainActivity.ShowBusyIndicator("Selecting vehicle...");
        // The key is looked up by position in the key array, so the position must come from the
        // current adapter.
        MainActivity.globalMainActivity.ScheduleRenderThreadJniCall(JniCallObject.METHOD_SELECT_VEHICLE, new Object[] { new Integer(vehicleKeyList[position]) });		
	}

    /**
     * Dialogs
     */
    @Override
	protected Dialog onCreateDialog(int id) {
		// showDialog builds each id once and reuses it. The delete listeners read selectionKey
		// when clicked, not when built, so a reused dialog acts on the vehicle of the latest
		// context menu.
		Dialog dialog = null;
    	switch (id) {

		case DIALOG_DELETE_VEHICLE:
			dialog = new AlertDialog.Builder(MainActivity.currentActivity)
				.setMessage(getString(R.string.vehicleselected_delete_dialog1))
				.setPositiveButton(
						"Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
				        		// Yes only moves on to the second question. Nothing is deleted
				        		// until that one is answered.
				        		showDialog(DIALOG_DELETE_LOGS);				        					
							}
						})
				.setNegativeButton(
						"No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// do nothing
							}
						}).setTitle("Delete Vehicle").create();
			break;

		// Both answers schedule the vehicle delete for selectionKey. They differ only in the Boolean: true
		// for Yes, false for No.
		case DIALOG_DELETE_LOGS:
			dialog = new AlertDialog.Builder(MainActivity.currentActivity)
				.setMessage(getString(R.string.vehicleselected_delete_dialog2))
				.setPositiveButton(
						"Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
        						MainActivity.globalMainActivity.ScheduleRenderThreadJniCall(JniCallObject.METHOD_DELETE_VEHICLE, new Object[] { new Integer(selectionKey), new Boolean(true) });
							}
						})
				.setNegativeButton(
						"No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
        						MainActivity.globalMainActivity.ScheduleRenderThreadJniCall(JniCallObject.METHOD_DELETE_VEHICLE, new Object[] { new Integer(selectionKey), new Boolean(false) });
							}
						}).setTitle("Delete Vehicle").create();
			break;
		default:
			// Any other id goes to the base class.
			dialog = super.onCreateDialog(id);			
			break;
		}
		return dialog;
    }

    /**
     * Opens the vehicle screen for the private label, passing the key as "vehicleKey".
     */
    private void LaunchEditVehicle(int key) {
		if (MainActivity.s_privateLabelType == MainActivity.PRIVATELABEL_TYPE_QUICKLINK)
		{
			Intent vid = new Intent(this, InnovaVehicleActivity.class);
			vid.putExtra("vehicleKey", key);
			startActivity(vid);
		}
		else
		{
			Intent vid = new Intent(this, VehicleEditActivity.class);
			vid.putExtra("vehicleKey", key);
			startActivity(vid);
		}
    }
    
	/**
	 * List clicks and context menu
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Outside selection mode a tap opens the vehicle for editing. In selection mode it selects
		// the vehicle, as checking its radio does.
		if ( !m_isSelectingVehicle ) {
			LaunchEditVehicle(vehicleKeyList[position]);
		} else {
			vehicleSelected(position);
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo	info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The key is fixed when the menu opens, before an item is chosen. Both menu actions use
		// this value.
		selectionKey = vehicleKeyList[info.position];
		menu.add(0, ITEM_VIEW, ITEM_VIEW, "View details");
		menu.add(0, ITEM_DELETE, ITEM_DELETE, "Delete vehicle");
		menu.setHeaderTitle(GetVehicleDescription(selectionKey));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case ITEM_DELETE:
    		showDialog(DIALOG_DELETE_VEHICLE);				        
			break;

		case ITEM_VIEW:
			LaunchEditVehicle(selectionKey);
			break;
		}
		
		// Reports every item as handled, including ids not matched above.
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.footer_button1) {
			if (MainActivity.s_privateLabelType == MainActivity.PRIVATELABEL_TYPE_QUICKLINK)
			{
				//Get Vehicle VIN
				String lastVIN = (String)MainActivity.JniCall(JniCallObject.METHOD_GET_LAST_SCANNED_VIN, null); // This gets the last entered VIN
				// Request code 1 matches the case handled in onActivityResult.
				Intent intent = new Intent(this, EnterVinActivity.class);
				intent.putExtra("VIN", lastVIN);
				startActivityForResult(intent, 1);
			}
			else
			{
				Intent intent = new Intent(this, VehicleDescriptionActivity.class);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data); 
		switch(requestCode) 
		{ 
			// On RESULT_OK the VIN-entry results are passed on to the description screen, with -1
			// as the vehicle key. The year arrives as an int and is sent as text, e.g. 2012
			// becomes "2012", and a missing year becomes "0". Any other result is ignored.
			case (1) :
			{
				if (resultCode == RESULT_OK) 
				{
					int year = data.getIntExtra("Year", 0);
					String vin = data.getStringExtra("VIN");
					String make = data.getStringExtra("Make");
					String model = data.getStringExtra("Model");
					String engineType = data.getStringExtra("EngineType");
					String ImageURL = data.getStringExtra("ImageURL");
					
					Intent intent = new Intent(this, VehicleDescriptionActivity.class);
					intent.putExtra("vehicleKey", -1);
					intent.putExtra("year", year + "");
					intent.putExtra("make", make);
					intent.putExtra("model", model);
					intent.putExtra("type", engineType);
					intent.putExtra("VIN", vin);
					intent.putExtra("ImageURL", ImageURL);
					startActivity(intent);
				} 
				break;
			} 
		} 
	}

}
