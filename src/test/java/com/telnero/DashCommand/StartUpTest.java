/*
 * Covers first launch and the app's lifetime. The tests walk the start-up dialogs in order
 * (licence, hardware interface, add vehicle, evaluation), move between the engine-drawn menu and
 * Java screens, and shut the engine down through back or through the notification's action. They
 * also check restoring after the process was killed, a second launch, and prompts being remembered
 * across a relaunch. Engine state is read through Engine's static flags and getCurrentView, with
 * view 0 as the main menu the tests wait for.
 */
package com.telnero.DashCommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartUpTest
{
	/**
	 * Host of the current test; it stays null until launch and is closed after each test.
	 */
	private Host m_host;

	@After
	public void closeApp()
	{
		if (m_host != null)
			m_host.close();
	}

	@Test
	public void startUpReachesTheMainMenu()
	{
		m_host = Host.launch();
		// The licence must be accepted before the hardware prompt appears.
		m_host.click(m_host.waitForDialog("License Agreement"), DialogInterface.BUTTON_POSITIVE);
		AlertDialog hardware = m_host.waitForDialog("Select hardware interface");
		// OK stays disabled until a row is picked; row 1 gives the STN11XX interface type.
		assertFalse(hardware.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		m_host.pickRow(Host.find(hardware.getWindow().getDecorView(), ListView.class), 1);
		assertTrue(hardware.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		m_host.click(hardware, DialogInterface.BUTTON_POSITIVE);
		assertEquals("STN11XX", MainActivity.GetObdiiInputType());
		// Declining the vehicle and evaluation prompts leads straight to the main menu.
		m_host.click(m_host.waitForDialog("Add Your Vehicle"), DialogInterface.BUTTON_NEGATIVE);
		m_host.click(m_host.waitForDialog("Evaluation Mode"), DialogInterface.BUTTON_NEGATIVE);
		// Running the host a little longer gives any later dialog a chance to appear before the
		// check that none is shown.
		m_host.run(200);

		assertTrue(m_host.shownDialogTitles().isEmpty());
		assertEquals(0, Engine.getCurrentView());
		Bitmap screen = m_host.screen();
		// The engine's frame is on screen: each menu cell has its own colour.
		int settingsCell = screen.getPixel(screen.getWidth() * 3 / 8, screen.getHeight() * 3 / 8 + 10);
		int diagnosticsCell = screen.getPixel(screen.getWidth() / 8, screen.getHeight() * 3 / 8 + 10);
		// The two cells must differ, and the settings cell must not be opaque black, which shows
		// that a frame was actually drawn.
		assertTrue(settingsCell != diagnosticsCell && settingsCell != 0xff000000);
	}

	@Test
	public void menuTapOpensAJavaScreenAndBackReturns()
	{
		m_host = Host.launchToMainMenu();
		m_host.tapMenu(8);
		ConsoleActivity console = m_host.waitForActivity(ConsoleActivity.class);
		assertTrue(((TextView)console.findViewById(R.id.console_text)).getText().toString().contains("engine started"));

		m_host.pressBack();
		// Back from the console is expected to leave the main activity on top with engine view 0.
		m_host.waitFor(() -> m_host.top() == m_host.main() && Engine.getCurrentView() == 0);
		m_host.run(200);
		assertTrue(m_host.shownDialogTitles().isEmpty());
	}

	@Test
	public void nativeViewsAndTheOptionsOverlay()
	{
		m_host = Host.launchToMainMenu();
		// Menu cell 1 opens an engine view; the menu key then shows the engine's options overlay.
		m_host.tapMenu(1);
		m_host.pressMenu();
		m_host.waitFor(Engine::isOptionsMenuShown);
		// Option 4 sends a chooser intent and closes the overlay.
		m_host.tapOption(4);
		m_host.waitFor(() -> !m_host.externalIntents.isEmpty());
		assertEquals(Intent.ACTION_CHOOSER, m_host.externalIntents.get(0).getAction());
		assertFalse(Engine.isOptionsMenuShown());

		m_host.pressMenu();
		m_host.waitFor(Engine::isOptionsMenuShown);
		// The last option returns to the main menu view.
		m_host.tapOption(Engine.OPTION_NAMES.length - 1);
		m_host.waitFor(() -> Engine.getCurrentView() == 0);
	}

	@Test
	public void backOnTheMainMenuShutsTheEngineDown()
	{
		m_host = Host.launchToMainMenu();
		m_host.pressBack();
		// Back on the main menu stops the engine: both flags end false and no notification
		// remains.
		m_host.waitFor(() -> !Engine.s_initialized && !Engine.s_workerRunning);
		NotificationManager notifications = (NotificationManager)RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, notifications.getActiveNotifications().length);
	}

	@Test
	public void notificationCloseShutsTheEngineDown() throws Exception
	{
		m_host = Host.launchToMainMenu();
		NotificationManager notifications = (NotificationManager)RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The first active notification is the running-engine one, and its first action is Close;
		// sending that action's PendingIntent stops the engine.
		Notification running = notifications.getActiveNotifications()[0].getNotification();
		assertEquals("Close", running.actions[0].title);
		running.actions[0].actionIntent.send();
		m_host.waitFor(() -> !Engine.s_initialized && !Engine.s_workerRunning);
	}

	@Test
	public void restoredAfterTheProcessWasKilledTheEngineStartsAgain()
	{
		m_host = Host.launchToMainMenu();
		Bundle saved = new Bundle();
		// The saved state is taken from the live activity, then the host closes and restores from
		// it, as after the process was killed.
		m_host.main().onSaveInstanceState(saved);
		m_host.close();
		m_host.restore(saved);
		assertEquals(0, Engine.getCurrentView());
	}

	@Test
	public void quitOnTheLicenceAgreementClosesTheApp()
	{
		m_host = Host.launch();
		m_host.click(m_host.waitForDialog("License Agreement"), DialogInterface.BUTTON_NEGATIVE);
		// Quitting at the licence leaves no activity on top, the engine uninitialised and the
		// licence not accepted.
		m_host.waitFor(() -> m_host.top() == null && !Engine.s_initialized);
		assertFalse(MainActivity.GetHasUserAcceptedLicenseAgreement());
	}

	@Test
	public void aSecondLaunchFinishesAtOnce()
	{
		m_host = Host.launchToMainMenu();
		// A second MainActivity finishes at once, and the existing one stays on top.
		MainActivity second = m_host.launchMain();
		assertTrue(second.isFinishing());
		assertEquals(MainActivity.globalMainActivity, m_host.top());
	}

	@Test
	public void cancelThenNoStopsTheInterfacePromptForGood()
	{
		m_host = Host.launch();
		m_host.click(m_host.waitForDialog("License Agreement"), DialogInterface.BUTTON_POSITIVE);
		m_host.click(m_host.waitForDialog("Select hardware interface"), DialogInterface.BUTTON_NEGATIVE);
		// Cancelling the hardware choice and answering no to the follow-up sets the prompted flag,
		// so the prompt is skipped later.
		m_host.click(m_host.waitForDialog("OBD-II interface type."), DialogInterface.BUTTON_NEGATIVE);
		m_host.waitForDialog("Add Your Vehicle");
		assertTrue(MainActivity.Obdii_GetHasPromptedForInterfaceType());
		m_host.close();

		// The licence agreement is remembered and the interface prompt does not come back.
		m_host.relaunch();
		m_host.waitForDialog("Add Your Vehicle");
		// findDialog gives null for a title that was not shown.
		assertNull(m_host.findDialog("License Agreement"));
		assertNull(m_host.findDialog("Select hardware interface"));
	}
}
