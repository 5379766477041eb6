/*
 * Stand-in for the adapter SDK's answer to a connected-adapter query
 * (see com.automatic.android.sdk.Automatic).
 */
package com.automatic.net.events;

public class ConnectedAdapterInfo extends BaseEvent
{
	public final boolean connected;
	public final String mac;

	public ConnectedAdapterInfo(boolean connected, String mac)
	{
		this.connected = connected;
		this.mac = mac;
	}
}
