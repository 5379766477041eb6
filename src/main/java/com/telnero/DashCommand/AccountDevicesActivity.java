/*
 * Rebuilds the device rows from the shared account API on each onResume and compares each device
 * uuid with the native system identifier string. A long press stores the pressed row in
 * menuPosition, and onContextItemSelected maps that row back to a device id. This relies on the
 * adapter rows being in the same order as getAccountDeviceAtPosition.
 */
package com.telnero.DashCommand;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Lists the account's devices and marks the one whose uuid equals this system's identifier.
 * Long-pressing a row offers removal.
 */
public class AccountDevicesActivity extends PPE_Activity
{
	PListAdapter listAdapter = null;
	int menuPosition = -1;
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.list_plain);
		
		listAdapter = new PListAdapter(this);
		 
		ListView list;
		list = (ListView)findViewById(R.id.list);
		list.setAdapter(listAdapter);
		
		registerForContextMenu(list);
	}
	
	public void onResume()
	{
		super.onResume();
		
		Layout();
	}
	
	public void Layout()
	{
		// Clearing first stops rows from piling up across repeated resumes.
		listAdapter.Clear();
		String my_device_uuid = (String)MainActivity.JniCall(JniCallObject.METHOD_GET_SYSTEM_IDENTIFIER_STRING, null);
		for(int i = 0; i < MainActivity.s_accountCallApi.getDeviceCount(); i++)
		{
			AccountCallAPI.AccountDevice d = MainActivity.s_accountCallApi.getAccountDeviceAtPosition(i);
			if(d.uuid.equals(my_device_uuid))
			{
				listAdapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, d.description, "This is your device."));
			}
			else
			{
				listAdapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL, d.description));
			}
		}
		
		listAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		 
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The adapter position equals the device index, because Layout adds exactly one row per
		// device in API order.
		menuPosition = info.position;
		  
		menu.add("Remove device");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem menuItem)
	{
		// Matches by title, so this text must equal the string given to menu.add. The method
		// returns true for any item.
		if(menuItem.getTitle().equals("Remove device"))
		{
			int device_id = MainActivity.s_accountCallApi.getAccountDeviceAtPosition(menuPosition).id;
			MainActivity.s_accountCallApi.RemoveDevice(device_id);
		}

		return true;
	}
}
