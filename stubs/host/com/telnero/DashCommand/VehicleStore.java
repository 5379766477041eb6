/*
 * Part of the engine stand-in (see Engine): the vehicles the user keeps, in memory, with their
 * settings and photos, and the year/make/model/type table the vehicle pickers offer.
 */
package com.telnero.DashCommand;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VehicleStore
{
	/** Year, make, model and engine type of the vehicles the pickers offer. */
	static final String[][] CATALOGUE = {
		{ "2012", "Ford", "Focus", "2.0L I4" },
		{ "2012", "Ford", "Mustang", "3.7L V6" },
		{ "2012", "Ford", "Mustang", "5.0L V8" },
		{ "2012", "Honda", "Civic", "1.8L I4" },
		{ "2014", "Honda", "Civic", "1.8L I4" },
		{ "2014", "Honda", "Accord", "2.4L I4" },
		{ "2014", "Honda", "Accord", "3.5L V6" },
		{ "2016", "Toyota", "Camry", "2.5L I4" },
		{ "2016", "Toyota", "Camry", "3.5L V6" },
		{ "2016", "Toyota", "Corolla", "1.8L I4" },
		{ "2018", "Chevrolet", "Malibu", "1.5L I4" },
		{ "2018", "Chevrolet", "Silverado", "5.3L V8" } };

	static class Vehicle
	{
		String year = "";
		String make = "";
		String model = "";
		String type = "";
		String vin = "";
		String ownerName = "";
		String transmission = "Automatic";
		Bitmap photo;
		int isoKwpKeepAliveInterval = 2000;
		int obdiiResponseTimeout = 200;
		int minimumBusIdleTime = 50;
		boolean disableMode09Support;
		final Map<String, String[]> settings = new HashMap<String, String[]>();
		final Set<String> supportedPids = new LinkedHashSet<String>();
	}

	static final Map<Integer, Vehicle> s_vehicles = new java.util.LinkedHashMap<Integer, Vehicle>();
	static int s_nextKey = 1;
	static int s_currentKey = -1;

	static synchronized void reset()
	{
		s_vehicles.clear();
		s_nextKey = 1;
		s_currentKey = -1;
	}

	static synchronized Vehicle get(int key)
	{
		Vehicle vehicle = s_vehicles.get(key);
		return vehicle != null ? vehicle : new Vehicle();
	}

	static synchronized int[] keys()
	{
		int[] keys = new int[s_vehicles.size()];
		int i = 0;
		for (int key : s_vehicles.keySet())
			keys[i++] = key;
		return keys;
	}

	/** The vehicle with that VIN, or null. */
	static synchronized Integer keyForVin(String vin)
	{
		for (Map.Entry<Integer, Vehicle> entry : s_vehicles.entrySet())
		{
			if (!vin.equals("") && entry.getValue().vin.equals(vin))
				return entry.getKey();
		}
		return null;
	}

	static synchronized int add(String year, String make, String model, String type)
	{
		Vehicle vehicle = new Vehicle();
		vehicle.year = year;
		vehicle.make = make;
		vehicle.model = model;
		vehicle.type = type;
		int key = s_nextKey++;
		s_vehicles.put(key, vehicle);
		if (s_currentKey == -1)
			s_currentKey = key;
		Engine.log("Added vehicle " + year + " " + make + " " + model);
		return key;
	}

	/** Deletes a vehicle, and its data logs when asked; a kept log stays listed under no vehicle. */
	static void delete(int key, boolean deleteLogs)
	{
		synchronized (VehicleStore.class)
		{
			s_vehicles.remove(key);
			if (s_currentKey == key)
				s_currentKey = s_vehicles.isEmpty() ? -1 : s_vehicles.keySet().iterator().next();
		}
		DataLogStore.vehicleDeleted(key, deleteLogs);
	}

	static void select(int key)
	{
		synchronized (VehicleStore.class)
		{
			if (s_vehicles.containsKey(key))
				s_currentKey = key;
		}
		Engine.s_root.HideBusyIndicator();
		Engine.render();
	}

	static synchronized void savePhoto(int key, int[] pixels, int width, int height)
	{
		get(key).photo = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	static synchronized String[] setting(int key, String category)
	{
		String[] valueAndUnits = get(key).settings.get(category);
		return valueAndUnits != null ? valueAndUnits.clone() : new String[] { "", "" };
	}

	static synchronized void setSetting(int key, String category, String units, String value)
	{
		get(key).settings.put(category, new String[] { value, units });
	}

	/**
	 * The years, makes, models and types of the table, each list narrowed by what is chosen
	 * before it (year, then make, then model).
	 */
	static Object[] yearMakeModelLists(String year, String make, String model)
	{
		Set<String> years = new LinkedHashSet<String>();
		Set<String> makes = new LinkedHashSet<String>();
		Set<String> models = new LinkedHashSet<String>();
		Set<String> types = new LinkedHashSet<String>();
		for (String[] entry : CATALOGUE)
		{
			years.add(entry[0]);
			if (!year.equals("") && !year.equals(entry[0]))
				continue;
			makes.add(entry[1]);
			if (!make.equals("") && !make.equals(entry[1]))
				continue;
			models.add(entry[2]);
			if (!model.equals("") && !model.equals(entry[2]))
				continue;
			types.add(entry[3]);
		}
		return new Object[] { years.toArray(new String[0]), makes.toArray(new String[0]), models.toArray(new String[0]), types.toArray(new String[0]) };
	}

	/**
	 * Asks the simulated vehicle for every PID of the catalogue and keeps those it answers. An
	 * aggressive validation asks twice as long, with the same result here.
	 */
	static void validatePids(int key, boolean aggressive)
	{
		List<String> answered = new ArrayList<String>();
		for (PidCatalogue.Pid pid : PidCatalogue.PIDS)
		{
			if (SimulatedVehicle.answers(pid.id))
				answered.add(pid.id);
		}
		synchronized (VehicleStore.class)
		{
			Vehicle vehicle = get(key);
			vehicle.supportedPids.clear();
			vehicle.supportedPids.addAll(answered);
		}
		Engine.log((aggressive ? "Aggressive validation: " : "Validation: ") + answered.size() + " PIDs supported");
		Engine.s_root.onValidatePidsFinished();
		Engine.s_root.ShowAlertCallback("Validate PIDs", answered.size() + " of " + PidCatalogue.PIDS.length + " PIDs are supported by this vehicle.");
	}
}
