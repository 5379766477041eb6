/*
 * Exercises data logging under Robolectric against a simulated vehicle: live values, the PID list
 * and its units, recording, renaming, deleting, exporting and mailing logs, and playing a log back
 * on a dashboard. openDataLogging launches the app, adds a vehicle, seeds two PIDs and waits for
 * the connection before any test touches the screen. record drives the footer's options dialog to
 * start and stop a recording, waiting for at least one new frame per speed, and returns only once
 * the shared DataLogStore no longer holds a recording. Tests then reach saved logs either through
 * openLogs and more, or through the dashboard's options menu in playFromTheDashboard.
 */
package com.telnero.DashCommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataLoggingTest
{
	/**
	 * Set by openDataLogging; closeApp closes it only when a test got that far.
	 */
	private Host m_host;

	@After
	public void closeApp()
	{
		if (m_host != null)
			m_host.close();
	}

	private DataLogRecordActivity openDataLogging()
	{
		m_host = Host.launchToMainMenu();
		// The log screens later list this vehicle next to the "All vehicles" row.
		VehicleStore.add("2012", "Ford", "Focus", "2.0L I4");
		// Rows 0 and 1 of the logging list show these two PIDs, in this order.
		SimulatedVehicle.setPidValue("SAE.RPM", 850);
		SimulatedVehicle.setPidValue("SAE.VSS", 50);
		SimulatedVehicle.setConnected(true);
		// Waits for the connection first, so the screen opens with values already coming in.
		m_host.waitFor(() -> MainActivity.IsConnected());
		m_host.tapMenu(9);
		return m_host.waitForActivity(DataLogRecordActivity.class);
	}

	private static TextView cell(DataLogRecordActivity screen, int row, int id)
	{
		ListView list = (ListView)screen.findViewById(R.id.list);
		// getChildAt counts the views on screen, so row must be a visible row and the list must
		// already be laid out.
		return (TextView)list.getChildAt(row).findViewById(id);
	}

	/** Picks an item of the "Logging Options" or "PIDs" list dialog. */
	private void option(DataLogRecordActivity screen, int button, String item)
	{
		screen.findViewById(button).performClick();
		m_host.pump();
		AlertDialog options = (AlertDialog)ShadowDialog.getLatestDialog();
		// Finds the ListView anywhere in the dialog's window and picks the row with this label.
		m_host.pickRow(Host.find(options.getWindow().getDecorView(), ListView.class), item);
	}

	/** Records a log while the vehicle reports the given speeds, one frame each. */
	private void record(DataLogRecordActivity screen, double... speeds)
	{
		// Setting the first speed and running the host before logging starts makes the first
		// frames carry that speed instead of the 50 set in openDataLogging. At least one speed is
		// needed; an empty call fails on speeds[0].
		SimulatedVehicle.setPidValue("SAE.VSS", speeds[0]);
		m_host.run(200);
		option(screen, R.id.footer_button1, "Start Data Logging");
		for (double speed : speeds)
		{
			SimulatedVehicle.setPidValue("SAE.VSS", speed);
			// The count is read before waiting, so each speed is held until at least one new frame
			// is recorded; 10, 20, 30 thus each appear in one or more frames, in order.
			int frames = DataLogStore.s_recording.frames.size();
			m_host.waitFor(() -> DataLogStore.s_recording.frames.size() > frames);
		}
		option(screen, R.id.footer_button1, "Stop Data Logging");
		// Stopping counts as done only when the store drops its recording; the next call to record
		// relies on this.
		m_host.waitFor(() -> DataLogStore.s_recording == null);
	}

	private DataLogsVehicleLogsActivity openLogs(DataLogRecordActivity screen, int row)
	{
		option(screen, R.id.footer_button1, "Log File Management");
		ListView vehicles = (ListView)m_host.waitForActivity(DataLogsVehiclesActivity.class).findViewById(R.id.list);
		// Row 0 is "All vehicles" and row 1 is the added vehicle.
		m_host.pickRow(vehicles, row);
		return m_host.waitForActivity(DataLogsVehicleLogsActivity.class);
	}

	private void more(DataLogsVehicleLogsActivity logs, String item)
	{
		// The second footer button opens the log actions dialog, from which the item is picked by
		// its label.
		logs.findViewById(R.id.footer_button2).performClick();
		m_host.pump();
		m_host.pickRow(Host.find(((AlertDialog)ShadowDialog.getLatestDialog()).getWindow().getDecorView(), ListView.class), item);
	}

	@Test
	public void watchLiveValues()
	{
		DataLogRecordActivity screen = openDataLogging();
		// RPM is shown with one decimal, so 850 reads "850.0".
		m_host.waitFor(() -> cell(screen, 0, R.id.value).getText().toString().equals("850.0"));
		SimulatedVehicle.setPidValue("SAE.RPM", 2850);
		m_host.waitFor(() -> cell(screen, 0, R.id.value).getText().toString().equals("2850.0"));
		// Min and max keep the lowest and highest values seen: 850 before the change and 2850
		// after it.
		assertEquals("850.0", cell(screen, 0, R.id.value_min).getText().toString());
		assertEquals("2850.0", cell(screen, 0, R.id.value_max).getText().toString());
		// The speed of 50 is not shown as set: 31.1 matches 50 km/h in miles per hour (50 / 1.609
		// ≈ 31.07).
		assertEquals("31.1", cell(screen, 1, R.id.value).getText().toString());
	}

	@Test
	public void addAndRemovePidsAndSwitchUnits()
	{
		DataLogRecordActivity screen = openDataLogging();
		option(screen, R.id.footer_button2, "Add PIDs");
		AddPidActivity add = m_host.waitForActivity(AddPidActivity.class);
		((EditText)add.findViewById(R.id.search_text)).setText("coolant");
		// Picks the first child of the first group once the list is filtered by "coolant".
		add.onChildClick((android.widget.ExpandableListView)add.findViewById(R.id.list), null, 0, 0, 0);
		m_host.pressBack();
		m_host.waitForActivity(DataLogRecordActivity.class);
		// The new PID is added at the end of the list.
		assertEquals(Arrays.asList("SAE.RPM", "SAE.VSS", "SAE.ECT"), DataLogStore.s_pids);

		ListView list = (ListView)screen.findViewById(R.id.list);
		list.showContextMenuForChild(list.getChildAt(1));
		m_host.pump();
		AlertDialog menu = (AlertDialog)ShadowDialog.getLatestDialog();
		// Context-menu item 1 on row 1 sets the unit of the second PID, which s_units then holds
		// as 0.
		m_host.pickRow(menu.getListView(), 1);
		assertEquals(Integer.valueOf(0), DataLogStore.s_units.get(1));

		option(screen, R.id.footer_button2, "Remove PIDs");
		DataLogRecordEditActivity edit = m_host.waitForActivity(DataLogRecordEditActivity.class);
		// Marks row 0, the first PID, for removal; the first footer button applies it.
		m_host.pickRow((ListView)edit.findViewById(R.id.list), 0);
		edit.findViewById(R.id.footer_button1).performClick();
		m_host.pressBack();
		m_host.waitForActivity(DataLogRecordActivity.class);
		assertEquals(Arrays.asList("SAE.VSS", "SAE.ECT"), DataLogStore.s_pids);
	}

	@Test
	public void recordAndFindTheLogUnderItsVehicleAndAllVehicles() throws Exception
	{
		DataLogRecordActivity screen = openDataLogging();
		record(screen, 10, 20, 30);
		option(screen, R.id.footer_button1, "Log File Management");
		ListView vehicles = (ListView)m_host.waitForActivity(DataLogsVehiclesActivity.class).findViewById(R.id.list);
		// Both the "All vehicles" row and the vehicle's row count the one log.
		assertEquals("All vehicles (1)", ((PListItem)vehicles.getAdapter().getItem(0)).labelText);
		assertEquals("2012 Ford Focus (1)", ((PListItem)vehicles.getAdapter().getItem(1)).labelText);
		m_host.pickRow(vehicles, 1);
		ListView logs = (ListView)m_host.waitForActivity(DataLogsVehicleLogsActivity.class).findViewById(R.id.list);
		assertTrue(((PListItem)logs.getAdapter().getItem(0)).labelText.startsWith("Log "));

		// The CSV holds the recorded values in order.
		int key = MainActivity.GetVehicleLogFileKeyList(-1)[0];
		File csv = File.createTempFile("log", ".csv");
		// Passes the log's key and a temporary path; the call must return true and leave a CSV
		// file there.
		assertTrue((Boolean)MainActivity.JniCall(410, new Object[] { key, csv.getPath() }));
		List<String> lines = Files.readAllLines(csv.toPath());
		// After a time column, the columns follow the PID order set up in openDataLogging.
		assertEquals("Time (s),Engine speed (rpm),Vehicle speed (km/h)", lines.get(0));
		String speeds = "";
		for (String line : lines.subList(1, lines.size()))
			speeds += line.split(",")[2] + " ";
		// Field 2 is the vehicle speed. The pattern needs one or more rows of each speed, in
		// recorded order, and nothing else: "10.0 10.0 20.0 30.0 " passes, while "10.0 30.0 20.0 "
		// fails.
		assertTrue(speeds, speeds.matches("(10\\.0 )+(20\\.0 )+(30\\.0 )+"));
	}

	@Test
	public void renameALogAndRefuseAnEmptyName()
	{
		DataLogRecordActivity screen = openDataLogging();
		record(screen, 10);
		DataLogsVehicleLogsActivity logs = openLogs(screen, 0);
		m_host.pickRow((ListView)logs.findViewById(R.id.list), 0);
		more(logs, "Rename");
		DataLogRenameActivity rename = m_host.waitForActivity(DataLogRenameActivity.class);
		((EditText)rename.findViewById(R.id.file_name)).setText("   ");
		rename.findViewById(R.id.footer_button1).performClick();
		m_host.pump();
		int key = MainActivity.GetVehicleLogFileKeyList(-1)[0];
		assertTrue(MainActivity.GetLogFileInformation(key)[0].startsWith("Log "));
		((EditText)rename.findViewById(R.id.file_name)).setText("Commute");
		rename.findViewById(R.id.footer_button1).performClick();
		// A valid name is saved and the screen returns to the log list.
		m_host.waitForActivity(DataLogsVehicleLogsActivity.class);
		assertEquals("Commute", MainActivity.GetLogFileInformation(key)[0]);
	}

	@Test
	public void deleteOneAndSeveralLogs()
	{
		DataLogRecordActivity screen = openDataLogging();
		record(screen, 10);
		record(screen, 20);
		// Three recordings give three logs under the same vehicle.
		record(screen, 30);
		DataLogsVehicleLogsActivity logs = openLogs(screen, 0);
		ListView list = (ListView)logs.findViewById(R.id.list);
		m_host.pickRow(list, 0);
		logs.findViewById(R.id.footer_button3).performClick();
		m_host.pump();
		// The negative button confirms the delete here, which leaves two logs.
		m_host.click((AlertDialog)ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		// Waits on both the store and the list, since the list refreshes only after the files go.
		m_host.waitFor(() -> MainActivity.GetVehicleLogFileKeyList(-1).length == 2 && list.getAdapter().getCount() == 2);
		m_host.pickRow(list, 0);
		// Picking two rows selects both, and one delete removes them together.
		m_host.pickRow(list, 1);
		logs.findViewById(R.id.footer_button3).performClick();
		m_host.pump();
		m_host.click((AlertDialog)ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		m_host.waitFor(() -> MainActivity.GetVehicleLogFileKeyList(-1).length == 0 && list.getAdapter().getCount() == 0);
	}

	@Test
	public void exportCsvAndLgfAndEmailALog() throws Exception
	{
		DataLogRecordActivity screen = openDataLogging();
		record(screen, 10, 20);
		DataLogsVehicleLogsActivity logs = openLogs(screen, 0);
		m_host.pickRow((ListView)logs.findViewById(R.id.list), 0);
		for (String kind : new String[] { "csv", "lgf" })
		{
			// The menu labels differ by format, so each label is built from the extension.
			more(logs, "Export ." + kind + (kind.equals("csv") ? " (spreadsheet file)" : " (ScanXL file)"));
			AlertDialog export = m_host.waitForDialog("Export ." + kind);
			// The export goes into the config folder, so the test can check the file afterwards.
			File target = new File(MainActivity.GetConfigDirPath(), "export." + kind);
			((EditText)export.findViewById(R.id.edittext)).setText(target.getPath());
			m_host.click(export, DialogInterface.BUTTON_POSITIVE);
			m_host.click(m_host.waitForDialog("Export Finished"), DialogInterface.BUTTON_POSITIVE);
			// Both formats must produce a file that is not empty.
			assertTrue(target.length() > 0);
		}

		// Dates in this locale are written with slashes, which stay out of the archive's name.
		java.util.Locale.setDefault(java.util.Locale.JAPAN);
		more(logs, "Email .csv (spreadsheet file)");
		m_host.waitFor(() -> !m_host.externalIntents.isEmpty());
		// The external intent wraps the mail intent in EXTRA_INTENT, and its stream points at the
		// attached archive.
		Intent mail = m_host.externalIntents.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		File zip = new File(((Uri)mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		ZipFile archive = new ZipFile(zip);
		// The archive holds the CSV file and nothing else.
		assertEquals(1, archive.size());
		assertTrue(archive.entries().nextElement().getName().endsWith(".csv"));
		archive.close();
	}

	/** Plays the newest log back from the dashboard's options, as a user does; returns the bar that shows. */
	private View playFromTheDashboard()
	{
		m_host.pressBack();
		// Goes back to the main menu first, with the engine back on view 0.
		m_host.waitFor(() -> m_host.top() == m_host.main() && Engine.getCurrentView() == 0);
		m_host.tapMenu(1);
		m_host.pressMenu();
		m_host.waitFor(Engine::isOptionsMenuShown);
		// Option 1 opens the vehicle list; row 0, then log row 0, chooses the log, and the first
		// footer button plays it.
		m_host.tapOption(1);
		m_host.pickRow((ListView)m_host.waitForActivity(DataLogsVehiclesActivity.class).findViewById(R.id.list), 0);
		DataLogsVehicleLogsActivity logs = m_host.waitForActivity(DataLogsVehicleLogsActivity.class);
		m_host.pickRow((ListView)logs.findViewById(R.id.list), 0);
		logs.findViewById(R.id.footer_button1).performClick();
		// The engine loads the log before the dashboard comes back, as it does on a device.
		while (DataLogStore.s_state != 4)
			Engine.pause(5);
		// The loop above polls with Engine.pause rather than through the host until the state
		// reads 4, the same value a press of pause gives later; only then is the dashboard
		// awaited.
		m_host.waitFor(() -> m_host.top() == m_host.main());
		// The bar is the view with id 1 on the main activity; callers also use it as the seek
		// bar's listener.
		View controls = m_host.main().findViewById(1);
		m_host.waitFor(() -> controls.getVisibility() == View.VISIBLE);
		return controls;
	}

	@Test
	public void playALogBackOnADashboard()
	{
		DataLogRecordActivity screen = openDataLogging();
		record(screen, 10, 20, 30, 40);
		View controls = playFromTheDashboard();

		SeekBar seek = (SeekBar)controls.findViewById(R.id.seekbar_video);
		seek.setProgress(seek.getMax() / 2);
		((SeekBar.OnSeekBarChangeListener)controls).onStopTrackingTouch(seek);
		// The integer halves on both sides must agree: half of the bar's maximum lands on half of
		// the frame count.
		assertEquals(DataLogStore.frameCount() / 2, DataLogStore.s_frame);
		controls.findViewById(R.id.button_play).performClick();
		// Play leaves the state at 3, and pause leaves it at 4.
		assertEquals(3, DataLogStore.s_state);
		controls.findViewById(R.id.button_pause).performClick();
		assertEquals(4, DataLogStore.s_state);
		controls.findViewById(R.id.button_play).performClick();
		// Play runs to the end and asks what to do next; the positive button keeps the bar shown
		// with the thumb at the end.
		m_host.click(m_host.waitForDialog("Playback finished"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, controls.getVisibility());
		assertEquals(seek.getMax(), seek.getProgress());

		controls.findViewById(R.id.button_play).performClick();
		// The negative button hides the bar, and the state falls to 1.
		m_host.click(m_host.waitForDialog("Playback finished"), DialogInterface.BUTTON_NEGATIVE);
		m_host.waitFor(() -> controls.getVisibility() == View.GONE);
		assertEquals(1, DataLogStore.s_state);
	}

	@Test
	public void seekingPastTheEndStopsAtTheLastFrame()
	{
		DataLogRecordActivity screen = openDataLogging();
		record(screen, 10, 20);
		// Opens the only log by its key; the next two calls move far past its end and far before
		// its start.
		MainActivity.JniCall(150, new Object[] { MainActivity.GetVehicleLogFileKeyList(-1)[0] });
		MainActivity.JniCall(380, new Object[] { 60000 });
		// Moving past the end reads back as frameCount(), not beyond it.
		assertEquals(DataLogStore.frameCount(), (int)(Integer)MainActivity.JniCall(383, null));
		MainActivity.JniCall(377, new Object[] { -1000 });
		// Moving before the start reads back as 0.
		assertEquals(0, (int)(Integer)MainActivity.JniCall(383, null));
	}

	/** Each button of a playback bar that shows lies whole on the screen, and the seek bar has room to drag. */
	private static void assertFitsTheScreen(View bar)
	{
		int screenWidth = bar.getRootView().getWidth();
		for (int id : new int[] { R.id.button_back, R.id.button_play, R.id.button_pause, R.id.button_forward, R.id.button_exit })
		{
			View button = bar.findViewById(id);
			int[] at = new int[2];
			button.getLocationInWindow(at);
			// Hidden buttons are skipped. A shown one must start at x >= 0 and end at or before
			// the screen's right edge; on a 1080-pixel screen, a 150-wide button at 940 fails.
			assertTrue(button.getVisibility() != View.VISIBLE || at[0] >= 0 && at[0] + button.getWidth() <= screenWidth);
		}
		// The seek bar must keep at least a quarter of the width: 270 pixels on a 1080-pixel
		// screen.
		assertTrue(bar.findViewById(R.id.seekbar_video).getWidth() >= screenWidth / 4);
	}

	@Test
	public void thePlaybackBarFitsTheDashboardAndTheDataLoggingFooter()
	{
		DataLogRecordActivity screen = openDataLogging();
		record(screen, 10, 20);
		View dashboardBar = playFromTheDashboard();
		// Lets the bar lay out before its positions are measured.
		m_host.pump();
		assertFitsTheScreen(dashboardBar);
		m_host.pressBack();
		m_host.waitFor(() -> Engine.getCurrentView() == 0);
		m_host.tapMenu(9);
		// On the data logging screen the bar sits in the footer and is found by its type.
		View footerBar = Host.find(m_host.waitForActivity(DataLogRecordActivity.class).getWindow().getDecorView(), PlaybackControls.class);
		// A width above 0 shows the bar has been laid out, so the positions measured next are
		// real.
		m_host.waitFor(() -> footerBar.getVisibility() == View.VISIBLE && footerBar.getWidth() > 0);
		assertFitsTheScreen(footerBar);
	}

	@Test
	public void aSeekLandsOnTheFrameUnderTheThumb()
	{
		DataLogRecordActivity screen = openDataLogging();
		// Fifteen speeds give at least fifteen frames, so each seek step has its own frame.
		record(screen, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15);
		View controls = playFromTheDashboard();
		SeekBar seek = (SeekBar)controls.findViewById(R.id.seekbar_video);
		for (int frame = 0; frame <= seek.getMax(); frame++)
		{
			seek.setProgress(frame);
			((SeekBar.OnSeekBarChangeListener)controls).onStopTrackingTouch(seek);
			// Each progress step must land on exactly that frame, with no rounding drift across
			// the whole bar.
			assertEquals(frame, DataLogStore.s_frame);
		}
	}
}
