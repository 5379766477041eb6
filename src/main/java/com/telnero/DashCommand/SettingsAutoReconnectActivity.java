/*
 * Shows the reconnect-delay choices as a radio list and writes the chosen delay to the native
 * settings through MainActivity.JniCall. autoReconnectValues and autoReconnectStrings are parallel
 * arrays, and the list rows are built in array order, so a row position is also the array index
 * used when reading and writing. getAutoReconnectString is the static counterpart that turns the
 * stored delay back into its label for display elsewhere.
 */
package com.telnero.DashCommand;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

public class SettingsAutoReconnectActivity extends PPE_Activity implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener
{
	// reconnect delays in milliseconds, with the labels shown for them
	public static final int[] autoReconnectValues   = { 0,       1,          1 * 1000,       30 * 1000,      1 * 60 * 1000,  2 * 60 * 1000,  3 * 60 * 1000,  4 * 60 * 1000,  5 * 60 * 1000,  10 * 60 * 1000};
	public static final String[] autoReconnectStrings  = { "Never",   "Startup",  "Immediately",  "30 seconds",   "1 minute",     "2 minutes",    "3 minutes",    "4 minutes",    "5 minutes",    "10 minutes"};
	
    private ListView listView = null;
    
    /**
     * Returns the label of the first entry equal to the stored delay, or its plain decimal text
     * when none matches; for example 30000 matches index 3 and gives "30 seconds", while 45000
     * gives "45000".
     */
    public static final String getAutoReconnectString() {
    	
    	// Reads the stored delay.
    	int intReconnect = ((Integer)MainActivity.JniCall(JniCallObject.METHOD_SETTINGS_GET_RECONNECT, null)).intValue();
    	String s;
    	for (int i = 0; i < SettingsAutoReconnectActivity.autoReconnectValues.length; i++) {
    		
    		if (intReconnect == SettingsAutoReconnectActivity.autoReconnectValues[i]) {    
    			
    			s = SettingsAutoReconnectActivity.autoReconnectStrings[i];
    			return s;
    		}
    	}
    	
    	s = "" + intReconnect;
    	return s;
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        
        setContentView( R.layout.list_plain );
        listView = (ListView) findViewById( R.id.list );
        PListAdapter adapter = new PListAdapter(this);
        adapter.SetOnCheckedChangeListener(this);
        
        int intReconnect = ((Integer)MainActivity.JniCall(JniCallObject.METHOD_SETTINGS_GET_RECONNECT, null)).intValue();
        for (int i = 0; i < autoReconnectValues.length; i++)
        {
        	// A row starts checked only if its value equals the stored delay, so at most one row
        	// is checked, and none when the stored value is not in the table.
        	adapter.addItem(new PListItem( PListAdapter.ITEM_TYPE_LABEL_RADIO, autoReconnectStrings[i], intReconnect == autoReconnectValues[i]));
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }    
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) 
	{
		saveSelection(position);
		PListAdapter adapter = (PListAdapter)listView.getAdapter();
		adapter.RadioSelected(position);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		// find the row
		int position = (Integer)buttonView.getTag();
		saveSelection(position);
		PListAdapter adapter = (PListAdapter)listView.getAdapter();
		adapter.RadioSelected(position);
	}

	private void saveSelection(int row)
	{
		// row must be a valid index into autoReconnectValues; it comes from this list, whose row
		// count equals the array length.
		int intReconnect = autoReconnectValues[row];
		// The engine takes the new delay as a one-element Integer array.
		Integer[] oIntReconnect = new Integer[1];
		oIntReconnect[0] = new Integer(intReconnect);
		MainActivity.JniCall(JniCallObject.METHOD_SETTINGS_SET_RECONNECT, oIntReconnect);
	}
}
