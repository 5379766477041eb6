/*
 * Stand-in for the adapter SDK's event base type (see com.automatic.android.sdk.Automatic).
 */
package com.automatic.net.events;

public class BaseEvent
{
}
