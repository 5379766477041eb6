/*
 * Defines a byte-stream port to a Bluetooth accessory. A factory picks the implementation from a
 * type code. Callers list devices, open a port by address, wait for the connection, then write and
 * read bytes and close the port.
 */
package com.zallevel.pdataport;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.nio.ByteBuffer;

public abstract class AndroidAccessoryDataport {
	public static final int DATAPORT_TYPE_BLE = 1;
	public static final int DATAPORT_TYPE_AUTOMATIC = 2;

	/**
	 * The default label shares the BLE case, so every type other than DATAPORT_TYPE_AUTOMATIC,
	 * including unknown codes, yields the BLE implementation.
	 */
	public static AndroidAccessoryDataport CreateAndroidAccessoryDataport(int type, Context context)
	{
		switch (type)
		{
		case DATAPORT_TYPE_BLE:
		default:
		{
			return new BluetoothLowEnergy(context);
		}
		case DATAPORT_TYPE_AUTOMATIC:
		{
			return new AutomaticBluetooth(context);
		}
		}
	}

	public abstract BluetoothDevice[] GetDeviceList();

	public abstract String GetDisplayName();

	public abstract void OpenPort(String deviceAddress);

	public abstract boolean WriteBuffer(ByteBuffer data, int dataCount);

	public abstract int ReadBuffer(ByteBuffer data, int dataCount, int timeOutMs);

	public abstract boolean WaitForConnection();

	public abstract int GetErrorCode();

	public abstract void ClosePort();
}
