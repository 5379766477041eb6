/*
 * Part of the engine stand-in (see Engine): the data logs it has recorded, in memory.
 */
package com.telnero.DashCommand;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataLogStore
{
	static class Log
	{
		int vehicleKey;
		String name;
	}

	static final Map<Integer, Log> s_logs = new LinkedHashMap<Integer, Log>();
	static int s_nextKey = 1;

	static synchronized void reset()
	{
		s_logs.clear();
		s_nextKey = 1;
	}

	/** Stores a recorded log for a vehicle and returns its key. */
	public static synchronized int add(int vehicleKey, String name)
	{
		Log log = new Log();
		log.vehicleKey = vehicleKey;
		log.name = name;
		s_logs.put(s_nextKey, log);
		return s_nextKey++;
	}

	/** The keys of a vehicle's logs, or of every log for key -1, oldest first. */
	static synchronized int[] keys(int vehicleKey)
	{
		return s_logs.entrySet().stream().filter(e -> vehicleKey == -1 || e.getValue().vehicleKey == vehicleKey).mapToInt(e -> e.getKey()).toArray();
	}

	/** A deleted vehicle takes its logs along when asked; kept logs stay under its key. */
	static synchronized void vehicleDeleted(int vehicleKey, boolean deleteLogs)
	{
		if (deleteLogs)
			s_logs.values().removeIf(log -> log.vehicleKey == vehicleKey);
	}
}
