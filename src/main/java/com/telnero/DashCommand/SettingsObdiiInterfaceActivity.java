/*
 * Lets the user pick the OBD-II input type from choices supplied by a native call. onCreate
 * fetches three parallel arrays once, and AddListItems adds one radio row per type, checked when
 * it equals the stored type. A label row with compatible-hardware text follows the radios. A row
 * tap or radio change stores the type at that position and moves the radio mark, while a tap on
 * the label row opens a compatible-hardware URL from a native call.
 */
package com.telnero.DashCommand;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

public class SettingsObdiiInterfaceActivity extends PPE_Activity implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener
{
    private ListView listView = null;
    /**
     * Holds three index-aligned arrays: [0] the type strings that get stored, [1] the row titles,
     * [2] the row sublabels. Every handler reads it, so it is set before the adapter is filled.
     */
    private Object[] obdiiInterfaces = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Interface type, display text and description arrays
        obdiiInterfaces = (Object[])MainActivity.JniCall( JniCallObject.METHOD_PRIVATELABEL_GET_OBDII_INTERFACE_STRINGS, new Object[]{new Boolean(false)} );

        setContentView(R.layout.list_plain);
        listView = (ListView)findViewById(R.id.list);
        PListAdapter adapter = new PListAdapter( this );
        adapter.SetOnCheckedChangeListener( this );

        AddListItems(adapter);

        listView.setAdapter( adapter );

        listView.setOnItemClickListener( this );
    }

    private void AddListItems(PListAdapter adapter)
    {
        final String selected_string = MainActivity.GetObdiiInputType();

        // Element i of each array describes row i, so the arrays are assumed to be at least as
        // long as the type array.
        final String[] type_text_array = (String[])obdiiInterfaces[0];
        final String[] display_text_array = (String[])obdiiInterfaces[1];
        final String[] detailed_description_array = (String[])obdiiInterfaces[2];

        for( int i = 0; i < type_text_array.length; i++  )
        {
            adapter.addItem( new PListItem(
                                PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_RADIO, display_text_array[i],
                                detailed_description_array[i], selected_string.equals(type_text_array[i])));
        }

        // The label row lands at position type_text_array.length, which is how onItemClick
        // recognises it.
        final String hardware_compat_string = (String)MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_COMPATIBLE_HARDWARE_DISPLAY_TEXT, null);
        adapter.addItem( new PListItem( PListAdapter.ITEM_TYPE_LABEL, hardware_compat_string ) );
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int item, long id)
    {
        final String[] type_text_array = (String[])obdiiInterfaces[0];

        // Click on hardware compat link
        if( item == type_text_array.length )
        {
            // The URL string is opened with ACTION_VIEW, handing it to whichever app handles that
            // link.
            final String hardware_url = (String)MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_COMPATIBLE_HARDWARE_URL, null);
            Intent compat_hardware_intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(hardware_url));
            startActivity(compat_hardware_intent);
        }
        else
        {
            MainActivity.SaveObdiiInputType(type_text_array[item]);

            PListAdapter adapter = (PListAdapter)listView.getAdapter();
            adapter.RadioSelected( item );
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        final String[] type_text_array = (String[])obdiiInterfaces[0];

        // The radio's tag is read as its row position and indexes the type array directly,
        // matching the order AddListItems used.
        final int position = (Integer)buttonView.getTag();

        MainActivity.SaveObdiiInputType(type_text_array[position]);

        PListAdapter adapter = (PListAdapter)listView.getAdapter();
        adapter.RadioSelected( position );
    }
}
