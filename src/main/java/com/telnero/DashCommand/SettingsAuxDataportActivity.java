/*
 * Lets the user pick where AUX data comes from: the OBD-II hardware, a Bluetooth device chosen on
 * SettingsBluetoothActivity, or a USB serial adapter chosen in a dialog. The choice is stored
 * natively as one string, either the OBD-II token or a scheme prefix followed by device details,
 * read and written through MainActivity.JniCall. getDataportType classifies that string and
 * getDataportUserString turns it into display text, and AddListItems rebuilds the radio list from
 * both on every resume and after a USB save. Bluetooth and USB rows show as checked only once a
 * device has been stored and the list rebuilt.
 */
package com.telnero.DashCommand;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class SettingsAuxDataportActivity extends PPE_Activity implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener 
{
    /**
     * Codes returned by getDataportType; it returns 0 for a stored string matching none of the
     * known forms.
     */
    public static final int DATAPORT_TYPE_OBDII = 2;
    public static final int DATAPORT_TYPE_BLUETOOTH = 3;
    public static final int DATAPORT_TYPE_FTDI_USB = 4;
    public static final int DATAPORT_TYPE_PROLIFIC_USB = 5;
    
    private ListView listView = null;
    private static String obdiiHardware = "OBDII_HW";
    private static String bluetoothPrefix = "androidbluetooth://";
    private static String usbFtdiPrefix = "androidusbftdi://";
    private static String usbProlificPrefix = "androidusbprolific://";
    
    private AlertDialog usbPortDialog = null;
	private ListView usbList = null;
    /**
     * Fixed row positions of the list built by AddListItems; rowSelected tests the same positions
     * as the literals 0, 1 and 2.
     */
    private final int ROW_OBDII = 0;
    private final int ROW_BLUETOOTH = 1;
    private final int ROW_USB = 2;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView( R.layout.list_plain );
        listView = (ListView) findViewById( R.id.list );
        PListAdapter adapter = new PListAdapter(this);
        adapter.SetOnCheckedChangeListener(this);
        
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(this);
    }    


	@Override
	public void onResume()
	{
        // Rebuilding here picks up a selection saved on SettingsBluetoothActivity while this
        // screen was hidden.
        AddListItems((PListAdapter)listView.getAdapter());
		super.onResume();
	}


	/**
	 * Case-sensitive prefix test that is true only when str is strictly longer than substr, so a
	 * bare prefix with nothing after it does not match.
	 */
	private static boolean stringMatchesSubstring(String str, String substr)
    {
    	boolean match = false;
    	
    	if(str.length() > substr.length())
    	{
    		String tmp = str.substring(0, substr.length());
    		match = tmp.equals(substr);
    	}
    	
    	return match;
    }
    

    private static int getDataportType()
    {
        String dataport_string = (String)MainActivity.JniCall(JniCallObject.METHOD_SETTINGS_GET_AUX_DATAPORT, null);
        
        int dataportType = 0;
        // The OBD-II token is compared ignoring case, while the three prefixes must match exactly
        // and are tried in this order.
        if( dataport_string.equalsIgnoreCase(obdiiHardware))
        	dataportType = DATAPORT_TYPE_OBDII;
        else if(stringMatchesSubstring(dataport_string, bluetoothPrefix))
        	dataportType = DATAPORT_TYPE_BLUETOOTH;
        else if(stringMatchesSubstring(dataport_string, usbFtdiPrefix))
        	dataportType = DATAPORT_TYPE_FTDI_USB;
        else if(stringMatchesSubstring(dataport_string, usbProlificPrefix))
        	dataportType = DATAPORT_TYPE_PROLIFIC_USB;
        
        return dataportType;
    }


	public static String getDataportUserString()
    {
    	String dataportString = (String)MainActivity.JniCall(JniCallObject.METHOD_SETTINGS_GET_AUX_DATAPORT, null);
    	String userDataportString = "";
    	
		int dataportType = getDataportType();
		
		if(dataportType == DATAPORT_TYPE_OBDII)
			userDataportString = "With OBD-II Data";
		else if(dataportType == DATAPORT_TYPE_BLUETOOTH)
			userDataportString = SettingsBluetoothActivity.GetDeviceName(dataportString);
		else if(dataportType == DATAPORT_TYPE_FTDI_USB || dataportType == DATAPORT_TYPE_PROLIFIC_USB)
		{
        	final String VID_TOKEN = "VID_";
        	final String PID_TOKEN = "PID_";
        	final String AMPERSAND = "&";
			int vid_start = dataportString.indexOf(VID_TOKEN) + VID_TOKEN.length();
			int vid_end = dataportString.indexOf(AMPERSAND, vid_start);
			int pid_start = dataportString.indexOf(PID_TOKEN, vid_end) + PID_TOKEN.length();
			int pid_end = dataportString.indexOf(AMPERSAND, pid_start);
			
			String vid = dataportString.substring(vid_start, vid_end);
			String pid = dataportString.substring(pid_start, pid_end);
			
			int vendorId = Integer.valueOf(vid, 16);
			int productId = Integer.valueOf(pid, 16);
			
			userDataportString = MainActivity.getUsbSupportedDeviceDescription(vendorId, productId);
			// A device whose IDs have no supported description still gets a fixed label.
			if(userDataportString == null)
				userDataportString = "Unknown USB Device";
		}

		return userDataportString;
    }
    
    
    private void AddListItems(PListAdapter adapter)
    {
    	
        String dataportString = getDataportUserString();
        int dataportType = getDataportType();

        String bluetoothString = "";
        if(dataportType == DATAPORT_TYPE_BLUETOOTH)
        	bluetoothString = dataportString;
        
        adapter.Clear();
        // Row order must stay OBD-II, Bluetooth, USB to match ROW_OBDII, ROW_BLUETOOTH, ROW_USB
        // and the positions handled in rowSelected.
        adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_RADIO, "With OBD-II Data", dataportType == DATAPORT_TYPE_OBDII));
        adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_RADIO, "AUX Only Bluetooth", bluetoothString, dataportType == DATAPORT_TYPE_BLUETOOTH));
        
        // The USB row is left out when the SDK lacks USB support, so the list then has only two
        // rows.
        if(MainActivity.checkSdkSupportsUsb()) // the sdk supports usb
        {
        	boolean isUsbType = (dataportType == DATAPORT_TYPE_FTDI_USB || dataportType == DATAPORT_TYPE_PROLIFIC_USB) ? true : false;
        	String s = isUsbType ? dataportString : ""; 
        	adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_RADIO, "AUX Only USB", s, isUsbType));
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Only the OBD-II row saves at once; the Bluetooth row hands off to SettingsBluetoothActivity
     * in AUX mode and the USB row opens the device dialog, and both of those save later.
     */
    private void rowSelected(int position)
    {
    	if(position == 0) // obd-ii
    	{
    		MainActivity.JniCall(JniCallObject.METHOD_SETTINGS_SET_AUX_DATAPORT, new Object[]{new String(obdiiHardware)});
    		PListAdapter adapter = (PListAdapter)listView.getAdapter();
    		adapter.RadioSelected(position);
    	}
    	else if(position == 1) // bluetooth
    	{
    		Intent obdiiBluetoothIntent = new Intent(this, SettingsBluetoothActivity.class);
			obdiiBluetoothIntent.putExtra("dataPortType", SettingsBluetoothActivity.DATAPORT_TYPE_AUX);
			obdiiBluetoothIntent.putExtra("dataPortMode", SettingsBluetoothActivity.DATAPORT_MODE_BLUETOOTH);
			startActivity(obdiiBluetoothIntent);
    	}
    	else if(position == 2) // usb
    	{
    		usbPortDialog = createUsbDialog();
    		usbPortDialog.show();
    	}
    }

    
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean checked) 
	{
		if (checked)
		{
			int position = (Integer)buttonView.getTag();
			
			// rows other than OBD-II stay unchecked until a device is chosen
			if(position != ROW_OBDII)
			{
				PListAdapter adapter = (PListAdapter)listView.getAdapter();
				adapter.setChecked(position, false);
			}
			rowSelected(position);
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
		rowSelected(position);
	}
	
	
	/**
	 * Dataport strings for the supported USB devices, in the same order as the device rows of the
	 * USB dialog, so a dialog row position indexes this vector directly; refilled each time the
	 * dialog is built.
	 */
	Vector<String> m_usbSettingStrings = new Vector<String>();
    
    UsbClickListener m_usbClickListener = null;
	
    /**
     * Tracks the device picked in the USB dialog and writes it when OK is pressed; one instance is
     * made per dialog and bound to that dialog's adapter.
     */
    private class UsbClickListener implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener
    {
    	private PListAdapter m_adapter = null;
    	private String m_settingString = null;
    	
    	UsbClickListener(PListAdapter adapter)
    	{
    		m_adapter = adapter;
    	}

    	private void deviceSelected(int position)
        {
			m_adapter.RadioSelected(position);
			m_settingString = m_usbSettingStrings.get(position);
			// OK starts disabled and is enabled here, so Save runs only after a device has set
			// m_settingString.
			usbPortDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        }
    	
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{
			if(isChecked)
			{
				int position = (Integer)buttonView.getTag();
				deviceSelected(position);
			}
		}

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) 
		{
			deviceSelected(position);
		}
		
		public void Save()
		{
    		MainActivity.JniCall(JniCallObject.METHOD_SETTINGS_SET_AUX_DATAPORT, new Object[]{new String(m_settingString)});
            // Rebuilding the main list makes the USB row appear checked with the new device's
            // description.
            AddListItems((PListAdapter)listView.getAdapter());
		}
    }
    
    /**
     * Lists attached USB devices that have a supported description, building for each a dataport
     * string from a prefix, four-digit lowercase hex IDs and instance 0; when no device is
     * attached, or none is supported, a single explanatory row is shown instead.
     */
    private AlertDialog createUsbDialog()
    {
		usbList = new ListView(this);
		PListAdapter adapter = new PListAdapter(this);
    	m_usbClickListener = new UsbClickListener(adapter);
		adapter.SetOnCheckedChangeListener(m_usbClickListener);

		Vector<String> usbInterfaces = new Vector<String>();
		String deviceDescription = null;
		
		m_usbSettingStrings.removeAllElements();
		UsbManager manager = (UsbManager)MainActivity.globalMainActivity.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		
		String settingString;
		boolean foundUsbDevice = false;
		while(deviceIterator.hasNext())
		{
			UsbDevice device = deviceIterator.next();
			foundUsbDevice = true;
			// foundUsbDevice records any attached device, while only devices with a description
			// reach usbInterfaces, which lets the two messages below be told apart.
			deviceDescription = MainActivity.getUsbSupportedDeviceDescription(device.getVendorId(), device.getProductId());
			if(deviceDescription != null)
			{
				// we got a supported device
				usbInterfaces.add(deviceDescription);
		
				// Vendor ID 0x067b takes the prolific prefix and every other supported device the
				// FTDI prefix; %04x zero-pads, so an ID of 0x7b becomes "007b".
				if(device.getVendorId() == 0x067b) // prolific chipset
				{
		    		String vendorId = String.format("%04x", device.getVendorId());
		    		String productId = String.format("%04x", device.getProductId());
					settingString = usbProlificPrefix + "VID_" + vendorId + "&PID_" + productId + "&DevInst_" + "0";
				}
				else
				{
		    		String vendorId = String.format("%04x", device.getVendorId());
		    		String productId = String.format("%04x", device.getProductId());
					settingString = usbFtdiPrefix + "VID_" + vendorId + "&PID_" + productId + "&DevInst_" + "0";
				}
				
				m_usbSettingStrings.add(settingString);
			}
		}
		
		if(foundUsbDevice == false) // we didn't find any usb device at all
			adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Please plug in a supported OBD-II adpater before selecting a USB dataport."));
		else if(foundUsbDevice == true && usbInterfaces.size() == 0) // we got an unsupported usb device
			adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "The usb device that is connected is not supported. Please plug in a supported OBD-II adpater before selecting a USB dataport."));
		else
		{
			for(int i = 0; i < usbInterfaces.size(); i++)
			{
				boolean selected = false;
				
				adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_RADIO, usbInterfaces.elementAt(i), selected));
			}
	    	 // Item clicks are wired only when device rows exist, so a message row cannot be
	    	 // picked by click.
	    	 usbList.setOnItemClickListener(m_usbClickListener);
		}
		
        usbList.setAdapter(adapter);
        
		usbPortDialog = new AlertDialog.Builder(this)
			.setTitle("Select hardware interface")
			.setView(usbList)
			.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					dialog.dismiss();
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			})
			.create();
		
		// An OK button is added only when there is a device to choose.
		if(usbInterfaces.size() > 0)
		{
			usbPortDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener()
	    	{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					m_usbClickListener.Save();
				}
	    	});
		}
		
		// AlertDialog creates its buttons when shown, so show must come before getButton can
		// disable OK.
		usbPortDialog.show();
		
		usbPortDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
		
		return usbPortDialog;
    }
}
