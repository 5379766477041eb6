/*
 * Stand-in for the store SDK's utilities (the SDK is not served by any registry): its debug switch.
 */
package com.welnerel.sam.manager.inapp;

public class Utils
{
	public static boolean debug = false;
}
