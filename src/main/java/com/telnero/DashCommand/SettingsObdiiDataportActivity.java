/*
 * Settings screen for where the OBD-II connection comes from, stored as one port string whose
 * prefix names the kind: AUTO, Bluetooth classic, Bluetooth LE, a custom TCP address or a USB
 * serial adapter. onResume rebuilds the radio list from the stored string through getDataportType
 * and getDataportUserString. Row taps and radio checks both go through rowSelected, which saves
 * AUTO directly, opens the Bluetooth screen, or opens a dialog for a TCP address or a USB device.
 * The dialogs save through MainActivity.SaveObdiiDataPort and then rebuild the list, so the radios
 * follow the stored value.
 */
package com.telnero.DashCommand;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class SettingsObdiiDataportActivity extends PPE_Activity implements TextWatcher, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener, View.OnClickListener
{
    /**
     * Kinds returned by getDataportType; DATAPORT_TYPE_AUTO is also the result when no prefix
     * below matches, e.g. for the stored string "AUTO".
     */
    public static final int DATAPORT_TYPE_AUTO = 1;
    public static final int DATAPORT_TYPE_TCP = 2;
    public static final int DATAPORT_TYPE_BLUETOOTH = 3;
    public static final int DATAPORT_TYPE_AUTOMATIC = 4;
    public static final int DATAPORT_TYPE_BLE = 5;
    public static final int DATAPORT_TYPE_FTDI_USB = 6;
    public static final int DATAPORT_TYPE_PROLIFIC_USB = 7;
    public static final int DATAPORT_TYPE_CH34X_USB = 8;
    
    /**
     * Prefixes that open a stored port string. The text after the prefix is the TCP address, the
     * value handed to SettingsBluetoothActivity.GetDeviceName for the Bluetooth kinds, or for USB
     * the "VID_xxxx&PID_xxxx&DevInst_0" tail built in createUsbDialog.
     */
    private static String tcpPrefix = "tcp://";
    private static String bluetoothPrefix = "androidbluetooth://"; // Used for bluetooth classic
    private static String automaticPrefix = "androidautomatic://";
    private static String blePrefix = "androidble://"; // Used only for BT LE    
     private static String usbFtdiPrefix = "androidusbftdi://";
    private static String usbProlificPrefix = "androidusbprolific://";
    private static String usbCh34xPrefix = "androidusbch34x://";


    private ListView listView = null;

    /**
     * Views of the custom TCP dialog, reassigned on each createDataPortDialog call and read by the
     * text watcher and the footer button handler.
     */
    private EditText ip_editText = null;
    private EditText port_editText = null;
    private Button save_button = null;
    private Dialog customPortDialog = null;
    private AlertDialog usbPortDialog = null;
    private ListView usbList = null;

    /**
     * List positions of the rows AddListItems adds, in that order: AUTO 0, Bluetooth 1, Bluetooth
     * LE 2, Custom IP 3. These are instance fields initialised in declaration order, so each can
     * build on the one before it. A value of -1 matches no list position, so ROW_AUTOMATIC never
     * matches a row, and ROW_USB matches one only after onCreate assigns it.
     */
    private int ROW_AUTO = 0;
    private int ROW_BLUETOOTH = ROW_AUTO+1;
    private int ROW_AUTOMATIC = -1;
    private int ROW_BLE = ROW_BLUETOOTH+1;
    private int ROW_CUSTOM = ROW_BLE+1;
    private int ROW_LAST_ROW = ROW_CUSTOM;
    private int ROW_USB = -1;

    /**
     * Setting strings for the supported USB devices shown in the USB dialog, index-aligned with
     * that dialog's rows and refilled on each createUsbDialog call.
     */
    Vector<String> m_usbSettingStrings = new Vector<String>();
    UsbClickListener m_usbClickListener = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_plain);

        // With USB support the USB row becomes position 4, after Custom IP; otherwise ROW_USB
        // stays -1 and AddListItems leaves the row out.
        if( MainActivity.checkSdkSupportsUsb() ){
            ROW_USB = ROW_LAST_ROW+1;
            ROW_LAST_ROW = ROW_USB;
        }

        listView = (ListView) findViewById(R.id.list);
        // The adapter starts empty; onResume fills it, which also refreshes the rows when this
        // screen returns from the Bluetooth screen.
        PListAdapter adapter = new PListAdapter( this );
        adapter.SetOnCheckedChangeListener( this );
        listView.setAdapter( adapter );
        listView.setOnItemClickListener( this );
    }

    @Override
    public void onResume()
    {
        AddListItems((PListAdapter)listView.getAdapter());

        super.onResume();
    }

    private static boolean stringMatchesSubstring(String str, String substr)
    {
        boolean ret = false;
        if( str.length() > substr.length() &&
            str.substring(0, substr.length()).equals(substr) )
        {
            ret = true;
        }

        return ret;
    }

    private static int getDataportType()
    {
        final String dataport_string = MainActivity.GetObdiiDataPort();
        int dataportType = DATAPORT_TYPE_AUTO;
        if( stringMatchesSubstring(dataport_string, tcpPrefix) )
        {
            dataportType = DATAPORT_TYPE_TCP;
        }
        else if( stringMatchesSubstring(dataport_string, bluetoothPrefix) )
        {
            dataportType = DATAPORT_TYPE_BLUETOOTH;
        }
        else if( stringMatchesSubstring(dataport_string, automaticPrefix) )
        {
            dataportType = DATAPORT_TYPE_AUTOMATIC;
        }
        else if( stringMatchesSubstring(dataport_string, blePrefix) )
        {
            dataportType = DATAPORT_TYPE_BLE;
        }
        else if( stringMatchesSubstring(dataport_string, usbFtdiPrefix) )
        {
            dataportType = DATAPORT_TYPE_FTDI_USB;
        }
        else if( stringMatchesSubstring(dataport_string, usbProlificPrefix) )
        {
            dataportType = DATAPORT_TYPE_PROLIFIC_USB;
        }
        else if( stringMatchesSubstring(dataport_string, usbCh34xPrefix) )
        {
            dataportType = DATAPORT_TYPE_CH34X_USB;
        }

        return dataportType;
    }
    
    /**
     * Turns the stored port string into user-facing text. AUTO stays "AUTO", TCP drops its prefix,
     * and the Bluetooth kinds ask SettingsBluetoothActivity for a device name. The USB kinds look
     * up a description from the vendor and product ids.
     */
    public static String getDataportUserString()
    {
        final String dataport_string = MainActivity.GetObdiiDataPort();
        String userDataportString = "AUTO";
        
        final int dataportType = SettingsObdiiDataportActivity.getDataportType();
        if( dataportType == SettingsObdiiDataportActivity.DATAPORT_TYPE_TCP )
        {
            userDataportString = dataport_string.substring(tcpPrefix.length());
        }
        else if( dataportType == SettingsObdiiDataportActivity.DATAPORT_TYPE_BLUETOOTH ||
                dataportType == SettingsObdiiDataportActivity.DATAPORT_TYPE_AUTOMATIC ||
                dataportType == SettingsObdiiDataportActivity.DATAPORT_TYPE_BLE )
        {
            userDataportString = SettingsBluetoothActivity.GetDeviceName(dataport_string);
        }
        else if( dataportType == DATAPORT_TYPE_FTDI_USB ||
                dataportType == DATAPORT_TYPE_PROLIFIC_USB || 
                dataportType == DATAPORT_TYPE_CH34X_USB){
            // Search for VID and PID and replace with a user description
            
            // Search for VID_
            int vidStartIndex = dataport_string.indexOf("VID_");
            vidStartIndex += "VID_".length();
            int vidEndIndex = dataport_string.indexOf("&",vidStartIndex);
            int pidStartIndex = dataport_string.indexOf("PID_",vidEndIndex);
            pidStartIndex += "PID_".length();
            int pidEndIndex = dataport_string.indexOf("&",pidStartIndex);
            
            final String vidStr = dataport_string.substring(vidStartIndex, vidEndIndex);
            final String pidStr = dataport_string.substring(pidStartIndex, pidEndIndex);
            
            int vid = Integer.valueOf(vidStr,16);
            int pid = Integer.valueOf(pidStr,16);
            
            userDataportString = MainActivity.getUsbSupportedDeviceDescription(vid,pid);
            // A vendor and product pair with no known description falls back to a fixed label
            // instead of null.
            if( userDataportString == null )
                userDataportString = "Unknown USB Device";
        }
        
        return userDataportString;
    }

    private void AddListItems(PListAdapter adapter)
    {
        // Display text and kind are read once, so every row reflects the same stored value; only
        // the row for the stored kind gets that text as its sublabel, and the others get an empty
        // string.
        final String dataport_string = getDataportUserString(); 

        final int dataportType = getDataportType();

        final String tcp_string = (dataportType == DATAPORT_TYPE_TCP) ? dataport_string : "";
        final String bluetooth_string = (dataportType == DATAPORT_TYPE_BLUETOOTH) ? dataport_string : "";
        final String ble_string = (dataportType == DATAPORT_TYPE_BLE) ? dataport_string : "";

        // Clearing first lets this run again on each resume and after each save without
        // duplicating rows; rows are added in ROW_* position order.
        adapter.Clear();
        // A stored string of the automatic kind matches none of these conditions, so it checks no
        // radio.
        adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_RADIO,"AUTO", dataportType == DATAPORT_TYPE_AUTO));
        adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_RADIO,"Bluetooth Device", bluetooth_string, dataportType == DATAPORT_TYPE_BLUETOOTH) );
        adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_RADIO,"Bluetooth Low Energy Device", ble_string, dataportType == DATAPORT_TYPE_BLE) );
        adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_RADIO,"Custom IP", tcp_string, dataportType == DATAPORT_TYPE_TCP) );
        
        if( ROW_USB != -1 ){
            boolean selectedDataPort = false;
            // Any of the three USB kinds checks the single USB row and shows its device
            // description.
            if( dataportType == DATAPORT_TYPE_FTDI_USB ||
                    dataportType == DATAPORT_TYPE_PROLIFIC_USB || 
                    dataportType == DATAPORT_TYPE_CH34X_USB){
                selectedDataPort = true;
            }
            final String usb_string = selectedDataPort ? dataport_string : "";
            adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_RADIO,"USB Device", usb_string, selectedDataPort ) );
        }

        // Tells the ListView to redraw, since the rows were replaced in place.
        adapter.notifyDataSetChanged();
    }



    private void SaveCustomDataPort()
    {
        final String custom_string = tcpPrefix + ip_editText.getText().toString() + ":" + port_editText.getText().toString();
        MainActivity.SaveObdiiDataPort(custom_string);
        ((PListAdapter)listView.getAdapter()).RadioSelected( ROW_CUSTOM );
        PListAdapter adapter = ((PListAdapter)listView.getAdapter());
        PListItem item = (PListItem)adapter.getItem(ROW_CUSTOM);
        item.labelText = custom_string;
        // Rebuilding from storage replaces every row, so Custom IP ends up checked with the saved
        // address as its sublabel.
        AddListItems((PListAdapter)listView.getAdapter());
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        SetSaveButtonEnabled();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void onClick(View view)
    {
        final int id = view.getId();
        // Footer buttons of the custom TCP dialog. Save can only be pressed while both fields hold
        // text, because SetSaveButtonEnabled keeps it disabled otherwise.
        if( id == R.id.footer_button1 )
        {
            // Cancel button
            customPortDialog.dismiss();
        }
        else if( id == R.id.footer_button2 )
        {
            // Save button
            SaveCustomDataPort();
            customPortDialog.dismiss();
        }
    }

    /**
     * Acts on a chosen row position. AUTO is stored at once. The Bluetooth rows open
     * SettingsBluetoothActivity with dataPortType 0 and a dataPortMode of 1 for classic, 2 for
     * automatic or 3 for LE. Custom IP and USB open dialogs that store a value only when
     * confirmed.
     */
    private void rowSelected( int position )
    {
        // AUTO
        if( position == ROW_AUTO )
        {
            MainActivity.SaveObdiiDataPort("AUTO");
            ((PListAdapter)listView.getAdapter()).RadioSelected( position );
        }
        // Bluetooth
        else if( position == ROW_BLUETOOTH )
        {
            Intent obdiiBluetoothIntent = new Intent(this, SettingsBluetoothActivity.class);
            obdiiBluetoothIntent.putExtra("dataPortType", 0);
            obdiiBluetoothIntent.putExtra("dataPortMode", 1);
            startActivity(obdiiBluetoothIntent);
        }
        else if( position == ROW_AUTOMATIC)
        {
            Intent obdiiBluetoothIntent = new Intent(this, SettingsBluetoothActivity.class);
            obdiiBluetoothIntent.putExtra("dataPortType", 0);
            obdiiBluetoothIntent.putExtra("dataPortMode", 2);
            startActivity(obdiiBluetoothIntent);
        }
        // Bluetooth LE
        else if( position == ROW_BLE )
        {
            Intent obdiiBluetoothIntent = new Intent(this, SettingsBluetoothActivity.class);
            obdiiBluetoothIntent.putExtra("dataPortType", 0);
            obdiiBluetoothIntent.putExtra("dataPortMode", 3);
            startActivity(obdiiBluetoothIntent);
        }
        // Custom IP
        else if( position == ROW_CUSTOM )
        {
            // A fresh dialog is built each time, so its fields are filled from the port stored at
            // that moment.
            customPortDialog = createDataPortDialog();
            customPortDialog.show();
        }
        else if( position == ROW_USB){
            usbPortDialog = createUsbDialog();
            usbPortDialog.show();
        }
    }

    @Override
    public void onCheckedChanged( CompoundButton buttonView, boolean isChecked)
    {
        // Unchecking events are ignored, so only a newly checked radio acts.
        if( isChecked)
        {
            final int position = (Integer)buttonView.getTag();
            rowSelected(position);

            // The radios show the stored port again; a row that opens a screen or a dialog is
            // checked once that saves.
            PListAdapter adapter = ((PListAdapter)listView.getAdapter());
            AddListItems(adapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // A row tap acts like checking its radio, but without the list rebuild that
        // onCheckedChanged does afterwards.
        rowSelected(position);
    }


    private void SetSaveButtonEnabled()
    {
        // Save stays disabled while either field is empty; the address and port text are not
        // checked in any other way.
        if( ip_editText.getText().toString().equals("") || port_editText.getText().toString().equals("") )
        {
            save_button.setEnabled( false );
        }
        else
        {
            save_button.setEnabled( true );
        }
    }

    private Dialog createDataPortDialog() {
        LayoutInflater factory = getLayoutInflater();
        final View dataPortView = factory.inflate(R.layout.obdii_data_port_custom_dialog, null);

        ip_editText = (EditText)dataPortView.findViewById(R.id.ip_edittext);
        port_editText = (EditText)dataPortView.findViewById(R.id.port_edittext);

        // The address field takes free text, while the port field brings up a numeric keyboard.
        ip_editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        port_editText.setInputType(InputType.TYPE_CLASS_NUMBER);

        ip_editText.setHint("ip address");
        port_editText.setHint("port number");

        final String dataport_string = MainActivity.GetObdiiDataPort();

        if( dataport_string.length() > tcpPrefix.length() &&
            dataport_string.substring(0, tcpPrefix.length()).equals(tcpPrefix) )
        {
            final int separator_index = dataport_string.indexOf(":", tcpPrefix.length());

            if( separator_index != -1 )
            {
                ip_editText.setText(dataport_string.substring(tcpPrefix.length(), separator_index));
                port_editText.setText(dataport_string.substring(separator_index + 1));
            }
        }

        // Watchers are attached after the prefill, so setText does not reach SetSaveButtonEnabled
        // before save_button is assigned below; the explicit call then sets the initial state from
        // the prefilled text.
        ip_editText.addTextChangedListener( this );
        port_editText.addTextChangedListener( this );

        save_button = (Button)dataPortView.findViewById(R.id.footer_button2);
        Button cancel_button = (Button)dataPortView.findViewById(R.id.footer_button1);

        SetSaveButtonEnabled();

        save_button.setOnClickListener( this );
        cancel_button.setOnClickListener( this );

        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle("Custom Data Port")
                .setView(dataPortView)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }).create();

        return dialog;
    }
    
    private AlertDialog createUsbDialog() {
        // Each call builds a new list, adapter and UsbClickListener, and clears
        // m_usbSettingStrings so its indexes line up with the new rows.
        usbList = new ListView(this);
        PListAdapter adapter = new PListAdapter(this);

        m_usbClickListener = new UsbClickListener(adapter);

        adapter.SetOnCheckedChangeListener(m_usbClickListener);

        Vector<String> usbInterfaces = new Vector<String>();

        m_usbSettingStrings.removeAllElements();
        UsbManager manager = (UsbManager) MainActivity.globalMainActivity.getSystemService(Context.USB_SERVICE);

        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        boolean foundUsbDevice = false;
        // Every attached device sets foundUsbDevice, but only a device with a known description
        // gets a row. For each such device the description and the setting string are appended
        // together, so row i and m_usbSettingStrings element i describe the same device.
        while (deviceIterator.hasNext()) {
            UsbDevice device = deviceIterator.next();
            foundUsbDevice = true;
            
            String description = MainActivity.getUsbSupportedDeviceDescription(device.getVendorId(), device.getProductId());
            if( description != null ){
                usbInterfaces.add(description);
                String settingString;
                // The vendor id picks the prefix: 1659 takes the Prolific one, 1027 the FTDI one,
                // and any other supported vendor the CH34x one. Ids are written as four lowercase
                // hex digits, e.g. 1027 becomes "0403" and 1659 becomes "067b", which
                // getDataportUserString parses back.
                if( device.getVendorId() == 1659 ){
                    // Prolific
                    String vidStr = String.format("%04x", device.getVendorId());
                    String pidStr = String.format("%04x", device.getProductId());
                    settingString = usbProlificPrefix+"VID_"+vidStr+"&PID_"+pidStr+"&DevInst_0";
                } else if( device.getVendorId() == 1027 ){
                    // FTDI
                    String vidStr = String.format("%04x", device.getVendorId());
                    String pidStr = String.format("%04x", device.getProductId());
                    settingString = usbFtdiPrefix+"VID_"+vidStr+"&PID_"+pidStr+"&DevInst_0";
                } else {
                    // CH34x
                    String vidStr = String.format("%04x", device.getVendorId());
                    String pidStr = String.format("%04x", device.getProductId());
                    settingString = usbCh34xPrefix+"VID_"+vidStr+"&PID_"+pidStr+"&DevInst_0";
                }
                m_usbSettingStrings.add(settingString);
            }
        }
        
        // Let the user known if nothing was found
        if( !foundUsbDevice ){
            adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL,"Please plug in a supported OBD-II adpater before selecting a USB dataport."));
        } else if( foundUsbDevice && usbInterfaces.size() == 0 ){
            adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL,"The usb device that is connected is not supported. Please plug in a supported OBD-II adpater before selecting a USB dataport."));
            
        }
        else
        {
            for( int i = 0; i < usbInterfaces.size(); i++ )
            {
                // Rows start unchecked; the currently stored device is not preselected.
                boolean selected = false;

                adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_RADIO, usbInterfaces.elementAt(i), selected ) );
            }
            usbList.setOnItemClickListener( m_usbClickListener );
        }

        usbList.setAdapter( adapter );
        
        usbPortDialog = new AlertDialog.Builder(this)
                .setTitle("Select hardware interface")
                .setView(usbList)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        // The OK button is added only when there is a device to choose, and it saves the choice
        // held by m_usbClickListener.
        if( usbInterfaces.size() > 0 )
        {
            usbPortDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    m_usbClickListener.Save();
                }
            });
        }

        // The dialog is shown before getButton because AlertDialog creates its buttons when shown.
        // OK stays disabled until deviceSelected enables it, so Save runs only after a setting
        // string has been chosen.
        usbPortDialog.show();
        usbPortDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        
        return usbPortDialog;
    }
    
    /**
     * Handles the USB dialog's rows. A tap or radio check records the setting string at that row's
     * index and enables OK. Save, wired to OK, stores the string and rebuilds the main list so the
     * USB row shows as checked.
     */
    private class UsbClickListener implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
        private PListAdapter m_adapter = null;
        private String m_settingString = null;

        UsbClickListener( PListAdapter adapter )
        {
            m_adapter = adapter;
        }

        private void deviceSelected( int position ){
            m_adapter.RadioSelected(position);
            // Relies on the dialog rows and m_usbSettingStrings sharing indexes, as built in
            // createUsbDialog.
            m_settingString = m_usbSettingStrings.get(position);
            usbPortDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        }
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if( isChecked )
            {
                final int position = (Integer)buttonView.getTag();
                deviceSelected(position);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            deviceSelected(position);
        }
        
        public void Save()
        {
            MainActivity.SaveObdiiDataPort(m_settingString);
            AddListItems((PListAdapter)listView.getAdapter());
        }
    }
}
