/*
 * Lets the user pick the app's screen orientation from a five-row radio list, and keeps the choice
 * in two forms: a settings string read and written through MainActivity, and the int
 * MainActivity.s_appOrientation. onCreate checks the row whose label equals the stored string. A
 * row click or a radio toggle goes through saveSelection, which maps the row to an ActivityInfo
 * constant, stores both forms and then calls Rotate(). GetOrientationFromSettings maps the stored
 * string back to an orientation constant.
 */
package com.telnero.DashCommand;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

public class SettingsScreenOrientationActivity extends PPE_Activity 
implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener 
{
	/**
	 * These labels are both the row text and the values written to and compared with the settings
	 * string, so renaming one changes which saved settings match.
	 */
	private static final String STR_AUTO = "Auto";
	private static final String STR_PORTRAIT = "Portrait";
	private static final String STR_REVERSE_PORTRAIT = "Reverse Portrait";
	private static final String STR_LANDSCAPE = "Landscape";
	private static final String STR_REVERSE_LANDSCAPE = "Reverse Landscape";
	
	/**
	 * Row indexes must follow the order of the addItem calls in onCreate, because saveSelection
	 * maps a clicked row number straight to an orientation.
	 */
	private final int ROW_AUTO = 0;
	private final int ROW_PORTRAIT = 1;
	private final int ROW_REVERSE_PORTRAIT = 2;
	private final int ROW_LANDSCAPE = 3;
	private final int ROW_REVERSE_LANDSCAPE = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_plain);		

		listView = (ListView) findViewById(R.id.list);
		PListAdapter adapter = new PListAdapter(this);
		adapter.SetOnCheckedChangeListener(this);
		// A row starts checked only when the stored string matches its label, so an unrecognised
		// value leaves all five unchecked.
		String strScreenOrientation = MainActivity.Settings_GetScreenOrientation();
		// item type 6: radio button row
		adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_RADIO, STR_AUTO, strScreenOrientation.equals(STR_AUTO)));
		adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_RADIO, STR_PORTRAIT, strScreenOrientation.equals(STR_PORTRAIT)));
		adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_RADIO, STR_REVERSE_PORTRAIT, strScreenOrientation.equals(STR_REVERSE_PORTRAIT)));
		adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_RADIO, STR_LANDSCAPE, strScreenOrientation.equals(STR_LANDSCAPE)));
		adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_RADIO, STR_REVERSE_LANDSCAPE, strScreenOrientation.equals(STR_REVERSE_LANDSCAPE)));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}	

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int row, long id) 
	{
		saveSelection(row);
		((PListAdapter) listView.getAdapter()).RadioSelected(row);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) 
	{
		// The cast expects the adapter to tag each radio button with its row position as an
		// Integer.
		int row = (Integer) button.getTag();
		saveSelection(row);
		((PListAdapter) listView.getAdapter()).RadioSelected(row);
	}	
	
	private void saveSelection(int row)
	{
		String strScreenOrientation = null;
		if (row == ROW_AUTO)
		{
			strScreenOrientation = STR_AUTO;
			MainActivity.s_appOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		}
		if (row == ROW_PORTRAIT)
		{
			strScreenOrientation = STR_PORTRAIT;
			MainActivity.s_appOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		if (row == ROW_REVERSE_PORTRAIT)
		{
			strScreenOrientation = STR_REVERSE_PORTRAIT;
			MainActivity.s_appOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		}
		else if (row == ROW_LANDSCAPE)
		{
			strScreenOrientation = STR_LANDSCAPE;
			MainActivity.s_appOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		else if (row == ROW_REVERSE_LANDSCAPE)
		{
			strScreenOrientation = STR_REVERSE_LANDSCAPE;
			MainActivity.s_appOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		}
		MainActivity.Settings_SetScreenOrientation(strScreenOrientation);
		Rotate();
	}
	
	public static int GetOrientationFromSettings()
	{
		// Sensor rotation is the fallback for "Auto" and for any string matching none of the four
		// other labels; for example, "Landscape" yields SCREEN_ORIENTATION_LANDSCAPE.
		int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;

		String strScreenOrientation = MainActivity.Settings_GetScreenOrientation();
	
		if (strScreenOrientation.equals(STR_PORTRAIT))
		{
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		else if (strScreenOrientation.equals(STR_REVERSE_PORTRAIT))
		{
			orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		}
		else if (strScreenOrientation.equals(STR_LANDSCAPE))
		{
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		else if (strScreenOrientation.equals(STR_REVERSE_LANDSCAPE))
		{
			orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		}
		return orientation;
	}

	/**
	 * Set in onCreate and read by both click handlers to reach the PListAdapter.
	 */
	private ListView listView = null;
}
