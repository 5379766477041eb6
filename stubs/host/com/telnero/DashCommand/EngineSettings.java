/*
 * Part of the engine stand-in (see Engine): the settings the app stores in the engine, in memory,
 * with the categories the settings screens list, the persistent PIDs and the PID scripts.
 */
package com.telnero.DashCommand;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EngineSettings
{
	static final String[] AUX_INPUT_TYPES = { "None", "PLX iMFD" };
	/** Each category's settings, and each setting's choices; the first choice is the default. */
	static final Map<String, String[]> CATEGORIES = new LinkedHashMap<String, String[]>();
	static final Map<String, String[]> CHOICES = new HashMap<String, String[]>();
	static
	{
		CATEGORIES.put("Date & time", new String[] { "Date format", "Time format", "Start of day" });
		CATEGORIES.put("Units", new String[] { "Distance", "Temperature", "Pressure", "Fuel volume" });
		CHOICES.put("Date format", new String[] { "MM/DD/YYYY", "DD/MM/YYYY", "YYYY-MM-DD" });
		CHOICES.put("Time format", new String[] { "12 hour", "24 hour" });
		CHOICES.put("Start of day", new String[] { "12:00 AM" });
		CHOICES.put("Distance", new String[] { "Miles", "Kilometers" });
		CHOICES.put("Temperature", new String[] { "Fahrenheit", "Celsius" });
		CHOICES.put("Pressure", new String[] { "psi", "kPa", "bar" });
		CHOICES.put("Fuel volume", new String[] { "US gallons", "Imperial gallons", "Liters" });
		CHOICES.put("Currency symbol", new String[] { "$", "\u20ac", "\u00a3", "\u00a5" });
	}

	static final Map<String, Boolean> s_flags = new HashMap<String, Boolean>();
	static final Map<String, String> s_values = new HashMap<String, String>();
	static int s_reconnectMs;
	static String s_auxDataport = "OBDII_HW";
	static int s_auxInputType;
	static int s_resolution = 100;
	static boolean s_mandatoryPidsEnabled;
	static final List<String> s_mandatoryPids = new ArrayList<String>();
	static final List<ObdiiPidScriptInfo> s_pidScripts = new ArrayList<ObdiiPidScriptInfo>();

	static synchronized void reset()
	{
		s_flags.clear();
		s_values.clear();
		s_reconnectMs = 1000;
		s_auxDataport = "OBDII_HW";
		s_auxInputType = 0;
		s_resolution = 100;
		s_mandatoryPidsEnabled = false;
		s_mandatoryPids.clear();
		s_pidScripts.clear();
	}

	static synchronized boolean flag(String name)
	{
		return Boolean.TRUE.equals(s_flags.get(name));
	}

	static synchronized void setFlag(String name, boolean value)
	{
		s_flags.put(name, value);
	}

	static synchronized String value(String setting)
	{
		String value = s_values.get(setting);
		if (value != null)
			return value;
		String[] choices = CHOICES.get(setting);
		return choices != null ? choices[0] : "";
	}

	static synchronized void setValue(String setting, String value)
	{
		s_values.put(setting, value);
	}

	static String[] choices(String setting)
	{
		String[] choices = CHOICES.get(setting);
		return choices != null ? choices.clone() : new String[0];
	}

	static String[] categorySettings(String category)
	{
		String[] settings = CATEGORIES.get(category);
		return settings != null ? settings.clone() : new String[0];
	}

	static String mandatoryPidString()
	{
		List<PidCatalogue.Pid> pids = new ArrayList<PidCatalogue.Pid>();
		synchronized (EngineSettings.class)
		{
			for (String id : s_mandatoryPids)
			{
				if (PidCatalogue.find(id) != null)
					pids.add(PidCatalogue.find(id));
			}
		}
		return PidCatalogue.pidString(pids, null);
	}

	static synchronized void setMandatoryPids(String[] pids)
	{
		s_mandatoryPids.clear();
		s_mandatoryPids.addAll(Arrays.asList(pids));
	}

	/**
	 * Reads a PID script from a file or http address and installs it. A script names itself in
	 * "name=" and "manufacturer=" lines; one without a name is refused.
	 */
	static void addPidScript(String address)
	{
		String name = null;
		String manufacturer = "";
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(address).openStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null)
			{
				if (line.startsWith("name="))
					name = line.substring(5).trim();
				else if (line.startsWith("manufacturer="))
					manufacturer = line.substring(13).trim();
			}
			reader.close();
		}
		catch (Exception e)
		{
			Engine.log("Cannot read PID script " + address + ": " + e);
			Engine.s_root.ShowAlertCallback("PID Scripts", "The PID script could not be downloaded.");
			return;
		}
		if (name == null)
		{
			Engine.s_root.ShowAlertCallback("PID Scripts", "The file is not a PID script.");
			return;
		}
		synchronized (EngineSettings.class)
		{
			s_pidScripts.add(new ObdiiPidScriptInfo(address, name, manufacturer));
		}
		Engine.log("Added PID script " + name);
		Engine.s_root.ShowAlertCallback("PID Scripts", "The PID script \"" + name + "\" was added.");
	}
}
