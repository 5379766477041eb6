/*
 * Presents a two-row account menu in a plain list and opens the devices screen or the edit-details
 * screen when a row is tapped. The rows are rebuilt on each resume so the device count read from
 * the shared account API stays current. Row positions map to actions through the ROW_ constants,
 * so those values must match the order in which Layout adds the items.
 */
package com.telnero.DashCommand;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class AccountManageActivity extends PPE_Activity
    implements AdapterView.OnItemClickListener
{
    PListAdapter          listAdapter = null;
    
    /**
     * Each constant equals the index of the row Layout adds for it; reordering the addItem calls
     * without updating these would open the wrong screen.
     */
    private final int ROW_MANAGE_DEVICES = 0;
    private final int ROW_EDIT_ACCOUNT_INFO = 1;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.list_plain);
        
        listAdapter = new PListAdapter(this);
        
        ListView list = (ListView) findViewById(R.id.list);
        list.setOnItemClickListener(this);
        list.setAdapter(listAdapter);
    }
    
    @Override
    public void onResume()
    {
        // Layout runs before super.onResume, and onCreate has already created listAdapter by then.
        Layout();
        super.onResume();
    }
    
    public void Layout()
    {
        // Clearing first keeps repeated resumes from appending duplicate rows; for example, a
        // device count of 3 gives the sublabel "3 devices added to your account".
        listAdapter.Clear();
        listAdapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, "Manage Devices", MainActivity.s_accountCallApi.getDeviceCount() + " devices added to your account"));
        listAdapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, "Edit Account Info", "Change password"));
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        switch (position)
        {
            case ROW_MANAGE_DEVICES:
            {
                // Started from MainActivity.currentActivity rather than from this instance;
                // positions other than 0 and 1 fall through the switch and do nothing.
                Intent intent = new Intent(MainActivity.currentActivity, AccountDevicesActivity.class);
                MainActivity.currentActivity.startActivity(intent);
            }
            break;
            
            case ROW_EDIT_ACCOUNT_INFO:
            {
                Intent intent = new Intent(MainActivity.currentActivity, AccountEditDetailsActivity.class);
                MainActivity.currentActivity.startActivity(intent);
            }
            break;
        }
    }
}
