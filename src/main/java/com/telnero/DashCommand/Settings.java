/*
 * Builds and runs the app's settings screen, a single list whose rows are created once in
 * onCreate, refreshed from stored values in onResume, and acted on by the click and checkbox
 * callbacks. The native label type picks which rows exist: an account-based layout, a reduced
 * layout without dashboard selection, interface and manual rows, or the full layout. Every row
 * carries one of the ID_ constants, and the two callbacks switch on that id to open a sub-screen,
 * open a web page or dialog, or flip and save a checkbox setting. HandleCheckbox is the shared
 * path for checkbox changes, whether they come from the checkbox itself or from a tap on the row.
 * Two ids double as request codes, so onActivityResult can save the aux input choice or delete the
 * temporary manual file.
 */
package com.telnero.DashCommand;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.pelrino.quicklink.InnovaAccountActivity;

import java.io.File;

/**
 * Implements both list callbacks itself, so onCreate registers this instance as the item click
 * listener on the ListView and as the checked change listener on the adapter.
 */
public class Settings extends PPE_Activity implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener
{
	/**
	 * Row ids passed to addItemWithId. The same values come back as the long id in onItemClick and
	 * HandleCheckbox, and ID_AUX_INPUT_TYPE and ID_MANUAL are also used as request codes. Each
	 * value must stay distinct, or two rows would share one switch case.
	 */
	private final int ID_SEPARATOR_CONSOLE = 0;
	private final int ID_CONSOLE = 1;
	private final int ID_SEPARATOR_GENERAL = 2;
	private final int ID_PLAY_STARTUP_VIDEO = -1;
	private final int ID_START_IN_DASHBOARDS = 3;
	private final int ID_SHOW_STATUS_BAR = 4;
	private final int ID_FULLSCREEN = 5;
	private final int ID_ENABLE_DEMO_MODE = 6;
	private final int ID_LOOP_PLAYBACK = 7;
	private final int ID_SCREEN_ORIENTATION = 8;
	private final int ID_ENABLE_GPS = 9;
	private final int ID_ENABLE_ACCELEROMETER = 10;
	private final int ID_SEPARATOR_DASHBOARDS = 11;
	private final int ID_SELECT_DASHBOARD = 12;
	private final int ID_DASHBOARD_RESOLUTION = 13;
	private final int ID_SEPARATOR_CONNECTION = 14;
	private final int ID_RECONNECT = 15;
	private final int ID_OBDII_INTERFACE = 16;
	private final int ID_OBDII_DATAPORT = 17;
	private final int ID_AUX_INPUT_TYPE = 18;
	private final int ID_AUX_DATAPORT = 19;
	private final int ID_AUX_INPUT_ONLY = 20;
	private final int ID_SEPARATOR_SETUP = 21;
	private final int ID_DATE_TIME = 22;
	private final int ID_CURRENCY_SYMBOL = 23;
	private final int ID_UNITS = 24;
	private final int ID_SEPARATOR_PARAMETERS = 25;
	private final int ID_PERSISTENT_PIDS = 26;
	private final int ID_MANAGE_PID_SCRIPTS = 27;
	private final int ID_SEPARATOR_ABOUT = 28;
	private final int ID_VERSION = 29;
	private final int ID_MANUAL = 30;
	private final int ID_RAND_FAQ = 31;
	private final int ID_CONTACT = 32;
	private final int ID_RATE = 33;

	// Account-based private label ids
	private final int ID_INNOVA_ACCOUNT = 34;
	private final int ID_MY_INNOVA_ACCOUNT = 35;
	private final int ID_INNOVA_DEVICE_SERIAL = 36;
	private final int ID_ONLINE_HELP = 37;
	private final int ID_REPORT_PROBLEM = 38;
	private final int ID_TERMS_OF_USE = 39;


	/**
	 * The asset name is used twice: to copy the PDF to a temporary file before viewing, and to
	 * delete that copy in onActivityResult.
	 */
	private final String MANUAL_ASSET = "DashCommand_User_Manual.pdf";

    /**
     * Assigned in onCreate; every other method reaches the adapter through this view, so they all
     * rely on onCreate having run first.
     */
    ListView listView = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        listView = (ListView)findViewById(R.id.settings_list_view);
        listView.setOnItemClickListener(this);
        PListAdapter listAdapter = null;

        // Build list
        listAdapter = new PListAdapter(this);
        // Registered before any rows are added, so the adapter can pass this listener to each
        // checkbox row it creates.
        listAdapter.SetOnCheckedChangeListener(this);

		// The private label type picks the layout. QuickLink builds the account-based list in the
		// else branch, and DashLink drops the dashboard selection, interface/dataport and manual
		// rows. The Rand McNally label adds the FAQ row.
		int pl_type = (Integer)MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_LABEL_TYPE, null);
        if (pl_type != MainActivity.PRIVATELABEL_TYPE_QUICKLINK)
        {

            // The native layer returns boxed Booleans that are unboxed when the rows are built.
            // These two settings are read only in this branch because their rows exist only in
            // this layout.
            Boolean gps = (Boolean)MainActivity.JniCall(JniCallObject.METHOD_SETTINGS_GET_ENABLE_GPS, null);
            Boolean accel = (Boolean)MainActivity.JniCall(JniCallObject.METHOD_SETTINGS_GET_ENABLE_ACCELEROMETER, null);
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_HEADER, "General"), ID_SEPARATOR_GENERAL); // HEADING
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_CHECKBOX, "Start in dashboards", MainActivity.Settings_GetStartInDashboards()), ID_START_IN_DASHBOARDS); // CHECKBOX
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_CHECKBOX, "Show status bar", MainActivity.Settings_GetShowStatusBar()), ID_SHOW_STATUS_BAR); // CHECKBOX
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_CHECKBOX, "Fullscreen mode", MainActivity.Settings_GetFullScreenMode()), ID_FULLSCREEN); // CHECKBOX
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_CHECKBOX, "Enable demo mode", MainActivity.Settings_GetEnableDemoMode()), ID_ENABLE_DEMO_MODE); // CHECKBOX
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_CHECKBOX, "Loop playback", MainActivity.Logging_GetLoopPlayback()), ID_LOOP_PLAYBACK); // CHECKBOX
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_CHECKBOX, "Enable GPS", gps.booleanValue()), ID_ENABLE_GPS); // CHECKBOX
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_CHECKBOX, "Enable Accelerometer", accel.booleanValue()), ID_ENABLE_ACCELEROMETER); // CHECKBOX
            // The orientation text set here is replaced in onResume, so a change made on the
            // orientation screen shows when the user returns.
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, "Screen orientation", MainActivity.Settings_GetScreenOrientation()), ID_SCREEN_ORIENTATION); // DISCLOSURE_TEXT

            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_HEADER, "Dashboards"), ID_SEPARATOR_DASHBOARDS); // HEADING
            // The sublabels of the rows below start empty; onResume fills them before the list is
            // first drawn, because Android calls onResume after onCreate.
            if (pl_type != MainActivity.PRIVATELABEL_TYPE_DASHLINK)
                listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, "Select dashboard", ""), ID_SELECT_DASHBOARD); // DISCLOSURE_TEXT
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, "Dashboard resolution", ""), ID_DASHBOARD_RESOLUTION); // DISCLOSURE_TEXT

            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_HEADER, "Connection"), ID_SEPARATOR_CONNECTION); // HEADING
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, "Auto reconnect", ""), ID_RECONNECT); // DISCLOSURE_TEXT
            if (pl_type != MainActivity.PRIVATELABEL_TYPE_DASHLINK)
            {
                listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, "OBD-II interface type", ""), ID_OBDII_INTERFACE); // DISCLOSURE_TEXT
                listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, "OBD-II dataport", ""), ID_OBDII_DATAPORT); // DISCLOSURE_TEXT
                listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, "Aux input type", ""), ID_AUX_INPUT_TYPE); // DISCLOSURE_TEXT
                listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, "Aux dataport", ""), ID_AUX_DATAPORT); // DISCLOSURE_TEXT
                // Starts unchecked; onResume sets the stored value before the row is shown.
                listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_CHECKBOX, "Aux input only", false), ID_AUX_INPUT_ONLY); // CHECKBOX
            }

            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_HEADER, "Setup"), ID_SEPARATOR_SETUP); // HEADING
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Date & time"), ID_DATE_TIME); // BUTTON
            // Right-label rows start with empty text; onResume supplies the current currency
            // symbol and persistent PID state.
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_RIGHTLABEL, "Currency symbol", ""), ID_CURRENCY_SYMBOL);
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Units"), ID_UNITS); // BUTTON

            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_HEADER, "Parameters"), ID_SEPARATOR_PARAMETERS); // HEADING
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_RIGHTLABEL, "Persistent PIDs", ""), ID_PERSISTENT_PIDS);
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Manage PID scripts"), ID_MANAGE_PID_SCRIPTS); // BUTTON

            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_HEADER, "About"), ID_SEPARATOR_ABOUT); // HEADING
            // Product name and version string both come from the native private label data, so the
            // About row reflects the active label and not fixed text.
            String product_name = (String)MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_PRODUCT_NAME, null);
            String software_version_string = (String)MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_SOFTWARE_VERSION_STRING, null);
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, product_name, software_version_string), ID_VERSION); // DISCLOSURE_TEXT
            // The manual row is left out of the reduced layout, so the ID_MANUAL case in
            // onItemClick can only fire in the full layout.
            if (pl_type != MainActivity.PRIVATELABEL_TYPE_DASHLINK)
            	listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "User manual"), ID_MANUAL); // BUTTON
			if (pl_type == MainActivity.PRIVATELABEL_TYPE_DASHCOMMAND_RANDMCNALLY)
				listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "FAQ"), ID_RAND_FAQ);  // BUTTON
            String vendor_name = (String)MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_VENDOR_NAME, null);
            // Uses the native vendor name, so the row reads as "Contact" followed by that name.
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Contact " + vendor_name), ID_CONTACT); // BUTTON
            String amazon_url = (String)MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_APP_REVIEW_URL, null);
            // An empty review URL leaves the rating row out. The click handler reads the same
            // value again to build the link.
            if (!amazon_url.equals(""))
                listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Rate this application"), ID_RATE); // BUTTON
        }
        else // Account-based private label
        {
            // This layout has no GPS, accelerometer, orientation, dashboard or interface rows.
            // onResume relies on this and updates only the shared rows when the account-based
            // label type is active.
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_HEADER, "General"), ID_SEPARATOR_GENERAL); // HEADING

            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_CHECKBOX, "Show status bar", MainActivity.Settings_GetShowStatusBar()), ID_SHOW_STATUS_BAR); // CHECKBOX
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_CHECKBOX, "Fullscreen mode", MainActivity.Settings_GetFullScreenMode()), ID_FULLSCREEN); // CHECKBOX
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_CHECKBOX, "Enable demo mode", MainActivity.Settings_GetEnableDemoMode()), ID_ENABLE_DEMO_MODE); // CHECKBOX
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_CHECKBOX, "Loop playback", MainActivity.Logging_GetLoopPlayback()), ID_LOOP_PLAYBACK); // CHECKBOX

            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_HEADER, "Account"), ID_INNOVA_ACCOUNT); // HEADING
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "My vendor-two.example Account"), ID_MY_INNOVA_ACCOUNT); // BUTTON

            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_HEADER, "Connection"), ID_SEPARATOR_CONNECTION); // HEADING
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, "Auto reconnect", ""), ID_RECONNECT); // DISCLOSURE_TEXT

            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_HEADER, "Setup"), ID_SEPARATOR_SETUP); // HEADING
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Date & time"), ID_DATE_TIME); // BUTTON
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_RIGHTLABEL, "Currency symbol", ""), ID_CURRENCY_SYMBOL);
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Units"), ID_UNITS); // BUTTON

            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_HEADER, "Parameters"), ID_SEPARATOR_PARAMETERS); // HEADING
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_RIGHTLABEL, "Persistent PIDs", ""), ID_PERSISTENT_PIDS);

            String product_name = (String)MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_PRODUCT_NAME, null);
            String software_version_string = (String)MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_SOFTWARE_VERSION_STRING, null);
			// The native layer gives an empty string when no interface is attached; that case is
			// swapped for readable text before the row is built.
			String serial_number_string = (String)MainActivity.JniCall(JniCallObject.METHOD_GET_INTERFACE_SERIAL_NUMBER, null);
			if (serial_number_string.equals("")) // No device connected
				serial_number_string = "No device is connected";

            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_HEADER, "About"), ID_SEPARATOR_ABOUT); // HEADING
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, product_name, software_version_string), ID_VERSION); // DISCLOSURE_TEXT
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, "Device serial number", serial_number_string), ID_INNOVA_DEVICE_SERIAL); // DISCLOSURE_TEXT
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Online help"), ID_ONLINE_HELP); // BUTTON
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Report a problem"), ID_REPORT_PROBLEM); // BUTTON
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Terms of use/privacy policy"), ID_TERMS_OF_USE); // BUTTON

            // The Console row exists only in this layout, so the ID_CONSOLE click case is
            // reachable only here.
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_HEADER, "Console"), ID_SEPARATOR_CONSOLE); // HEADING
            listAdapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Console"), ID_CONSOLE); // BUTTON

        }

        // The adapter is attached only after every row is added, so the list is first laid out
        // with its full set of rows.
        listView.setAdapter(listAdapter);
    }

    @Override
    public void onResume()
    {
        // Reuses the adapter built in onCreate and changes its items in place instead of
        // rebuilding the list.
        PListAdapter adapter = (PListAdapter)listView.getAdapter();

		// The label type is read again here so the updates below follow the same conditions that
		// decided which rows onCreate added. getItemById is called only for ids that exist in the
		// current layout.
		int pl_type = (Integer)MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_LABEL_TYPE, null);
        // Holds the id of the row being updated; each block below sets it to that row's id before
        // the lookup.
        int change_index = 0;

        // Read before the branch but used only in the non-account layouts, which are the only ones
        // with a resolution row.
        int resolution = (Integer)MainActivity.JniCall(JniCallObject.METHOD_GET_DASHBOARD_RESOLUTION, null);

        if (pl_type != MainActivity.PRIVATELABEL_TYPE_QUICKLINK)
        {
            // Update fields as they may have been changed since we were last displayed
            change_index = ID_SCREEN_ORIENTATION;
            ((PListItem)adapter.getItemById(change_index)).label2Text = MainActivity.Settings_GetScreenOrientation(); // DISCLOSURE_TEXT

            // Nested the same way as in onCreate: the dashboard selection, interface, dataport and
            // aux rows exist only outside the reduced layout, so they are refreshed only here.
            if (pl_type != MainActivity.PRIVATELABEL_TYPE_DASHLINK)
            {
				// Dashboards
                change_index = ID_SELECT_DASHBOARD;
                ((PListItem)adapter.getItemById(change_index)).label2Text = MainActivity.Dashboard_GetSkinSetTitle(); // DISCLOSURE_TEXT

				change_index = ID_OBDII_INTERFACE;
				String interfaceType = MainActivity.GetObdiiInputType();
				// The native call returns an Object[] whose first element is a String[] of
				// interface type ids and whose second holds their display texts.
				Object [] newval = (Object [])MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_OBDII_INTERFACE_STRINGS, new Object[]{false});
				String descStringArray[] = (String [])newval[0];
				String uiStringArray[] = (String [])newval[1];

				// Linear search for the stored interface type. For example, if interfaceType
				// equals descStringArray[2], the row shows uiStringArray[2]. If nothing matches,
				// the sublabel keeps its old text, which is empty on the first resume. If several
				// entries matched, the last one would win.
				for (int i=0; i<descStringArray.length; i++)
				{
					if (descStringArray[i].equals(interfaceType))
					{
						((PListItem)adapter.getItemById(change_index)).label2Text = uiStringArray[i]; // DISCLOSURE_TEXT
					}
				}

				// The checkbox state is restored from storage on every resume, overriding the
				// false placed in the row by onCreate.
				change_index = ID_AUX_INPUT_ONLY;
	            ((PListItem)adapter.getItemById(change_index)).checked = MainActivity.Obdii_GetAuxInputOnly(); // CHECKBOX
				
				// Connection
	            change_index = ID_AUX_DATAPORT;
				((PListItem)adapter.getItemById(change_index)).label2Text = SettingsAuxDataportActivity.getDataportUserString(); // DISCLOSURE_TEXT
				change_index = ID_AUX_INPUT_TYPE;
	            ((PListItem)adapter.getItemById(change_index)).label2Text = MainActivity.GetTextForAuxInputType(); // DISCLOSURE_TEXT
	            change_index = ID_OBDII_DATAPORT;
	            ((PListItem)adapter.getItemById(change_index)).label2Text = SettingsObdiiDataportActivity.getDataportUserString(); // DISCLOSURE_TEXT
			}
            // Shown as a percentage; a stored resolution of 75 gives the text "75%".
            change_index = ID_DASHBOARD_RESOLUTION;
            ((PListItem)adapter.getItemById(change_index)).label2Text = resolution + "%"; // DISCLOSURE_TEXT
        }

        // The reconnect, currency and persistent PID rows are built in both layouts, so these
        // updates run for every label type.
        change_index = ID_RECONNECT;
        ((PListItem)adapter.getItemById(change_index)).label2Text = SettingsAutoReconnectActivity.getAutoReconnectString(); // DISCLOSURE_TEXT

        // Setup
        change_index = ID_CURRENCY_SYMBOL;
		((PListItem)adapter.getItemById(change_index)).label2Text = MainActivity.GetSettingCurrentValue("Currency symbol");

        // Parameters
        change_index = ID_PERSISTENT_PIDS;
        ((PListItem)adapter.getItemById(change_index)).label2Text = MainActivity.Logging_GetEnableMandatoryPids() ? "On" : "Off";
        // The items were changed directly, so the adapter must be told; without this the ListView
        // would keep showing the old sublabels.
        adapter.notifyDataSetChanged();

        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Shared checkbox path for both callbacks. When isClicked is true the passed value is ignored
     * and the row's stored state is flipped; otherwise checked is used as given. The row is
     * updated and redrawn first, then the setting for that id is saved. Ids with no case here only
     * change the row.
     */
    public void HandleCheckbox(long id, boolean checked, boolean isClicked)
    {
        PListAdapter adapter = (PListAdapter)listView.getAdapter();
        // Find checkbox corresponding to the tag
        PListItem item = (PListItem)adapter.getItemById(id);

        // For example, a row stored as checked becomes unchecked, whatever value the caller
        // passed.
        if (isClicked)
            checked = item.checked ? false : true;

        item.checked = checked;
        adapter.notifyDataSetChanged();

        switch ((int)id)
        {
            case ID_START_IN_DASHBOARDS:
                MainActivity.Settings_SetStartInDashboards(checked);
                break;

            case ID_SHOW_STATUS_BAR:
                MainActivity.Settings_SetShowStatusBar(checked);
                break;

            // The new fullscreen value is saved before SwitchFullScreenMode runs, so the switch
            // sees the updated setting.
            case ID_FULLSCREEN:
                MainActivity.Settings_SetFullScreenMode(checked);
                SwitchFullScreenMode();
                break;

            case ID_PLAY_STARTUP_VIDEO:
                MainActivity.Settings_SetShowStartupVideo(checked);
                break;

            case ID_LOOP_PLAYBACK:
                MainActivity.Logging_SetLoopPlayback(checked);
                break;

            case ID_ENABLE_DEMO_MODE:
                MainActivity.Settings_SetEnableDemoMode(checked);
                break;

            case ID_AUX_INPUT_ONLY:
            {
                MainActivity.Obdii_SetAuxInputOnly(checked);
            }
            break;

            // The setting is saved through the native layer first, then the main activity's
            // location listener is registered or removed so the stored setting and live updates
            // agree.
            case ID_ENABLE_GPS:
            {
                MainActivity.JniCall(JniCallObject.METHOD_SETTINGS_SET_ENABLE_GPS, new Object[] { checked });
                if (checked)
                    MainActivity.globalMainActivity.RegisterLocationListener();
                else
                    MainActivity.globalMainActivity.UnregisterLocationListener();
            }
            break;

            // Same order as GPS: save through the native layer, then register or remove the
            // accelerometer listener on the main activity.
            case ID_ENABLE_ACCELEROMETER:
            {
                MainActivity.JniCall(JniCallObject.METHOD_SETTINGS_SET_ENABLE_ACCELEROMETER, new Object[] { checked });
                if (checked)
                    MainActivity.globalMainActivity.RegisterAccelerometerListener();
                else
                    MainActivity.globalMainActivity.UnregisterAccelerometerListener();
            }
            break;
        }
    }

    /**
     * Called when a checkbox widget changes. The widget's tag holds the row position, which maps
     * back to the item and its row id.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        int position = (Integer)buttonView.getTag();
        PListAdapter adapter = (PListAdapter)listView.getAdapter();
        PListItem item = (PListItem)adapter.getItem(position);

        // Only the fullscreen row is handled as a click, so its new state is the inverse of the
        // stored one. Every other checkbox passes isChecked straight through.
        HandleCheckbox(item.id, isChecked, (item.id == ID_FULLSCREEN));
    }

    /**
     * The id argument is the row id given to addItemWithId, which is why the cases below switch on
     * the ID_ constants and not on the position.
     */
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        Intent i;

        switch ((int)id)
        {
            case ID_SCREEN_ORIENTATION:
                i = new Intent(this, SettingsScreenOrientationActivity.class);
                startActivity(i);
                break;

            case ID_SELECT_DASHBOARD:
                i = new Intent(this, SelectedDashboard.class);
                startActivity(i);
                break;

            case ID_DASHBOARD_RESOLUTION:
                i = new Intent(this, SettingsDashboardResolutionActivity.class);
                startActivity(i);
                break;

            case ID_RECONNECT:
                i = new Intent(this, SettingsAutoReconnectActivity.class);
                startActivity(i);
                break;

            // Opens a generic selection list with the current aux type text preselected. The row
            // id is used as the request code so onActivityResult can save the choice.
            case ID_AUX_INPUT_TYPE:
            {
                i = new Intent(this, ListViewWithSelection.class);
                i.putExtra("title", "Aux Input Type");
                i.putExtra("values", new String[] {
                        "None",
                        "PLX iMFD"
                });

                i.putExtra("selectedValue", MainActivity.GetTextForAuxInputType());
                startActivityForResult(i, ID_AUX_INPUT_TYPE);
            }
            break;

            case ID_PERSISTENT_PIDS:
                i = new Intent(this, PersistentPIDsActivity.class);
                startActivity(i);
                break;

            case ID_CURRENCY_SYMBOL:
                i = new Intent(this, CurrencyActivity.class);
                startActivity(i);
                break;

            // Date & time and Units open the same activity; the "category" extra chooses which
            // group of settings it shows.
            case ID_DATE_TIME:
                i = new Intent(this, CategorySettingsActivity.class);
                i.putExtra("category", "Date & time");
                startActivity(i);
                break;

            case ID_UNITS:
                i = new Intent(this, CategorySettingsActivity.class);
                i.putExtra("category", "Units");
                startActivity(i);
                break;

            case ID_CONSOLE:
                i = new Intent(this, ConsoleActivity.class);
                startActivity(i);
                break;

            // The row exists only when the review URL was not empty in onCreate. The URL is read
            // again here instead of being kept from onCreate.
            case ID_RATE:   
			{
            	// While the main activity reports its head-unit connection, only an alert is
            	// shown. The break inside the block leaves the switch without opening the link.
            	if (MainActivity.globalMainActivity.IsPioneerAppRadioConnected())
            	{
					MainActivity.globalMainActivity.ShowAlertCallback("", "This feature is disabled while connected to the Pioneer head unit.");
					break;				
            	}

				i = new Intent(Intent.ACTION_VIEW , Uri.parse((String)MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_APP_REVIEW_URL, null)));
				startActivity(i);
			}
			break;
				
            case ID_AUX_DATAPORT:
                i = new Intent(this, SettingsAuxDataportActivity.class);
                startActivity(i);
                break;

            case ID_OBDII_DATAPORT:
                i = new Intent(this, SettingsObdiiDataportActivity.class);
                startActivity(i);
                break;

            case ID_OBDII_INTERFACE:
                i = new Intent(this, SettingsObdiiInterfaceActivity.class);
                startActivity(i);
	            break;

            case ID_MANAGE_PID_SCRIPTS:
	            i = new Intent(this, ManagePidScriptsActivity.class);
	            startActivity(i);
	            break;

            // A tap anywhere on these checkbox rows is handled as a toggle. Passing isClicked true
            // makes HandleCheckbox ignore the false argument and flip the stored state.
            case ID_AUX_INPUT_ONLY:
            case ID_ENABLE_GPS:
            case ID_ENABLE_ACCELEROMETER:
            {
                // Simulate click on checkbox
                HandleCheckbox(id, false, true);
            }
            break;

            case ID_MANUAL:
            {
                // The PDF is copied out of the assets to a temporary file so an external viewer
                // can open it by file URI. A null result means the copy failed, and an alert is
                // shown instead.
                File temp_file = MainActivity.globalMainActivity.CreateTempFileFromAsset(MANUAL_ASSET);
                if (temp_file != null)
                {
                    Intent targetIntent = new Intent(Intent.ACTION_VIEW);
                    targetIntent.setDataAndType(Uri.fromFile(temp_file), "application/pdf");
                    // If no app can view PDFs, startActivity throws ActivityNotFoundException. The
                    // dialog then points to the online copy. The row id is the request code, so
                    // onActivityResult deletes the temp copy when the reader returns.
                    try
                    {
                        startActivityForResult(targetIntent, ID_MANUAL);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        AlertDialog alertDialog = (new AlertDialog.Builder(this)).create();
                        alertDialog.setTitle("Error");
                        alertDialog.setMessage("You must install a PDF reader to read the manual.\nThe manual is also available online at\nwww.app-maker.example");
                        alertDialog.show();
                    }
                }
                else
                    MainActivity.globalMainActivity.ShowAlertCallback("Error", "There was an error accessing the user manual. A current version of the manual is posted on www.app-maker.example.");
            }
			break;

			case ID_RAND_FAQ: 
            {
            	// Opens an external web page through ACTION_VIEW; this row is added only for one
            	// label type.
            	i = new Intent(Intent.ACTION_VIEW , Uri.parse("http://www.vendor-one.example/support"));
            	startActivity(i);
            }
            break;

			case ID_CONTACT:
			{
				i = new Intent(this, ContactActivity.class);
				startActivity(i);
			}
			break;

			// Same toggle path as the checkbox rows above. Tapping the label flips the stored
			// state just as tapping the box would.
			case ID_ENABLE_DEMO_MODE:
			case ID_SHOW_STATUS_BAR:
			case ID_FULLSCREEN:
			case ID_LOOP_PLAYBACK:
			case ID_START_IN_DASHBOARDS:
			case ID_PLAY_STARTUP_VIDEO:
				HandleCheckbox(id, false, true);
				break;

			// The account screen lives in a separate package and is started like the other
			// sub-screens.
			case ID_MY_INNOVA_ACCOUNT:
			{
				i = new Intent(this, InnovaAccountActivity.class);
				startActivity(i);
			}
			break;

			// The help and problem report rows open fixed web pages in whatever app handles
			// ACTION_VIEW for the URI.
			case ID_ONLINE_HELP:
			{
				i = new Intent(Intent.ACTION_VIEW , Uri.parse("http://www.vendor-two.example/en-US/Product/Detail/46050e63-5366-4dfd-b9de-2e0fa6e7fcd3"));
				startActivity(i);
			}
			break;

			case ID_REPORT_PROBLEM:
			{
				i = new Intent(Intent.ACTION_VIEW , Uri.parse("http://www.vendor-two.example/en-US/Support/ContactForm"));
				startActivity(i);
			}
			break;

			// Opens the first of two chained dialogs; the EULA follows only when Next is pressed.
			case ID_TERMS_OF_USE:
				showTermsAndConditions();
				break;
        }
    }

    /**
     * Shows the native terms text in a dialog. Its Next button opens the EULA dialog, so the two
     * always appear in that order and the EULA cannot be reached from this row on its own.
     */
    private void showTermsAndConditions()
    {
		String tou_text = (String)MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_TERMS_AND_CONDITIONS_TEXT, null);

		new AlertDialog.Builder(this)
		.setMessage(tou_text)
		.setPositiveButton("Next", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				showEula();
			}
		})
		.setTitle("Terms and Conditions")
		.create()
		.show();
	}

	/**
	 * Shows the native EULA text. The OK button has no listener, so pressing it only closes the
	 * dialog.
	 */
	private void showEula()
	{
		String eula_text = (String)MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_EULA_TEXT, null);

		new AlertDialog.Builder(this)
		.setMessage(eula_text)
		.setPositiveButton("OK", null)
		.setTitle("EULA")
		.create()
		.show();
	}

    /**
     * Dispatches on the request codes set in onItemClick, which are row ids.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case ID_AUX_INPUT_TYPE:
            {
                // A cancelled picker leaves the saved aux type unchanged. On success the int extra
                // is read, defaulting to 0 if it is missing, and passed to SaveAuxInputType.
                if (resultCode == Activity.RESULT_OK)
                {
                    int aux = data.getIntExtra("SelectedValue", 0);
                    MainActivity.SaveAuxInputType(aux);
				}
            }
            break;

            // The temporary manual copy is deleted whatever result code the viewer returns. It is
            // found by the same asset name that was used to create it.
            case ID_MANUAL:
            {
                MainActivity.globalMainActivity.DeleteTempFile(MANUAL_ASSET);
            }
            break;
        }
    }
}
