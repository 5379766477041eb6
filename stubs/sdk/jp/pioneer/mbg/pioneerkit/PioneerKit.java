/*
 * Stand-in for the head-unit kit, a device SDK that no registry serves. No head unit is ever
 * attached here, so the kit starts, keeps its listener and reports the vehicle as parked.
 */
package jp.pioneer.mbg.pioneerkit;

import android.content.Context;

public class PioneerKit
{
	private static PioneerKitListener s_listener;

	public static boolean pStartPioneerKit(Context context, PioneerKitListener listener)
	{
		s_listener = listener;
		return true;
	}

	public static void pStopPioneerKit(Context context, PioneerKitListener listener)
	{
		if (s_listener == listener)
			s_listener = null;
	}

	public static boolean pIsParking()
	{
		return true;
	}
}
