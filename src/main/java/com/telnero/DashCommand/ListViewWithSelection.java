/*
 * Shows a list of strings as radio items and returns the position the user picks. The caller
 * passes 'values', 'selectedValue' and an optional 'title' as intent extras. onCreate builds a
 * PListAdapter from them and listens for both row clicks and radio changes. Either event leads to
 * positionSelected, which sets the result, marks the radio button and finishes the activity.
 */
package com.telnero.DashCommand;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

public class ListViewWithSelection extends PPE_Activity implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    private ListView listView = null;
    private String[] values = null;
    String selectedValue = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_plain);

        Bundle extras = getIntent().getExtras();
        // With no extras, or with values or selectedValue missing, the list stays empty and
        // AddListItems logs an error.
        if (extras != null) {
            values = extras.getStringArray("values");
            selectedValue = extras.getString("selectedValue");
            String title = extras.getString("title");
            if (title != null) {
                setTitle(title);
            }

        }

        listView = (ListView) findViewById(R.id.list);
        PListAdapter listAdapter = new PListAdapter(this);
        listAdapter.SetOnCheckedChangeListener(this);
        AddListItems(listAdapter);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);

    }

    private void AddListItems(PListAdapter listAdapter) {
        if ((values != null) && (selectedValue != null)) {
            for (int i = 0; i < values.length; i++) {
                // Each entry equal to selectedValue is checked. Duplicate entries are all checked,
                // and a value not in the list leaves none checked.
                listAdapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_RADIO, values[i], selectedValue.equals(values[i])));
            }
        } else {
            Log.v("PPE", "Error: No values or selectedValue not set in ListViewWithSelection");
        }
    }

    /**
     * The result is the int position under 'SelectedValue', with a capital S, not the selected
     * string.
     */
    private void SetResult(int selItem) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("SelectedValue", selItem);
        setResult(RESULT_OK, resultIntent);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int selItem, long id) {
        // clicked on whole item, not just checkbox
        positionSelected(selItem);
    }

    @Override
    public void onCheckedChanged(CompoundButton key, boolean isChecked) {
        // so all other items become unchecked on selection
        int selItem = (Integer) key.getTag();
        // The tag is cast to Integer, so each radio button must carry its row position as an
        // Integer tag. isChecked is not examined, so any change ends the activity.
        positionSelected(selItem);
    }

    /**
     * The result is set before finish so that it reaches the caller.
     */
    private void positionSelected(int selItem) {
        SetResult(selItem);
        ((PListAdapter) listView.getAdapter()).RadioSelected(selItem);
        finish();
    }
}
