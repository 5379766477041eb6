/*
 * Part of the engine stand-in (see Engine): the vehicle at the other end of the adapter, and the
 * adapters around the phone: paired Bluetooth, Bluetooth LE in range, USB plugged in. It starts with no data; tests and the start set what it
 * reports through these methods.
 */
package com.telnero.DashCommand;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import com.zallevel.pdataport.BluetoothLowEnergy;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SimulatedVehicle
{
	public static final int STORED = 0;
	public static final int PENDING = 1;
	public static final int PERMANENT = 2;
	/** The engine control module's address, which every code comes from. */
	static final int ENGINE_MODULE = 0x7e8;

	static volatile boolean s_connected;
	/** The VIN the vehicle reports through Mode $09. */
	static volatile String s_vin = "";
	static final Map<String, Double> s_pidValues = new HashMap<String, Double>();
	static final List<List<String[]>> s_codes = new ArrayList<List<String[]>>();
	static int[] s_monitors = new int[12];
	static final List<String> s_bleAdapters = new ArrayList<String>();
	/** The GATT link each Bluetooth LE adapter has with the phone, by address. */
	static final Map<String, BluetoothGatt> s_bleLinks = new HashMap<String, BluetoothGatt>();
	static final Set<Object> s_answeredScans = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<Object, Boolean>());

	static synchronized void reset()
	{
		s_connected = false;
		s_vin = "";
		s_pidValues.clear();
		s_codes.clear();
		for (int kind = STORED; kind <= PERMANENT; kind++)
			s_codes.add(new ArrayList<String[]>());
		s_monitors = new int[12];
		s_bleAdapters.clear();
		s_bleLinks.clear();
		s_answeredScans.clear();
	}

	/** Plugs the adapter into the vehicle or pulls it out. */
	public static void setConnected(boolean connected)
	{
		s_connected = connected;
	}

	public static void setVin(String vin)
	{
		s_vin = vin;
	}

	public static synchronized void setPidValue(String pid, double metricValue)
	{
		s_pidValues.put(pid, metricValue);
	}

	public static synchronized void addCode(int kind, String code, String description)
	{
		s_codes.get(kind).add(new String[] { code, description });
	}

	/** The twelve readiness monitors: 0 not available, 1 not supported, 2 complete, 3 incomplete. */
	public static synchronized void setMonitors(int[] monitors)
	{
		s_monitors = monitors.clone();
	}

	/**
	 * Puts a Bluetooth LE OBD-II adapter with this address in range: Bluetooth is on, and the
	 * adapter answers a GATT connection with its serial service.
	 */
	public static void placeBleAdapter(String address)
	{
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bluetooth).setEnabled(true);
		s_bleAdapters.add(address);
		shadowOf(bluetooth.getRemoteDevice(address)).setName("BLE OBD-II adapter");
		shadowOf(bluetooth.getRemoteDevice(address)).setGattConnectionInterceptor(gatt -> new Handler(Looper.getMainLooper()).post(() ->
		{
			BluetoothGattService service = new BluetoothGattService(UUID.fromString(BluetoothLowEnergy.SERVICE_KIWI3_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
			BluetoothGattCharacteristic transmit = new BluetoothGattCharacteristic(UUID.fromString(BluetoothLowEnergy.CHARACTERISTIC_TX_UUID),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
			// The notification switch, with the handle the adapter gives it.
			transmit.addDescriptor(new BluetoothGattDescriptor(BluetoothLowEnergy.CLIENT_CHAR_CONFIG_UUID, 1, BluetoothGattDescriptor.PERMISSION_WRITE));
			for (String uuid : new String[] { BluetoothLowEnergy.CHARACTERISTIC_RX_UUID, BluetoothLowEnergy.CHARACTERISTIC_MODE_UUID })
				service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(uuid), BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
			service.addCharacteristic(transmit);
			shadowOf(gatt).addDiscoverableService(service);
			shadowOf(gatt).allowCharacteristicNotification(transmit);
			shadowOf(gatt).notifyConnection(address);
			s_bleLinks.put(address, gatt);
		}));
	}

	/** The Bluetooth LE adapter with this address drops its link with the phone; call on the main thread. */
	public static void dropBleLink(String address)
	{
		BluetoothGatt gatt = s_bleLinks.remove(address);
		if (gatt != null)
			shadowOf(gatt).notifyDisconnection(address);
	}

	/** Pairs a classic Bluetooth OBD-II adapter with the phone. */
	public static void pairBluetoothAdapter(String address, String name)
	{
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bluetooth).setEnabled(true);
		BluetoothDevice device = bluetooth.getRemoteDevice(address);
		shadowOf(device).setName(name);
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(bluetooth.getBondedDevices());
		bonded.add(device);
		shadowOf(bluetooth).setBondedDevices(bonded);
	}

	/** Plugs a USB serial adapter into the phone. */
	public static void plugInUsbAdapter(int vendorId, int productId)
	{
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, productId, 255, 0, 0, "Maker", "Adapter", "1.0",
			new UsbConfiguration[0], "0001", false, false, false, false, false).build(new IUsbSerialReader.Default());
		UsbManager usb = (UsbManager)RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		shadowOf(usb).addOrUpdateUsbDevice(device, true);
	}

	/** A Bluetooth LE adapter placed in range answers each scan that is running, once. */
	static void answerScans()
	{
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(bluetooth).getLeScanCallbacks()))
		{
			if (!s_answeredScans.add(scan))
				continue;
			for (String address : s_bleAdapters)
				scan.onLeScan(bluetooth.getRemoteDevice(address), -60, new byte[0]);
		}
	}

	static synchronized boolean answers(String pid)
	{
		return s_pidValues.containsKey(pid);
	}

	static synchronized Double value(String pid)
	{
		return s_pidValues.get(pid);
	}

	/** The codes of one kind as {codes, descriptions, modules}. */
	static synchronized Object[] codes(int kind)
	{
		List<String[]> list = s_codes.get(kind);
		String[] codes = new String[list.size()];
		String[] descriptions = new String[list.size()];
		int[] modules = new int[list.size()];
		for (int i = 0; i < codes.length; i++)
		{
			codes[i] = list.get(i)[0];
			descriptions[i] = list.get(i)[1];
			modules[i] = ENGINE_MODULE;
		}
		return new Object[] { codes, descriptions, modules };
	}

	/** Clears stored and pending codes; permanent codes stay until the vehicle clears them. */
	static synchronized void clearCodes()
	{
		s_codes.get(STORED).clear();
		s_codes.get(PENDING).clear();
	}
}
