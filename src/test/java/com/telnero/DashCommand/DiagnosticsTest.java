/*
 * Checks the diagnostics screen and the data ports behind it against a simulated vehicle. It
 * covers reading stored and pending codes, refusing to read while disconnected or to clear while
 * unlicensed, and connecting, failing and losing a Bluetooth LE link. Each test launches the app
 * into m_host itself, before calling openDiagnostics, which assumes a running host. Port calls
 * that may block run on their own thread in a FutureTask while the test thread keeps the host
 * going in waitFor.
 */
package com.telnero.DashCommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zallevel.pdataport.AndroidAccessoryDataport;
import com.zallevel.pdataport.BluetoothLowEnergy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;
import java.util.concurrent.FutureTask;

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
		// m_host must already be launched; this only taps menu item 5.
		m_host.tapMenu(5);
		return m_host.waitForActivity(DiagnosticsActivity.class);
	}

	private static String rows(ListAdapter adapter)
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			PListItem item = (PListItem)adapter.getItem(i);
			// One line per row, as label|label2|label3; a missing label appends "null", so
			// contains still matches across the labels around it.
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
		// The status text read back through this call turns to "Connected"; other tests see
		// "Connection failed" and "Connection lost" from the same call.
		assertEquals("Connected", MainActivity.JniCall(9, null));

		DiagnosticsActivity diagnostics = openDiagnostics();
		ListView list = (ListView)diagnostics.findViewById(R.id.list);
		// The summary row fills in after reading, so the test waits for both counts to appear in
		// one row.
		m_host.waitFor(() -> rows(list.getAdapter()).contains("1 stored codes found|1 pending codes found"));
		// Without a license, the readiness row shows a purchase prompt in place of the monitors.
		assertTrue(rows(list.getAdapter()).contains("Readiness Monitors|Purchase DashCommand to view Readiness Monitors"));

		m_host.pickRow(list, 0);
		EngineCodesActivity codes = m_host.waitForActivity(EngineCodesActivity.class);
		String listed = rows(((ListView)codes.findViewById(R.id.list)).getAdapter());
		// (?s) lets .* run across lines, so the pattern checks that the stored code comes before
		// the pending one, each followed by its description.
		assertTrue(listed, listed.matches("(?s).*Stored.*P0301\\|Cylinder 1 misfire detected.*Pending.*P0420\\|Catalyst efficiency below threshold.*"));
	}

	@Test
	public void readingWhileNotConnectedIsRefused()
	{
		m_host = Host.launchToMainMenu();
		DiagnosticsActivity diagnostics = openDiagnostics();
		((Button)diagnostics.findViewById(R.id.footer_button1)).performClick();
		// Reading without a connection ends in an error dialog.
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
		// The refused clear leaves the stored code in place.
		assertEquals(1, ((String[])SimulatedVehicle.codes(SimulatedVehicle.STORED)[0]).length);
	}

	@Test
	public void aBleDataportConnectsThroughTheAppsPort()
	{
		m_host = Host.launchToMainMenu();
		SimulatedVehicle.placeBleAdapter("00:11:22:33:44:55");
		MainActivity.SaveObdiiDataPort("androidble://00:11:22:33:44:55");
		m_host.waitFor(() -> MainActivity.IsConnected());
		// The connected adapter's address is read back through the call that reports no address
		// once a link fails or drops.
		assertEquals("00:11:22:33:44:55", MainActivity.JniCall(107, null));
	}

	@Test
	public void aRequestLongerThanOneBleWriteGoesOutWhole() throws Exception
	{
		m_host = Host.launchToMainMenu();
		SimulatedVehicle.placeBleAdapter("00:11:22:33:44:55");
		BluetoothLowEnergy port = new BluetoothLowEnergy(m_host.main());
		port.OpenPort("00:11:22:33:44:55");
		// Nine commands of five bytes each make 45 bytes, more than the 20-byte payload of one BLE
		// write at the default MTU, so the request has to go out in pieces and arrive whole.
		byte[] request = "0100\r0120\r0140\r0160\r0180\r01A0\r01C0\r0902\r0904\r".getBytes();
		// Runs off the test thread so the host can be driven through waitFor while the port
		// connects and writes.
		FutureTask<Boolean> write = new FutureTask<Boolean>(() -> port.WaitForConnection() && port.WriteBuffer(ByteBuffer.wrap(request), request.length));
		new Thread(write).start();
		m_host.waitFor(write::isDone);
		assertTrue(write.get());
		port.ClosePort();
	}

	@Test
	public void theAdapterSdkPortSignsInAndListsThePairedAdapters() throws Exception
	{
		m_host = Host.launchToMainMenu();
		SimulatedVehicle.pairBluetoothAdapter("00:1D:A5:00:00:01", "OBDII classic");
		AndroidAccessoryDataport port = AndroidAccessoryDataport.CreateAndroidAccessoryDataport(AndroidAccessoryDataport.DATAPORT_TYPE_AUTOMATIC, m_host.main());
		// GetDeviceList also runs on its own thread, for the same reason.
		FutureTask<BluetoothDevice[]> list = new FutureTask<BluetoothDevice[]>(port::GetDeviceList);
		new Thread(list).start();
		m_host.waitFor(list::isDone);
		// The paired adapter must come first in the list.
		assertEquals("00:1D:A5:00:00:01", list.get()[0].getAddress());
	}

	@Test
	public void aBleDataportFailsWhenTheAdapterIsNotFound()
	{
		m_host = Host.launchToMainMenu();
		SimulatedVehicle.placeBleAdapter("00:11:22:33:44:55");
		// The vehicle is connected, yet the port names an address where no adapter is placed, so
		// the failure comes from the port alone.
		SimulatedVehicle.setConnected(true);
		MainActivity.SaveObdiiDataPort("androidble://66:77:88:99:AA:BB");
		m_host.waitFor(() -> "Connection failed".equals(MainActivity.JniCall(9, null)));
		assertFalse(MainActivity.IsConnected());
		// No adapter address is reported after the failure.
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
		// The dropped link shows as a lost connection, and the address is cleared.
		assertEquals("Connection lost", MainActivity.JniCall(9, null));
		assertEquals("", MainActivity.JniCall(107, null));
	}
}
