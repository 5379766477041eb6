/*
 * Stand-in for the adapter SDK's companion-app query listener (see Automatic).
 */
package com.automatic.android.sdk.events;

import com.automatic.net.events.BaseEvent;

public interface AutomaticCoreAppQueryListener
{
	void onResponse(BaseEvent baseEvent);
}
