package com.zallevel.pdataport;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Connecting is a chain of GATT callbacks: connect, discover services, write STREAM_MODE to the
 * mode characteristic, enable TX notifications, then SUCCESS once the descriptor write completes.
 * Incoming bytes arrive as TX notifications; outgoing bytes are written to RX.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothLowEnergy extends AndroidAccessoryDataport 
{
	private Context m_context;
	private BluetoothAdapter mBluetoothAdapter;
	private volatile BluetoothGatt m_bluetoothGatt;
	/**
	 * Static, so it is shared across instances. Each scan replaces it with a new list.
	 */
	private static ArrayList<BluetoothDevice> s_deviceList;
	private boolean m_isScanning;
	
	public static final int CONNECTION_STATUS_SUCCESS = 1;
	public static final int CONNECTION_STATUS_FAIL = 2;
	public static final int CONNECTION_STATUS_WAIT = 3;
	private volatile int m_connectionStatus;
	/**
	 * Set while a chunk written to RX waits for its onCharacteristicWrite; the stack takes one
	 * write at a time.
	 */
	private volatile boolean m_rxWritePending = false;
	
	private ReentrantLock m_lock;
	private ArrayList<Byte> m_readBuffer;
	
	// Timeout value in ms for scanning
	private static final int SCAN_TIME_MS = 4000;
	private Handler m_mainHandler;
	
	// Service and characteristic UUIDs of the adapter's bluetooth profile
	public static final String SERVICE_KIWI3_UUID = "e47c8027-cca1-4e3b-981f-bdc47abeb5b5";
	public static final String SERVICE_TRUCONNECT_UUID = "175f8f23-a570-49bd-9627-815a6a27de2a";
	public static final String CHARACTERISTIC_RX_UUID = "1cce1ea8-bd34-4813-a00a-c76e028fadcb";
	public static final String CHARACTERISTIC_TX_UUID = "cacc07ff-ffff-4c48-8fae-a9ef71b75e26";
	public static final String CHARACTERISTIC_MODE_UUID = "20b9794f-da1a-4d14-8014-a0fb9cefb2f7";
	
	/**
	 * These are written as strings to the mode characteristic; connecting uses STREAM_MODE.
	 */
	public static final String STREAM_MODE = "1";
	public static final String LOCAL_COMMAND_MODE = "2";
	public static final String REMOTE_COMMAND_MODE = "3";
	
	private BluetoothGattService m_gattService;
	private BluetoothGattCharacteristic m_rxChar;
	private BluetoothGattCharacteristic m_txChar;
	private BluetoothGattCharacteristic m_modeChar;
	
	private BluetoothLowEnergyGattCallback m_gattCallback;
	/**
	 * This is the standard Client Characteristic Configuration descriptor UUID.
	 */
	public static final UUID CLIENT_CHAR_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"); 
	
	private class MainThreadHandler extends Handler 
	{
		// Opening a port is done from the main thread
	    public static final int MESSAGE_OPEN_PORT = 1;

	    // Constructor, define thread handled by the looper
	    public MainThreadHandler(Looper looper)
	    {
	       super(looper);
	    }

	    // Define how to handle any incoming messages
	    @Override
	    public void handleMessage(Message message)
	    {
	        if (message.what == MESSAGE_OPEN_PORT)
	        {
	        	OpenPortImpl((String)message.obj);
	        }
	    }
	 }
	
	private class BluetoothLowEnergyGattCallback extends BluetoothGattCallback
	{
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
		{
			// The lock guards m_readBuffer, because ReadBuffer drains it from another thread.
			m_lock.lock();
			for (int index=0; index<characteristic.getValue().length; index++)
				m_readBuffer.add(characteristic.getValue()[index]);
			m_lock.unlock();
		}
		
		
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic,int status)
		{
		}
		
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
		{
			if (characteristic == m_rxChar)
				m_rxWritePending = false;
			// A failed mode write leaves the status at WAIT, so WaitForConnection runs until its
			// timeout.
			if (status == BluetoothGatt.GATT_SUCCESS)
			{
				// Enable notify if connecting and the mode was just set
				if (m_connectionStatus == CONNECTION_STATUS_WAIT && characteristic == m_modeChar)
				{
					// Attempt to set the characteristic to notify, if it succeeded, attempt to notify devic
					if (!m_bluetoothGatt.setCharacteristicNotification(m_txChar, true))
					{
						m_txChar = null;
						m_connectionStatus = CONNECTION_STATUS_FAIL;
					}
					else
					{
						// The notify descriptor is 2902, the one the adapter reports
						BluetoothGattDescriptor descriptor = m_txChar.getDescriptor(CLIENT_CHAR_CONFIG_UUID);
	
						if (descriptor != null)
							descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				        if (descriptor == null || !m_bluetoothGatt.writeDescriptor(descriptor))
				        {
							m_connectionStatus = CONNECTION_STATUS_FAIL;
				        }
					}
				}
			}
		}
		
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
		{
			// Only newState is checked; the status argument is ignored.
			if (newState == BluetoothGatt.STATE_CONNECTED)
			{
				gatt.discoverServices();
			}
			else if (newState == BluetoothGatt.STATE_DISCONNECTED)
			{
				// A disconnect does not set FAIL, so a pending WaitForConnection waits out its
				// timeout.
				ClosePort();
			}
		}
		
		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
		{
		}
		
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,BluetoothGattDescriptor descriptor,int status) 
		{
			// Only the result of the 2902 descriptor write decides whether the connection
			// succeeds.
			if (descriptor.getUuid().equals(CLIENT_CHAR_CONFIG_UUID))
			{
				if (status == BluetoothGatt.GATT_SUCCESS)
				{
					m_connectionStatus = CONNECTION_STATUS_SUCCESS;
				}
				else
				{
					m_connectionStatus = CONNECTION_STATUS_FAIL;
				}
			}
		}
		
		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) 
		{
		}
		
		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
		{
		}
		
		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status)
		{
		}
		
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			BluetoothGattService gattService;

			gattService = gatt.getService(UUID.fromString(SERVICE_KIWI3_UUID));

			m_gattService = gattService;

			if (gattService == null)
			{
				m_connectionStatus = CONNECTION_STATUS_FAIL;
				ClosePort();
				return;
			}
			
			// Parse characteristics of the service; none is kept from an earlier connection
			m_rxChar = null;
			m_txChar = null;
			m_modeChar = null;
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
			for (int c=0; c<gattCharacteristics.size(); c++)
			{
				BluetoothGattCharacteristic charToParse = gattCharacteristics.get(c);
				if (charToParse.getUuid().toString().equalsIgnoreCase(CHARACTERISTIC_RX_UUID))
				{
					m_rxChar = charToParse;
				}
				else if (charToParse.getUuid().toString().equalsIgnoreCase(CHARACTERISTIC_TX_UUID))
				{
					m_txChar = charToParse;
				}
				else if (charToParse.getUuid().toString().equalsIgnoreCase(CHARACTERISTIC_MODE_UUID))
				{
					m_modeChar = charToParse;
					// When this write completes, onCharacteristicWrite continues the chain. If it
					// cannot be issued, m_modeChar is cleared, which fails the check below.
					m_modeChar.setValue(STREAM_MODE);
					if (!m_bluetoothGatt.writeCharacteristic(m_modeChar))
					{
						m_modeChar = null;
					}
				}
			}
			
			// Check that the characteristics are filled
			if (m_rxChar == null || m_txChar == null || m_modeChar == null)
			{
				m_connectionStatus = CONNECTION_STATUS_FAIL;
				ClosePort();
			}
		}
	}
	
	/**
	 * Without a Bluetooth service, mBluetoothAdapter stays null, and scanning and opening then do
	 * nothing or fail.
	 */
	public BluetoothLowEnergy(Context context)
	{
		m_context = context;
		// Initialize main thread handler so it can receive UI messages
		m_mainHandler = new MainThreadHandler(Looper.getMainLooper());
		m_lock = new ReentrantLock();
		m_isScanning = false;

		// Initialize bluetooth
	    final BluetoothManager bluetoothManager = (BluetoothManager) m_context.getSystemService(Context.BLUETOOTH_SERVICE);
	    if (bluetoothManager != null) 
	    	mBluetoothAdapter = bluetoothManager.getAdapter();
	}
	
	@Override
	public int GetErrorCode() {
		// This port records no error codes.
		return 0;
	}

	// Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback =  new BluetoothAdapter.LeScanCallback() 
    {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) 
        {
        		// Add the device to the device list, once
        		if (!s_deviceList.contains(device))
        			s_deviceList.add(device);
            
                // Try to stop the scanning device, only takes effect if it's still scanning
	    		mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    };

	/**
	 * Below API 18 this returns without scanning, leaving s_deviceList as it was, possibly null.
	 */
	private void ScanForDevices(int scanMilliseconds)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
			return;
		
		// Scan if and only if the adapater is turned on
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled())
		{
			// First allocate the list to hold the discovered devices
			s_deviceList = new ArrayList<BluetoothDevice>();
			// Then start a timer so that the scanning will stop after
			m_mainHandler.postDelayed(new Runnable() 
	        {
	        	// Define what to do when the timer clicks
	            @Override
	            public void run() 
	            {
	            	if (m_isScanning == true)
	            		mBluetoothAdapter.stopLeScan(mLeScanCallback);
	            }
	        }, scanMilliseconds);

			// Add only devices that advertise the Kiwi3 service UUID
			UUID[] gattServices = new UUID[1];
			gattServices[0] = UUID.fromString(SERVICE_KIWI3_UUID);
			mBluetoothAdapter.startLeScan(gattServices, mLeScanCallback);
			m_isScanning = true;
		}
	}
	
	@Override
	public BluetoothDevice[] GetDeviceList()
	{
		// This sleeps the full 4000 ms even after an early match. Calling it on the main thread
		// would also hold back the stop timer posted to that looper.
		ScanForDevices(SCAN_TIME_MS);
		try 
		{
			Thread.sleep(SCAN_TIME_MS);
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		// The list is null when no scan has ever started.
		if (s_deviceList == null)
			return new BluetoothDevice[0];

		return s_deviceList.toArray(new BluetoothDevice[s_deviceList.size()]);
	}

	@Override
	public String GetDisplayName() 
	{
		return "Android Bluetooth Low Energy";
	}
	
	public void OpenPort(String deviceAddress)
	{
		// The status is reset before posting, so a WaitForConnection called right after this does
		// not see a previous result.
		m_connectionStatus = CONNECTION_STATUS_WAIT;
		
		Message msg = m_mainHandler.obtainMessage(MainThreadHandler.MESSAGE_OPEN_PORT);
		msg.obj = deviceAddress;
		m_mainHandler.sendMessage(msg);
	}

	/**
	 * Data goes out in 20-byte writes, for example 45 bytes as 20, 20 and 5, each once the one
	 * before has completed. Returns false when no GATT connection exists or any write cannot be
	 * issued.
	 */
	@Override
	public boolean WriteBuffer(ByteBuffer data, int dataCount) 
	{
		boolean success = false;
		// A disconnect clears m_bluetoothGatt from the callback thread; this write keeps its own.
		BluetoothGatt gatt = m_bluetoothGatt;

		// Only try to write data if connected
		if (gatt != null)
		{
			// Crude method to split into chunks of 20 bytes (max MTU size for BLE, 23 bytes - 3 byte ATT header)
			final int MAX_SIZE = 20;
			int CurrentData = 0;
			success = true;
			while (dataCount - CurrentData > 0)
			{
				int dataToSend = (dataCount - CurrentData > MAX_SIZE) ? MAX_SIZE : dataCount - CurrentData;
				byte [] tempData = new byte[dataToSend];
				for (int chunkData=0; chunkData<dataToSend; chunkData++)
					tempData[chunkData] = data.get(CurrentData+chunkData);
				
				// Wait until the previous chunk has completed, or the port has closed
				while (m_rxWritePending && m_bluetoothGatt == gatt)
					Thread.yield();
				// Skip writing if loading data fails
				if (!m_rxChar.setValue(tempData))
				{
					success = false;
					break;
				}

				m_rxWritePending = true;
				success = gatt.writeCharacteristic(m_rxChar);
				if (!success)
				{
					m_rxWritePending = false;
					break;
				}
				CurrentData += dataToSend;
			}
		}
		
		return success;
	}

	/**
	 * Takes one byte per lock and stores bytes at absolute indices 0 upward. The count can be
	 * below dataCount when the timeout expires.
	 */
	@Override
	public int ReadBuffer(ByteBuffer data, int dataCount, int timeOutMs)
	{
		int bytesRead = 0;
		long endTime = System.currentTimeMillis() + timeOutMs;
		while (System.currentTimeMillis() < endTime && bytesRead < dataCount)
		{
			// Lock the state, check if the data is good, then unlock
			m_lock.lock();
			if (m_readBuffer.size() > 0)
			{
				data.put(bytesRead, m_readBuffer.get(0));
				m_readBuffer.remove(0);
				bytesRead++;
			}
			m_lock.unlock();
			Thread.yield();
		}
		
		
		return bytesRead;
	}

	@Override
	public boolean WaitForConnection()
	{
		boolean connected = false;
		
		// The connection wait reuses the 4000 ms scan time.
		final int TIMEOUT_MS = SCAN_TIME_MS;
		long endTime = System.currentTimeMillis() + TIMEOUT_MS;
		while (System.currentTimeMillis() < endTime)
		{
			if (m_connectionStatus == CONNECTION_STATUS_SUCCESS)
			{
				connected = true; 
				break;
			}
			else if (m_connectionStatus == CONNECTION_STATUS_FAIL)
			{
				connected = false;
				break;
			}
			try 
			{
				// Sleep while waiting to save CPU cycles
				Thread.sleep(50);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
		return connected;
	}

	@Override
	public void ClosePort()
	{
		if (m_bluetoothGatt != null)
		{
			m_bluetoothGatt.disconnect();
			m_bluetoothGatt.close();
			m_gattCallback = null;
			m_bluetoothGatt = null;
		}
	}

	private void OpenPortImpl(String deviceAddress)
	{
		BluetoothDevice bluetoothDevice = null;
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled())
			bluetoothDevice = mBluetoothAdapter.getRemoteDevice(deviceAddress);
		
		if (bluetoothDevice == null)
		{
			m_connectionStatus = CONNECTION_STATUS_FAIL;
		}
		else
		{
			m_gattCallback = new BluetoothLowEnergyGattCallback();
			// A new buffer on each open discards unread bytes left from an earlier connection,
			// and no write of that connection is waited for.
			m_readBuffer = new ArrayList<Byte>();
			m_rxWritePending = false;
			m_bluetoothGatt = bluetoothDevice.connectGatt(m_context, false, m_gattCallback);
		}
	}
}
