/*
 * Part of the engine stand-in (see Engine): the link to the vehicle. A Bluetooth LE or adapter-SDK
 * dataport is opened through the app's own com.zallevel.pdataport classes on a thread of its own,
 * and the link is up only while that port is open: an open port is sent an adapter-voltage
 * request now and then, and once a write fails the port is closed and the link lost until the
 * dataport is set again. Any other dataport is up while the simulated vehicle is plugged in. Every
 * change updates the status text.
 */
package com.telnero.DashCommand;

import com.zallevel.pdataport.AndroidAccessoryDataport;

import java.nio.ByteBuffer;

public class Connection
{
	/** The serial number of the adapter that links the simulated vehicle when no adapter port is open. */
	static final String SIMULATED_SERIAL = "SIM-0001";
	private static final long PROBE_MS = 500;
	private static final byte[] PROBE = "ATRV\r".getBytes();
	static String s_dataport = "AUTO";
	static volatile boolean s_connected;
	static volatile String s_status = "Not connected";
	private static AndroidAccessoryDataport s_port;
	private static String s_portDataport;
	private static String s_openingDataport;
	private static String s_failedDataport;
	private static long s_lastProbe;

	static synchronized void reset()
	{
		s_dataport = "AUTO";
		s_connected = false;
		s_status = "Not connected";
		s_port = null;
		s_portDataport = null;
		s_openingDataport = null;
		s_failedDataport = null;
		s_lastProbe = 0;
	}

	static synchronized void setDataport(String dataport)
	{
		s_dataport = dataport;
		s_failedDataport = null;
	}

	/** The adapter-port type and address a dataport names, or null when it names none. */
	static Object[] accessoryPort(String dataport)
	{
		if (dataport.startsWith("androidble://"))
			return new Object[] { AndroidAccessoryDataport.DATAPORT_TYPE_BLE, dataport.substring("androidble://".length()) };
		if (dataport.startsWith("androidautomatic://"))
			return new Object[] { AndroidAccessoryDataport.DATAPORT_TYPE_AUTOMATIC, dataport.substring("androidautomatic://".length()) };
		return null;
	}

	/** One turn of the worker: follows the dataport and the vehicle. */
	static void update()
	{
		String dataport;
		boolean portOpen;
		synchronized (Connection.class)
		{
			dataport = s_dataport;
			portOpen = s_port != null && dataport.equals(s_portDataport);
		}
		final Object[] port = accessoryPort(dataport);
		if (!portOpen && closePort())
			setConnected(false, "Not connected");
		if (portOpen && !portAnswers())
		{
			synchronized (Connection.class)
			{
				s_failedDataport = dataport;
			}
			closePort();
			Engine.log("Lost the link to " + dataport);
			setConnected(false, "Connection lost");
			return;
		}
		if (port == null)
		{
			setConnected(SimulatedVehicle.s_connected, "Not connected");
			return;
		}
		synchronized (Connection.class)
		{
			if (portOpen || dataport.equals(s_openingDataport) || dataport.equals(s_failedDataport))
				return;
			s_openingDataport = dataport;
		}
		setStatus("Connecting...");
		final String opening = dataport;
		new Thread()
		{
			@Override
			public void run()
			{
				AndroidAccessoryDataport accessory = AndroidAccessoryDataport.CreateAndroidAccessoryDataport((Integer)port[0], Engine.s_root);
				accessory.OpenPort((String)port[1]);
				boolean opened = accessory.WaitForConnection();
				synchronized (Connection.class)
				{
					s_openingDataport = null;
					if (opened)
					{
						s_port = accessory;
						s_portDataport = opening;
					}
					else
						s_failedDataport = opening;
				}
				if (!opened)
				{
					accessory.ClosePort();
					Engine.log("Cannot open " + opening + " (error " + accessory.GetErrorCode() + ")");
				}
				setConnected(opened, "Connection failed");
			}
		}.start();
	}

	/** Writes a request to the open port every PROBE_MS; false once the write fails, as it does when the link is gone. */
	private static boolean portAnswers()
	{
		AndroidAccessoryDataport port;
		long now = System.currentTimeMillis();
		synchronized (Connection.class)
		{
			if (now - s_lastProbe < PROBE_MS)
				return true;
			s_lastProbe = now;
			port = s_port;
		}
		return port == null || port.WriteBuffer(ByteBuffer.wrap(PROBE), PROBE.length);
	}

	/** Closes the open adapter port, if there is one, and tells whether there was. */
	static boolean closePort()
	{
		AndroidAccessoryDataport port;
		synchronized (Connection.class)
		{
			port = s_port;
			s_port = null;
			s_portDataport = null;
		}
		if (port != null)
			port.ClosePort();
		return port != null;
	}

	private static void setConnected(boolean connected, String disconnectedStatus)
	{
		boolean changed;
		synchronized (Connection.class)
		{
			changed = s_connected != connected;
			s_connected = connected;
		}
		setStatus(connected ? "Connected" : disconnectedStatus);
		if (changed)
		{
			Engine.log(connected ? "Connected to the vehicle" : "Disconnected from the vehicle");
			if (connected)
				Engine.s_root.onVehicleConnected();
		}
	}

	private static void setStatus(String status)
	{
		if (status.equals(s_status))
			return;
		s_status = status;
		Engine.s_root.OnStatusTextWasUpdated();
	}

	static String interfaceSerial()
	{
		if (!s_connected)
			return "";
		Object[] port = accessoryPort(s_dataport);
		return port != null ? (String)port[1] : SIMULATED_SERIAL;
	}
}
