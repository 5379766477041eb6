/*
 * Stand-in for the account and licence server the app talks to (form POSTs to <base>api.php, XML
 * answers), on 127.0.0.1 with the JDK's HTTP server. Accounts and their devices are kept in
 * memory and the sign-in calls work; as a licence server it lists no purchases and refuses every
 * purchase, validation and coupon. It also serves the forgot-password and purchase-help pages.
 * start() points the app's accountServerBaseUrl setting at it.
 */
package com.telnero.DashCommand;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Requests to /api.php have their form fields read, and the "function" field picks the answer.
 * That answer is made under the class lock and comes back as a PPE XML element whose Result is
 * Success or Failure. Any other path gets an HTML page naming that path. Apart from
 * listpurchasablefeatures and createaccount, every function first checks the username and
 * password. While s_reachable is false, an api request is closed unanswered and counted in
 * s_refused. While s_hold is set, each api request waits on it after its body is read. Each
 * start() call empties the accounts and the request log and clears the hold.
 */
public class AccountServer
{
	/** How many devices an account may hold. */
	static final int DEVICE_CAPACITY = 2;
	/** group, feature type, product id, model years, description, price. */
	static final String[][] FEATURES = {
		{ "Application", "Generic", "full_version", "", "Full version", "$9.99" },
		{ "Enhanced PIDs", "Ford", "ford_pids_2012", "2012", "Ford enhanced PIDs, 2012 models", "$4.99" } };

	static class Account
	{
		String password;
		final Map<String, String> details = new HashMap<String, String>();
		final List<String[]> devices = new ArrayList<String[]>();
	}

	private static HttpServer s_server;
	static final Map<String, Account> s_accounts = new HashMap<String, Account>();
	static int s_nextDeviceId = 1;
	static final List<Map<String, String>> s_requests = new ArrayList<Map<String, String>>();
	/** While false the server drops every request unanswered, as an unreachable server would. */
	public static volatile boolean s_reachable = true;
	static volatile int s_refused;
	/** While set, each request waits until it opens, as a slow server does. */
	public static volatile CountDownLatch s_hold;

	/** Starts the server once and points the app at it; its accounts start empty. */
	public static synchronized String start() throws IOException
	{
		if (s_server == null)
		{
			s_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			s_server.createContext("/api.php", AccountServer::api);
			s_server.createContext("/", AccountServer::page);
			s_server.start();
		}
		s_accounts.clear();
		s_requests.clear();
		s_reachable = true;
		s_refused = 0;
		if (s_hold != null)
			s_hold.countDown();
		s_hold = null;
		String base = "http://127.0.0.1:" + s_server.getAddress().getPort() + "/";
		System.setProperty("accountServerBaseUrl", base);
		return base;
	}

	/** A plain page that names its path, such as the forgot-password page. */
	static void page(HttpExchange exchange) throws IOException
	{
		reply(exchange, "text/html", "<html><body>" + exchange.getRequestURI().getPath() + "</body></html>");
	}

	static void reply(HttpExchange exchange, String type, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String element(String name, String text)
	{
		return "<" + name + ">" + escape(text) + "</" + name + ">";
	}

	private static String answer(String function, boolean success, String message, String actions, String data)
	{
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><PPE ApiResponse=\"" + function + "\" Result=\"" + (success ? "Success" : "Failure") + "\">"
			+ (message != null ? "<UserMessage Message=\"" + escape(message) + "\"/>" : "") + actions + "<ResponseData>" + data + "</ResponseData></PPE>";
	}

	private static String refuse(String function, String message)
	{
		return answer(function, false, message, "", "");
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException
	{
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : body.split("&"))
		{
			int equals = pair.indexOf('=');
			if (equals > 0)
				fields.put(URLDecoder.decode(pair.substring(0, equals), "ISO-8859-1"), URLDecoder.decode(pair.substring(equals + 1), "ISO-8859-1"));
		}
		return fields;
	}

	private static void api(HttpExchange exchange) throws IOException
	{
		if (!s_reachable)
		{
			s_refused++;
			exchange.close();
			return;
		}
		Map<String, String> request = form(exchange);
		try
		{
			if (s_hold != null)
				s_hold.await();
		}
		catch (InterruptedException e)
		{
			throw new IOException(e);
		}
		String response;
		synchronized (AccountServer.class)
		{
			s_requests.add(request);
			response = handle(request.getOrDefault("function", ""), request);
		}
		reply(exchange, "text/xml", response);
	}

	private static String devices(Account account)
	{
		StringBuilder list = new StringBuilder("<devices>");
		for (String[] device : account.devices)
			list.append("<device>").append(element("id", device[0])).append(element("uuid", device[1])).append(element("description", device[2])).append("</device>");
		return list.append("</devices>").toString();
	}

	static String handle(String function, Map<String, String> request)
	{
		if (function.equals("listpurchasablefeatures"))
		{
			StringBuilder list = new StringBuilder("<purchasable_features>");
			for (String[] f : FEATURES)
				list.append("<feature>").append(element("feature_type", f[1])).append(element("group_description", f[0])).append(element("google_product_id", f[2]))
					.append(element("model_years", f[3])).append(element("subscription_length", "0")).append(element("subscription_units", ""))
					.append(element("description", f[4])).append(element("retail_price", f[5])).append("</feature>");
			return answer(function, true, null, "", list.append("</purchasable_features>").toString());
		}
		String username = request.getOrDefault("username", "");
		if (function.equals("createaccount"))
		{
			if (username.equals("") || s_accounts.containsKey(username))
				return refuse(function, "The username " + username + " is not available.");
			Account account = new Account();
			account.password = request.get("password");
			for (String field : new String[] { "email", "name", "company", "address", "phone", "optin" })
				account.details.put(field, request.getOrDefault(field, field.equals("optin") ? "0" : ""));
			s_accounts.put(username, account);
			return answer(function, true, null, "", "");
		}
		Account account = s_accounts.get(username);
		if (account == null || !account.password.equals(request.get("password")))
			return refuse(function, "The username or password is incorrect.");
		switch (function)
		{
			case "login":
			{
				StringBuilder details = new StringBuilder("<AccountDetails>").append(element("username", username));
				for (String field : new String[] { "email", "name", "company", "address", "phone", "optin" })
					details.append(element(field, account.details.get(field)));
				return answer(function, true, null, "<UserAction Action=\"RefreshDevices\"/><UserAction Action=\"RefreshPurchases\"/>", details.append("</AccountDetails>").toString());
			}
			case "editdetails":
				for (String field : new String[] { "name", "company", "address", "phone", "optin" })
					account.details.put(field, request.getOrDefault(field, ""));
				return answer(function, true, null, "", "");
			case "changepassword":
				account.password = request.get("new_password");
				return answer(function, true, "Your password has been changed.", "", "");
			case "changeemail":
				account.details.put("email", request.get("email"));
				return answer(function, true, "Your email address has been changed.", "", "");
			case "listdevices":
				return answer(function, true, null, "", devices(account));
			case "adddevice":
			{
				if (account.devices.size() >= DEVICE_CAPACITY)
					return answer(function, false, "Your account already has " + DEVICE_CAPACITY + " devices. Remove one to add this device.", "", "<capacity>" + DEVICE_CAPACITY + "</capacity>");
				String[] device = { String.valueOf(s_nextDeviceId++), request.get("device_uuid"), request.get("description") };
				account.devices.add(device);
				return answer(function, true, null, "", "<device>" + element("id", device[0]) + element("uuid", device[1]) + element("description", device[2]) + "</device>");
			}
			case "removedevice":
			{
				String id = request.get("device_id");
				if (!account.devices.removeIf(device -> device[0].equals(id)))
					return refuse(function, "That device is not on your account.");
				return answer(function, true, null, "", element("device_id", id));
			}
			case "listpurchases":
				return answer(function, true, null, "", "<purchases></purchases>");
			case "redeemcoupon":
				return refuse(function, "The coupon code is not valid.");
			case "addpurchase":
			case "validatepurchase":
			case "validateslidemepurchase":
				return refuse(function, "The purchase could not be validated.");
			default:
				return refuse(function, "Unknown request.");
		}
	}
}
