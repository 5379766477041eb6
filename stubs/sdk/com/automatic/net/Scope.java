/*
 * Stand-in for the adapter SDK's sign-in scopes (see com.automatic.android.sdk.Automatic).
 */
package com.automatic.net;

public enum Scope
{
	Public, Trips, VehicleEvents, VehicleProfile, UserProfile, Behavior, AdapterBasic
}
