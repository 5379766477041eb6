/*
 * Stand-in for the label-2 account server, which is not to be had: sign-in and account creation,
 * the make, year, model and engine lists (from the stand-in's vehicle table), registering and
 * updating vehicles and checking the adapter's serial, on 127.0.0.1 with the JDK's HTTP server.
 * Requests are form POSTs to <base>api naming a function; answers are JSON {"status": n, "data": ...}.
 * Other paths, such as the password-recovery page, are plain pages. start() points the client's
 * innovaServerBaseUrl setting at it.
 */
package com.telnero.DashCommand;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InnovaServer
{
	private static HttpServer s_server;
	/** email to password. */
	static final Map<String, String> s_accounts = new HashMap<String, String>();
	/** The vehicles each account registered, by VIN. */
	static final Map<String, Map<String, Map<String, String>>> s_vehicles = new HashMap<String, Map<String, Map<String, String>>>();
	static final List<String> s_serialsChecked = new ArrayList<String>();

	public static synchronized String start() throws IOException
	{
		if (s_server == null)
		{
			s_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			s_server.createContext("/api", InnovaServer::api);
			s_server.createContext("/", AccountServer::page);
			s_server.start();
		}
		s_accounts.clear();
		s_vehicles.clear();
		s_serialsChecked.clear();
		String base = "http://127.0.0.1:" + s_server.getAddress().getPort() + "/";
		System.setProperty("innovaServerBaseUrl", base);
		return base;
	}

	private static void api(HttpExchange exchange) throws IOException
	{
		Map<String, String> request = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
		{
			int equals = pair.indexOf('=');
			if (equals > 0)
				request.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
		}
		String body;
		synchronized (InnovaServer.class)
		{
			try
			{
				body = handle(request).toString();
			}
			catch (JSONException e)
			{
				body = "{\"status\":500}";
			}
		}
		AccountServer.reply(exchange, "application/json", body);
	}

	/** The serials of the simulated adapters: the simulated vehicle's own link, the Bluetooth LE adapters in range and the paired ones. */
	private static boolean knowsSerial(String serial)
	{
		boolean known = serial.equals(Connection.SIMULATED_SERIAL) || SimulatedVehicle.s_bleAdapters.contains(serial);
		for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices())
			known |= device.getAddress().equals(serial);
		return known;
	}

	private static JSONObject answer(int status, Object data) throws JSONException
	{
		JSONObject answer = new JSONObject();
		answer.put("status", status);
		if (data != null)
			answer.put("data", data);
		return answer;
	}

	/** One column of the vehicle table, narrowed by the columns given before it. */
	private static JSONArray list(int column, String... chosen)
	{
		Set<String> values = new LinkedHashSet<String>();
		for (String[] entry : VehicleStore.CATALOGUE)
		{
			boolean matches = true;
			for (int i = 0; i < chosen.length; i++)
				matches &= entry[i == 0 ? 1 : i == 1 ? 0 : 2].equals(chosen[i]);
			if (matches)
				values.add(entry[column]);
		}
		return new JSONArray(values);
	}

	static JSONObject handle(Map<String, String> request) throws JSONException
	{
		String email = request.getOrDefault("email", "");
		switch (request.getOrDefault("function", ""))
		{
			case "createaccount":
				if (email.equals("") || s_accounts.containsKey(email))
					return answer(409, new JSONObject().put("message", "An account with this email already exists."));
				s_accounts.put(email, request.get("password"));
				s_vehicles.put(email, new HashMap<String, Map<String, String>>());
				return answer(201, null);
			case "getmakes":
				return answer(200, list(1));
			case "getyears":
				return answer(200, list(0, request.get("make")));
			case "getmodels":
				return answer(200, list(2, request.get("make"), request.get("year")));
			case "getengines":
				return answer(200, list(3, request.get("make"), request.get("year"), request.get("model")));
		}
		String password = s_accounts.get(email);
		if (password == null || !password.equals(request.get("password")))
			return answer(401, new JSONObject().put("message", "The email or password is incorrect."));
		switch (request.get("function"))
		{
			case "login":
				return answer(200, new JSONObject().put("email", email));
			case "registervehicle":
			case "updatevehicle":
			{
				Map<String, String> vehicle = new HashMap<String, String>(request);
				vehicle.remove("password");
				s_vehicles.get(email).put(request.getOrDefault("VIN", ""), vehicle);
				return answer(request.get("function").equals("registervehicle") ? 201 : 200, null);
			}
			case "checkdeviceserial":
			{
				String serial = request.getOrDefault("serial", "");
				s_serialsChecked.add(serial);
				return answer(knowsSerial(serial) ? 200 : 404, null);
			}
			default:
				return answer(400, null);
		}
	}
}
