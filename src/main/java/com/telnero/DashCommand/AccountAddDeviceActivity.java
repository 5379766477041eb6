/*
 * Adds this device to the account under a name the user can edit, which defaults to the device
 * model and product. onCapacity shows a radio list of the account's devices in a dialog. Picking
 * one and pressing OK asks the API to remove that device, and didRemoveDevice then retries the add
 * with the name still in the text field. devicesList, devicesDialog and selectedDevicePosition are
 * shared between onCapacity and the selection handlers, so those handlers need onCapacity to have
 * run first.
 */
package com.telnero.DashCommand;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

public class AccountAddDeviceActivity extends PPE_Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener
{
	AlertDialog devicesDialog = null;
	private ListView devicesList = null;
	/**
	 * Stays -1 until a row is picked. OK is disabled until then, so the OK handler does not read
	 * -1.
	 */
	private int selectedDevicePosition = -1;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.account_add_device);
		
		Button button_add_device = (Button)findViewById(R.id.button_add_device);
		button_add_device.setOnClickListener(this);
		
		EditText edittext_device_name = (EditText)findViewById(R.id.edittext_device_name);
		// For example, model "X1" with product "x1eu" gives "X1 [x1eu]".
		String default_name = Build.MODEL + " [" + Build.PRODUCT + "]";
		edittext_device_name.setText(default_name);
	}
	
    public void onClick(View v)
    {
		addDevice();
    }

    private void addDevice()
    {
    	EditText edittext_device_name = (EditText)findViewById(R.id.edittext_device_name);
		String description = edittext_device_name.getText().toString();
		
		MainActivity.s_accountCallApi.AddDevice(description);
	}
    
    public void onCapacity()
    {
    	devicesList = new ListView(this);
		
		PListAdapter list_adapter = new PListAdapter(this);
		list_adapter.SetOnCheckedChangeListener(this);
		for(int i = 0; i < MainActivity.s_accountCallApi.getDeviceCount(); i++)
		{
			AccountCallAPI.AccountDevice device = MainActivity.s_accountCallApi.getAccountDeviceAtPosition(i);
			list_adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_RADIO, device.description, false));
		}
		devicesList.setAdapter(list_adapter);
		devicesList.setOnItemClickListener(this);
		
		devicesDialog = new AlertDialog.Builder(this)
								.setTitle("Select a device to remove")
								.setView(devicesList)
								.setOnCancelListener(new DialogInterface.OnCancelListener()
								{														
									public void onCancel(DialogInterface dialog)
									{
										// Both cancelling and the Cancel button finish
										// MainActivity.currentActivity, not the dialog alone.
										MainActivity.currentActivity.finish();
									}
								})
								.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										MainActivity.currentActivity.finish();
									}
								})								
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
								{							
									public void onClick(DialogInterface dialog, int which)
									{
										int device_id = MainActivity.s_accountCallApi.getAccountDeviceAtPosition(selectedDevicePosition).id;
										MainActivity.s_accountCallApi.RemoveDevice(device_id);
									
										dialog.dismiss();
									}
								})
								.create();
		
		devicesDialog.show();
		// Disabled after show(), because the dialog's buttons are only reliably available once it
		// is shown.
		devicesDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * Repeats the add with whatever name is currently in the text field.
     */
    public void didRemoveDevice()
    {
    	addDevice();
    }
    
    private void deviceRowSelected(int position)
    {
    	((PListAdapter)devicesList.getAdapter()).RadioSelected(position);
		
		selectedDevicePosition = position;
		
		devicesDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
    	if(isChecked == true)
    	{
    		// The checked button's tag is read as its Integer row position.
    		int position = (Integer)buttonView.getTag();
    		
    		deviceRowSelected(position);
    	}
    }

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		deviceRowSelected(position);
	}
}
