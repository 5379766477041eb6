/*
 * Stand-in for the adapter SDK's log levels (see Automatic).
 */
package com.automatic.android.sdk;

public enum LogLevel
{
	None
}
