package com.telnero.DashCommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartUpTest
{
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
		m_host.click(m_host.waitForDialog("License Agreement"), DialogInterface.BUTTON_POSITIVE);
		AlertDialog hardware = m_host.waitForDialog("Select hardware interface");
		assertFalse(hardware.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		m_host.pickRow(Host.find(hardware.getWindow().getDecorView(), ListView.class), 1);
		assertTrue(hardware.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		m_host.click(hardware, DialogInterface.BUTTON_POSITIVE);
		assertEquals("STN11XX", MainActivity.GetObdiiInputType());
		m_host.click(m_host.waitForDialog("Add Your Vehicle"), DialogInterface.BUTTON_NEGATIVE);
		m_host.click(m_host.waitForDialog("Evaluation Mode"), DialogInterface.BUTTON_NEGATIVE);
		m_host.run(200);

		assertTrue(m_host.shownDialogTitles().toString(), m_host.shownDialogTitles().isEmpty());
		assertEquals(0, Engine.getCurrentView());
		Bitmap screen = m_host.screen();
		// The engine's frame is on screen: each menu cell has its own colour.
		int settingsCell = screen.getPixel(screen.getWidth() * 3 / 8, screen.getHeight() * 3 / 8 + 10);
		int diagnosticsCell = screen.getPixel(screen.getWidth() / 8, screen.getHeight() * 3 / 8 + 10);
		assertTrue(settingsCell != diagnosticsCell && settingsCell != 0xff000000);
	}
}
