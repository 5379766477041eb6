package com.telnero.DashCommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiagnosticsTest
{
	private Host m_host;

	@After
	public void closeApp()
	{
		if (m_host != null)
			m_host.close();
	}

	private DiagnosticsActivity openDiagnostics()
	{
		m_host.tapMenu(5);
		return m_host.waitForActivity(DiagnosticsActivity.class);
	}

	private static String rows(ListAdapter adapter)
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			PListItem item = (PListItem)adapter.getItem(i);
			text.append(item.labelText).append('|').append(item.label2Text).append('|').append(item.label3Text).append('\n');
		}
		return text.toString();
	}

	@Test
	public void readCodesOfTwoKinds()
	{
		m_host = Host.launchToMainMenu();
		SimulatedVehicle.addCode(SimulatedVehicle.STORED, "P0301", "Cylinder 1 misfire detected");
		SimulatedVehicle.addCode(SimulatedVehicle.PENDING, "P0420", "Catalyst efficiency below threshold");
		SimulatedVehicle.setConnected(true);
		m_host.waitFor(() -> MainActivity.IsConnected());
		assertEquals("Connected", MainActivity.JniCall(9, null));

		DiagnosticsActivity diagnostics = openDiagnostics();
		ListView list = (ListView)diagnostics.findViewById(R.id.list);
		m_host.waitFor(() -> rows(list.getAdapter()).contains("1 stored codes found|1 pending codes found"));
		assertTrue(rows(list.getAdapter()).contains("Readiness Monitors|Purchase DashCommand to view Readiness Monitors"));

		m_host.pickRow(list, 0);
		EngineCodesActivity codes = m_host.waitForActivity(EngineCodesActivity.class);
		String listed = rows(((ListView)codes.findViewById(R.id.list)).getAdapter());
		assertTrue(listed, listed.matches("(?s).*Stored.*P0301\\|Cylinder 1 misfire detected.*Pending.*P0420\\|Catalyst efficiency below threshold.*"));
	}

	@Test
	public void readingWhileNotConnectedIsRefused()
	{
		m_host = Host.launchToMainMenu();
		DiagnosticsActivity diagnostics = openDiagnostics();
		((Button)diagnostics.findViewById(R.id.footer_button1)).performClick();
		assertEquals("You must be connected to the vehicle to read the codes.", shadowOf(m_host.waitForDialog("Error")).getMessage().toString());
	}

	@Test
	public void clearingIsRefusedWhileUnlicensed()
	{
		m_host = Host.launchToMainMenu();
		SimulatedVehicle.addCode(SimulatedVehicle.STORED, "P0301", "Cylinder 1 misfire detected");
		SimulatedVehicle.setConnected(true);
		m_host.waitFor(() -> MainActivity.IsConnected());
		DiagnosticsActivity diagnostics = openDiagnostics();
		((Button)diagnostics.findViewById(R.id.footer_button2)).performClick();
		assertTrue(shadowOf(m_host.waitForDialog("Evaluation Mode")).getMessage().toString().startsWith("You must purchase DashCommand to clear the codes."));
		assertEquals(1, ((String[])SimulatedVehicle.codes(SimulatedVehicle.STORED)[0]).length);
	}

	@Test
	public void aBleDataportConnectsThroughTheAppsPort()
	{
		m_host = Host.launchToMainMenu();
		SimulatedVehicle.placeBleAdapter("00:11:22:33:44:55");
		MainActivity.SaveObdiiDataPort("androidble://00:11:22:33:44:55");
		m_host.waitFor(() -> MainActivity.IsConnected());
		assertEquals("00:11:22:33:44:55", MainActivity.JniCall(107, null));
	}

	@Test
	public void aBleDataportFailsWhenTheAdapterIsNotFound()
	{
		m_host = Host.launchToMainMenu();
		SimulatedVehicle.placeBleAdapter("00:11:22:33:44:55");
		SimulatedVehicle.setConnected(true);
		MainActivity.SaveObdiiDataPort("androidble://66:77:88:99:AA:BB");
		m_host.waitFor(() -> "Connection failed".equals(MainActivity.JniCall(9, null)));
		assertFalse(MainActivity.IsConnected());
		assertEquals("", MainActivity.JniCall(107, null));
	}

	@Test
	public void aDroppedBleLinkIsNoticed()
	{
		m_host = Host.launchToMainMenu();
		SimulatedVehicle.placeBleAdapter("00:11:22:33:44:55");
		MainActivity.SaveObdiiDataPort("androidble://00:11:22:33:44:55");
		m_host.waitFor(() -> MainActivity.IsConnected());
		SimulatedVehicle.dropBleLink("00:11:22:33:44:55");
		m_host.waitFor(() -> !MainActivity.IsConnected());
		assertEquals("Connection lost", MainActivity.JniCall(9, null));
		assertEquals("", MainActivity.JniCall(107, null));
	}
}
