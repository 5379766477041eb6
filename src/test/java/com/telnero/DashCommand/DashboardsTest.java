/*
 * Drives the dashboard screens end to end under Robolectric through a Host helper: choosing the
 * active dashboard from settings, browsing and searching a catalogue, opening a dashboard's
 * details, downloading or installing it, and deleting it again. Most tests first build a catalogue
 * on disk with catalogue(count). They then reach the download list through openSelectedDashboard
 * and openCatalogue, which each wait for their list to fill before returning. The shared m_host is
 * set in openSelectedDashboard, and closeApp closes it after every test and clears the catalogue
 * property.
 */
package com.telnero.DashCommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardsTest
{
	/**
	 * Set by openSelectedDashboard; it stays null if a test fails before launching, which closeApp
	 * checks for.
	 */
	private Host m_host;

	@After
	public void closeApp()
	{
		// Clears the folder left by catalogue so the next test starts without one, whether or not
		// this test built a catalogue.
		System.clearProperty("dashboardCatalogue");
		if (m_host != null)
			m_host.close();
	}

	/** A catalogue of dashboards "Dash 1" to "Dash n"; dashboard 2 is by "Ann", tagged "race" and has a picture. */
	private static void catalogue(int count) throws Exception
	{
		// Each call makes a fresh temporary folder, so catalogues of different tests never share
		// files.
		File folder = Files.createTempDirectory("catalogue").toFile();
		FileOutputStream picture = new FileOutputStream(new File(folder, "dash2.png"));
		// Only dashboard 2 gets a picture, a 2 by 2 PNG, so its details screen has a bitmap to
		// show.
		Bitmap.createBitmap(new int[] { 0xff00ff00, 0xff00ff00, 0xff00ff00, 0xff00ff00 }, 2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
		picture.close();
		// Thirteen tab-separated columns; each row below fills them in this order, and the image
		// column is left empty except for dashboard 2.
		StringBuilder tsv = new StringBuilder("id\ttitle\tdate\trating\tdownloads\tviews\tauthor\tskinset\ttags\tversion\tdescription\tfile\timage\n");
		for (int i = 1; i <= count; i++)
		{
			FileWriter skin = new FileWriter(new File(folder, "dash" + i + ".dashxl"));
			skin.write("name=dash" + i + "\ntitle=Dash " + i + "\n");
			skin.close();
			// Values follow the row number i: day i % 28 + 1, rating i % 5 + 0.5, downloads i *
			// 10, views i * 3 and version 1.i. For i = 2 this gives rating 2.5, 20 downloads and 6
			// views, with its own author and tag, while every other row shares one author and one
			// tag.
			tsv.append(i).append("\tDash ").append(i).append(String.format("\t2020-01-%02d\t", i % 28 + 1)).append(i % 5 + 0.5).append('\t').append(i * 10).append('\t').append(i * 3)
				.append(i == 2 ? "\tAnn\tdash2\trace" : "\tBob\tdash" + i + "\tcity").append("\t1.").append(i).append("\tGauges number ").append(i).append("\tdash").append(i).append(".dashxl\t").append(i == 2 ? "dash2.png\n" : "\n");
		}
		FileWriter writer = new FileWriter(new File(folder, "catalogue.tsv"));
		writer.write(tsv.toString());
		writer.close();
		// Publishes the folder path through the system property that closeApp clears.
		System.setProperty("dashboardCatalogue", folder.getPath());
	}

	private ListView openSelectedDashboard()
	{
		// Also assigns the shared host, so every test that opens screens comes through here before
		// it uses m_host.
		m_host = Host.launchToMainMenu();
		m_host.tapMenu(6);
		m_host.pickRow((ListView)m_host.waitForActivity(Settings.class).findViewById(R.id.settings_list_view), "Select dashboard");
		ListView list = (ListView)m_host.waitForActivity(SelectedDashboard.class).findViewById(R.id.list);
		// The dashboards are listed once the screen has read them.
		m_host.waitFor(() -> list.getAdapter().getCount() > 3);
		return list;
	}

	private ListView openCatalogue() throws Exception
	{
		ListView skins = openSelectedDashboard();
		// Row 1 of the installed list opens the download screen.
		m_host.pickRow(skins, 1);
		ListView list = (ListView)m_host.waitForActivity(DownloadDashboards.class).findViewById(R.id.list);
		// The catalogue rows arrive after the screen opens, so callers get a list that already
		// holds the first page.
		m_host.waitFor(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	private AlertDialog searchParameters()
	{
		// clickMenuItem reports whether the item was handled; the pump then lets the dialog it
		// opens appear before the latest dialog is fetched.
		assertTrue(shadowOf(m_host.top()).clickMenuItem(R.id.menu_search_parameters));
		m_host.pump();
		return (AlertDialog)ShadowDialog.getLatestDialog();
	}

	private static String title(ListView list, int row)
	{
		return ((PListItem)list.getAdapter().getItem(row)).dashTitle;
	}

	private DashboardDetails openDetails(ListView catalogue, String title)
	{
		for (int row = 0; row < catalogue.getAdapter().getCount(); row++)
		{
			// Matches the exact title, so asking for "Dash 3" picks only that row, even in a
			// catalogue of 30.
			if (title.equals(title(catalogue, row)))
				m_host.pickRow(catalogue, row);
		}
		DashboardDetails details = m_host.waitForActivity(DashboardDetails.class);
		// Waits for the description text, which is filled after the details screen starts, so
		// callers can read it at once.
		m_host.waitFor(() -> ((TextView)details.findViewById(R.id.dashboard_description)).getText().length() > 0);
		return details;
	}

	private void confirmDownload(DashboardDetails details, int button)
	{
		details.findViewById(button).performClick();
		// The negative button is the one that goes ahead: each caller expects "Download Complete"
		// right after it.
		m_host.click(m_host.waitForDialog("Confirm Download"), DialogInterface.BUTTON_NEGATIVE);
	}

	@Test
	public void chooseTheActiveDashboard()
	{
		ListView skins = openSelectedDashboard();
		// Five dashboards are listed before any download; the delete test later sees six.
		m_host.waitFor(() -> skins.getAdapter().getCount() == 5);
		m_host.pickRow(skins, "Night Drive");
		m_host.waitFor(() -> "Night Drive".equals(MainActivity.Dashboard_GetSkinSetTitle()));
		m_host.pressBack();
		ListView settings = (ListView)m_host.waitForActivity(Settings.class).findViewById(R.id.settings_list_view);
		// The settings row with id 12 shows the active dashboard's title as its second label.
		assertEquals("Night Drive", ((PListItem)((PListAdapter)settings.getAdapter()).getItemById(12)).label2Text);
	}

	@Test
	public void browseSearchAndGetTheNext25() throws Exception
	{
		catalogue(30);
		ListView list = openCatalogue();
		// Thirty entries fill a first page of 25 and add a "Next 25 Results" row, which makes 26
		// rows.
		assertEquals(26, list.getAdapter().getCount());
		// Dash 27 gets day 27 % 28 + 1 = 28, the latest day in the file, and the test expects it
		// at the top.
		assertEquals("Dash 27", title(list, 0));
		m_host.pickRow(list, "Next 25 Results");
		// The second page adds the last 5 entries and, being short of 25, no further next row: 25
		// + 5 = 30.
		m_host.waitFor(() -> list.getAdapter().getCount() == 30);

		AlertDialog search = searchParameters();
		((EditText)search.findViewById(R.id.search_creator)).setText("Ann");
		((Spinner)search.findViewById(R.id.search_sort)).setSelection(3);
		search.findViewById(R.id.search_button).performClick();
		m_host.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Dash 2", title(list, 0));
		// Dashboard 2 has 2 * 3 = 6 views and 2 * 10 = 20 downloads, so with this sort choice the
		// downloads label is expected to show the views column.
		assertEquals("6 views", ((TextView)list.getAdapter().getView(0, null, list).findViewById(R.id.dashboard_downloads)).getText().toString());
	}

	@Test
	public void theNextRowComesOnlyWithAFullPage() throws Exception
	{
		catalogue(24);
		ListView list = openCatalogue();
		// 24 entries are fewer than a full page of 25, so no next row follows them.
		assertEquals(24, list.getAdapter().getCount());
	}

	@Test
	public void detailsDownloadAndTheWebsite() throws Exception
	{
		catalogue(3);
		DashboardDetails details = openDetails(openCatalogue(), "Dash 3");
		assertEquals("Gauges number 3", ((TextView)details.findViewById(R.id.dashboard_description)).getText().toString());
		confirmDownload(details, R.id.dashboard_download);
		m_host.click(m_host.waitForDialog("Download Complete"), DialogInterface.BUTTON_POSITIVE);
		// Download only stores the file under the config folder; the active dashboard stays the
		// built-in one.
		assertTrue(new File(MainActivity.GetConfigDirPath() + "/dashxl/dash3.dashxl").exists());
		assertEquals("Classic Gauges", MainActivity.Dashboard_GetSkinSetTitle());

		details.findViewById(R.id.dashxl_net).performClick();
		m_host.pump();
		// A trailing slash is stripped, so the check holds whether or not the link ends with one.
		assertEquals("http://www.dashboards.example", m_host.externalIntents.get(0).getDataString().replaceAll("/$", ""));
	}

	@Test
	public void downloadAndInstallThenOverwrite() throws Exception
	{
		catalogue(3);
		DashboardDetails details = openDetails(openCatalogue(), "Dash 1");
		confirmDownload(details, R.id.dashboard_install);
		m_host.click(m_host.waitForDialog("Download Complete"), DialogInterface.BUTTON_POSITIVE);
		// Unlike download, install also makes the new dashboard active.
		assertEquals("Dash 1", MainActivity.Dashboard_GetSkinSetTitle());

		confirmDownload(details, R.id.dashboard_install);
		// Installing the same file a second time stops at an overwrite question.
		AlertDialog overwrite = (AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals("This dashboard file already exists! Do you want to overwrite it?", shadowOf(overwrite).getMessage().toString());
		// Going ahead with the negative button overwrites the file and finishes as before.
		m_host.click(overwrite, DialogInterface.BUTTON_NEGATIVE);
		m_host.waitForDialog("Download Complete");
	}

	@Test
	public void deleteADownloadedDashboardButNotABuiltInOne() throws Exception
	{
		catalogue(1);
		DashboardDetails details = openDetails(openCatalogue(), "Dash 1");
		confirmDownload(details, R.id.dashboard_download);
		m_host.click(m_host.waitForDialog("Download Complete"), DialogInterface.BUTTON_POSITIVE);
		m_host.pressBack();
		m_host.waitForActivity(DownloadDashboards.class);
		m_host.pressBack();
		ListView skins = (ListView)m_host.waitForActivity(SelectedDashboard.class).findViewById(R.id.list);
		// The download adds one row to the five built-in dashboards.
		m_host.waitFor(() -> skins.getAdapter().getCount() == 6);

		// Row 3 is a built-in dashboard; context-menu item 0 asks to delete it, and the app
		// refuses with an error.
		skins.showContextMenuForChild(skins.getChildAt(3));
		m_host.pump();
		m_host.pickRow(((AlertDialog)ShadowDialog.getLatestDialog()).getListView(), 0);
		assertEquals("Error: This dashboard cannot be deleted.", shadowOf(m_host.waitForDialog("Delete Dashboard")).getMessage().toString());
		m_host.click(m_host.findDialog("Delete Dashboard"), DialogInterface.BUTTON_POSITIVE);

		// Row 5 is the sixth and last row, the downloaded dashboard; deleting it also removes its
		// file.
		skins.showContextMenuForChild(skins.getChildAt(5));
		m_host.pump();
		m_host.pickRow(((AlertDialog)ShadowDialog.getLatestDialog()).getListView(), 0);
		m_host.click(m_host.waitForDialog("Confirm Delete"), DialogInterface.BUTTON_NEGATIVE);
		m_host.waitFor(() -> skins.getAdapter().getCount() == 5);
		assertFalse(new File(MainActivity.GetConfigDirPath() + "/dashxl/dash1.dashxl").exists());
	}

	@Test
	public void aSearchFindsEveryWordWhereverItStands() throws Exception
	{
		catalogue(3);
		ListView list = openCatalogue();
		AlertDialog search = searchParameters();
		((EditText)search.findViewById(R.id.search_keyword)).setText("gauges  3");
		search.findViewById(R.id.search_button).performClick();
		m_host.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Dash 3", title(list, 0));
	}

	@Test
	public void aDashboardWithoutAPictureShowsNone() throws Exception
	{
		catalogue(3);
		ListView list = openCatalogue();
		DashboardDetails details = openDetails(list, "Dash 2");
		// Dashboard 2 has an image file named in its row.
		assertTrue(((BitmapDrawable)((ImageView)details.findViewById(R.id.dashboard_image)).getDrawable()).getBitmap() != null);
		m_host.pressBack();
		m_host.waitForActivity(DownloadDashboards.class);
		details = openDetails(list, "Dash 3");
		// Dash 3's image column is empty; the view still holds a BitmapDrawable, but one without a
		// bitmap.
		assertNull(((BitmapDrawable)((ImageView)details.findViewById(R.id.dashboard_image)).getDrawable()).getBitmap());
	}
}
