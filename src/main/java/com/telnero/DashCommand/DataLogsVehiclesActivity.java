/*
 * Lists an All vehicles row followed by one row per vehicle, each showing its log count, and opens
 * the log list for the tapped row. The vehicle key, -1 for the first row, and the calling activity
 * name this screen received are passed on in the intent.
 */
package com.telnero.DashCommand;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class DataLogsVehiclesActivity extends PPE_Activity implements AdapterView.OnItemClickListener {

    PListAdapter adapter = null;
    int[] vehicleKeys = null;
    String m_callingActivity = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	m_callingActivity = extras.getString("calling_activity");
        }

        setContentView(R.layout.list_plain);
        ListView listView = (ListView)findViewById(R.id.list);
        
        adapter = new PListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Rebuilt on every resume, so counts reflect logs added or deleted while another screen
        // was open.
        adapter.Clear();
        
        // Key -1 asks for the logs of all vehicles, the same key row 0 passes on.
        int logFileCount = MainActivity.GetVehicleLogFileKeyList(-1).length;
        adapter.addItem( new PListItem(PListAdapter.ITEM_TYPE_LABEL, "All vehicles" + " ("+logFileCount+")"));

        // Kept so that a click can map its row back to a vehicle; row order follows this array.
        vehicleKeys = MainActivity.GetVehicleKeyList();

        for (int vehicleKey : vehicleKeys) {
            logFileCount = MainActivity.GetVehicleLogFileKeyList(vehicleKey).length;
            String s = MainActivity.GetVehicleYear(vehicleKey) +" "+MainActivity.GetVehicleMake(vehicleKey) + " " + 
                    MainActivity.GetVehicleModel(vehicleKey) + " ("+logFileCount+")"; 
            adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL, s));
        }

        adapter.notifyDataSetChanged();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int vehicleKey;
        
        // Row 0 is the All vehicles entry, so the other rows are shifted by one: position 3 opens
        // vehicleKeys[2].
        if (position == 0) {
            vehicleKey = -1;
        } else {
            position--;   // back off for All vehicles item
            vehicleKey = vehicleKeys[position];
        }
        
        Intent i = new Intent(this, DataLogsVehicleLogsActivity.class);
        i.putExtra("vehicleKey", vehicleKey);
        i.putExtra("calling_activity", m_callingActivity);
        startActivity(i);
    }
 }
