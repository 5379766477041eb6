/*
 * Stand-in for the adapter SDK's ELM stream (see Automatic): the open serial socket to the adapter.
 */
package com.automatic.android.sdk;

import android.bluetooth.BluetoothSocket;

public class ELMSocket
{
	private final BluetoothSocket m_socket;

	public interface ElmSocketCallback
	{
		void onSocketAuthenticated(ELMSocket elmSocket);

		void onFailure(SdkError sdkError);

		void onDisconnected(SdkError sdkError);
	}

	ELMSocket(BluetoothSocket socket)
	{
		m_socket = socket;
	}

	public BluetoothSocket getSocket()
	{
		return m_socket;
	}
}
