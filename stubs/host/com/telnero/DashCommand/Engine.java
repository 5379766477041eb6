/*
 * Stand-in for the app's native engine (libdashcommand), which is absent. It keeps in memory what
 * the Java side sets, computes what it reports from that and from its simulated vehicle, draws
 * plain frames and calls MainActivity back the way the engine does. ShadowMainActivity routes
 * MainActivity's natives here. It holds only the licences the account server grants, and the
 * server stand-in grants none, so the evaluation limits stay in force.
 */
package com.telnero.DashCommand;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Engine
{
	public static final String PRODUCT_NAME = "OBD Dash";
	public static final String[] VIEW_NAMES = { "Main Menu", "Dashboard", "Skid Pad", "Race Track", "Dyno", "Diagnostics",
		"Settings", "Inclinometer", "Console", "Data Logging", "Vehicle Manager", "Account", "Quick Gauges", "Performance" };
	public static final String[] OPTION_NAMES = { "Select Dashboard", "Data Logs", "Playback Controls", "OBD-II Dataport",
		"Share", "Main Menu" };
	static final String[][] INTERFACE_TYPES = {
		{ "ELM327", "STN11XX", "J2534" },
		{ "ELM327 compatible", "STN11xx based", "J2534 pass-thru" },
		{ "Adapters that speak the ELM327 command set", "Adapters built on an STN11xx chip", "PC pass-thru interfaces" } };
	private static final int MENU_COLUMNS = 4;
	private static final long FRAME_INTERVAL_MS = 100;
	private static final int[] VIEW_COLORS = { 0xff263238, 0xff1565c0, 0xff2e7d32, 0xff6a1b9a, 0xffad1457, 0xffc62828,
		0xff37474f, 0xff00695c, 0xff4e342e, 0xff283593, 0xff558b2f, 0xff00838f, 0xffef6c00, 0xff5d4037 };

	static MainActivity s_root;
	static boolean s_initialized;
	static int s_currentView;
	static boolean s_optionsMenuShown;
	static boolean s_eulaAccepted;
	static boolean s_promptedForInterface;
	static String s_obdiiInputType = INTERFACE_TYPES[0][0];
	static boolean s_surveyPrompt;
	static int s_ratePrompt;
	static int s_alternateFrontVector;
	static float[] s_acceleration = new float[3];
	static float[] s_location = new float[7];
	static int s_touchDownCell = -1;
	static long s_lastFrameTime;
	static long s_lastGaugeFrameTime;
	static String s_username = "";
	static String s_innovaUsername = "";
	static String s_innovaPassword = "";
	/** Licences the account server granted: feature type, model years and expiry. */
	static final List<Object[]> s_licences = new ArrayList<Object[]>();
	static boolean s_requireLogin;
	static String s_deviceId = java.util.UUID.randomUUID().toString();
	static String s_password = "";
	static boolean s_fullScreen;
	static String s_screenOrientation = "Auto";
	static boolean s_enableGps;
	static boolean s_enableAccelerometer;
	static boolean s_workerRunning;
	static final List<String> s_log = new ArrayList<String>();
	static boolean s_consoleDebugMode;
	static String s_sequentialLogPath;

	static synchronized void reset()
	{
		s_root = null;
		s_initialized = false;
		s_currentView = 0;
		s_optionsMenuShown = false;
		s_eulaAccepted = false;
		s_promptedForInterface = false;
		s_obdiiInputType = INTERFACE_TYPES[0][0];
		s_surveyPrompt = false;
		s_ratePrompt = 0;
		s_touchDownCell = -1;
		s_username = "";
		s_password = "";
		s_innovaUsername = "";
		s_innovaPassword = "";
		s_licences.clear();
		s_requireLogin = false;
		s_deviceId = java.util.UUID.randomUUID().toString();
		s_fullScreen = false;
		s_screenOrientation = "Auto";
		s_enableGps = false;
		s_enableAccelerometer = false;
		s_workerRunning = false;
		s_log.clear();
		s_consoleDebugMode = false;
		s_sequentialLogPath = null;
		VehicleStore.reset();
		Connection.reset();
		EngineSettings.reset();
		DashboardStore.reset();
		GaugeStore.reset();
		SimulatedVehicle.reset();
		DataLogStore.reset();
	}

	/** Adds a line to the console, and to the sequential log file when one is set. */
	static void log(String line)
	{
		synchronized (s_log)
		{
			s_log.add(line);
			if (s_sequentialLogPath == null)
				return;
			try
			{
				java.io.FileWriter writer = new java.io.FileWriter(s_sequentialLogPath, true);
				writer.write(line + "\n");
				writer.close();
			}
			catch (java.io.IOException e)
			{
				s_log.add("Cannot write " + s_sequentialLogPath + ": " + e.getMessage());
			}
		}
	}

	static String consoleText()
	{
		synchronized (s_log)
		{
			return String.join("\n", s_log);
		}
	}

	static String fileSizeString(int bytes)
	{
		if (bytes < 1024)
			return bytes + " bytes";
		if (bytes < 1024 * 1024)
			return String.format("%.1f KB", bytes / 1024.0);
		return String.format("%.1f MB", bytes / (1024.0 * 1024.0));
	}

	public static synchronized int getCurrentView()
	{
		return s_currentView;
	}

	public static synchronized boolean isOptionsMenuShown()
	{
		return s_optionsMenuShown;
	}

	/** What the start-up's rate phase finds: code 17 (survey) and code 19 (1 review, 2 feedback mail). */
	public static synchronized void setPrompts(boolean survey, int rate)
	{
		s_surveyPrompt = survey;
		s_ratePrompt = rate;
	}

	static int labelType()
	{
		return Integer.parseInt(System.getProperty("app.labelType", "1"));
	}

	/** Views the engine draws into MainActivity's frame; the others are Java screens. */
	static boolean isNativeView(int view)
	{
		return view <= 4 || view == 7 || view == 13;
	}

	static Object JniCall(int method, Object[] parameters)
	{
		switch (method)
		{
			case 1:
				switchView((Integer)parameters[0]);
				return null;
			case 2:
				return getCurrentView();
			case 3:
				return isNativeView(getCurrentView());
			case 4:
				render();
				return null;
			case 5:
				synchronized (Engine.class)
				{
					s_optionsMenuShown = !s_optionsMenuShown;
				}
				render();
				return null;
			case 6:
				return isOptionsMenuShown();
			case 7:
				return null;
			case 8:
				// Idle tasks: the engine keeps its frame fresh, a few frames a second.
				pause(20);
				if (System.currentTimeMillis() - s_lastFrameTime >= FRAME_INTERVAL_MS)
					render();
				return null;
			case 9:
				return Connection.s_status;
			case 10:
				return false;
			case 11:
				s_alternateFrontVector = (Integer)parameters[0];
				return null;
			case 15:
				return VehicleStore.keys().length == 0;
			case 16:
				return null;
			case 17:
				return s_surveyPrompt;
			case 18:
				s_surveyPrompt = false;
				return null;
			case 19:
				return s_ratePrompt;
			case 20:
				return null;
			case 27:
				DashboardStore.install((String)parameters[0], (String)parameters[1], (String)parameters[2]);
				return null;
			case 28:
				return s_enableGps;
			case 29:
				s_enableGps = (Boolean)parameters[0];
				return null;
			case 30:
				return s_enableAccelerometer;
			case 31:
				s_enableAccelerometer = (Boolean)parameters[0];
				return null;
			case 21:
				return EngineSettings.s_reconnectMs;
			case 22:
				EngineSettings.s_reconnectMs = (Integer)parameters[0];
				return null;
			case 25:
				return EngineSettings.s_auxDataport;
			case 26:
				EngineSettings.s_auxDataport = (String)parameters[0];
				return null;
			case 32:
				return EngineSettings.s_resolution;
			case 33:
				EngineSettings.s_resolution = (Integer)parameters[0];
				return null;
			case 40:
			case 42:
				return PRODUCT_NAME;
			case 41:
				return "1.0";
			case 43:
				return "Release";
			case 44:
				return "https://www.vendor.example/hardware.html";
			case 45:
				return "https://www.vendor.example/review.html";
			case 46:
				return new Object[] { INTERFACE_TYPES[0].clone(), INTERFACE_TYPES[1].clone(), INTERFACE_TYPES[2].clone() };
			case 47:
				return "Compatible hardware";
			case 48:
				return "1";
			case 49:
				return "https://www.vendor.example/survey.html";
			case 50:
				return "https://forum.vendor.example/";
			case 51:
				return labelType();
			case 52:
				return "This software is provided as is, without warranty of any kind. Do not operate it while driving.";
			case 53:
				return "Use of this software is subject to the licence agreement.";
			case 54:
				return "support@vendor.example";
			case 55:
				return "Vendor";
			case 60:
				s_username = (String)parameters[0];
				return null;
			case 61:
				s_password = (String)parameters[0];
				return null;
			case 62:
				return s_username;
			case 63:
				return s_password;
			case 64:
				synchronized (s_licences)
				{
					s_licences.add(new Object[] { parameters[0], parameters[1], parameters[2] });
				}
				return null;
			case 65:
				synchronized (s_licences)
				{
					if ((Integer)parameters[0] == 0)
						s_licences.clear();
				}
				return null;
			case 66:
				synchronized (s_licences)
				{
					return !s_licences.isEmpty();
				}
			case 67:
				s_requireLogin = false;
				return null;
			case 68:
				return s_requireLogin;
			case 69:
				log("Purchases refreshed");
				render();
				return null;
			case 70:
				return s_deviceId;
			case 71:
				return java.util.Locale.getDefault().getLanguage();
			case 100:
				VehicleStore.select((Integer)parameters[0]);
				return null;
			case 101:
				return VehicleStore.add((String)parameters[0], (String)parameters[1], (String)parameters[2], (String)parameters[3]);
			case 102:
				VehicleStore.delete((Integer)parameters[0], (Boolean)parameters[1]);
				return null;
			case 103:
				VehicleStore.savePhoto((Integer)parameters[0], (int[])parameters[1], (Integer)parameters[2], (Integer)parameters[3]);
				return null;
			case 104:
				return VehicleStore.yearMakeModelLists((String)parameters[0], (String)parameters[1], (String)parameters[2]);
			case 105:
				VehicleStore.validatePids((Integer)parameters[0], (Boolean)parameters[1]);
				return null;
			case 106:
				return SimulatedVehicle.s_vin;
			case 108:
				SimulatedVehicle.setConnected(false);
				return null;
			case 109:
			{
				Integer key = VehicleStore.keyForVin(SimulatedVehicle.s_vin);
				if (key != null)
					VehicleStore.select(key);
				return key != null;
			}
			case 110:
				return VehicleStore.keyForVin((String)parameters[0]);
			case 107:
				return Connection.interfaceSerial();
			case 120:
				synchronized (VehicleStore.class)
				{
					VehicleStore.get((Integer)parameters[0]).transmission = (String)parameters[1];
				}
				return null;
			case 121:
				synchronized (VehicleStore.class)
				{
					return VehicleStore.get((Integer)parameters[0]).transmission;
				}
			case 200:
				readCodes();
				return null;
			case 202:
				clearCodes();
				return null;
			case 390:
				EngineSettings.setMandatoryPids((String[])parameters[0]);
				return null;
			case 400:
				EngineSettings.addPidScript((String)parameters[0]);
				return null;
			case 601:
				s_innovaUsername = (String)parameters[0];
				s_innovaPassword = (String)parameters[1];
				return null;
			case 602:
				return s_innovaUsername;
			case 603:
				return s_innovaPassword;
			case 250:
			case 251:
				log((String)parameters[0]);
				return null;
			case 150:
				DataLogStore.load((Integer)parameters[0]);
				return null;
			case 151:
				DataLogStore.delete((int[])parameters[0]);
				return null;
			case 370:
				synchronized (DataLogStore.class)
				{
					DataLogStore.s_requireUpdates = (Boolean)parameters[0];
				}
				return null;
			case 371:
				synchronized (DataLogStore.class)
				{
					DataLogStore.s_stats = null;
				}
				return null;
			case 372:
				DataLogStore.setLoggingState(DataLogStore.RECORDING);
				return null;
			case 373:
				DataLogStore.setState(DataLogStore.MONITORING);
				return null;
			case 374:
				DataLogStore.setState(DataLogStore.PLAYBACK);
				return null;
			case 375:
				DataLogStore.setState(DataLogStore.PLAYBACK_PAUSED);
				return null;
			case 376:
				DataLogStore.seek((Integer)parameters[0] * DataLogStore.frameCount() / 100);
				return null;
			case 377:
				DataLogStore.seek(DataLogStore.s_frame + (Integer)parameters[0]);
				return null;
			case 378:
				DataLogStore.saveRecording();
				return null;
			case 380:
				DataLogStore.seek(DataLogStore.s_frame + (int)((Integer)parameters[0] / DataLogStore.FRAME_MS));
				return null;
			case 381:
				return DataLogStore.s_state;
			case 382:
				return DataLogStore.frameCount();
			case 383:
				return DataLogStore.s_frame;
			case 410:
			case 411:
				return DataLogStore.export((Integer)parameters[0], (String)parameters[1], method == 410);
			case 300:
				return DashboardStore.search((Integer)parameters[0], (String)parameters[1], (String)parameters[2], (String)parameters[3], (String)parameters[4], (String)parameters[5]);
			case 302:
				DashboardStore.download((Integer)parameters[0], (String)parameters[1], (String)parameters[2], (String)parameters[3], (Boolean)parameters[4]);
				return null;
			case 303:
				log("Loaded dashboard " + DashboardStore.s_skinSetTitle);
				render();
				return null;
			case 450:
				GaugeStore.draw((Integer)parameters[0], (int[])parameters[1], (Integer)parameters[2], (Integer)parameters[3]);
				return null;
			case 451:
				GaugeStore.drawMenu((int[])parameters[0], (Integer)parameters[1], (Integer)parameters[2]);
				return null;
			case 452:
				return GaugeStore.create(null);
			case 453:
				synchronized (GaugeStore.class)
				{
					GaugeStore.s_gauges.remove((Integer)parameters[0]);
				}
				return null;
			case 454:
				return new Object[] { GaugeStore.STYLES.clone(), GaugeStore.STYLE_NAMES.clone() };
			case 455:
				return GaugeStore.typeList((Integer)parameters[0]);
			case 485:
				GaugeStore.load((QuickGaugesActivity)parameters[0]);
				return null;
			case 486:
				GaugeStore.save((Object[])parameters[0]);
				return null;
			case 489:
				GaugeStore.setPolledPids((com.telnero.QuickGaugesView)parameters[0]);
				return null;
			case 491:
				GaugeStore.export((String)parameters[0], ((com.telnero.QuickGaugesView[])parameters[1])[0]);
				return null;
			case 492:
				GaugeStore.importPage((String)parameters[0], (QuickGaugesActivity)parameters[1]);
				return null;
			case 493:
				GaugeStore.s_background = (String)parameters[0];
				return null;
			case 494:
				return GaugeStore.s_background;
			case 495:
				return GaugeStore.s_currentPage;
			case 496:
				GaugeStore.s_currentPage = (Integer)parameters[0];
				return null;
			case 304:
				drawFrame((int[])parameters[0], (Integer)parameters[1], (Integer)parameters[2]);
				return null;
			case 305:
			{
				int width = (Integer)parameters[1];
				int height = (Integer)parameters[2];
				int[] pixels = new int[width * height];
				drawFrame(pixels, width, height);
				ByteBuffer buffer = ((ByteBuffer)parameters[0]).duplicate();
				buffer.clear();
				buffer.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().put(pixels);
				return null;
			}
			default:
				if (method >= 456 && method <= 507)
					return GaugeStore.call(method, parameters);
				throw new UnsupportedOperationException("Engine stand-in: no code " + method);
		}
	}

	static void switchView(int newView)
	{
		int oldView;
		synchronized (Engine.class)
		{
			oldView = s_currentView;
			s_currentView = newView;
			s_optionsMenuShown = false;
		}
		if (s_consoleDebugMode)
			log("View " + VIEW_NAMES[oldView] + " -> " + VIEW_NAMES[newView]);
		s_root.SwitchView(oldView, newView);
		render();
	}

	/** Reads the vehicle's codes and readiness monitors off the caller's thread. */
	static void readCodes()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				Object[] stored = SimulatedVehicle.codes(SimulatedVehicle.STORED);
				Object[] pending = SimulatedVehicle.codes(SimulatedVehicle.PENDING);
				Object[] permanent = SimulatedVehicle.codes(SimulatedVehicle.PERMANENT);
				int[] monitors;
				synchronized (SimulatedVehicle.class)
				{
					monitors = SimulatedVehicle.s_monitors.clone();
				}
				log("Read " + ((String[])stored[0]).length + " stored, " + ((String[])pending[0]).length + " pending and " + ((String[])permanent[0]).length + " permanent codes");
				s_root.onCodesWereRead((String[])stored[0], (String[])stored[1], (int[])stored[2], (String[])pending[0], (String[])pending[1], (int[])pending[2],
					(String[])permanent[0], (String[])permanent[1], (int[])permanent[2]);
				s_root.onMonitorsWereGotten(monitors);
			}
		}.start();
	}

	static void clearCodes()
	{
		boolean connected = Connection.s_connected;
		if (connected)
			SimulatedVehicle.clearCodes();
		log(connected ? "Cleared codes" : "Cannot clear codes: not connected");
		s_root.onCodesWereCleared(connected);
	}

	/** While quick gauges are in view, takes in their PIDs' values and has them redrawn a few times a second. */
	static void renderGauges()
	{
		long now = System.currentTimeMillis();
		if (getCurrentView() != 12 || now - s_lastGaugeFrameTime < 250)
			return;
		s_lastGaugeFrameTime = now;
		GaugeStore.receive();
		DataLogStore.onUiThread(() -> s_root.onRenderQuickGauges(null));
	}

	static void render()
	{
		if (s_root != null)
			s_root.onNeedsRender();
	}

	static void pause(long milliseconds)
	{
		try
		{
			Thread.sleep(milliseconds);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	/** The main-menu cell (0 for view 1) under a point of a frame, or -1. */
	static int menuCellAt(int width, int height, int x, int y)
	{
		int rows = (VIEW_NAMES.length - 2) / MENU_COLUMNS + 1;
		if (x < 0 || y < 0 || x >= width || y >= height)
			return -1;
		int cell = (y * rows / height) * MENU_COLUMNS + x * MENU_COLUMNS / width;
		return cell < VIEW_NAMES.length - 1 ? cell : -1;
	}

	static int optionRowAt(int height, int y)
	{
		return (y < 0 || y >= height) ? -1 : y * OPTION_NAMES.length / height;
	}

	static void touchDown(int width, int height, int x, int y)
	{
		synchronized (Engine.class)
		{
			if (s_optionsMenuShown)
				s_touchDownCell = optionRowAt(height, y);
			else if (s_currentView == 0)
				s_touchDownCell = menuCellAt(width, height, x, y);
			else
				s_touchDownCell = -1;
		}
	}

	static void touchUp(int width, int height, int x, int y)
	{
		int cell;
		boolean onOptions;
		int view;
		synchronized (Engine.class)
		{
			onOptions = s_optionsMenuShown;
			view = s_currentView;
			cell = s_touchDownCell;
			s_touchDownCell = -1;
			if (view == 12)
			{
				if (onOptions)
					GaugeStore.menuTouched(height, y);
				return;
			}
			if (cell < 0 || cell != (onOptions ? optionRowAt(height, y) : view == 0 ? menuCellAt(width, height, x, y) : -1))
				return;
			if (onOptions)
				s_optionsMenuShown = false;
		}
		if (!onOptions)
		{
			switchView(cell + 1);
			return;
		}
		switch (cell)
		{
			case 0:
				s_root.SelectDashboardsCallback();
				break;
			case 1:
				s_root.LaunchDataLogsCallback();
				break;
			case 2:
				s_root.TogglePlaybackControlsCallback();
				break;
			case 3:
				s_root.LaunchObdiiDataport();
				break;
			case 4:
				s_root.onShare();
				break;
			default:
				switchView(0);
				return;
		}
		render();
	}

	static void drawFrame(int[] pixels, int width, int height)
	{
		s_lastFrameTime = System.currentTimeMillis();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint fill = new Paint();
		Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
		text.setColor(Color.WHITE);
		text.setTextAlign(Paint.Align.CENTER);
		int view = getCurrentView();
		if (view == 0)
		{
			int rows = (VIEW_NAMES.length - 2) / MENU_COLUMNS + 1;
			canvas.drawColor(VIEW_COLORS[0]);
			text.setTextSize(Math.max(8, height / rows / 6));
			for (int cell = 0; cell < VIEW_NAMES.length - 1; cell++)
			{
				float left = (cell % MENU_COLUMNS) * width / (float)MENU_COLUMNS;
				float top = (cell / MENU_COLUMNS) * height / (float)rows;
				fill.setColor(VIEW_COLORS[cell + 1]);
				canvas.drawRect(left + 1, top + 1, left + width / (float)MENU_COLUMNS - 1, top + height / (float)rows - 1, fill);
				drawLabel(canvas, text, VIEW_NAMES[cell + 1], left + width / (2f * MENU_COLUMNS), top + height / (2f * rows), width / (float)MENU_COLUMNS);
			}
		}
		else
		{
			canvas.drawColor(VIEW_COLORS[view]);
			text.setTextSize(Math.max(10, height / 12));
			drawLabel(canvas, text, VIEW_NAMES[view], width / 2f, height / 2f, width);
		}
		if (isOptionsMenuShown())
		{
			float rowHeight = height / (float)OPTION_NAMES.length;
			text.setTextSize(Math.max(8, rowHeight / 3));
			for (int row = 0; row < OPTION_NAMES.length; row++)
			{
				fill.setColor(row % 2 == 0 ? 0xff212121 : 0xff424242);
				canvas.drawRect(0, row * rowHeight, width, (row + 1) * rowHeight, fill);
				drawLabel(canvas, text, OPTION_NAMES[row], width / 2f, row * rowHeight + rowHeight / 2, width);
			}
		}
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		bitmap.recycle();
	}

	/** Writes a label centred on a point, shrunk to fit nine tenths of the room it has. */
	private static void drawLabel(Canvas canvas, Paint paint, String label, float x, float y, float room)
	{
		float size = paint.getTextSize();
		float textWidth = paint.measureText(label);
		if (textWidth > room * 0.9f)
			paint.setTextSize(size * room * 0.9f / textWidth);
		canvas.drawText(label, x, y, paint);
		paint.setTextSize(size);
	}

	static String localTimeString()
	{
		return DateFormat.getDateTimeInstance().format(new Date());
	}

	static String detectInterfaceType()
	{
		for (int i = 0; i < INTERFACE_TYPES[0].length; i++)
		{
			if (INTERFACE_TYPES[0][i].equals(s_obdiiInputType))
				return INTERFACE_TYPES[1][i];
		}
		return INTERFACE_TYPES[1][0];
	}
}
