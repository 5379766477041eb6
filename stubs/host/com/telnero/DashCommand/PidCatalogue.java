/*
 * Part of the engine stand-in (see Engine): the PIDs it knows, in the ten-field form PidInfo
 * reads, with the conversion from the metric value the vehicle reports to English units.
 */
package com.telnero.DashCommand;

import java.util.Set;

/**
 * A fixed table of eleven PIDs: find scans it in order and gives null for an unknown id; english
 * gives metric * factor + offset (90 °C coolant: 90 * 1.8 + 32 = 194 °F); pidString joins ten
 * '~'-separated fields per PID, marking one available when the supported set is null, empty or
 * holds its id.
 */
public class PidCatalogue
{
	static class Pid
	{
		final String id;
		final String name;
		final String category;
		final String englishUnits;
		final String metricUnits;
		final String description;
		final String type;
		final String manufacturer;
		final double factor;
		final double offset;

		Pid(String id, String name, String category, String englishUnits, String metricUnits, String description, String type, String manufacturer, double factor, double offset)
		{
			this.id = id;
			this.name = name;
			this.category = category;
			this.englishUnits = englishUnits;
			this.metricUnits = metricUnits;
			this.description = description;
			this.type = type;
			this.manufacturer = manufacturer;
			this.factor = factor;
			this.offset = offset;
		}

		double english(double metric)
		{
			return metric * factor + offset;
		}
	}

	static final Pid[] PIDS = {
		new Pid("SAE.RPM", "Engine speed", "Engine", "rpm", "rpm", "Engine revolutions per minute", "Generic", "SAE", 1, 0),
		new Pid("SAE.VSS", "Vehicle speed", "Vehicle", "mph", "km/h", "Speed of the vehicle", "Generic", "SAE", 0.621371, 0),
		new Pid("SAE.ECT", "Engine coolant temperature", "Engine", "\u00b0F", "\u00b0C", "Temperature of the engine coolant", "Generic", "SAE", 1.8, 32),
		new Pid("SAE.IAT", "Intake air temperature", "Engine", "\u00b0F", "\u00b0C", "Temperature of the air entering the engine", "Generic", "SAE", 1.8, 32),
		new Pid("SAE.MAF", "Mass air flow", "Engine", "lb/min", "g/s", "Air flowing into the engine", "Generic", "SAE", 0.132277, 0),
		new Pid("SAE.MAP", "Intake manifold pressure", "Engine", "inHg", "kPa", "Absolute pressure in the intake manifold", "Generic", "SAE", 0.2953, 0),
		new Pid("SAE.LOAD_PCT", "Calculated load", "Engine", "%", "%", "Share of the engine's peak power in use", "Generic", "SAE", 1, 0),
		new Pid("SAE.TP", "Throttle position", "Engine", "%", "%", "How far the throttle is open", "Generic", "SAE", 1, 0),
		new Pid("SAE.FLI", "Fuel level", "Fuel", "%", "%", "Fuel left in the tank", "Generic", "SAE", 1, 0),
		new Pid("FORD.EOT", "Engine oil temperature", "Engine", "\u00b0F", "\u00b0C", "Temperature of the engine oil", "Enhanced", "Ford", 1.8, 32),
		new Pid("CALC.BOOST", "Boost", "Engine", "psi", "kPa", "Manifold pressure above the atmosphere", "Calc PID", "Calculated", 0.145038, 0) };

	static Pid find(String id)
	{
		for (Pid pid : PIDS)
		{
			if (pid.id.equals(id))
				return pid;
		}
		return null;
	}

	/** The PIDs in PidInfo's form; with supported given, only those are marked available. */
	static String pidString(Iterable<Pid> pids, Set<String> supported)
	{
		StringBuilder text = new StringBuilder();
		for (Pid pid : pids)
		{
			if (text.length() > 0)
				text.append('~');
			boolean available = supported == null || supported.isEmpty() || supported.contains(pid.id);
			text.append(pid.id).append('~').append(pid.name).append('~').append(pid.category).append('~')
				.append(pid.englishUnits).append('~').append(pid.metricUnits).append('~').append(pid.description).append('~')
				.append(available ? "1" : "0").append('~').append(pid.type.equals("Enhanced") ? "0" : "1").append('~')
				.append(pid.type).append('~').append(pid.manufacturer);
		}
		return text.toString();
	}
}
