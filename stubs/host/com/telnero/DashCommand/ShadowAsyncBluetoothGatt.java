/*
 * Part of the host (see Host): on a device a GATT client's write and disconnect return at once and
 * their callbacks come later from the Bluetooth stack; Robolectric's ShadowBluetoothGatt calls
 * them back before returning. This delivers them afterwards on the main looper, and none once the
 * client is closed. As on a device, the stack takes one characteristic write at a time, and writes
 * a descriptor by the handle the remote device gave it, so one made by the app is refused.
 */
package com.telnero.DashCommand;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class ShadowAsyncBluetoothGatt extends ShadowBluetoothGatt
{
	private void later(Runnable callback)
	{
		new Handler(Looper.getMainLooper()).post(() ->
		{
			if (!isClosed())
				callback.run();
		});
	}

	private volatile boolean m_writing;

	@Implementation
	@Override
	protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic)
	{
		if (m_writing)
			return false;
		m_writing = true;
		later(() ->
		{
			m_writing = false;
			super.writeCharacteristic(characteristic);
		});
		return true;
	}

	@Implementation
	@Override
	protected boolean writeDescriptor(BluetoothGattDescriptor descriptor)
	{
		return descriptor.getInstanceId() != 0 && super.writeDescriptor(descriptor);
	}

	@Implementation
	@Override
	protected void disconnect()
	{
		later(() -> super.disconnect());
	}
}
