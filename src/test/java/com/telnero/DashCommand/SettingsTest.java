/*
 * Drives the settings screens end to end through a Robolectric host. Each test launches to the
 * main menu, opens Settings from menu cell 6, picks rows by their label text, and then checks the
 * result in one of two ways: through MainActivity's static getters, or through a row's second
 * label. The helpers share the one m_host field, so openSettings (or a direct launch) must run
 * before open, back or settingsList. Sub-screens are entered with open and left with back, which
 * both wait until the expected activity is on top, so the next lookup reads the right screen.
 * Dialogs are reached by title through the host or as the latest dialog shown.
 */
package com.telnero.DashCommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest
{
	/**
	 * Host of the current test; it stays null until a test launches, and closeApp closes it after
	 * every test.
	 */
	private Host m_host;

	@After
	public void closeApp()
	{
		// The null check lets teardown run even when a test failed before its launch assigned the
		// host.
		if (m_host != null)
			m_host.close();
	}

	/**
	 * Menu cell 6 is the one that leads to Settings here; the list comes back only once that
	 * activity is on top.
	 */
	private ListView openSettings()
	{
		m_host = Host.launchToMainMenu();
		m_host.tapMenu(6);
		return settingsList();
	}

	private ListView settingsList()
	{
		// Reads the list from whichever Settings instance the host reports at the moment of the
		// call, so callers fetch it again after leaving and re-entering the screen instead of
		// reusing an older reference.
		return (ListView)m_host.waitForActivity(Settings.class).findViewById(R.id.settings_list_view);
	}

	/**
	 * Linear scan of the adapter for the first item whose labelText equals label, so with
	 * duplicate labels the earliest row wins. Calling equals on label rather than on the item
	 * keeps a null labelText from throwing.
	 */
	private static PListItem row(ListView list, String label)
	{
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			PListItem item = (PListItem)list.getAdapter().getItem(i);
			if (label.equals(item.labelText))
				return item;
		}
		// A missing row fails the test with the label in the message instead of returning null to
		// the caller.
		throw new AssertionError("No row " + label);
	}

	/**
	 * Sub-screens keep their rows under R.id.list, unlike Settings itself, so the list is read
	 * from the activity the pick is expected to open.
	 */
	private ListView open(ListView list, String row, Class<? extends Activity> screen)
	{
		m_host.pickRow(list, row);
		return (ListView)m_host.waitForActivity(screen).findViewById(R.id.list);
	}

	/**
	 * Waiting for the target activity makes sure the back navigation has finished before the next
	 * step reads any views.
	 */
	private void back(Class<? extends Activity> to)
	{
		m_host.pressBack();
		m_host.waitForActivity(to);
	}

	private static AlertDialog latestDialog()
	{
		// The cast assumes the most recent dialog is an AlertDialog; ShadowDialog returns the last
		// dialog created in this test.
		return (AlertDialog)ShadowDialog.getLatestDialog();
	}

	@Test
	public void checkboxesAreStoredAndShownAgain()
	{
		ListView list = openSettings();
		// Each of the five rows is picked exactly once, so the asserts further down expect all
		// five to flip from unchecked to checked.
		for (String label : new String[] { "Start in dashboards", "Show status bar", "Enable demo mode", "Loop playback", "Aux input only" })
			m_host.pickRow(list, label);
		// Going back to the main menu and waiting for engine view 0 before tapping cell 6 again
		// makes the re-opened screen load the values anew instead of keeping them from the first
		// visit.
		back(MainActivity.class);
		m_host.waitFor(() -> Engine.getCurrentView() == 0);
		m_host.tapMenu(6);
		list = settingsList();
		for (String label : new String[] { "Start in dashboards", "Show status bar", "Enable demo mode", "Loop playback", "Aux input only" })
			assertTrue(label, row(list, label).checked);
		// Fullscreen mode was never picked, so it must stay unchecked; this shows that each pick
		// changed only its own row.
		assertFalse(row(list, "Fullscreen mode").checked);
		// Three of the toggles are also checked at the MainActivity layer, not just as row state.
		assertTrue(MainActivity.Settings_GetEnableDemoMode() && MainActivity.Logging_GetLoopPlayback() && MainActivity.Obdii_GetAuxInputOnly());
	}

	@Test
	public void turningBluetoothOnListsThePairedAdapters()
	{
		ListView list = openSettings();
		// Bluetooth is switched off first, so picking Bluetooth Device has to request that it be
		// enabled before listing devices.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		ListView ports = open(list, "OBD-II dataport", SettingsObdiiDataportActivity.class);
		m_host.pickRow(ports, "Bluetooth Device");
		SettingsBluetoothActivity screen = m_host.waitForActivity(SettingsBluetoothActivity.class);
		// The last outgoing intent the host recorded is expected to be the system request to
		// enable Bluetooth.
		Intent enable = m_host.externalIntents.get(m_host.externalIntents.size() - 1);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		// The adapter is paired before the request is answered, so the device list built after
		// RESULT_OK already contains it.
		SimulatedVehicle.pairBluetoothAdapter("00:1D:A5:00:00:01", "OBDII classic");
		m_host.answer(enable, Activity.RESULT_OK, null);
		m_host.pickRow((ListView)screen.findViewById(R.id.list), "OBDII classic");
		// A classic device is stored as the androidbluetooth scheme followed by its address.
		assertEquals("androidbluetooth://00:1D:A5:00:00:01", MainActivity.GetObdiiDataPort());
	}

	@Test
	public void obdiiDataportAutoBluetoothAndBle()
	{
		// Pairing before the screens open means the classic device is listed as soon as the
		// Bluetooth screen appears.
		SimulatedVehicle.pairBluetoothAdapter("00:1D:A5:00:00:01", "OBDII classic");
		ListView list = openSettings();
		ListView ports = open(list, "OBD-II dataport", SettingsObdiiDataportActivity.class);
		m_host.pickRow(ports, "Bluetooth Device");
		m_host.pickRow((ListView)m_host.waitForActivity(SettingsBluetoothActivity.class).findViewById(R.id.list), "OBDII classic");
		assertEquals("androidbluetooth://00:1D:A5:00:00:01", MainActivity.GetObdiiDataPort());
		back(SettingsObdiiDataportActivity.class);

		// The BLE adapter is only placed, not paired, and the test waits for the list to hold more
		// than one row, so the scan has time to deliver it after the screen opens.
		SimulatedVehicle.placeBleAdapter("C4:BE:84:00:00:02");
		m_host.pickRow(ports, "Bluetooth Low Energy Device");
		ListView found = (ListView)m_host.waitForActivity(SettingsBluetoothActivity.class).findViewById(R.id.list);
		m_host.waitFor(() -> found.getAdapter().getCount() > 1);
		m_host.pickRow(found, "BLE OBD-II adapter");
		assertEquals("androidble://C4:BE:84:00:00:02", MainActivity.GetObdiiDataPort());
		back(SettingsObdiiDataportActivity.class);

		// AUTO is stored as the plain word and is shown unchanged as the dataport row's second
		// label.
		m_host.pickRow(ports, "AUTO");
		assertEquals("AUTO", MainActivity.GetObdiiDataPort());
		back(Settings.class);
		assertEquals("AUTO", row(settingsList(), "OBD-II dataport").label2Text);
	}

	@Test
	public void obdiiDataportCustomIpAndUsb()
	{
		// Vendor id 1027 and product id 24577 are given in decimal; in the port string below they
		// appear in hex as 0403 and 6001.
		SimulatedVehicle.plugInUsbAdapter(1027, 24577);
		ListView ports = open(openSettings(), "OBD-II dataport", SettingsObdiiDataportActivity.class);
		m_host.pickRow(ports, "Custom IP");
		AlertDialog custom = m_host.waitForDialog("Custom Data Port");
		EditText ip = (EditText)custom.findViewById(R.id.ip_edittext);
		EditText port = (EditText)custom.findViewById(R.id.port_edittext);
		Button save = (Button)custom.findViewById(R.id.footer_button2);
		// Save is enabled only while both fields hold text. Trace: an IP alone leaves it off,
		// adding the port turns it on, and clearing the IP turns it off again.
		ip.setText("192.168.0.10");
		assertFalse(save.isEnabled());
		port.setText("35000");
		assertTrue(save.isEnabled());
		ip.setText("");
		assertFalse(save.isEnabled());
		ip.setText("192.168.0.10");
		save.performClick();
		assertEquals("tcp://192.168.0.10:35000", MainActivity.GetObdiiDataPort());

		m_host.pickRow(ports, "USB Device");
		AlertDialog usb = m_host.waitForDialog("Select hardware interface");
		// The dialog's list is found by walking its decor view, because the list is not reached
		// through an id here.
		m_host.pickRow(Host.find(usb.getWindow().getDecorView(), ListView.class), "FTDI USB-to-serial adapter");
		m_host.click(usb, DialogInterface.BUTTON_POSITIVE);
		assertEquals("androidusbftdi://VID_0403&PID_6001&DevInst_0", MainActivity.GetObdiiDataPort());
	}

	@Test
	public void interfaceTypeIsShownByItsName()
	{
		ListView list = openSettings();
		// Before any choice, the interface type row shows ELM327 compatible.
		assertEquals("ELM327 compatible", row(list, "OBD-II interface type").label2Text);
		ListView types = open(list, "OBD-II interface type", SettingsObdiiInterfaceActivity.class);
		m_host.pickRow(types, "J2534 pass-thru");
		// The stored value is the short code J2534, while Settings shows the display name "J2534
		// pass-thru", so the row maps the code back to its name.
		assertEquals("J2534", MainActivity.GetObdiiInputType());
		back(Settings.class);
		assertEquals("J2534 pass-thru", row(settingsList(), "OBD-II interface type").label2Text);
	}

	@Test
	public void auxDataportAutoReconnectAndResolution()
	{
		SimulatedVehicle.pairBluetoothAdapter("00:1D:A5:00:00:03", "PLX gauge link");
		ListView list = openSettings();
		ListView aux = open(list, "Aux dataport", SettingsAuxDataportActivity.class);
		m_host.pickRow(aux, "AUX Only Bluetooth");
		m_host.pickRow((ListView)m_host.waitForActivity(SettingsBluetoothActivity.class).findViewById(R.id.list), "PLX gauge link");
		// JniCall code 25 is how this test reads back the aux port; it uses the same
		// androidbluetooth form as the OBD-II port.
		assertEquals("androidbluetooth://00:1D:A5:00:00:03", MainActivity.JniCall(25, null));
		back(SettingsAuxDataportActivity.class);
		back(Settings.class);

		// Each chained open picks a row and returns the sub-screen's list, which receives the
		// choice straight away.
		m_host.pickRow(open(settingsList(), "Auto reconnect", SettingsAutoReconnectActivity.class), "1 minute");
		back(Settings.class);
		m_host.pickRow(open(settingsList(), "Dashboard resolution", SettingsDashboardResolutionActivity.class), "50%");
		back(Settings.class);
		// "1 minute" is read back as 60000 through JniCall code 21, that is 60 × 1000
		// milliseconds.
		assertEquals(60000, MainActivity.JniCall(21, null));
		assertEquals("1 minute", row(settingsList(), "Auto reconnect").label2Text);
		assertEquals("50%", row(settingsList(), "Dashboard resolution").label2Text);
	}

	@Test
	public void screenOrientationIsAppliedToTheScreens()
	{
		ListView orientations = open(openSettings(), "Screen orientation", SettingsScreenOrientationActivity.class);
		m_host.pickRow(orientations, "Landscape");
		// The stored orientation is the display word; the two checks below show the matching
		// ActivityInfo constant applied to Settings and to the main activity on return.
		assertEquals("Landscape", MainActivity.Settings_GetScreenOrientation());
		back(Settings.class);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, m_host.top().getRequestedOrientation());
		back(MainActivity.class);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, m_host.main().getRequestedOrientation());
	}

	@Test
	public void dateTimeUnitsAndCurrency()
	{
		ListView list = openSettings();
		ListView units = open(list, "Units", CategorySettingsActivity.class);
		m_host.pickRow(units, "Temperature");
		// Position 1 in the Temperature choice dialog is Celsius; pump runs the queued click
		// handling before the value is read.
		latestDialog().getListView().performItemClick(null, 1, 1);
		m_host.pump();
		assertEquals("Celsius", MainActivity.GetSettingCurrentValue("Temperature"));
		back(Settings.class);

		m_host.pickRow(settingsList(), "Currency symbol");
		// The euro sign is picked from the list first; text then typed into the edit box replaces
		// it.
		m_host.pickRow((ListView)m_host.waitForActivity(CurrencyActivity.class).findViewById(R.id.list_view), "\u20ac");
		assertEquals("\u20ac", MainActivity.GetSettingCurrentValue("Currency symbol"));
		((EditText)m_host.top().findViewById(R.id.edittext)).setText("CHF");
		// The typed text is stored straight away, with no save button involved.
		assertEquals("CHF", MainActivity.GetSettingCurrentValue("Currency symbol"));
		back(Settings.class);
		assertEquals("CHF", row(settingsList(), "Currency symbol").label2Text);
	}

	@Test
	public void aTimeFormatChangeRewritesTheStartOfDay()
	{
		ListView dates = open(openSettings(), "Date & time", CategorySettingsActivity.class);
		// Start of day is set in 12-hour form through the setter before any format change.
		MainActivity.SetSettingCurrentValue("Start of day", "1:00 PM");
		m_host.pickRow(dates, "Time format");
		// Position 0 keeps the time format that Start of day is already written in, so 1:00 PM
		// stays as it is.
		latestDialog().getListView().performItemClick(null, 0, 0);
		m_host.pump();
		assertEquals("1:00 PM", MainActivity.GetSettingCurrentValue("Start of day"));
		m_host.pickRow(dates, "Time format");
		latestDialog().getListView().performItemClick(null, 1, 1);
		m_host.pump();
		assertEquals("24 hour", MainActivity.GetSettingCurrentValue("Time format"));
		// Switching to 24 hour rewrites the stored start: 1:00 PM becomes 13:00.
		assertEquals("13:00", MainActivity.GetSettingCurrentValue("Start of day"));
	}

	@Test
	public void contactAboutAndManual()
	{
		ListView list = openSettings();
		// The row titled with the product name shows the version "1.0" as its second label.
		assertEquals("1.0", row(list, Engine.PRODUCT_NAME).label2Text);
		m_host.pickRow(list, "User manual");
		// The manual is the first intent sent out; a PDF type plus a non-empty file at its path
		// shows the manual was written to disk before it was handed over.
		Intent manual = m_host.externalIntents.get(0);
		assertEquals("application/pdf", manual.getType());
		assertTrue(new File(manual.getData().getPath()).length() > 0);

		ListView contact = open(list, "Contact Vendor", ContactActivity.class);
		m_host.pickRow(contact, "Visit the DashCommand forum");
		m_host.pickRow(contact, "Email support");
		// Three intents are expected by now: the manual, the forum link and the email chooser, in
		// that order.
		m_host.waitFor(() -> m_host.externalIntents.size() == 3);
		assertEquals("https://forum.vendor.example/", m_host.externalIntents.get(1).getDataString());
		// The mail intent is wrapped in a chooser and is read back from its EXTRA_INTENT.
		Intent mail = m_host.externalIntents.get(2).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void consoleOutputDebugMailAndClear()
	{
		m_host = Host.launchToMainMenu();
		// Menu cell 8 opens the console screen.
		m_host.tapMenu(8);
		ConsoleActivity console = m_host.waitForActivity(ConsoleActivity.class);
		TextView text = (TextView)console.findViewById(R.id.console_text);
		assertTrue(text.getText().toString().contains("engine started"));
		// clickMenuItem returns true only when the activity handled the item; debug mode appends a
		// closing line to the console text.
		assertTrue(shadowOf(console).clickMenuItem(R.id.menu_console_debug));
		assertTrue(text.getText().toString().endsWith("Debug mode on"));
		assertTrue(shadowOf(console).clickMenuItem(R.id.menu_console_send));
		m_host.waitFor(() -> !m_host.externalIntents.isEmpty());
		Intent mail = m_host.externalIntents.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		// The mail carries the console log as an EXTRA_STREAM file, which must not be empty.
		assertTrue(new File(((android.net.Uri)mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
		assertTrue(shadowOf(console).clickMenuItem(R.id.menu_console_clear));
		assertEquals("", text.getText().toString());
	}

	@Test
	public void persistentPidsAddSearchSortAndRemove()
	{
		ListView list = openSettings();
		m_host.pickRow(list, "Persistent PIDs");
		PersistentPIDsActivity persistent = m_host.waitForActivity(PersistentPIDsActivity.class);
		((CheckBox)persistent.findViewById(R.id.label_checkbox_check)).performClick();
		assertTrue(MainActivity.Logging_GetEnableMandatoryPids());
		persistent.findViewById(R.id.persistent_pids_button_add).performClick();
		AddPidActivity add = m_host.waitForActivity(AddPidActivity.class);
		ExpandableListView groups = (ExpandableListView)add.findViewById(R.id.list);
		// With the default order, the group named Engine comes first.
		assertEquals("Engine", ((NamedArrayList<?>)groups.getExpandableListAdapter().getGroup(0)).name);
		assertTrue(shadowOf(add).clickMenuItem(R.id.menu_sort_pids));
		// The neutral sort answer puts the Calculated group first; the positive answer set next is
		// the order used for the first add.
		m_host.click(m_host.waitForDialog("Sort"), DialogInterface.BUTTON_NEUTRAL);
		assertEquals("Calculated", ((NamedArrayList<?>)groups.getExpandableListAdapter().getGroup(0)).name);
		assertTrue(shadowOf(add).clickMenuItem(R.id.menu_sort_pids));
		m_host.click(m_host.waitForDialog("Sort"), DialogInterface.BUTTON_POSITIVE);
		// Child 1 of group 0 is added, then a search for "speed" narrows group 0 to two children
		// before child 1 is added again.
		add.onChildClick(groups, null, 0, 1, 0);
		((EditText)add.findViewById(R.id.search_text)).setText("speed");
		assertEquals(2, groups.getExpandableListAdapter().getChildrenCount(0));
		add.onChildClick(groups, null, 0, 1, 0);
		m_host.pressBack();
		m_host.waitForActivity(PersistentPIDsActivity.class);
		// Both additions are kept in the order they were made.
		assertEquals(java.util.Arrays.asList("SAE.ECT", "SAE.VSS"), EngineSettings.s_mandatoryPids);

		ListView pids = (ListView)persistent.findViewById(R.id.pids_list_view);
		m_host.pickRow(pids, "SAE.ECT");
		persistent.findViewById(R.id.persistent_pids_button_delete).performClick();
		// In this confirm dialog the negative button performs the delete, leaving only the second
		// PID.
		m_host.click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(java.util.Arrays.asList("SAE.VSS"), EngineSettings.s_mandatoryPids);
	}

	@Test
	public void aLockedPidIsNotAdded()
	{
		ListView list = openSettings();
		m_host.pickRow(list, "Persistent PIDs");
		PersistentPIDsActivity persistent = m_host.waitForActivity(PersistentPIDsActivity.class);
		((CheckBox)persistent.findViewById(R.id.label_checkbox_check)).performClick();
		persistent.findViewById(R.id.persistent_pids_button_add).performClick();
		AddPidActivity add = m_host.waitForActivity(AddPidActivity.class);
		((EditText)add.findViewById(R.id.search_text)).setText("oil");
		ExpandableListView groups = (ExpandableListView)add.findViewById(R.id.list);
		// The first match for "oil" is a locked PID, so picking it shows a licence message instead
		// of adding it.
		add.onChildClick(groups, null, 0, 0, 0);
		assertTrue(String.valueOf(shadowOf(latestDialog()).getMessage()).startsWith("FORD.EOT is not licensed."));
		m_host.click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
		m_host.pressBack();
		m_host.waitForActivity(PersistentPIDsActivity.class);
		// Dismissing the message leaves the mandatory list empty.
		assertTrue(EngineSettings.s_mandatoryPids.isEmpty());
	}

	@Test
	public void pidScriptsAddListAndDelete() throws Exception
	{
		File script = File.createTempFile("boost", ".pid");
		FileWriter writer = new FileWriter(script);
		writer.write("name=Boost gauge\nmanufacturer=Turbo Works\n");
		writer.close();
		ListView list = openSettings();
		m_host.pickRow(list, "Manage PID scripts");
		ManagePidScriptsActivity manage = m_host.waitForActivity(ManagePidScriptsActivity.class);
		manage.findViewById(R.id.manage_pid_scripts_button_add).performClick();
		AddPidScriptsActivity add = m_host.waitForActivity(AddPidScriptsActivity.class);
		assertTrue(((EditText)add.findViewById(R.id.edit_text)).getText().toString().startsWith("https://"));
		((EditText)add.findViewById(R.id.edit_text)).setText(script.toURI().toString());
		add.findViewById(R.id.add_pid_scripts_button).performClick();
		// The positive answer in the PID Scripts dialog completes the import before going back.
		m_host.click(m_host.waitForDialog("PID Scripts"), DialogInterface.BUTTON_POSITIVE);
		m_host.pressBack();
		ListView scripts = (ListView)m_host.waitForActivity(ManagePidScriptsActivity.class).findViewById(R.id.scripts_list);
		// The list label comes from the script's name line.
		assertEquals("Boost gauge", ((PListItem)scripts.getAdapter().getItem(0)).labelText);
		m_host.pickRow(scripts, 0);
		manage.findViewById(R.id.manage_pid_scripts_button_delete).performClick();
		// As with persistent PIDs, the negative answer confirms the delete, leaving no scripts.
		m_host.click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, MainActivity.GetPidScripts().length);
	}
}
