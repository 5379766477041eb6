/*
 * Exercises the vehicle manager: adding a vehicle through year, make, model and type pickers,
 * choosing the current vehicle, editing owner, VIN, fuel and photo, changing OBD-II and advanced
 * settings, validating PIDs and deleting with or without logs. Vehicles are either created through
 * the UI or seeded straight into VehicleStore, whose add returns the vehicle key. openEditor turns
 * that key into a row position by binary search of the key list. Results are read back through
 * MainActivity's static getters keyed by vehicle, and the click and choose helpers pump or wait so
 * each UI step finishes before the next.
 */
package com.telnero.DashCommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VehicleManagerTest
{
	private Host m_host;

	@After
	public void closeApp()
	{
		if (m_host != null)
			m_host.close();
	}

	private static ListView list(Activity activity, int id)
	{
		return (ListView)activity.findViewById(id);
	}

	private void click(Activity activity, int buttonId)
	{
		((Button)activity.findViewById(buttonId)).performClick();
		// Pumping after the click runs the work the click queued before the caller inspects the
		// outcome.
		m_host.pump();
	}

	private void choose(ListView descriptionList, int row, String value)
	{
		m_host.pickRow(descriptionList, row);
		// Picking a description row opens the value editor; picking a value returns to the
		// description screen, which is awaited.
		m_host.pickRow(list(m_host.waitForActivity(VehicleDescEditActivity.class), R.id.list), value);
		m_host.waitForActivity(VehicleDescriptionActivity.class);
	}

	private VehicleEditActivity openEditor(int key)
	{
		// Menu cell 10 opens the list of vehicles.
		m_host.tapMenu(10);
		VehicleSelectedActivity selected = m_host.waitForActivity(VehicleSelectedActivity.class);
		// binarySearch relies on the key list being sorted ascending; a key that is not present
		// gives a negative position and a wrong pick.
		int position = java.util.Arrays.binarySearch(MainActivity.GetVehicleKeyList(), key);
		m_host.pickRow(list(selected, R.id.list), position);
		return m_host.waitForActivity(VehicleEditActivity.class);
	}

	private static android.view.View rowView(ListView rows, int position)
	{
		// Builds a new row view through the adapter's getView with no view to reuse; tests click
		// that view's children directly.
		return rows.getAdapter().getView(position, null, rows);
	}

	/** Opens the row's field editor, types a value and saves it. */
	private void editField(ListView rows, String label, String value)
	{
		m_host.pickRow(rows, label);
		VehicleEditFieldActivity field = m_host.waitForActivity(VehicleEditFieldActivity.class);
		((EditText)field.findViewById(R.id.vehicle_edit_field_value)).setText(value);
		click(field, R.id.vehicle_edit_field_save);
		// Waiting for the field screen to finish confirms the save was accepted; a refused value
		// keeps it open.
		m_host.waitFor(field::isFinishing);
	}

	@Test
	public void addAVehicleFromTheList()
	{
		m_host = Host.launchToMainMenu();
		m_host.tapMenu(10);
		// footer_button1 on the vehicle list starts adding a vehicle.
		click(m_host.waitForActivity(VehicleSelectedActivity.class), R.id.footer_button1);
		VehicleDescriptionActivity description = m_host.waitForActivity(VehicleDescriptionActivity.class);
		ListView rows = list(description, R.id.vehicle_desc_list);
		// Rows 0 to 3 are year, make, model and type, matching the order in the assertion below.
		choose(rows, 0, "2014");
		choose(rows, 1, "Honda");
		choose(rows, 2, "Accord");
		choose(rows, 3, "3.5L V6");
		click(description, R.id.vehicle_desc_save);

		// Saving the description opens a field editor for the engine displacement.
		VehicleEditFieldActivity displacement = m_host.waitForActivity(VehicleEditFieldActivity.class);
		((EditText)displacement.findViewById(R.id.vehicle_edit_field_value)).setText("3.5");
		click(displacement, R.id.vehicle_edit_field_save);
		m_host.waitForActivity(VehicleEditActivity.class);

		int key = MainActivity.GetVehicleKeyList()[0];
		assertEquals("2014 Honda Accord 3.5L V6", MainActivity.GetVehicleYear(key) + " " + MainActivity.GetVehicleMake(key) + " " + MainActivity.GetVehicleModel(key) + " " + MainActivity.GetVehicleType(key));
		assertEquals("3.5", MainActivity.GetFirstVehicleSetting(key, "Engine displacement")[0]);
		// Fuel type was never chosen, yet it reads back as Gasoline.
		assertEquals("Gasoline", MainActivity.GetFirstVehicleSetting(key, "Fuel type")[0]);
	}

	@Test
	public void thePickersNarrowByWhatIsChosen()
	{
		// The result holds year, make and model arrays; year 2016 with make Toyota narrows makes
		// to one and models to two, and an empty model filters nothing.
		Object[] lists = VehicleStore.yearMakeModelLists("2016", "Toyota", "");
		assertEquals(java.util.Arrays.asList("Toyota"), java.util.Arrays.asList((String[])lists[1]));
		assertEquals(java.util.Arrays.asList("Camry", "Corolla"), java.util.Arrays.asList((String[])lists[2]));
		// The year list still has four entries with a year chosen.
		assertEquals(4, ((String[])VehicleStore.yearMakeModelLists("2016", "Toyota", "")[0]).length);
	}

	@Test
	public void theStartUpPromptAddsAVehicleAndReturnsToTheMenu()
	{
		m_host = Host.launch();
		m_host.click(m_host.waitForDialog("License Agreement"), DialogInterface.BUTTON_POSITIVE);
		AlertDialog hardware = m_host.waitForDialog("Select hardware interface");
		// Row 0 is picked here so that OK becomes usable.
		m_host.pickRow(Host.find(hardware.getWindow().getDecorView(), ListView.class), 0);
		m_host.click(hardware, DialogInterface.BUTTON_POSITIVE);
		m_host.click(m_host.waitForDialog("Add Your Vehicle"), DialogInterface.BUTTON_POSITIVE);
		VehicleDescriptionActivity description = m_host.waitForActivity(VehicleDescriptionActivity.class);
		ListView rows = list(description, R.id.vehicle_desc_list);
		choose(rows, 0, "2012");
		choose(rows, 1, "Ford");
		click(description, R.id.vehicle_desc_save);
		// The field editor is saved without any value being typed.
		click(m_host.waitForActivity(VehicleEditFieldActivity.class), R.id.vehicle_edit_field_save);
		m_host.click(m_host.waitForDialog("Vehicle Added"), DialogInterface.BUTTON_POSITIVE);
		m_host.waitFor(() -> m_host.top() == m_host.main());
		assertEquals(1, MainActivity.GetVehicleKeyList().length);
		assertFalse((Boolean)MainActivity.JniCall(15, null));
	}

	@Test
	public void makeAVehicleCurrent()
	{
		// Resetting the store leaves exactly the two vehicles added below.
		VehicleStore.reset();
		m_host = Host.launchToMainMenu();
		VehicleStore.add("2012", "Ford", "Focus", "2.0L I4");
		int second = VehicleStore.add("2016", "Toyota", "Camry", "2.5L I4");
		m_host.tapMenu(10);
		VehicleSelectedActivity selected = m_host.waitForActivity(VehicleSelectedActivity.class);
		ListView rows = list(selected, R.id.list);
		assertEquals(2, rows.getAdapter().getCount());
		// The radio button on row 1 makes the second vehicle current.
		rowView(rows, 1).findViewById(R.id.radio).performClick();
		m_host.waitFor(() -> MainActivity.GetCurrentVehicleKey() == second);
	}

	@Test
	public void editOwnerVinDisplacementFuelAndPhoto() throws Exception
	{
		m_host = Host.launchToMainMenu();
		int key = VehicleStore.add("2012", "Ford", "Focus", "2.0L I4");
		VehicleEditActivity editor = openEditor(key);
		ListView rows = list(editor, R.id.list);
		editField(rows, "Owner", "Sam Driver");
		editField(rows, "VIN (automatically filled if left blank)", "1FAHP3F20CL000001");
		editField(rows, "Engine displacement", "2.0");
		m_host.pickRow(rows, "Fuel type");
		m_host.pickRow(list(m_host.waitForActivity(ListViewWithSelection.class), R.id.list), "Diesel");
		m_host.waitForActivity(VehicleEditActivity.class);
		assertEquals("Sam Driver", MainActivity.GetVehicleOwnerName(key));
		assertEquals("1FAHP3F20CL000001", MainActivity.GetVehicleVIN(key));
		assertEquals("2.0", MainActivity.GetFirstVehicleSetting(key, "Engine displacement")[0]);
		assertEquals("Diesel", MainActivity.GetFirstVehicleSetting(key, "Fuel type")[0]);

		File photo = File.createTempFile("photo", ".png");
		FileOutputStream out = new FileOutputStream(photo);
		// A 2×2 PNG with red, green, blue and white in row-major order; pixel (1,0) must be green,
		// which shows the image was decoded with x and y in the right order, since (0,1) would be
		// blue.
		Bitmap.createBitmap(new int[] { 0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffffff }, 2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		rowView(rows, 0).findViewById(R.id.vehicle_image).performClick();
		m_host.waitFor(() -> !m_host.externalIntents.isEmpty());
		Intent pick = m_host.externalIntents.get(0);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// The photo file is handed back as the picker's result.
		m_host.answer(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		m_host.waitFor(() -> MainActivity.GetVehiclePhoto(key) != null);
		assertEquals(0xff00ff00, ((Bitmap)MainActivity.GetVehiclePhoto(key)).getPixel(1, 0));

		// With no app to pick a photo, the editor says so.
		org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
		rowView(rows, 0).findViewById(R.id.vehicle_image).performClick();
		m_host.waitForDialog("Error!");
	}
	@Test
	public void obdiiSettings()
	{
		m_host = Host.launchToMainMenu();
		int key = VehicleStore.add("2012", "Ford", "Focus", "2.0L I4");
		m_host.pickRow(list(openEditor(key), R.id.list), "OBD-II settings");
		ListView rows = list(m_host.waitForActivity(VehicleManagerObdiiSettingsActivity.class), R.id.list);
		// The timeout 300 is typed through the field editor, while the Mode $09 row is a toggle
		// that sets the disable flag.
		editField(rows, "OBD-II Response Timeout (milliseconds)", "300");
		m_host.pickRow(rows, "Disable OBD-II Mode $09 Support");
		assertEquals(300, MainActivity.GetVehicleObdiiResponseTimeout(key));
		assertTrue(MainActivity.GetVehicleDisableMode09Support(key));
	}

	@Test
	public void aValueOutOfRangeIsRefused()
	{
		m_host = Host.launchToMainMenu();
		int key = VehicleStore.add("2012", "Ford", "Focus", "2.0L I4");
		m_host.pickRow(list(openEditor(key), R.id.list), "OBD-II settings");
		ListView rows = list(m_host.waitForActivity(VehicleManagerObdiiSettingsActivity.class), R.id.list);
		m_host.pickRow(rows, "ISO/KWP Keep Alive Interval (milliseconds)");
		VehicleEditFieldActivity field = m_host.waitForActivity(VehicleEditFieldActivity.class);
		((EditText)field.findViewById(R.id.vehicle_edit_field_value)).setText("6000");
		click(field, R.id.vehicle_edit_field_save);
		assertTrue(String.valueOf(org.robolectric.Shadows.shadowOf(m_host.waitForDialog("Error")).getMessage()).contains("1000 and 5000"));
		assertFalse(field.isFinishing());
		// The refused value leaves the field screen open and the stored interval at 2000.
		assertEquals(2000, MainActivity.GetVehicleIsoKwpKeepAliveInterval(key));
	}

	@Test
	public void advancedSettings()
	{
		m_host = Host.launchToMainMenu();
		int key = VehicleStore.add("2012", "Ford", "Focus", "2.0L I4");
		m_host.pickRow(list(openEditor(key), R.id.list), "Advanced settings");
		ListView rows = list(m_host.waitForActivity(VehicleManagerAdvancedSettingsActivity.class), R.id.list);
		editField(rows, "Curb weight", "2900");

		m_host.pickRow(rows, "Tire size specification");
		VehicleEditTireSizeActivity tire = m_host.waitForActivity(VehicleEditTireSizeActivity.class);
		((EditText)tire.findViewById(R.id.edit_width)).setText("205");
		((EditText)tire.findViewById(R.id.edit_profile)).setText("55");
		((EditText)tire.findViewById(R.id.edit_diameter)).setText("16");
		// Width 205, profile 55 and diameter 16 are stored together as 205/55R16.
		click(tire, R.id.vehicle_edit_field_save);

		// A locale that writes a decimal comma stores and shows the ratios all the same.
		Locale.setDefault(Locale.GERMANY);
		m_host.pickRow(list(m_host.waitForActivity(VehicleManagerAdvancedSettingsActivity.class), R.id.list), "Final drive ratios");
		VehicleEditFinalDriveRatiosActivity ratios = m_host.waitForActivity(VehicleEditFinalDriveRatiosActivity.class);
		((EditText)ratios.findViewById(R.id.axle_edit)).setText("4.00");
		((EditText)ratios.findViewById(R.id.first_gear_edit)).setText("3.50");
		((EditText)ratios.findViewById(R.id.second_gear_edit)).setText("2.00");
		click(ratios, R.id.vehicle_edit_field_save);
		m_host.waitForActivity(VehicleManagerAdvancedSettingsActivity.class);

		assertEquals("2900", MainActivity.GetFirstVehicleSetting(key, "Curb weight")[0]);
		assertEquals("205/55R16", MainActivity.GetFirstVehicleSetting(key, "Tire size specification")[0]);
		// Each gear ratio is stored multiplied by the axle ratio: 3.50 × 4.00 = 14.00 and 2.00 ×
		// 4.00 = 8.00, joined by a semicolon.
		assertEquals("14.00;8.00", MainActivity.GetFirstVehicleSetting(key, "Final drive ratios")[0]);
		assertEquals("4.00", MainActivity.GetFirstVehicleSetting(key, "Axle ratio")[0]);
		m_host.pickRow(list(m_host.top(), R.id.list), "Final drive ratios");
		ratios = m_host.waitForActivity(VehicleEditFinalDriveRatiosActivity.class);
		// Reopening the editor divides back: 14.00 / 4.00 shows 3.50 again.
		assertEquals("3.50", ((EditText)ratios.findViewById(R.id.first_gear_edit)).getText().toString());
	}

	@Test
	public void validatePidsAndTheAggressiveLongPress()
	{
		m_host = Host.launchToMainMenu();
		// With values set for RPM and VSS, validation is expected to report two supported PIDs.
		SimulatedVehicle.setPidValue("SAE.RPM", 850);
		SimulatedVehicle.setPidValue("SAE.VSS", 0);
		int key = VehicleStore.add("2012", "Ford", "Focus", "2.0L I4");
		VehicleEditActivity editor = openEditor(key);
		click(editor, R.id.footer_button2);
		AlertDialog result = m_host.waitForDialog("Validate PIDs");
		assertTrue(String.valueOf(org.robolectric.Shadows.shadowOf(result).getMessage()).startsWith("2 of "));
		m_host.click(result, DialogInterface.BUTTON_POSITIVE);

		// A long press on the same button offers aggressive validation, whose result goes to the
		// console text.
		editor.findViewById(R.id.footer_button2).performLongClick();
		m_host.pump();
		AlertDialog aggressive = (AlertDialog)org.robolectric.shadows.ShadowDialog.getLatestDialog();
		m_host.click(aggressive, DialogInterface.BUTTON_POSITIVE);
		m_host.waitFor(() -> Engine.consoleText().contains("Aggressive validation: 2 PIDs supported"));
	}

	/**
	 * Deletes through the editor: confirm Delete Vehicle, then answer the data-log question with
	 * secondAnswer. The waits assume this vehicle is the only one, then return to the main menu.
	 */
	private void deleteFromTheEditor(int key, int secondAnswer)
	{
		VehicleEditActivity editor = openEditor(key);
		click(editor, R.id.footer_button1);
		m_host.click(m_host.waitForDialog("Delete Vehicle"), DialogInterface.BUTTON_POSITIVE);
		m_host.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && String.valueOf(org.robolectric.Shadows.shadowOf((AlertDialog)org.robolectric.shadows.ShadowDialog.getLatestDialog()).getMessage()).contains("data logs"));
		m_host.click((AlertDialog)org.robolectric.shadows.ShadowDialog.getLatestDialog(), secondAnswer);
		m_host.waitFor(() -> MainActivity.GetVehicleKeyList().length == 0);
		m_host.pressBack();
		m_host.waitFor(() -> m_host.top() == m_host.main() && Engine.getCurrentView() == 0);
	}

	@Test
	public void deleteKeepingTheLogsAgainstDeletingThem()
	{
		m_host = Host.launchToMainMenu();
		int kept = VehicleStore.add("2012", "Ford", "Focus", "2.0L I4");
		DataLogStore.add(kept, "Commute");
		deleteFromTheEditor(kept, DialogInterface.BUTTON_NEGATIVE);
		// The negative answer keeps the log, so one remains after the vehicle is gone.
		assertEquals(1, MainActivity.GetVehicleLogFileKeyList(-1).length);

		int dropped = VehicleStore.add("2016", "Toyota", "Camry", "2.5L I4");
		DataLogStore.add(dropped, "Track day");
		deleteFromTheEditor(dropped, DialogInterface.BUTTON_POSITIVE);
		// The positive answer removes the second vehicle's log, leaving only the log kept earlier.
		assertEquals(1, MainActivity.GetVehicleLogFileKeyList(-1).length);
	}
}
