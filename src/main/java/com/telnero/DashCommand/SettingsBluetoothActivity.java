/*
 * Lets the user pick the Bluetooth device for either the OBD-II or the AUX dataport, as set by the
 * intent extras, in one of three modes: paired classic devices, paired devices for the Automatic
 * app, or a timed scan for BLE devices offering one service UUID. onCreate reads the stored
 * dataport to find the currently chosen address, then setupScreen builds a list whose row 0 is a
 * header or message and whose device rows, from row 1 on, follow m_deviceList in order. Tapping or
 * checking a device row saves the mode prefix plus the device address to the matching dataport
 * store.
 */
package com.telnero.DashCommand;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class SettingsBluetoothActivity extends PPE_Activity implements CompoundButton.OnCheckedChangeListener
{
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    
    // Dataport types passed in the "dataPortType" extra
    public static final int DATAPORT_TYPE_OBDII = 0;
    /**
     * AUX selections are stored through the native settings call, OBD-II ones through
     * MainActivity.SaveObdiiDataPort.
     */
    public static final int DATAPORT_TYPE_AUX = 1;

    // Bluetooth device modes passed in the "dataPortMode" extra
    public static final int DATAPORT_MODE_BLUETOOTH = 1;
    public static final int DATAPORT_MODE_AUTOMATIC = 2;
    public static final int DATAPORT_MODE_BLE = 3;
    
    private BluetoothAdapter mBtAdapter;
    private PListAdapter mListAdapter;
    
    private ArrayList<BluetoothDevice> m_deviceList;
    
	/**
	 * Address of the stored device, compared ignoring case to mark its row checked; stays empty
	 * when the stored dataport does not use this mode's prefix.
	 */
	private String mSelectedDevice = "";
	private int REQUEST_ENABLE_BT = 20;
	/**
	 * Device rows start after the single row 0, so list position p maps to m_deviceList index p -
	 * 1.
	 */
	private int ROW_DEVICE_START = 1;
	private int m_dataPortType = DATAPORT_TYPE_OBDII;
	private int m_dataPortMode = DATAPORT_MODE_BLUETOOTH;
	/**
	 * Count of BLE devices found in the current scan, used to word the row-0 text when the scan
	 * ends.
	 */
	private int m_numBleDevices = 0;
	/**
	 * Scheme prefix for the current mode, set in onCreate and put before the device address when
	 * saving.
	 */
	private String m_prefix;
	
	//kiwi bluetooth service UUID   
    public static final String SERVICE_KIWI3_UUID = "e47c8027-cca1-4e3b-981f-bdc47abeb5b5";
    
    public static String s_bluetoothPrefix = "androidbluetooth://";
    public static String s_automaticPrefix = "androidautomatic://";
    public static String s_blePrefix = "androidble://";
    
    /**
     * A scan may report the same device many times, so a device is added only if its address,
     * ignoring case, is not yet listed; the row and the m_deviceList entry are appended together
     * to keep the position-minus-one mapping.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() 
	{
	    @Override
	    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) 
	    {
	    	// Scan results may arrive on a binder thread; the list and its fields are touched on the
	    	// UI thread only.
	    	runOnUiThread(new Runnable()
	    	{
	    		@Override
	    		public void run()
	    		{
	    			boolean found = false;
	    	
	    			for (int i = 0; i < m_deviceList.size(); i++)
	    			{
	    				if (m_deviceList.get(i).getAddress().equalsIgnoreCase(device.getAddress()))
	    				{
	    					found = true;
	    					break;
	    				}
	    			}
	    	
	    			if (!found)
	    			{
	    				boolean isSelected = false;
	    		
	    				if(device.getAddress().equalsIgnoreCase(mSelectedDevice))
	    					isSelected = true;
	    		
	    				// add the device to the list
	    				mListAdapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_RADIO, device.getName(), isSelected));
	    				mListAdapter.notifyDataSetChanged();
	    				m_deviceList.add(device);
	    				m_numBleDevices++;
	    			}
	    		}
	    	});
	    }
	};

    // Device connect listener - recall m_deviceList does not include the first entry of mListAdapter
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        	
        	deviceSelected(position);
        }
    };
    
    /**
     * Closes the screen when the no-Bluetooth alert is confirmed or dismissed, since there is
     * nothing to list.
     */
    private class UnsupportedDialogHandler implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            finish();
        }

        @Override
        public void onCancel(DialogInterface dialog)
        {
            finish();
        }
    };
    
    /**
     * Returns the name of the device whose address is the text after the last slash of the
     * dataport string; the string comes back unchanged when there is no Bluetooth adapter or no
     * slash.
     */
    public static String GetDeviceName(String dataport_string)
    {
    	String deviceString = dataport_string; //default if a device is not found

    	if(BluetoothAdapter.getDefaultAdapter() != null)
    	{
	    	int index = dataport_string.lastIndexOf('/');
	    	if(index != -1)
	    	{
	    		String bluetoothDevice = dataport_string.substring(index + 1);
	    		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bluetoothDevice);
	    		deviceString = device.getName();
	    	}
    	}

    	return deviceString;
    }

    /**
     * Builds a fresh adapter and device list each time, so a second call after Bluetooth is
     * enabled replaces the earlier rows rather than adding to them.
     */
    private void setupScreen()
    {
    	mListAdapter = new PListAdapter(this);
    	mListAdapter.SetOnCheckedChangeListener(this);
    	
        setContentView(R.layout.list_plain);
        ListView listView = (ListView)findViewById(R.id.list);
        listView.setAdapter(mListAdapter);
        listView.setOnItemClickListener(mDeviceClickListener);
        
        m_deviceList = new ArrayList<BluetoothDevice>();
        
        // The header added here is row 0 for the two paired modes; BLE mode gets its row 0 from
        // ScanForBLEDevices or from the message rows below.
        if(m_dataPortMode == DATAPORT_MODE_BLUETOOTH)
        	mListAdapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_HEADER, "Only paired Bluetooth devices are listed here. If you do not see your device in the list, please go to the Android Bluetooth settings and make sure it is paired."));
        else if(m_dataPortMode == DATAPORT_MODE_AUTOMATIC)
        	mListAdapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_HEADER, "Only paired Bluetooth devices are listed here. If you do not see your device in the list, please use the Automatic app to pair your device."));
        
        // The enable request is asynchronous and the list below is built straight away. A
        // cancelled request closes the screen in onActivityResult, and an accepted one builds it
        // again.
        if(!mBtAdapter.isEnabled())
        {
        	Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        	startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
        
        if(m_dataPortMode == DATAPORT_MODE_BLUETOOTH || m_dataPortMode == DATAPORT_MODE_AUTOMATIC)
        {
	        // Get a set of currently paired devices
	        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
	
	        // If there are paired devices, add each one to the ArrayAdapter
	        if (pairedDevices.size() > 0) 
	        {
	            for (BluetoothDevice device : pairedDevices)
	            {
	            	boolean isSelected = false;
	                      	
	                if(device.getAddress().equalsIgnoreCase(mSelectedDevice))
	                	isSelected = true;
	                
	                mListAdapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_RADIO, device.getName(), "paired", isSelected));
	                m_deviceList.add(device);
	            }
	        } 
	        else 
	        {
	        	// With no paired devices this message sits at row 1 while m_deviceList stays
	        	// empty, so the range check in deviceSelected skips it.
	        	mListAdapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "No devices have been paired"));
	        }
        }
        else if(m_dataPortMode == DATAPORT_MODE_BLE)
        {
			// 8000 ms gives an eight-second scan; return codes 1 and 2 each become a message row,
			// while 0 leaves the scanning header in place.
			int retCode = ScanForBLEDevices(8000);
			
			if( retCode == 1 ) // BLE not supported
				mListAdapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Bluetooth Low Energy is not available on this device."));
			else if(retCode == 2) // bluetooth disabled
				mListAdapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Bluetooth is disabled on this device."));
        }
    }
    
    
    /**
     * Returns 0 when a scan started, 1 when the platform is older than JELLY_BEAN_MR2, and 2 when
     * there is no adapter or it is off. On start it adds the row-0 header, filters the scan to the
     * one service UUID, and posts a stop after scanMilliseconds that rewrites that header
     * according to whether any device was found.
     */
    private int ScanForBLEDevices(int scanMilliseconds)
    {
		int returnCode = 0;
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			if ((mBtAdapter == null) || (!mBtAdapter.isEnabled())) 
			{
				returnCode = 2; // bluetooth disabled
			}
			else
			{
				m_numBleDevices = 0;
				mListAdapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_HEADER, "Scanning for BLE devices..."));
				mListAdapter.notifyDataSetChanged();
				
				// Stops scanning after a pre-defined scan period.
				new Handler().postDelayed(new Runnable()
	            {
	                @Override
	                public void run()
	                {
	                    mBtAdapter.stopLeScan(mLeScanCallback);
	                    // Row 0 is the header added above, since setupScreen adds no header in BLE
	                    // mode.
	                    PListItem item = (PListItem)mListAdapter.getItem(0);
	            		if(m_numBleDevices == 0)
	            			item.labelText = "Scan Complete. No supported BLE adapters were found.";
	            		else
	            			item.labelText = "Scan Complete";
	                    								
	            		mListAdapter.notifyDataSetChanged();
	                }
	            }, scanMilliseconds);
	
			    // now setup the BLE code
				UUID uuids[] = new UUID[1];
				uuids[0] = UUID.fromString(SERVICE_KIWI3_UUID);
		        mBtAdapter.startLeScan(uuids, mLeScanCallback);
			}
		}
		else
			returnCode = 1; // BLE not supported
		
		return returnCode;
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Bundle extras = getIntent().getExtras();
        // With no extras at all, the field defaults of OBD-II type and classic Bluetooth mode stay
        // in force.
        if(extras != null)
        {
        	m_dataPortType = extras.getInt("dataPortType");
        	m_dataPortMode = extras.getInt("dataPortMode");
        }
        
        switch(m_dataPortMode)
        {
        case SettingsBluetoothActivity.DATAPORT_MODE_BLE:
        	setTitle("Bluetooth Low Energy Device");
        	m_prefix = s_blePrefix;
        	break;
        case SettingsBluetoothActivity.DATAPORT_MODE_BLUETOOTH:
        	setTitle("Bluetooth Device");
        	m_prefix = s_bluetoothPrefix;
        	break;
        case SettingsBluetoothActivity.DATAPORT_MODE_AUTOMATIC:
        	setTitle("Automatic Device");
        	m_prefix = s_automaticPrefix;
            break;
        }
        
        String strDataPort;
        if(m_dataPortType == SettingsBluetoothActivity.DATAPORT_TYPE_OBDII)
        	strDataPort = MainActivity.GetObdiiDataPort();
        else
        	strDataPort = (String)MainActivity.JniCall(JniCallObject.METHOD_SETTINGS_GET_AUX_DATAPORT, null);
        
        // The stored string counts as this mode's device only if it starts with m_prefix, ignoring
        // case, and has text after it; a BLE-prefixed string opened in classic mode, for example,
        // leaves mSelectedDevice empty.
        if ((strDataPort.length() > m_prefix.length()) && (strDataPort.substring(0, m_prefix.length()).equalsIgnoreCase(m_prefix)))
        {
        	mSelectedDevice = strDataPort.substring(m_prefix.length());
        }
        
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        
        // Without an adapter the alert is all that is shown and setupScreen is never called.
        if (mBtAdapter == null) 
        {
        	new AlertDialog.Builder(this)
	            .setMessage("Bluetooth is not supported on this device")
	            .setPositiveButton("OK", new UnsupportedDialogHandler())
	            .setOnCancelListener(new UnsupportedDialogHandler())
	            .create()
	            .show();
        } 
        else
        {
        	setupScreen();
        }
    }
    
    
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        // A scan still running would keep reporting to this closed screen.
        if (mBtAdapter != null)
        	mBtAdapter.stopLeScan(mLeScanCallback);
    }
    
    
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (requestCode == REQUEST_ENABLE_BT) 
		{
			// A refused enable request closes the screen. Once Bluetooth is on, the list is built
			// again from the enabled adapter.
			if (resultCode == Activity.RESULT_CANCELED) 
			{
				// user cancelled - go back to previous activity
				finish();
				return;
			}
			setupScreen();
		}
	}
	
	
	/**
	 * Moves the radio check to whichever row was picked, but saves only when position - 1 is a
	 * valid m_deviceList index; row 0 gives -1 and is not saved.
	 */
	private void deviceSelected(int position)
	{
        PListAdapter adapter = (PListAdapter)mListAdapter;
        adapter.RadioSelected(position);
        
        int deviceIndex = position - ROW_DEVICE_START;
        
        // handle the click if it was not one of the static text entries
        if (deviceIndex >= 0 && deviceIndex < m_deviceList.size())
        {
        	BluetoothDevice device = m_deviceList.get(deviceIndex);
        	
        	
        	// The saved value is the mode prefix followed by the device address, the form that
        	// onCreate and GetDeviceName read back.
        	String dataPortSetting = m_prefix + device.getAddress();
        	if(m_dataPortType == DATAPORT_TYPE_OBDII)
        		MainActivity.SaveObdiiDataPort(dataPortSetting);
        	else
        		MainActivity.JniCall(JniCallObject.METHOD_SETTINGS_SET_AUX_DATAPORT, new Object[]{dataPortSetting});
        }
	}
	
    @Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
    	if(isChecked)
    	{
    		// Rows carry their list position as the button tag, so checking a radio goes through
    		// the same path as a click.
    		int position = (Integer)buttonView.getTag();
			deviceSelected(position);
    	}
	}
}
