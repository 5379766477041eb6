/*
 * Exercises the quick-gauges screen end to end. It covers entering edit mode, adding gauges
 * through the editor, moving, copying and removing them, adding and removing pages, export and
 * import, background images, custom sizes, and several editor settings. Most tests start from the
 * main menu with a simulated vehicle that is connected and reports 3000 for SAE.RPM. The helpers
 * click or send touches and then pump the looper, so the next lookup sees the result. Gauge state
 * is read back through MainActivity.JniCall with a gauge handle and through GaugeStore, so the
 * assertions check what the engine stored and not only the views.
 */
package com.telnero.DashCommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.telnero.QuickGaugeView;
import com.telnero.QuickGaugesView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickGaugesTest
{
	/**
	 * These view ids are clicked on the gauges activity through findViewById, not resource ids
	 * from R.
	 */
	private static final int EDIT = 100;
	private static final int DONE = 101;
	private static final int ADD_GAUGE = 102;
	private static final int OPTIONS = 103;
	private Host m_host;

	@After
	public void closeApp()
	{
		if (m_host != null)
			m_host.close();
	}

	private QuickGaugesActivity openQuickGauges()
	{
		m_host = Host.launchToMainMenu();
		// The RPM is set before the screen opens. The multiplier and average tests later assert
		// values derived from 3000.
		SimulatedVehicle.setPidValue("SAE.RPM", 3000);
		SimulatedVehicle.setConnected(true);
		m_host.tapMenu(12);
		return m_host.waitForActivity(QuickGaugesActivity.class);
	}

	private void click(Activity activity, int id)
	{
		activity.findViewById(id).performClick();
		m_host.pump();
	}

	private void touch(QuickGaugesView page, int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		// Down time and event time share one timestamp, and metaState is 0. pump after the
		// dispatch runs any work that the touch posted.
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		m_host.pump();
	}

	/** In edit mode, adds a gauge, saves the editor and drops it where given. */
	private QuickGaugeView addGauge(QuickGaugesActivity gauges, float x, float y)
	{
		click(gauges, ADD_GAUGE);
		QuickGaugesEditorActivity editor = m_host.waitForActivity(QuickGaugesEditorActivity.class);
		click(editor, R.id.footer_button1);
		m_host.waitForActivity(QuickGaugesActivity.class);
		// The new gauge is read as the page's selected gauge before it is dropped. The down/up
		// pair at (x, y), in page pixels, then places it.
		QuickGaugesView page = gauges.getCurrentQuickGaugesView();
		QuickGaugeView gauge = page.getSelectedGauge();
		touch(page, MotionEvent.ACTION_DOWN, x, y);
		touch(page, MotionEvent.ACTION_UP, x, y);
		return gauge;
	}

	private void pickOption(String option)
	{
		// Picks a row by its text from the list inside the most recent dialog. If that dialog is
		// not an AlertDialog, the cast throws.
		m_host.pickRow(Host.find(((AlertDialog)ShadowDialog.getLatestDialog()).getWindow().getDecorView(), ListView.class), option);
	}

	private ListView editorRows()
	{
		return (ListView)m_host.waitForActivity(QuickGaugesEditorActivity.class).findViewById(R.id.list);
	}

	private void pickFromList(String value)
	{
		// Picks a value on the selection screen that an editor row opens; pickRow then returns to
		// the editor.
		m_host.pickRow((ListView)m_host.waitForActivity(ListViewWithSelection.class).findViewById(R.id.list), value);
	}

	private void typeValue(String value)
	{
		SingleTextFieldActivity field = m_host.waitForActivity(SingleTextFieldActivity.class);
		((EditText)field.findViewById(R.id.edit_field)).setText(value);
		// Types into the single text field and saves it, which closes that screen.
		click(field, R.id.button_save);
	}

	private static AlertDialog latest()
	{
		return (AlertDialog)ShadowDialog.getLatestDialog();
	}

	@Test
	public void openAddAndLeaveThroughTheMenu()
	{
		QuickGaugesActivity gauges = openQuickGauges();
		// A fresh screen holds one page.
		assertEquals(1, gauges.m_quickGaugesViews.size());
		click(gauges, EDIT);
		QuickGaugesView page = gauges.getCurrentQuickGaugesView();
		assertTrue(page.getEditing());
		QuickGaugeView gauge = addGauge(gauges, page.getWidth() * 0.25f, page.getHeight() * 0.25f);
		assertEquals(1, page.getGaugeViews().size());
		// The centre is stored as a fraction of the page width. A drop at a quarter of the width
		// therefore reads 0.25, within 0.01.
		assertEquals(0.25, gauge.getCenterX(), 0.01);
		click(gauges, DONE);
		assertFalse(page.getEditing());
		m_host.waitFor(() -> gauge.getWidth() > 0);
		// Lets 600 ms of scheduled work run after the gauge is laid out and before the long press.
		m_host.run(600);

		gauges.onLongPress(null);
		m_host.waitFor(Engine::isOptionsMenuShown);
		android.view.View menu = gauges.m_menuView;
		long now = SystemClock.uptimeMillis();
		// Touches the menu at its horizontal middle and five sixths of its height. The wait then
		// expects the main activity on top with engine view 0.
		menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, menu.getWidth() / 2f, menu.getHeight() * 5 / 6f, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, menu.getWidth() / 2f, menu.getHeight() * 5 / 6f, 0));
		m_host.waitFor(() -> m_host.top() == m_host.main() && Engine.getCurrentView() == 0);
	}

	@Test
	public void editAGauge()
	{
		QuickGaugesActivity gauges = openQuickGauges();
		click(gauges, EDIT);
		QuickGaugesView page = gauges.getCurrentQuickGaugesView();
		QuickGaugeView gauge = addGauge(gauges, 100, 100);
		// The handle is kept so that the engine's stored settings can be read back after the
		// editor closes.
		int handle = gauge.getQuickObjectHandle();
		touch(page, MotionEvent.ACTION_DOWN, gauge.getLeft() + 5, gauge.getTop() + 5);
		// Holding for 1000 ms between down and up makes this a long press, which opens the gauge
		// options.
		m_host.run(1000);
		touch(page, MotionEvent.ACTION_UP, gauge.getLeft() + 5, gauge.getTop() + 5);
		pickOption("Edit gauge");

		m_host.pickRow(editorRows(), "Style");
		pickFromList("AutoMeter");
		m_host.pickRow(editorRows(), "Type");
		pickFromList("Custom");
		m_host.pickRow(editorRows(), "Engine speed");
		QuickGaugesEditPidActivity pid = m_host.waitForActivity(QuickGaugesEditPidActivity.class);
		ListView pidRows = Host.find(pid.getWindow().getDecorView(), ListView.class);
		m_host.pickRow(pidRows, "SAE.RPM");
		AddPidActivity add = m_host.waitForActivity(AddPidActivity.class);
		((EditText)add.findViewById(R.id.search_text)).setText("vehicle speed");
		add.onChildClick((android.widget.ExpandableListView)add.findViewById(R.id.list), null, 0, 0, 0);
		m_host.waitForActivity(QuickGaugesEditPidActivity.class);
		m_host.pickRow(pidRows, "mph");
		// The unit and display choices are made by list position, 1 and then 2. The assertions
		// below expect them as km/h and 6.
		latest().getListView().performItemClick(null, 1, 1);
		m_host.pump();
		m_host.pickRow(pidRows, "Current Value");
		latest().getListView().performItemClick(null, 2, 2);
		m_host.pump();
		// Back leaves the PID screen and returns to the editor rows.
		m_host.pressBack();

		ListView rows = editorRows();
		m_host.pickRow(rows, "Label");
		typeValue("Speed");
		m_host.pickRow(editorRows(), "High Limit");
		typeValue("240");
		m_host.pickRow(editorRows(), "High Warning");
		typeValue("130");
		m_host.pickRow(editorRows(), "High Alert");
		typeValue("160");
		m_host.pickRow(editorRows(), "Size");
		// Size position 2 is the choice that the last assertion expects to read as Large.
		latest().getListView().performItemClick(null, 2, 2);
		m_host.pump();
		m_host.pickRow(editorRows(), "Face");
		ColorPickerActivity picker = m_host.waitForActivity(ColorPickerActivity.class);
		((EditText)picker.findViewById(R.id.edittext_red)).setText("255");
		((EditText)picker.findViewById(R.id.edittext_green)).setText("0");
		((EditText)picker.findViewById(R.id.edittext_blue)).setText("0");
		click(picker, R.id.button_ok);
		// Waits for the editor to be back on top, so that the following back press saves and
		// closes it.
		editorRows();
		m_host.pressBack();
		m_host.waitForActivity(QuickGaugesActivity.class);

		// Each call reads one stored setting for the handle. Where a second argument of 0 is
		// passed, it selects the gauge's first entry. The expected values follow the choices made
		// above.
		assertEquals(3, MainActivity.JniCall(456, new Object[] { handle }));
		assertEquals(50, MainActivity.JniCall(457, new Object[] { handle }));
		assertEquals("SAE.VSS", MainActivity.JniCall(461, new Object[] { handle, 0 }));
		assertEquals("km/h", MainActivity.JniCall(463, new Object[] { handle, 0 }));
		assertEquals(6, MainActivity.JniCall(465, new Object[] { handle, 0 }));
		assertEquals("Speed", MainActivity.JniCall(466, new Object[] { handle }));
		assertEquals(240.0, MainActivity.JniCall(468, new Object[] { handle }));
		assertEquals(130.0, MainActivity.JniCall(471, new Object[] { handle }));
		assertEquals(160.0, MainActivity.JniCall(502, new Object[] { handle }));
		// 0xffff0000 is opaque red, the colour from the 255/0/0 picker input. As an int literal it
		// is negative, and it is compared boxed with the returned Integer.
		assertEquals(0xffff0000, MainActivity.JniCall(472, new Object[] { handle, 0 }));
		assertEquals("Large", gauge.getRelativeSize());
	}
	/** Long-presses a gauge in edit mode, which opens its options. */
	private void longPress(QuickGaugesView page, QuickGaugeView gauge)
	{
		// The 1000 ms hold between down and up is what turns this into a long press.
		touch(page, MotionEvent.ACTION_DOWN, gauge.getLeft() + 5, gauge.getTop() + 5);
		m_host.run(1000);
		touch(page, MotionEvent.ACTION_UP, gauge.getLeft() + 5, gauge.getTop() + 5);
	}

	@Test
	public void moveCopyAndRemoveGauges()
	{
		QuickGaugesActivity gauges = openQuickGauges();
		click(gauges, EDIT);
		QuickGaugesView page = gauges.getCurrentQuickGaugesView();
		QuickGaugeView gauge = addGauge(gauges, 100, 100);
		longPress(page, gauge);
		pickOption("Move gauge");
		touch(page, MotionEvent.ACTION_DOWN, 200, 300);
		touch(page, MotionEvent.ACTION_MOVE, 220, 320);
		touch(page, MotionEvent.ACTION_UP, 220, 320);
		// Dropped at x = 220, the stored centre is 220 divided by the page width. For example, a
		// 1000-pixel page gives 0.22.
		assertEquals(220.0 / page.getWidth(), gauge.getCenterX(), 0.01);

		longPress(page, gauge);
		pickOption("Copy gauge");
		assertEquals(2, page.getGaugeViews().size());
		QuickGaugeView copy = page.getGaugeViews().get(1);
		// The copy gets its own handle but keeps the original's first PID, SAE.RPM.
		assertTrue(copy.getQuickObjectHandle() != gauge.getQuickObjectHandle());
		assertEquals("SAE.RPM", MainActivity.JniCall(461, new Object[] { copy.getQuickObjectHandle(), 0 }));

		longPress(page, gauge);
		pickOption("Remove gauge");
		m_host.click(m_host.waitForDialog("Remove Gauge"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, page.getGaugeViews().size());
		// After the confirmed removal only the copy remains, and GaugeStore no longer holds an
		// entry under the removed gauge's handle.
		assertFalse(GaugeStore.s_gauges.containsKey(gauge.getQuickObjectHandle()));
	}

	@Test
	public void pagesAddRemoveSwipeAndMoveAGaugeAcross()
	{
		QuickGaugesActivity gauges = openQuickGauges();
		click(gauges, EDIT);
		click(gauges, OPTIONS);
		pickOption("Add Page");
		m_host.waitFor(() -> gauges.m_quickGaugesViews.size() == 2);
		// Snaps back to page 0 and waits for it, so that the gauge is added to the first page.
		gauges.m_scrollView.snapToFeature(0);
		m_host.waitFor(() -> gauges.getCurrentQuickGaugesView() == gauges.m_quickGaugesViews.get(0));
		QuickGaugesView first = gauges.getCurrentQuickGaugesView();
		QuickGaugeView gauge = addGauge(gauges, 100, 100);
		longPress(first, gauge);
		pickOption("Move gauge");
		touch(first, MotionEvent.ACTION_DOWN, 100, 100);
		// Dragging to two pixels from the right edge, with no ACTION_UP, must switch to the second
		// page and carry the gauge with it.
		touch(first, MotionEvent.ACTION_MOVE, first.getWidth() - 2, 100);
		m_host.waitFor(() -> gauges.getCurrentQuickGaugesView() == gauges.m_quickGaugesViews.get(1));
		assertEquals(1, gauges.m_quickGaugesViews.get(1).getGaugeViews().size());
		assertEquals(0, first.getGaugeViews().size());

		click(gauges, OPTIONS);
		pickOption("Remove Current Page");
		// Removing the page needs confirmation in a Warning dialog, after which one page is left.
		m_host.click(m_host.waitForDialog("Warning"), DialogInterface.BUTTON_POSITIVE);
		m_host.waitFor(() -> gauges.m_quickGaugesViews.size() == 1);
	}

	@Test
	public void exportAPageAndImportIt()
	{
		QuickGaugesActivity gauges = openQuickGauges();
		click(gauges, EDIT);
		addGauge(gauges, 100, 100);
		// Sets a distinctive string through JniCall(484), which JniCall(466) must return for the
		// imported gauge.
		MainActivity.JniCall(484, new Object[] { gauges.getCurrentQuickGaugesView().getGaugeViews().get(0).getQuickObjectHandle(), "Exported" });
		File file = new File(MainActivity.GetConfigDirPath(), "page.xml");
		// Exports and then imports the same path. Each option opens a dialog titled with the
		// option's name, takes the path in its text field, and is confirmed.
		for (String option : new String[] { "Export Page", "Import Page" })
		{
			click(gauges, OPTIONS);
			pickOption(option);
			AlertDialog name = m_host.waitForDialog(option);
			((EditText)name.findViewById(R.id.edittext)).setText(file.getPath());
			m_host.click(name, DialogInterface.BUTTON_POSITIVE);
		}
		// The export wrote a non-empty file, and the import added a second page whose first gauge
		// is checked.
		assertTrue(file.length() > 0);
		m_host.waitFor(() -> gauges.m_quickGaugesViews.size() == 2);
		QuickGaugeView imported = gauges.m_quickGaugesViews.get(1).getGaugeViews().get(0);
		assertEquals("Exported", MainActivity.JniCall(466, new Object[] { imported.getQuickObjectHandle() }));
	}

	@Test
	public void importingAMissingFileAddsNoPage()
	{
		QuickGaugesActivity gauges = openQuickGauges();
		click(gauges, EDIT);
		click(gauges, OPTIONS);
		pickOption("Import Page");
		AlertDialog name = m_host.waitForDialog("Import Page");
		((EditText)name.findViewById(R.id.edittext)).setText("/nonexistent/page.xml");
		m_host.click(name, DialogInterface.BUTTON_POSITIVE);
		// A failed import shows the Import Page dialog again and leaves the page count at one.
		m_host.waitForDialog("Import Page");
		assertEquals(1, gauges.m_quickGaugesViews.size());
	}

	@Test
	public void setAndClearTheBackground() throws Exception
	{
		QuickGaugesActivity gauges = openQuickGauges();
		File image = File.createTempFile("background", ".png");
		java.io.FileOutputStream out = new java.io.FileOutputStream(image);
		// Writes a 2x2 opaque green PNG to a temp file to serve as the picked image.
		android.graphics.Bitmap.createBitmap(new int[] { 0xff00ff00, 0xff00ff00, 0xff00ff00, 0xff00ff00 }, 2, 2, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		click(gauges, EDIT);
		click(gauges, OPTIONS);
		pickOption("Set Background");
		m_host.waitFor(() -> !m_host.externalIntents.isEmpty());
		// The picker intent targets the external media images URI. It is answered below with a
		// file URI, as if an image had been chosen.
		assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, m_host.externalIntents.get(0).getData());
		m_host.answer(m_host.externalIntents.get(0), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		// JniCall(494) returns the chosen background as the string form of that URI.
		assertEquals(Uri.fromFile(image).toString(), MainActivity.JniCall(494, null));

		click(gauges, OPTIONS);
		pickOption("Set Background");
		// The second pick works on the dialog that Set Background opened, and resetting makes
		// JniCall(494) return an empty string.
		pickOption("Reset To Default");
		assertEquals("", MainActivity.JniCall(494, null));

		// With no app to pick an image, the screen says so.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
		// With activity checks on and nothing to handle the picker intent, choosing Set Background
		// must show an Error! dialog.
		click(gauges, OPTIONS);
		pickOption("Set Background");
		m_host.waitForDialog("Error!");
	}

	@Test
	public void aCustomSizeOutOfRangeIsRefused()
	{
		QuickGaugesActivity gauges = openQuickGauges();
		click(gauges, EDIT);
		click(gauges, ADD_GAUGE);
		m_host.pickRow(editorRows(), "Size");
		// Size position 3 opens the Custom Size dialog.
		latest().getListView().performItemClick(null, 3, 3);
		m_host.pump();
		AlertDialog custom = m_host.waitForDialog("Custom Size");
		EditText percent = Host.find(custom.getWindow().getDecorView(), EditText.class);
		// Both 150 and an 11-digit number, which is larger than any int, must leave the dialog
		// showing. Only 40 closes it.
		for (String refused : new String[] { "150", "12345678901" })
		{
			percent.setText(refused);
			custom.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(custom.isShowing());
		}
		percent.setText("40");
		custom.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(custom.isShowing());
		// footer_button1 saves the new gauge's editor, as in addGauge.
		click(m_host.top(), R.id.footer_button1);
		m_host.waitForActivity(QuickGaugesActivity.class);
		QuickGaugeView gauge = gauges.getCurrentQuickGaugesView().getSelectedGauge();
		assertEquals("Custom", gauge.getRelativeSize());
		// The percentage 40 is stored as a width fraction of 0.4.
		assertEquals(0.4, gauge.getSizeWidth(), 0.001);
	}

	/** In edit mode, adds a gauge and opens its editor from its options; returns the gauge. */
	private QuickGaugeView addAndEditAGauge()
	{
		QuickGaugesActivity gauges = openQuickGauges();
		click(gauges, EDIT);
		QuickGaugeView gauge = addGauge(gauges, 100, 100);
		longPress(gauges.getCurrentQuickGaugesView(), gauge);
		pickOption("Edit gauge");
		return gauge;
	}

	private void saveEditor()
	{
		// Back from the editor saves it and returns to the gauges screen, which is awaited.
		m_host.pressBack();
		m_host.waitForActivity(QuickGaugesActivity.class);
	}

	@Test
	public void aNewSizeIsDrawnAsSoonAsTheEditorReturns()
	{
		QuickGaugeView gauge = addAndEditAGauge();
		m_host.pickRow(editorRows(), "Size");
		latest().getListView().performItemClick(null, 2, 2);
		m_host.pump();
		saveEditor();
		// Size position 2 draws the gauge at 0.6 of its page's width, and the int cast truncates.
		// For example, a 1000-pixel page gives 600 and a 1001-pixel page gives 600.
		assertEquals((int)(((QuickGaugesView)gauge.getParent()).getWidth() * 0.6), gauge.getWidth());
	}

	@Test
	public void aNewStyleGivesTheGaugeItsShape()
	{
		QuickGaugeView gauge = addAndEditAGauge();
		m_host.pickRow(editorRows(), "Style");
		pickFromList("Bar");
		saveEditor();
		// The Bar style makes the height one third of the width under integer division, for
		// example 300 wide gives 100 high.
		assertEquals(gauge.getWidth() / 3, gauge.getHeight());
	}

	@Test
	public void theMultiplierDividesTheValue()
	{
		QuickGaugeView gauge = addAndEditAGauge();
		m_host.pickRow(editorRows(), "Multiplier");
		typeValue("1000");
		saveEditor();
		// The simulated 3000 RPM divided by a multiplier of 1000 gives 3.0.
		assertEquals(3.0, GaugeStore.value(GaugeStore.get(gauge.getQuickObjectHandle())), 0.001);
	}

	@Test
	public void theAverageOfTheValuesReceivedIsShownWhenAskedFor()
	{
		QuickGaugeView gauge = addAndEditAGauge();
		m_host.pickRow(editorRows(), "Engine speed");
		ListView pidRows = Host.find(m_host.waitForActivity(QuickGaugesEditPidActivity.class).getWindow().getDecorView(), ListView.class);
		m_host.pickRow(pidRows, "Current Value");
		// Display position 3 is the choice whose value is then checked to lag like an average.
		latest().getListView().performItemClick(null, 3, 3);
		m_host.pump();
		m_host.pressBack();
		editorRows();
		saveEditor();
		GaugeStore.Gauge shown = GaugeStore.get(gauge.getQuickObjectHandle());
		// The value first settles on 3000. After the RPM drops to 1000, it must fall but stay
		// above 1000, which a plain current value would not do.
		m_host.waitFor(() -> GaugeStore.value(shown) == 3000);
		SimulatedVehicle.setPidValue("SAE.RPM", 1000);
		m_host.waitFor(() -> GaugeStore.value(shown) < 3000);
		assertTrue(GaugeStore.value(shown) > 1000);
	}

	@Test
	public void aGaugeCodeTheEngineDoesNotKnowIsRefused()
	{
		m_host = Host.launchToMainMenu();
		// Needs only the main menu. It creates a gauge handle with JniCall(452), which the
		// following calls take.
		int handle = (Integer)MainActivity.JniCall(452, null);
		// JniCall(487) throws for this handle. After JniCall(507) is given 2, JniCall(503) returns
		// 2.
		assertThrows(UnsupportedOperationException.class, () -> MainActivity.JniCall(487, new Object[] { handle }));
		MainActivity.JniCall(507, new Object[] { handle, 2 });
		assertEquals(2, MainActivity.JniCall(503, new Object[] { handle }));
	}
}
