/*
 * Provides the dataport through the Automatic SDK, which reaches a paired adapter over a streaming
 * socket. The constructor initializes the SDK once per process. Login blocks the caller until a
 * login callback clears a shared flag. GetDeviceList can narrow the bonded devices to the adapter
 * the SDK reports as connected. OpenPort starts the connection asynchronously, and a callback
 * later stores the socket and the status. WaitForConnection must return true before WriteBuffer or
 * ReadBuffer are used, because only that callback sets the socket.
 */
package com.zallevel.pdataport;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.os.RemoteException;

import com.automatic.android.sdk.Automatic;
import com.automatic.android.sdk.AutomaticLoginCallbacks;
import com.automatic.android.sdk.ELMSocket;
import com.automatic.android.sdk.LogLevel;
import com.automatic.android.sdk.SdkError;
import com.automatic.android.sdk.events.AutomaticCoreAppQueryListener;
import com.automatic.net.Scope;
import com.automatic.net.events.BaseEvent;
import com.automatic.net.events.ConnectedAdapterInfo;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Set;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AutomaticBluetooth extends AndroidAccessoryDataport implements AutomaticLoginCallbacks
{
	private Context m_context;
	private String m_deviceAddress = null;
	private BluetoothSocket m_bluetoothSocket = null;
	/**
	 * Static, so every instance shares one SDK initialization. A failed attempt is retried by the
	 * next constructor.
	 */
	private static boolean s_initialized;
	/**
	 * Set by the thread that starts a login and cleared by either login callback. It is volatile
	 * so the spin loop in LoginWithAutomatic sees the change.
	 */
	private static volatile boolean s_isLoggingIn;
	/**
	 * The ELM callback writes this field and WaitForConnection reads it. Stays WAIT until a
	 * callback or OpenPortImpl decides the outcome.
	 */
	private volatile int m_connectionStatus;
	public static final int CONNECTION_STATUS_SUCCESS = 1;
	public static final int CONNECTION_STATUS_FAIL = 2;
	public static final int CONNECTION_STATUS_WAIT = 3;
	public static final int ERROR_INITIALIZATION_FAILED = 1;
	public static final int ERROR_NO_BLUETOOTH = 2;
	public static final int ERROR_BLUETOOTH_DISABLED = 3;
	public static final int DEVICE_NOT_PAIRED = 4;
	public static final int ELM_SOCKET_CALLBACK_FAILURE = 5;
	/**
	 * Zero means nothing has been recorded. Each failure overwrites the code, and nothing resets
	 * it.
	 */
	private int m_error = 0;
	/**
	 * Filled by the query listener while GetDeviceList waits. Null means no connected adapter was
	 * reported.
	 */
	private String m_connectedAdapterMac = null;

	public AutomaticBluetooth(Context context)
	{
		m_context = context;

		if (!s_initialized)
			s_initialized = Initialize();

		if (!s_initialized)
			m_error = ERROR_INITIALIZATION_FAILED;
	}

	private BluetoothAdapter GetBluetoothAdapter()
	{
		// Returns null and records ERROR_NO_BLUETOOTH or ERROR_BLUETOOTH_DISABLED when Bluetooth
		// is missing or turned off.
		final BluetoothManager bluetoothManager = (BluetoothManager)m_context.getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager == null)
		{
			m_error = ERROR_NO_BLUETOOTH;
			return null;
		}

		final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
		{
			m_error = ERROR_BLUETOOTH_DISABLED;
			return null;
		}

		return bluetoothAdapter;
	}

	private boolean Initialize()
	{
		Scope[] scopes = new Scope[] {Scope.Public, Scope.Trips, Scope.VehicleEvents, Scope.VehicleProfile, Scope.UserProfile,
				Scope.Behavior, Scope.AdapterBasic};
		boolean initialized = false;
		// Initialization counts as done only when a context exists. A null context leaves the SDK
		// untouched and reports failure.
		if (m_context != null)
		{
			Automatic.initialize(new Automatic.Builder(m_context)
					.addScopes(scopes)
					.useServiceBinding()
					.logLevel(LogLevel.None)
					.autoLogIn(false));
			initialized = true;
		}

		return initialized;
	}

	/**
	 * Returns false at once while another login is in progress, rather than waiting for it.
	 * m_context must be an Activity for the cast below.
	 */
	private boolean LoginWithAutomatic()
	{
		boolean loggedIn = false;

		if (s_initialized)
		{
			if (Automatic.get().isLoggedIn())
			{
				loggedIn = true;
			}
			else if (!s_isLoggingIn )
			{
				s_isLoggingIn = true;
				// The listener is set first, so a callback that comes at once is not missed.
				Automatic.get().setLoginCallbackListener(this);
				Automatic.get().loginWithAutomatic((Activity)m_context);
				// No timeout: this returns only after onLoginSuccess or onLoginFailure clears the
				// flag. The result is then read back from isLoggedIn.
				while (s_isLoggingIn)
					Thread.yield();

				loggedIn = Automatic.get().isLoggedIn();
			}
		}

		return loggedIn;
	}

	@Override
	public BluetoothDevice[] GetDeviceList()
	{
		// If login fails, the query is skipped and every bonded device is returned.
		if (LoginWithAutomatic())
		{
			final int QUERY_TIME = 4000;
			Automatic.get().bindService();
			long endTime = System.currentTimeMillis() + QUERY_TIME;
			m_connectedAdapterMac = null;
			boolean awaitingResponse = false;
			// Ends after 4000 ms, or as soon as the listener stores a MAC.
			while (System.currentTimeMillis() < endTime && m_connectedAdapterMac == null)
			{
				// awaitingResponse sends the query only once, after the service reports bound.
				// Later passes just spin until a reply or the deadline.
				if (!awaitingResponse &&
						Automatic.get().isServiceBound())
				{
					awaitingResponse = true;
					try
					{
						final int AUTOMATIC_SYNC_DELAY_MS = 200;
						Thread.sleep(AUTOMATIC_SYNC_DELAY_MS);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					Automatic.get().setAutomaticCoreAppQueryListener(mAutomaticCoreAppQueryListener);
					try
					{
						Automatic.get().queryConnectedAdapterInfo();
					}
					catch (RemoteException ignored)
					{
						// A failed query ends the wait early. m_connectedAdapterMac stays null, so
						// all bonded devices are returned.
						break;
					}
				}
				Thread.yield();
			}
		}

		final BluetoothAdapter bluetoothAdapter = GetBluetoothAdapter();
		BluetoothDevice[] deviceList;
		if (bluetoothAdapter != null)
		{
			final Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
			deviceList = new BluetoothDevice[pairedDevices.size()];
			Iterator<BluetoothDevice> pairedDevice = pairedDevices.iterator();
			int deviceNum = 0;
			while (pairedDevice.hasNext())
			{
				BluetoothDevice thisDevice = pairedDevice.next();
				// The adapter reported as connected is the only one returned
				if (m_connectedAdapterMac != null && m_connectedAdapterMac.equals(thisDevice.getAddress()))
				{
					deviceList = new BluetoothDevice[1];
					deviceList[0] = thisDevice;
					break;
				}
				deviceList[deviceNum++] = thisDevice;
			}
		}
		else
		{
			deviceList = new BluetoothDevice[0];
		}

		return deviceList;
	}

	@Override
	public String GetDisplayName()
	{
		return "Automatic Adapter";
	}

	@Override
	public void OpenPort(String deviceAddress)
	{
		// Set before login, so a failed login leaves WAIT in place and WaitForConnection returns
		// false after its 4000 ms timeout.
		m_connectionStatus = CONNECTION_STATUS_WAIT;

		if (LoginWithAutomatic())
		{
			m_deviceAddress = deviceAddress;
			OpenPortImpl();
		}
	}

	@Override
	public boolean WriteBuffer(ByteBuffer data, int dataCount)
	{
		boolean success = false;
		// Copies absolute indices 0 to dataCount-1 and leaves the buffer's position unchanged. Any
		// exception from the write, including one raised when no socket exists yet, makes the
		// method return false.
		byte[] byteData = new byte[dataCount];
		for (int CurrentData=0; CurrentData<dataCount; CurrentData++)
			byteData[CurrentData] = data.get(CurrentData);

		try
		{
			m_bluetoothSocket.getOutputStream().write(byteData);
			success = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return success;
	}

	@Override
	public int ReadBuffer(ByteBuffer data, int dataCount, int timeOutMs)
	{
		int bytesRead = 0;
		byte[] byteData = new byte[dataCount];
		long endTime = System.currentTimeMillis() + timeOutMs;
		try
		{
			while (System.currentTimeMillis() < endTime && bytesRead < dataCount)
			{
				int byteOffset = bytesRead;
				// Reads only when bytes are available, so the loop polls until the deadline.
				// Example: with dataCount 10, if 4 bytes arrive and then 6, two reads fill indices
				// 0-3 and then 4-9.
				if (m_bluetoothSocket.getInputStream().available() != 0)
					bytesRead += m_bluetoothSocket.getInputStream().read(byteData, byteOffset, dataCount - byteOffset);

				for (int current=byteOffset; current<bytesRead; current++)
					data.put(current, byteData[current]);

				Thread.yield();
			}
		}
		catch (IOException e)
		{
			// An IOException reports zero even if some bytes were already stored in data.
			bytesRead = 0;
		}
		return bytesRead;
	}

	private ELMSocket.ElmSocketCallback mElmSocketCallback = new ELMSocket.ElmSocketCallback() {
		@Override
		public void onSocketAuthenticated(ELMSocket elmSocket) {
			// The socket is stored before the volatile status write, so a thread that sees SUCCESS
			// also sees this socket.
			m_bluetoothSocket = elmSocket.getSocket();
			m_connectionStatus = CONNECTION_STATUS_SUCCESS;
		}

		@Override
		public void onFailure(SdkError sdkError) {
			m_connectionStatus = CONNECTION_STATUS_FAIL;
			m_error = ELM_SOCKET_CALLBACK_FAILURE;
		}

		// A disconnect changes neither the status nor the error.
		@Override
		public void onDisconnected(SdkError sdkError) {
		}
	};

	@Override
	public boolean WaitForConnection()
	{
		boolean connected = false;

		final int TIMEOUT_MS = 4000;
		long endTime = System.currentTimeMillis() + TIMEOUT_MS;
		// Returns true on SUCCESS and false on FAIL or after 4000 ms of WAIT.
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
			Thread.yield();
		}

		return connected;
	}

	@Override
	public int GetErrorCode() {
		return m_error;
	}

	@Override
	public void ClosePort() {
		// The socket is closed only while the SDK reports streaming as connected.
		if (s_initialized && Automatic.get().isElmStreamingConnected())
		{
			Automatic.get().disconnectElm();
			try {
				m_bluetoothSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void OpenPortImpl()
	{
		BluetoothDevice pairedDevice = null;
		final BluetoothAdapter bluetoothAdapter = GetBluetoothAdapter();
		if (bluetoothAdapter != null)
			pairedDevice = bluetoothAdapter.getRemoteDevice(m_deviceAddress);

		// pairedDevice stays null here when GetBluetoothAdapter fails. Its error code is then
		// replaced by DEVICE_NOT_PAIRED.
		if (pairedDevice == null)
		{
			m_error = DEVICE_NOT_PAIRED;
			m_connectionStatus = CONNECTION_STATUS_FAIL;
		}
		else
		{
			String macAddress = pairedDevice.getAddress();
			// The result arrives later through mElmSocketCallback, not through a return value.
			Automatic.get().connectElmStreaming(macAddress, mElmSocketCallback, true);
		}
	}

	@Override
	public void onLoginFailure(SdkError sdkError)
	{
		s_isLoggingIn = false;
	}

	@Override
	public void onLoginSuccess()
	{
		s_isLoggingIn = false;
	}

    private AutomaticCoreAppQueryListener mAutomaticCoreAppQueryListener
            = new AutomaticCoreAppQueryListener() {
        @Override
        public void onResponse(BaseEvent baseEvent) {
            if (baseEvent instanceof ConnectedAdapterInfo) {
                ConnectedAdapterInfo adapterInfo = (ConnectedAdapterInfo) baseEvent;
                // Only a connected report with a non-empty MAC is kept. Any other reply leaves
                // GetDeviceList waiting until its deadline.
                if (adapterInfo.connected && (adapterInfo.mac != null) && (!adapterInfo.mac.isEmpty()))
                    m_connectedAdapterMac = adapterInfo.mac;
            }
        }
    };
}
