/*
 * Part of the engine stand-in (see Engine): the vehicle at the other end of the adapter. It starts
 * with no data; tests and the start set what it reports through these methods.
 */
package com.telnero.DashCommand;

import java.util.HashMap;
import java.util.Map;

public class SimulatedVehicle
{
	static boolean s_connected;
	static final Map<String, Double> s_pidValues = new HashMap<String, Double>();

	static synchronized void reset()
	{
		s_connected = false;
		s_pidValues.clear();
	}

	public static synchronized void setPidValue(String pid, double metricValue)
	{
		s_pidValues.put(pid, metricValue);
	}

	static synchronized boolean answers(String pid)
	{
		return s_pidValues.containsKey(pid);
	}

	static synchronized Double value(String pid)
	{
		return s_pidValues.get(pid);
	}
}
