/*
 * Talks to the account server with form-encoded POST requests and keeps the logged-in email and
 * password in one shared instance. Each public call builds name-value pairs and passes them to
 * send. send adds the stored credentials for every function except login and account creation,
 * then posts on a new thread. respond reads the status and data from the JSON reply and moves to
 * the main thread. There a success hook runs first, then any failure message dialog, then the
 * delegate. setAppBridge must come before login, logout or a serial check succeeds, because those
 * use the bridge.
 */
package com.pelrino.quicklink;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The client of the label-2 account server. It keeps who is logged in (saved through the app
 * bridge), sends each request on a thread of its own, and answers its delegate on the main thread
 * with the request's function code and the server's status and data. A server message that comes
 * with a failure is shown over the display activity.
 */
public class InnovaAccountClient
{
	/**
	 * These codes return unchanged to the delegate so it can tell which request answered. The
	 * server never sees them; it gets the function name in the body instead.
	 */
	public static final int FUNCTION_LOGIN = 1;
	public static final int FUNCTION_CREATE_ACCOUNT = 2;
	public static final int FUNCTION_REGISTER_VEHICLE = 9;
	public static final int FUNCTION_UPDATE_VEHICLE = 10;
	public static final int FUNCTION_CHECK_DEVICE_SERIAL = 11;
	public static final int FUNCTION_GET_MAKES = 13;
	public static final int FUNCTION_GET_YEARS = 14;
	public static final int FUNCTION_GET_MODELS = 15;
	public static final int FUNCTION_GET_ENGINES = 16;

	/**
	 * Created lazily under the class lock by sharedInstance. The delegate and the display activity
	 * are single slots, so the last screen to set them gets every answer.
	 */
	private static InnovaAccountClient s_sharedInstance;
	private InnovaAccountAppBridge m_appBridge;
	private InnovaAccountClientDelegate m_delegate;
	private Activity m_displayActivity;
	/**
	 * Starts empty, so getUsername returns "" until setAppBridge loads saved values or a login
	 * succeeds.
	 */
	private String m_username = "";
	private String m_password = "";
	/**
	 * Bound to the main looper, so success hooks, dialogs and delegate calls run on the UI thread
	 * even though each request ends on its own worker thread.
	 */
	private final Handler m_mainHandler = new Handler(Looper.getMainLooper());

	/** What the client needs of the app: saved credentials and the app's answers to the server. */
	public interface InnovaAccountAppBridge
	{
		void saveUsernameAndPassword(String username, String password);

		String loadUsername();

		String loadPassword();

		Innova_ParamsUpdateVehicle getParametersForInnovaUpdateVehicle(int vehicleKey);

		void onVehicleConnectionVerified();

		void checkDestinationView();
	}

	public interface InnovaAccountClientDelegate
	{
		void innovaServerDidRespond(int function, int status, JSONObject jsonResponseObject, JSONArray jsonResponseArray);

		void innovaServerDidError(int function);
	}

	/**
	 * These are inner classes, not static ones, so a new instance needs an enclosing client, such
	 * as sharedInstance().
	 */
	public class Innova_ParamsVehicleInfo
	{
		public String make;
		public String year;
		public String model;
		public String engineType;
		public String VIN;
		public String transmissionType;
		public String mileage;
	}

	public class Innova_ParamsUpdateVehicle
	{
		public String VIN;
		public String transmissionControlType;
		public String Make;
		public String Year;
		public String Model;
		public String IsPrimary;
		/**
		 * Boxed. callUpdateVehicleInfo sends it through String.valueOf, so a null value goes out
		 * as the text "null".
		 */
		public Integer Mileage;
	}

	public static synchronized InnovaAccountClient sharedInstance()
	{
		if (s_sharedInstance == null)
			s_sharedInstance = new InnovaAccountClient();
		return s_sharedInstance;
	}

	/** The bridge also holds the saved credentials, which are read back here. */
	public void setAppBridge(InnovaAccountAppBridge appBridge)
	{
		m_appBridge = appBridge;
		// Replaces the in-memory credentials with the saved ones. Requests that carry credentials
		// use whatever is held when send runs.
		m_username = appBridge.loadUsername();
		m_password = appBridge.loadPassword();
	}

	public InnovaAccountAppBridge getAppBridge()
	{
		return m_appBridge;
	}

	public void setDelegate(InnovaAccountClientDelegate delegate)
	{
		m_delegate = delegate;
	}

	public void setDisplayActivity(Activity activity)
	{
		m_displayActivity = activity;
	}

	public String getUsername()
	{
		return m_username;
	}

	public void login(final String email, final String password)
	{
		// The credentials change only in the success hook, which runs for a 2xx status. A rejected
		// login therefore leaves the previous user in place.
		send(FUNCTION_LOGIN, new String[] { "function", "login", "email", email, "password", password }, new Runnable()
		{
			public void run()
			{
				m_username = email;
				m_password = password;
				m_appBridge.saveUsernameAndPassword(email, password);
			}
		});
	}

	public void createAccount(String email, String password, String firstName, String lastName, String zip)
	{
		// No success hook: the account screen logs in with the same email and password after a 2xx
		// answer.
		send(FUNCTION_CREATE_ACCOUNT, new String[] { "function", "createaccount", "email", email, "password", password, "firstname", firstName, "lastname", lastName, "zip", zip }, null);
	}

	public void logout()
	{
		// Only local: no request is sent. Saving "" through the bridge keeps getUsername reporting
		// logged out after the saved values are loaded again.
		m_username = "";
		m_password = "";
		m_appBridge.saveUsernameAndPassword("", "");
	}

	/** A serial the server knows verifies the connection to the vehicle. */
	public void callCheckDeviceSerial(String serialNumber)
	{
		send(FUNCTION_CHECK_DEVICE_SERIAL, new String[] { "function", "checkdeviceserial", "serial", serialNumber }, new Runnable()
		{
			public void run()
			{
				m_appBridge.onVehicleConnectionVerified();
			}
		});
	}

	public void callRegisterNewVehicle(Innova_ParamsVehicleInfo v)
	{
		// Null fields are sent as empty values, because encode turns null into "".
		send(FUNCTION_REGISTER_VEHICLE, new String[] { "function", "registervehicle", "make", v.make, "year", v.year, "model", v.model, "engineType", v.engineType,
			"VIN", v.VIN, "transmissionType", v.transmissionType, "mileage", v.mileage }, null);
	}

	public void callGetMakes()
	{
		send(FUNCTION_GET_MAKES, new String[] { "function", "getmakes" }, null);
	}

	public void callGetYearsForMake(String make)
	{
		send(FUNCTION_GET_YEARS, new String[] { "function", "getyears", "make", make }, null);
	}

	public void callGetModelsForMake(String make, String year)
	{
		send(FUNCTION_GET_MODELS, new String[] { "function", "getmodels", "make", make, "year", year }, null);
	}

	public void callGetEnginesForMake(String make, String year, String model)
	{
		send(FUNCTION_GET_ENGINES, new String[] { "function", "getengines", "make", make, "year", year, "model", model }, null);
	}

	public void callUpdateVehicleInfo(Innova_ParamsUpdateVehicle v)
	{
		send(FUNCTION_UPDATE_VEHICLE, new String[] { "function", "updatevehicle", "VIN", v.VIN, "transmissionType", v.transmissionControlType, "make", v.Make,
			"year", v.Year, "model", v.Model, "isPrimary", v.IsPrimary, "mileage", String.valueOf(v.Mileage) }, null);
	}

	/**
	 * Posts a request with the saved credentials on a new thread. On a 2xx answer onSuccess runs
	 * first; then the delegate hears of it on the main thread.
	 */
	private void send(final int function, final String[] fields, final Runnable onSuccess)
	{
		final StringBuilder body = new StringBuilder();
		// Sign-in and account creation carry their own email and password.
		if (function != FUNCTION_LOGIN && function != FUNCTION_CREATE_ACCOUNT)
			body.append("email=").append(encode(m_username)).append("&password=").append(encode(m_password));
		// The array alternates names and values, so it must have even length. An odd length throws
		// ArrayIndexOutOfBoundsException here on the caller's thread, before any thread starts.
		for (int i = 0; i < fields.length; i += 2)
			body.append(body.length() > 0 ? "&" : "").append(fields[i]).append('=').append(encode(fields[i + 1]));
		new Thread()
		{
			public void run()
			{
				try
				{
					// "api" is appended directly to the base URL, so a base taken from the
					// innovaServerBaseUrl property must end with a slash.
					HttpURLConnection connection = (HttpURLConnection)new URL(System.getProperty("innovaServerBaseUrl", "https://api.vendor-two.example/") + "api").openConnection();
					connection.setDoOutput(true);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					// HttpURLConnection throws here for HTTP error codes. Such a reply reaches
					// innovaServerDidError, not innovaServerDidRespond, so the status the delegate
					// sees always comes from the JSON body.
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream response = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					// Stops at the first read that returns -1 or 0, and copies only the bytes
					// filled on each pass.
					for (int count; (count = in.read(buffer)) > 0;)
						response.write(buffer, 0, count);
					in.close();
					// A body that is not a JSON object throws here and is reported through the
					// catch, the same way as a network failure.
					respond(function, new JSONObject(response.toString("UTF-8")), onSuccess);
				}
				catch (Exception e)
				{
					m_mainHandler.post(new Runnable()
					{
						public void run()
						{
							// The null check runs on the main thread when the error is delivered,
							// so the delegate current at that moment is told, not the one set at
							// send time.
							if (m_delegate != null)
								m_delegate.innovaServerDidError(function);
						}
					});
				}
			}
		}.start();
	}

	private void respond(final int function, JSONObject answer, final Runnable onSuccess)
	{
		// A missing status reads as 0, which counts as failure.
		final int status = answer.optInt("status");
		// data is read both as an object and as an array. At most one of the two is non-null, and
		// both are null when data is absent.
		final JSONObject object = answer.optJSONObject("data");
		final JSONArray array = answer.optJSONArray("data");
		m_mainHandler.post(new Runnable()
		{
			public void run()
			{
				// The success hook runs before the delegate, so a delegate that reads getUsername
				// after a login already sees the new email.
				boolean success = status >= 200 && status < 300;
				if (success && onSuccess != null)
					onSuccess.run();
				// Only a message inside a data object is shown. For example, status 401 with data
				// {"message": …} shows the dialog, and the delegate is still called afterwards.
				if (!success && object != null && object.has("message") && m_displayActivity != null)
					new AlertDialog.Builder(m_displayActivity).setMessage(object.optString("message")).setPositiveButton("OK", null).show();
				if (m_delegate != null)
					m_delegate.innovaServerDidRespond(function, status, object, array);
			}
		});
	}

	private static String encode(String text)
	{
		try
		{
			// UTF-8 is a charset every Java platform must support, so the catch below is not
			// reached in practice. Null is sent as an empty value.
			return URLEncoder.encode(text != null ? text : "", "UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			throw new AssertionError(e);
		}
	}
}
