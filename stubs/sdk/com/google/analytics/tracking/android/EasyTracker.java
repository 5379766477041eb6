/*
 * Stand-in for the analytics SDK's activity tracker, which no registry serves. It records which
 * activities are started and nothing leaves the device.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker
{
	private static EasyTracker s_instance;
	private int m_activeActivities;

	public static synchronized EasyTracker getInstance(Context context)
	{
		if (s_instance == null)
			s_instance = new EasyTracker();
		return s_instance;
	}

	public synchronized void activityStart(Activity activity)
	{
		m_activeActivities++;
	}

	public synchronized void activityStop(Activity activity)
	{
		m_activeActivities--;
	}
}
