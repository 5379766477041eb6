/*
 * Lets the user pick the dashboard rendering resolution from four fixed percentages. onCreate
 * reads the current percent through a native call and builds a list with a help header followed by
 * four radio rows. A row is checked only when its value matches exactly, so a stored value other
 * than 100, 75, 50 or 25 leaves every radio unchecked. A row tap and a radio toggle both go
 * through saveSelection, which maps the row position to a percent and writes it back through the
 * native call. Each then moves the radio mark to that row.
 */
package com.telnero.DashCommand;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

public class SettingsDashboardResolutionActivity extends PPE_Activity implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener
{
    private static final String STR_HELP = "Lowering the resolution will increase performance and lower picture quality.";

    // Selections
    private final int ROW_100=1, ROW_75=2, ROW_50=3, ROW_25=4;

    private ListView listView = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_plain);
        listView = (ListView)findViewById(R.id.list);
        PListAdapter adapter = new PListAdapter( this );
        adapter.SetOnCheckedChangeListener( this );
        // Current dashboard resolution in percent
        int dashboard_resolution = (Integer)MainActivity.JniCall( JniCallObject.METHOD_GET_DASHBOARD_RESOLUTION, null );
        adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_HEADER,STR_HELP));
        adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_RADIO,"100%", dashboard_resolution == 100));
        adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_RADIO,"75%", dashboard_resolution == 75));
        adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_RADIO,"50%", dashboard_resolution == 50));
        adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_RADIO,"25%", dashboard_resolution == 25));
        listView.setAdapter( adapter );
        listView.setOnItemClickListener( this );
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int item, long id)
    {
        saveSelection(item);
        PListAdapter adapter = (PListAdapter)listView.getAdapter();
        adapter.RadioSelected( item );
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // The radio's tag is used as its row position, so a toggle is handled by the same mapping
        // as a row tap.
        int item = (Integer)buttonView.getTag();
        saveSelection(item);
        PListAdapter adapter = (PListAdapter)listView.getAdapter();
        adapter.RadioSelected( item );
    }

    private void saveSelection( int item )
    {
        // Starts at 100, so any position outside 1 to 4, such as the header at 0, stores 100; e.g.
        // row 3 sets 50 and row 4 falls through to the else branch and sets 25.
        int dashboard_resolution=100;
        if( item == ROW_100 )
        {
            dashboard_resolution = 100;
        }
        if( item == ROW_75 )
        {
            dashboard_resolution = 75;
        }
        if( item == ROW_50 )
        {
            dashboard_resolution = 50;
        }
        else if( item == ROW_25 )
        {
            dashboard_resolution = 25;
        }

        // Store the new dashboard resolution
        MainActivity.JniCall( JniCallObject.METHOD_SET_DASHBOARD_RESOLUTION, new Object[]{dashboard_resolution} );
    }
}
