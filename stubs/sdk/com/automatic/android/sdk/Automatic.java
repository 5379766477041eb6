/*
 * Stand-in for the adapter maker's SDK, which no registry serves. Sign-in with the maker's
 * service and its companion app are not rebuilt: logging in succeeds locally and the companion
 * app reports no connected adapter. ELM streaming is real: it opens a serial (RFCOMM) socket to
 * the bonded adapter and hands it over.
 */
package com.automatic.android.sdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.RemoteException;

import com.automatic.android.sdk.events.AutomaticCoreAppQueryListener;
import com.automatic.net.Scope;
import com.automatic.net.events.ConnectedAdapterInfo;

import java.io.IOException;
import java.util.UUID;

public class Automatic
{
	private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static Automatic s_instance;
	private boolean m_loggedIn;
	private boolean m_serviceBound;
	private AutomaticCoreAppQueryListener m_queryListener;
	private AutomaticLoginCallbacks m_loginCallbacks;
	private volatile BluetoothSocket m_elmSocket;

	public static class Builder
	{
		public Builder(Context context)
		{
		}

		public Builder addScopes(Scope[] scopes)
		{
			return this;
		}

		public Builder useServiceBinding()
		{
			return this;
		}

		public Builder logLevel(LogLevel level)
		{
			return this;
		}

		public Builder autoLogIn(boolean autoLogIn)
		{
			return this;
		}
	}

	public static synchronized void initialize(Builder builder)
	{
		s_instance = new Automatic();
	}

	public static synchronized Automatic get()
	{
		return s_instance;
	}

	public boolean isLoggedIn()
	{
		return m_loggedIn;
	}

	/** Signs in at once and tells the listener set before, as the sign-in screen would when done. */
	public void loginWithAutomatic(Activity activity)
	{
		m_loggedIn = true;
		if (m_loginCallbacks != null)
			m_loginCallbacks.onLoginSuccess();
	}

	public void setLoginCallbackListener(AutomaticLoginCallbacks callbacks)
	{
		m_loginCallbacks = callbacks;
	}

	public void bindService()
	{
		m_serviceBound = true;
	}

	public boolean isServiceBound()
	{
		return m_serviceBound;
	}

	public void setAutomaticCoreAppQueryListener(AutomaticCoreAppQueryListener listener)
	{
		m_queryListener = listener;
	}

	public void queryConnectedAdapterInfo() throws RemoteException
	{
		if (!m_serviceBound)
			throw new RemoteException("Service not bound");
		if (m_queryListener != null)
			m_queryListener.onResponse(new ConnectedAdapterInfo(false, null));
	}

	public boolean isElmStreamingConnected()
	{
		return m_elmSocket != null;
	}

	public void disconnectElm()
	{
		m_elmSocket = null;
	}

	public void connectElmStreaming(final String mac, final ELMSocket.ElmSocketCallback callback, boolean authenticate)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac).createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
					socket.connect();
					m_elmSocket = socket;
					callback.onSocketAuthenticated(new ELMSocket(socket));
				}
				catch (IOException e)
				{
					callback.onFailure(new SdkError(e.getMessage()));
				}
			}
		}.start();
	}
}
