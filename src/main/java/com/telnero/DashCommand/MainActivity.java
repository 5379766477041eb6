/*
 * Hosts the native dashboard engine from the dashcommand library and connects it to Android. A
 * render thread with its own looper runs Init and handles touch, accelerometer, GPS and queued
 * engine calls. A MainHandler on the UI thread carries alerts, busy indicators, view switches and
 * native results back to whichever activity is in view. RequestPaint has the engine fill a shared
 * pixel buffer under pixelBufferLock, and GraphicsView.onDraw copies that buffer to the screen
 * under the same lock. First-run prompts form a chain of phases, each handed to the render thread
 * through SendShowStartupDialogsMessage. Shutdown clears the static initialized flag, which ends
 * the worker loop and leaves the render thread handling only its quit message.
 */
package com.telnero.DashCommand;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pelrino.quicklink.InnovaAccountActivity;
import com.pelrino.quicklink.InnovaAccountClient;
import com.pelrino.quicklink.InnovaDiagnosticFixActivity;
import com.pelrino.quicklink.InnovaDiagnosticHomeActivity;
import com.pelrino.quicklink.InnovaMyGarageActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import jp.pioneer.mbg.pioneerkit.PioneerKit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Root activity of the task. It also serves as the click and check listener for the hardware
 * interface list, so onItemClick and onCheckedChanged below both belong to that dialog.
 */
public class MainActivity extends PPE_Activity implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener
{
	/**
	 * Runs once, when the class is first initialized. No native method declared below can be
	 * called before this load succeeds.
	 */
	static
	{
		// If the library fails to load, class initialization fails and the activity cannot start.
		System.loadLibrary("dashcommand");
	}
	
	/**
	 * Generic entry into the engine, keyed by a JniCallObject method id. Callers cast the returned
	 * Object, so each cast must match what that id returns. This file calls it from the UI thread,
	 * the render thread and timer or helper threads alike.
	 */
	public static native Object JniCall(int method, Object[] parameters);
	public native void SetRootActivityObject();
	/**
	 * Returns whether native setup succeeded; Init stores the result straight into initialized, so
	 * a false return leaves the render thread ignoring input.
	 */
	public native boolean InitDashCommand();
	public native void UninitDashCommand();
	public static native boolean IsConnected();
	
	/**
	 * Ids handed to showDialog and removeDialog; onCreateDialog only builds a dialog for
	 * DIALOG_EULA and passes other ids to the superclass.
	 */
	private final int DIALOG_EULA = 1;
	private final int DIALOG_CANCEL_HARDWARE_INTERFACE = 2;
	
	static final int USER_CHOICE_BUTTON_ID = 72;
	/**
	 * View id given to the playback controls in setupLayout.
	 */
	private final int ID_PLAYBACK_CONTROLS = 1;
	
	/**
	 * Written by Init on the render thread. It is read on the UI thread, in RenderHandler and in
	 * the WorkerHandler loop, which runs until this turns false. Like the native engine it tells
	 * of, it lasts as long as the process.
	 */
	private static volatile boolean initialized = false;
	/**
	 * Is 0 when the device's natural orientation is portrait and 1 when it is landscape;
	 * determineNaturalRotation sets it and getOrientationFromRotation adds it to the display
	 * rotation.
	 */
	private int m_naturalOrientation = 0;
	/**
	 * Starts at -1, which no display rotation equals, so the first accelerometer event always
	 * counts as a rotation change and sets the engine's front vector.
	 */
	private int current_rotation = -1;
	/**
	 * Set when onCreate finishes a second instance at once, so onResume on that instance does
	 * nothing.
	 */
	private boolean isDuplicateInstance = false;
	/**
	 * Set whenever a busy indicator is shown. The next RequestPaint that actually renders a frame
	 * hides the indicator and clears the flag.
	 */
	private boolean m_shouldHideBusyIndicatorOnRender = false;
    public boolean s_appIsClosing = false;
	
	/**
	 * Target class for CheckRevertToActivity; cleared once the activity in view is the target or
	 * is this class.
	 */
	private Class m_revertToActivity = null;
	private PioneerAppRadioListener pioneerListener = null;
	private InnovaAppBridge m_innovaAppBridge = null;
	
	/**
	 * Holds one of the DASHCOMMAND_VIEW_ ids. ViewSwitched updates it, onSaveInstanceState saves
	 * it, and the back key, playback controls and eval timer branch on it.
	 */
	private int currentView = 0;
	/**
	 * Row chosen in the hardware interface list. It stays -1 until a row is picked, and the OK
	 * button is disabled until then, so the OK handler never indexes with -1.
	 */
	private int hardwareInterface_selectionPosition = -1;
	private ListView hardwareInterfaceList;
	AlertDialog hardwareInterfaceDialog = null;
	
	/**
	 * Steps of the startup prompt chain, passed as arg1 of HANDLER_SHOW_STARTUP_DIALOGS and read
	 * by RenderThread.ShowStartupDialogs.
	 */
	private final int DIALOG_PHASE_EULA = 0;
	private final int DIALOG_PHASE_HARDWARE_INTERFACE = 1;
	private final int DIALOG_PHASE_PROMPT_CREATE_VEHICLE = 2;
	private final int DIALOG_PHASE_RATE = 3;
	
	/**
	 * Cycles through 1 to 10 in ShowEvalModeMessage, so a message without prefix appears once per
	 * ten calls.
	 */
	private int eval_message_counter = 0;
	public boolean m_isCreatingNewVehicle = false; // Set when the user chose to add a vehicle from the startup prompt
	public boolean m_isDashCommandPurchased = false;
	/**
	 * Seconds counted per timed view while unpurchased. They are never reset, so time already used
	 * in a view carries over to later visits.
	 */
	private int seconds_skidpad = 0;
	private int seconds_inclinometer = 0;
	private int seconds_racetrack = 0;
	private int seconds_lastView = 0;
	/**
	 * Timer period in seconds, also the amount added to a counter on each counted tick.
	 */
	private int seconds_tickSize = 1;
	/**
	 * Limit of 300 seconds; a counter must exceed it, so a timed view runs out at 301 counted
	 * seconds.
	 */
	private int seconds_maxTicks = 5 * 60;
	private Timer seconds_timer = null;
    private float m_resolutionScaleValue = 1.0f;
    private int m_screenBitmapWidth = 0;
    private int m_screenBitmapHeight = 0;
    UsbManager mUsbManager = null;
    BroadcastReceiver m_closeReceiver = null;
	
	/**
	 * EnableRotation only changes the requested orientation while this is
	 * SCREEN_ORIENTATION_SENSOR; SetAppRotation loads it from the settings.
	 */
	public static int s_appOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
	
	/**
	 * True from the moment Pause schedules CloseApp until CloseApp has run. An activity created in
	 * that window, even as task root, is treated as a duplicate and finished.
	 */
	private static boolean s_appClosed = false;
	
	/**
	 * Action of the broadcast PendingIntent used for USB permission requests.
	 */
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    PendingIntent mPermissionIntent = null;
    
	/**
	 * Last view size seen by onDraw or onShare, used to detect a resize. RequestPaint renders
	 * nothing while width is still 0, that is, before the first draw.
	 */
	public int width = 0;
	public int height = 0;
	/**
	 * Only one of the two buffer forms is allocated: int[] before Ice Cream Sandwich, a direct
	 * ByteBuffer plus a Bitmap from Ice Cream Sandwich on. Access goes through pixelBufferLock.
	 */
	int[] pixels = null;
	boolean bNeedsPaint = true;
	/**
	 * Direct buffer the engine renders into on Ice Cream Sandwich and later; onDraw copies it into
	 * m_bitmapDirectBuffer of the same pixel size.
	 */
	ByteBuffer m_pixelsDirectBuffer = null;
	Bitmap m_bitmapDirectBuffer = null;
	GraphicsView gView = null;
	PlaybackControls m_playbackControls = null;
	RelativeLayout m_layout = null;
	
	/**
	 * Each of the three code arrays holds [codes, descriptions, modules] as stored by
	 * onCodesWereRead; a screen reads them after the read-codes callback arrives.
	 */
	public Object[] g_storedCodes = null;
	public Object[] g_pendingCodes = null;
	public Object[] g_permanentCodes = null;
	/**
	 * Replaced as a whole by onMonitorsWereGotten; the initial twelve zero entries are only a
	 * placeholder until then.
	 */
	public int[] g_readinessMonitors = new int[12];
	
	/**
	 * Its handler field stays null until run() has begun on the new thread. Every method that
	 * posts to renderThread.handler relies on that having happened.
	 */
	private RenderThread renderThread = null;
	/**
	 * Thread that owns the engine: it performs native setup, then serves RenderHandler messages
	 * until HANDLER_QUIT stops its looper.
	 */
	public class RenderThread extends Thread
	{
		public RenderHandler handler = null;
		
		/**
		 * Runs on the render thread and picks the next startup prompt. Each prompt is posted to
		 * mainHandler, because dialogs must be shown on the UI thread; the dialog's buttons then
		 * queue the following phase.
		 */
		public void ShowStartupDialogs(int dialog_phase)
		{
			switch (dialog_phase)
			{
				case DIALOG_PHASE_EULA:
				{
					Boolean needs_eula = !GetHasUserAcceptedLicenseAgreement(); 
					if(needs_eula == true)
					{
						// Must display end user agreement
						Message msg = mainHandler.obtainMessage();
						msg.what = MainHandler.ACTION_EULA;
						mainHandler.sendMessage(msg);
					}
					else
					{
						// With the license already accepted, only these two label types go on to
						// the interface prompt. Every other label ends the chain here, and
						// QUICKLINK never enters it at all.
						if(s_privateLabelType == PRIVATELABEL_TYPE_DASHCOMMAND || s_privateLabelType == PRIVATELABEL_TYPE_DASHCOMMAND_RANDMCNALLY)
						{
							// Do interface/vehicle prompts
							SendShowStartupDialogsMessage(DIALOG_PHASE_HARDWARE_INTERFACE);
						}
					}
					break;
				}
				case DIALOG_PHASE_HARDWARE_INTERFACE:
				{
					Message msg = mainHandler.obtainMessage();
					msg.what = MainHandler.ACTION_HARDWARE_INTERFACE;
					mainHandler.sendMessage(msg);
					break;
				}
				case DIALOG_PHASE_PROMPT_CREATE_VEHICLE:
				{
					Message msg = mainHandler.obtainMessage();
					msg.what = MainHandler.ACTION_PROMPT_CREATE_VEHICLE;
					mainHandler.sendMessage(msg);
					break;
				}
				case DIALOG_PHASE_RATE:
				{
		        	// The survey takes priority over rating. It is offered only when the engine
		        	// flags it and the URL is non-empty; otherwise the rate action is 1 for the
		        	// review page, 2 for a feedback email, and anything else shows nothing.
		        	String url = (String)JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_USER_SURVEY_URL, null);
		        	Boolean hours_survey = (Boolean)JniCall(JniCallObject.METHOD_GET_SHOULD_PROMPT_SURVEY, null);
		        	if(hours_survey == true && !url.equalsIgnoreCase(""))
		        	{
		        		// Prompt for user survey
		        		Message msg = mainHandler.obtainMessage();
		        		msg.what = MainHandler.ACTION_PROMPT_USER_SURVEY;
		        		mainHandler.sendMessage(msg);
		        	}
		        	else
		        	{
						Integer action = (Integer)JniCall(JniCallObject.METHOD_GET_SHOULD_PROMPT_RATE, null);
						if(action == 1)
						{
							Message msg = mainHandler.obtainMessage();
							msg.what = MainHandler.ACTION_PROMPT_REVIEW;
							mainHandler.sendMessage(msg);
						}
				        else if(action == 2)
				        	new ContactEmailThread().start();
		        	}
					break;
				}
				default:
					break;
			}
		}
		
		/**
		 * Looper.prepare must run before RenderHandler is built, so the handler binds to this
		 * thread. Init runs before Looper.loop, so messages posted during Init wait in the queue.
		 * If Init fails, those messages are later dropped by the initialized check.
		 */
		public void run()
		{
			Looper.prepare();
			handler = new RenderHandler(this);
			
			Init();
			RequestPaint();
			
			// QUICKLINK skips the whole prompt chain; every other label starts at the license
			// phase.
			if(s_privateLabelType != PRIVATELABEL_TYPE_QUICKLINK)
				SendShowStartupDialogsMessage(DIALOG_PHASE_EULA);
			
			Looper.loop();
		}
	}
	
	/**
	 * Static, so Unregister can find it across instances; null means no listener is registered.
	 */
	private static MainSensorEventListener sensorListener = null;
	private class MainSensorEventListener implements SensorEventListener
	{
		public MainSensorEventListener() { }                 
	
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) { }
	        
		@Override
		public void onSensorChanged(SensorEvent evt)
		{
			// The values array is cloned because the event object belongs to the sensor framework,
			// which may reuse it after this callback returns, while the render thread reads the
			// values later.
			if(evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			{
				HandlerMessageObject obj = new HandlerMessageObject();
				obj.o1 = evt.values.clone();
				Message msg = renderThread.handler.obtainMessage(HANDLER_ACCEL_EVENT, obj);
				renderThread.handler.sendMessage(msg); 
			}
		}
	}

	private static MainLocationListener locationListener = null;
	private class MainLocationListener implements LocationListener 
	{
		MainLocationListener() {}
		
		@Override
		public void onLocationChanged(Location location)
		{
			// Updates arrive on the main looper, as requested in RegisterLocationListener, and are
			// handed to the render thread as a Location inside a HandlerMessageObject.
			HandlerMessageObject obj = new HandlerMessageObject();
			obj.o1 = location;
			Message msg = renderThread.handler.obtainMessage(HANDLER_LOCATION_EVENT, obj);
			renderThread.handler.sendMessage(msg); 
		}
	     
		@Override
	    public void onProviderDisabled(String provider) { }
	    
		@Override
		public void onProviderEnabled(String provider) { }
	    
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) { }
	}
	
	/**
	 * Set only by the first, task-root instance in onCreate; static helpers such as
	 * getSupportedDeviceInfo and EnsureDirectoryExists dereference it.
	 */
	public static MainActivity globalMainActivity = null; // Can be called from any activity
	/**
	 * Activity in view that receives alerts, busy indicators and callbacks; it starts as this
	 * activity and other screens change it.
	 */
	public static PPE_Activity currentActivity = null; // Current activity in view
	
	/**
	 * Runs on the UI thread. Other threads post here for anything that must touch views or
	 * dialogs, with the payload in msg.obj, arg1 or arg2 as each case reads it.
	 */
	class MainHandler extends Handler
	{		
		public static final int ACTION_INVALIDATE = 1;
		public static final int ACTION_VIDEO = 2;
		public static final int ACTION_SHOW_BUSY = 3;
		public static final int ACTION_HIDE_BUSY = 4;
		public static final int ACTION_SHOW_ALERT = 5;
		public static final int ACTION_SHOW_USERCHOICE = 6;
		public static final int ACTION_INIT_DONE = 7;
		public static final int ACTION_EULA = 8;
		public static final int ACTION_SWITCHVIEW = 9;
		public static final int ACTION_HARDWARE_INTERFACE = 10;
		public static final int ACTION_PROMPT_REVIEW = 11;
		public static final int ACTION_JNI_CALLBACK = 12;
		public static final int ACTION_ADD_PURCHASE = 13;
		public static final int ACTION_VALIDATE_PURCHASE = 14;
		public static final int ACTION_SHOW_EVAL_MODE_MESSAGE = 15;
		public static final int ACTION_PROMPT_CREATE_VEHICLE = 16;
		public static final int ACTION_PROMPT_USER_SURVEY = 17;
		public static final int ACTION_TOGGLE_PLAYBACK_CONTROLS = 18;
		public static final int ACTION_HIDE_PLAYBACK_CONTROLS = 19;
		public static final int ACTION_LOGGING_STATE_CHANGED = 20;
		public static final int ACTION_VALIDATE_WELNEREL_PURCHASE = 21;
		private MainActivity mainActivity = null;
		
		public MainHandler(MainActivity ma)
		{
			mainActivity = ma;
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case ACTION_INVALIDATE:
				{
					// Only schedules onDraw; the actual pixel copy happens there under
					// pixelBufferLock.
					gView.invalidate();
					break;
				}
				case ACTION_VIDEO:
				{
					ShowVideoForReal();
					break;
				}
				case ACTION_SHOW_BUSY:
				{
					ShowBusyIndicatorForReal((String)msg.obj);
					break;
				}
				case ACTION_HIDE_BUSY:
				{
					HideBusyIndicatorForReal();
					break;
				}
				case ACTION_SHOW_ALERT:
				{
					ShowAlertForReal(((HandlerMessageObject)msg.obj).s1, ((HandlerMessageObject)msg.obj).s2);
					break;
				}
				case ACTION_SHOW_USERCHOICE:
				{
					ShowUserChoiceForReal(((HandlerMessageObject)msg.obj).s1, ((HandlerMessageObject)msg.obj).s2, (String[])((HandlerMessageObject)msg.obj).o1);
					break;
				}
				case ACTION_INIT_DONE:
				{
					// Posted at the end of a successful Init, so full-screen mode and rotation are
					// applied only once the engine is running. DASHLINK skips the silent account
					// login.
					SwitchFullScreenMode();
					SetAppRotation();
					if(s_privateLabelType != PRIVATELABEL_TYPE_DASHLINK)
						s_accountCallApi.SilentLogin();
					break;
				}
				case ACTION_EULA:
				{
					// The dialog itself is built in onCreateDialog.
					showDialog(DIALOG_EULA);
					break;
				}
				case ACTION_HARDWARE_INTERFACE:
				{
					LaunchHardwareInterfaceAlertView();
					break;
				}
				case ACTION_SWITCHVIEW:
				{
					// arg1 is the view being left and arg2 the view being entered, as set by
					// SwitchView.
					ViewSwitched(msg.arg1, msg.arg2);
					break;
				}
				case ACTION_PROMPT_REVIEW:
				{
					LaunchPromptReview();
					break;
				}
				case ACTION_JNI_CALLBACK:
				{
					// Single path by which render-thread results and native events reach the
					// activity in view.
					CallbackForJniCall((JniCallObject)msg.obj);
					break;
				}
				case ACTION_ADD_PURCHASE:
				{
					s_accountCallApi.AddPurchase((String)msg.obj);
					break;
				}
				case ACTION_VALIDATE_PURCHASE:
				{
					// msg.obj is the two-element array built by ValidatePurchase: signed data
					// first, signature second.
					s_accountCallApi.ValidatePurchase(((String[])msg.obj)[0],((String[])msg.obj)[1]);
					break;
				}
				case ACTION_SHOW_EVAL_MODE_MESSAGE:
				{
					ShowEvalModeMessage((String)msg.obj);
					break;
				}
				case ACTION_PROMPT_CREATE_VEHICLE:
				{
					LaunchPromptCreateVehicle();
					break;
				}
				case ACTION_PROMPT_USER_SURVEY:
				{
					AskUserSurvey();
					break;
				}
				case ACTION_TOGGLE_PLAYBACK_CONTROLS:
				{
					// These three cases act on currentActivity rather than this activity, so
					// whichever screen is showing updates its own controls.
					currentActivity.togglePlaybackControls();
					break;
				}
				case ACTION_HIDE_PLAYBACK_CONTROLS:
				{
					currentActivity.hidePlaybackControls();
					break;
				}
				case ACTION_LOGGING_STATE_CHANGED:
				{
					currentActivity.loggingStateChanged(msg.arg1);
					break;
				}
				case ACTION_VALIDATE_WELNEREL_PURCHASE:
				{
					// Same two-element payload as ACTION_VALIDATE_PURCHASE, built by
					// ValidateWelneRelPurchase.
					s_accountCallApi.ValidateWelneRelPurchase(((String[])msg.obj)[0],((String[])msg.obj)[1]);
					break;
				}
				default:
					break;
			}
		}
	}
	
	private MainHandler mainHandler = null;
	public WorkerHandler workerHandler = null;
	
	/**
	 * View ids used as ViewSwitched's arguments and as the parameter of METHOD_SET_CURRENT_VIEW.
	 * Any id outside this set makes ViewSwitched log an error and finish the activity.
	 */
	static final int DASHCOMMAND_VIEW_MAINMENU = 0;
	static final int DASHCOMMAND_VIEW_DASHBOARD = 1;
	static final int DASHCOMMAND_VIEW_SKIDPAD = 2;
	static final int DASHCOMMAND_VIEW_GPSTRACK = 3;
	static final int DASHCOMMAND_VIEW_DYNO = 4;
	static final int DASHCOMMAND_VIEW_DIAGNOSTICS = 5;
	static final int DASHCOMMAND_VIEW_SETTINGS = 6;
	static final int DASHCOMMAND_VIEW_INCLINOMETER = 7;
	static final int DASHCOMMAND_VIEW_CONSOLE = 8;
	static final int DASHCOMMAND_VIEW_DATALOGGING = 9;
	static final int DASHCOMMAND_VIEW_VEHICLEMANAGER = 10;
	static final int DASHCOMMAND_VIEW_ACCOUNT = 11;
	static final int DASHCOMMAND_VIEW_QUICKGAUGES = 12;
	static final int DASHCOMMAND_VIEW_PERFORMANCE = 13;
	
	static final int BUILD_TYPE_DEBUG = 1;
	static final int BUILD_TYPE_RELEASE = 2;
	static final int BUILD_TYPE_ADHOC = 3;
	static final int BUILD_TYPE_APPSTORE = 4;
	static final int BUILD_TYPE_AMAZONAPPSTORE = 5;
	
	static final int DASH_COMMAND_NOTIFICATION_ID = 1;
	
	/**
	 * Message kinds for RenderHandler; all except HANDLER_QUIT are ignored while initialized is
	 * false.
	 */
	static final int HANDLER_TOUCH_UP = 0;
	static final int HANDLER_TOUCH_DOWN = 1;
	static final int HANDLER_TOUCH_MOVE = 2;
	static final int HANDLER_ACCEL_EVENT = 3;
	static final int HANDLER_LOCATION_EVENT = 4;
	static final int HANDLER_REQUEST_PAINT = 5;
	static final int HANDLER_QUIT = 6;
	static final int HANDLER_JNI_CALL = 7;
	static final int HANDLER_SHOW_STARTUP_DIALOGS = 8;
	static final int HANDLER_RENDER_GAUGE_MENU = 9;
	static final int HANDLER_RENDER_QUICK_GAUGES = 10;
	
	public static final int DASHCOMMAND_DEFAULT_VEHICLE_KEY = -1;
	
	public static final int DASHCOMMAND_LOGGINGSTATE_UNKNOWN = 0;
	public static final int DASHCOMMAND_LOGGINGSTATE_MONITORING = 1;
	public static final int DASHCOMMAND_LOGGINGSTATE_RECORDING = 2;
	public static final int DASHCOMMAND_LOGGINGSTATE_PLAYBACK = 3;
	public static final int DASHCOMMAND_LOGGINGSTATE_PLAYBACK_PAUSED = 4;
	public static final int DASHCOMMAND_LOGGINGSTATE_MONITOR_RESET = 5;
	
	public static final String DASHCOMMAND_VEHICLE_DEFAULT_ENGINE_DISPLACEMENT = "3.0";
	public static final String DASHCOMMAND_VEHICLE_DEFAULT_ENGINE_DISPLACEMENT_UNITS = "l";
	
	public static final int OBDII_MONITORSTATUS_NOTAVAILABLE = 0;
	public static final int OBDII_MONITORSTATUS_NOTSUPPORTED = 1;
	public static final int OBDII_MONITORSTATUS_COMPLETE = 2;
	public static final int OBDII_MONITORSTATUS_INCOMPLETE = 3;
	
	public static final int OBDII_UNITSYSTEM_METRIC = 0;
	public static final int OBDII_UNITSYSTEM_ENGLISH = 1;
	
	// PPE Basic Details
	public static final int PRIVATELABEL_TYPE_DASHCOMMAND = 1;
	public static final int PRIVATELABEL_TYPE_QUICKLINK = 2;
	public static final int PRIVATELABEL_TYPE_DASHLINK = 3;
    public static final int PRIVATELABEL_TYPE_DASHCOMMAND_RANDMCNALLY = 4;
	
	// PPE Application Settings
	public static int s_privateLabelType = 1;
	
	// PPE account related values
	public static AccountCallAPI s_accountCallApi = null;
	public static boolean s_showAds = false;
	
	/**
	 * Loaded from the engine in onCreate; the other three fields are counters for the FPS overlay
	 * in onDraw.
	 */
	static boolean shouldShowFps = false; // Shows FPS in corner if true;	
	static int Frames = 0;
	static long StartTime = 0;
	static float FramesPerSecond = 0;
	
	private static int buildType;
	
	/**
	 * Static lock shared by the render thread (RequestPaint) and the UI thread (onDraw, onShare,
	 * Pause). It guards the pixel arrays, the direct buffer and bitmap, and their sizes.
	 */
	private static Object pixelBufferLock = new Object();
	static final String PPE_TAG = "PPE";
		
	/**
	 * Stores the saved orientation setting in s_appOrientation, which EnableRotation consults,
	 * before calling Rotate.
	 */
	public void SetAppRotation()
	{
		// Rotate based on value
		s_appOrientation = SettingsScreenOrientationActivity.GetOrientationFromSettings();
		Rotate();
	}
	
	/**
	 * An unrecognized string leaves buildType at its previous value, 0 on first use, which matches
	 * none of the BUILD_TYPE_ constants.
	 */
	private void SetBuildType()
	{
		String buildTypeStr = (String)JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_BUILD_TYPE_STRING, null);
		
		if(buildTypeStr.equals("Debug"))
			buildType = BUILD_TYPE_DEBUG;
		else if(buildTypeStr.equals("Release"))
			buildType = BUILD_TYPE_RELEASE;
		else if(buildTypeStr.equals("Adhoc"))
			buildType = BUILD_TYPE_ADHOC;
		else if(buildTypeStr.equals("AppStore"))
			buildType = BUILD_TYPE_APPSTORE;
		else if(buildTypeStr.equals("AmazonAppStore"))
			buildType = BUILD_TYPE_AMAZONAPPSTORE;
	}
	
	public InnovaAppBridge getInnovaAppBridge()
	{
		return m_innovaAppBridge;
	}
	
	/**
	 * Only the task-root instance, created while no close is pending, sets up the app. The order
	 * matters: mainHandler must exist before ShowBusyIndicator and before the render thread
	 * starts, because both post to it at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if(isTaskRoot() == true && s_appClosed == false)
		{
			// Read first because the layout, busy text, bridge and startup chain all branch on the
			// label type.
			s_privateLabelType = (Integer)JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_LABEL_TYPE, null);
			
			determineNaturalRotation();
			
			String text = "Loading " + (String)JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_PRODUCT_NAME_NO_TRADEMARK, null) + "...";
			
			// A restored state means a recreation, so the saved view is restored and the loading
			// text is replaced by an empty busy message.
			if(savedInstanceState != null)
			{
				// Recreated in the same process, initialized is still true and Init on the new
				// render thread skips native setup; after the process was killed it sets the
				// engine up again.
				currentView = savedInstanceState.getInt("currentView");
				text = "";
			}
			
			currentActivity = MainActivity.this;
			globalMainActivity = MainActivity.this;
			
			s_accountCallApi = new AccountCallAPI();
			
			SetBuildType();
			
			shouldShowFps = (Boolean)JniCall(JniCallObject.METHOD_SHOULD_SHOW_FPS, null);
			
			setupLayout();
			setContentView(m_layout);
			
			// Initialize the handlers
			mainHandler = new MainHandler(this);
			
			ShowBusyIndicator(text);
			
			renderThread = new RenderThread();
			renderThread.start();
			
			// Cleared so that Init's wait loop waits for a handler delivered in this run, not for
			// one left over from earlier.
			workerHandler = null;
			
			// Initialize android specific items
			
			pioneerListener = new PioneerAppRadioListener(this);
			
			// Only QUICKLINK builds the bridge; getInnovaAppBridge returns null for other labels,
			// and every caller below checks the label first.
			if(s_privateLabelType == PRIVATELABEL_TYPE_QUICKLINK)
			{
				m_innovaAppBridge = new InnovaAppBridge();
				InnovaAccountClient.sharedInstance().setAppBridge(m_innovaAppBridge);
			}
			
			// USB host APIs exist only from HONEYCOMB_MR1 on; on older systems mUsbManager and
			// mPermissionIntent stay null.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1)
			{
			    mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
			    
			    if (mUsbManager != null)
			    	mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
			}
			
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
			{
				// Receives the broadcast fired by the notification's Close action, built in
				// SetupNotification. It reverts to this activity, runs Pause with closing set so
				// the engine shuts down, and finishes. It is registered only on JELLY_BEAN and
				// later, the same level at which that action exists.
				m_closeReceiver = new BroadcastReceiver() {
			        public void onReceive(Context context, Intent intent)
			        {
						if (!MainActivity.this.isFinishing())
						{
							globalMainActivity.RevertToActivity("com.telnero.DashCommand.MainActivity");
							Pause(true);
							MainActivity.this.finish();
						}
			        }};
			 		        
				IntentFilter filter = new IntentFilter("android.intent.CLOSE_ACTIVITY");
				registerReceiver(m_closeReceiver, filter);
			}
			
		}
		else
		{
			// This is a duplicate
			isDuplicateInstance = true;
			// A second instance leaves at once; isDuplicateInstance keeps its onResume from
			// touching the engine.
			finish();
		}
	}
	
	/**
	 * The graphics view fills the whole layout and the playback controls are pinned to the bottom.
	 * Adding the controls second draws them over the graphics.
	 */
	private void setupLayout()
	{
		m_layout = new RelativeLayout(this);
		m_layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	
		m_playbackControls = new PlaybackControls(this);
		RelativeLayout.LayoutParams playbackLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		playbackLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		m_playbackControls.setLayoutParams(playbackLayoutParams);
		m_playbackControls.setId(ID_PLAYBACK_CONTROLS);
		
		gView = new GraphicsView(this);
		RelativeLayout.LayoutParams gViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		gViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		gView.setLayoutParams(gViewLayoutParams);
		
		m_layout.addView(gView);
		m_layout.addView(m_playbackControls);
	}

	@Override
    public void onStart()
    {
       super.onStart();
       // The result of starting the kit is not used; driving-lock checks later ask pioneerListener
       // directly.
       if (PioneerKit.pStartPioneerKit(this, pioneerListener) == true)
       {
       }
    }
	 
	/**
	 * Skipped for duplicates. Engine queries run only after Init has succeeded, but the
	 * playback-control check runs in both cases.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		
		if(isDuplicateInstance == false)
		{
			if(initialized == true)
			{
				// Force a redraw after you move back to the page
				Boolean isRendered = (Boolean)JniCall(JniCallObject.METHOD_GET_VIEW_IS_RENDERED, null);
				// If the engine reports no rendered view, for example after returning from another
				// screen, the render thread is told to set the main menu so a frame gets drawn.
				if(isRendered == false)
				{
					ScheduleRenderThreadJniCall(JniCallObject.METHOD_SET_CURRENT_VIEW, new Object[] { new Integer(DASHCOMMAND_VIEW_MAINMENU) });
				}
				
				int dashboardResolution = (Integer)JniCall(JniCallObject.METHOD_GET_DASHBOARD_RESOLUTION, null);
				
				// The setting is a percentage, so 75 gives a scale of 0.75 and a render bitmap
				// three quarters of the view size in each dimension.
				m_resolutionScaleValue = (float)dashboardResolution / 100;
			}
			
			checkShouldShowPlaybackControls();
		}
	}
	
    /**
     * Returns the display rotation as 0 to 3 quarter turns; getOrientation is the older call with
     * the same meaning on systems before FROYO.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public int GetRotation()
    {
    	int rotation = 0;

    	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
    		rotation = getWindowManager().getDefaultDisplay().getRotation();
    	else
    		rotation = getWindowManager().getDefaultDisplay().getOrientation();
    	
    	return rotation;
    }
    
	/**
	 * Works out whether the device is naturally portrait or landscape. Example: a
	 * landscape-natural tablet held in landscape reports rotation 0, which is even and not
	 * portrait, so m_naturalOrientation becomes 1.
	 */
	private void determineNaturalRotation()
	{
		int currentOrientation = getResources().getConfiguration().orientation;
		
		int rotation = GetRotation();
		
		// Determine natural rotation
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // Rotations 0 and 2 are 0 and 180 degrees, which keep the natural shape, so an even
            // rotation in portrait means the device is naturally portrait.
            if ((rotation % 2) == 0)
            	m_naturalOrientation = 0;
            else
            	m_naturalOrientation = 1;
        }
        else
        {
            if ((rotation % 2) == 0)
            	m_naturalOrientation = 1;
            else
            	m_naturalOrientation = 0;
        }
	}
	
    /*
     * Returns the current rotation relative to the natural orientation (0-3):
     * 0 portrait, 1 landscape, 2 reverse portrait, 3 reverse landscape
     */
    public int getOrientationFromRotation()
    {
    	int rotation = GetRotation();
    	
        int finalOrientation = (m_naturalOrientation + rotation);
        
        if(finalOrientation > 3)
        	finalOrientation -= 4;
        
        return finalOrientation;
    }
	
	/**
	 * Also refreshes the manager on globalMainActivity, so that instance must already be set when
	 * this runs.
	 */
	public static boolean checkSdkSupportsUsb()
	{
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			globalMainActivity.mUsbManager = (UsbManager) globalMainActivity.getSystemService(Context.USB_SERVICE);
			
			if (globalMainActivity.mUsbManager != null)
				return true;
		}
		
		return false;
	}
	
    public static class UsbSupportedDeviceInfo
    {
    	public int vendorId;
    	public int productId;
    	public String description;
    }
    
    /**
     * Parses the XML resource again on every call and returns every usb-supported-device-info
     * element. Attributes are read by position: 0 is the vendor id, 1 the product id and 5 the
     * description, with 0 used when an int attribute cannot be read. On a parse or IO error the
     * entries gathered so far are returned.
     */
    public static Vector<UsbSupportedDeviceInfo> getSupportedDeviceInfo()
    {
    	Vector<UsbSupportedDeviceInfo> usbSupportedDeviceInfo = new Vector<UsbSupportedDeviceInfo>();
    	XmlResourceParser xmlParser = globalMainActivity.getResources().getXml(R.xml.usb_supported_device_info);
    	
    	try
    	{
	    	while(xmlParser.next() != XmlPullParser.END_DOCUMENT)
	    	{
	    		if(xmlParser.getEventType() == XmlPullParser.START_TAG)
	    		{
	    			if(xmlParser.getName().compareTo("usb-supported-device-info") == 0)
	    			{
	    				UsbSupportedDeviceInfo deviceInfo = new UsbSupportedDeviceInfo();
	    				deviceInfo.vendorId = xmlParser.getAttributeIntValue(0, 0);
	    				deviceInfo.productId = xmlParser.getAttributeIntValue(1, 0);
	    				deviceInfo.description = xmlParser.getAttributeValue(5);
	    				usbSupportedDeviceInfo.add(deviceInfo);
	    			}
	    		}
	    	}
    	}
    	catch (XmlPullParserException e)
        {
			e.printStackTrace();
	    }
        catch(IOException e)
        {
        	e.printStackTrace();
        }
        xmlParser.close();
        
        return usbSupportedDeviceInfo;
    }
    
    /**
     * Linear search over a freshly parsed list; returns the first description whose vendor and
     * product ids both match, or null when none does.
     */
    public static String getUsbSupportedDeviceDescription(int device_vendorId, int device_productId)
    {
    	String description = null;
    	
		Vector<UsbSupportedDeviceInfo> usbSupportedDeviceInfo = getSupportedDeviceInfo();
    	Iterator<UsbSupportedDeviceInfo> deviceInfoIterator  = usbSupportedDeviceInfo.iterator();
    	
    	while(deviceInfoIterator.hasNext())
    	{
    		UsbSupportedDeviceInfo deviceInfo = deviceInfoIterator.next();
    		
    		if(deviceInfo.vendorId == device_vendorId && deviceInfo.productId == device_productId)
    		{
    			description = deviceInfo.description;
    			break;
    		}
    	}
    	
    	return description;
    }
    
	/**
	 * Called from Init on the render thread. It asks for permission on each attached device that
	 * the supported-device list names, and the system delivers each answer through
	 * mPermissionIntent.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public void requestUsbPermission()
	{
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			UsbManager manager = (UsbManager)getSystemService(Context.USB_SERVICE);
			
			HashMap<String,UsbDevice> deviceList = manager.getDeviceList();
		
			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
			
			while (deviceIterator.hasNext())
			{
				UsbDevice device = deviceIterator.next();
				
				if(getUsbSupportedDeviceDescription(device.getVendorId(), device.getProductId()) != null)
				{					
					mUsbManager.requestPermission(device, mPermissionIntent);
				}
			}
		}
	}
	
	/**
	 * Checks null first, so calling it twice, or with nothing registered, has no effect.
	 */
	public void UnregisterAccelerometerListener()
	{
		if(sensorListener != null)
		{
			SensorManager CurrentSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
			CurrentSensorManager.unregisterListener(sensorListener);
			sensorListener = null;
		}
	}
	
	public void UnregisterLocationListener()
	{
		if(locationListener != null)
		{
			LocationManager CurrentLocationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
			CurrentLocationManager.removeUpdates(locationListener);
			locationListener = null;
		}
	}
	
	/**
	 * The order matters. Clearing initialized before posting HANDLER_QUIT ends the worker loop and
	 * makes the render thread ignore every queued message except the quit, which uninitializes the
	 * engine and stops its looper.
	 */
	private void CloseApp()
	{
		// Closes the entire application
		
		// Unregisters the sensor and location listeners, if they are registered
		UnregisterAccelerometerListener();
		UnregisterLocationListener();
		
		// Stop the worker service
	    Intent intent = new Intent(MainActivity.this, WorkerService.class);
	    stopService(intent);
	    
	    // Remove the notification in the drawer
	    NotificationManager mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	    mNM.cancel(DASH_COMMAND_NOTIFICATION_ID);
	    
	    if(seconds_timer != null)
	    {
	    	seconds_timer.cancel();
	    	seconds_timer = null;
	    }
		
		initialized = false;
		
		// Tell JNI to shutdown
		renderThread.handler.sendEmptyMessage(HANDLER_QUIT);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		// isFinishing decides whether this pause also shuts down the engine; Pause skips the
		// shutdown if Init never succeeded.
		Pause(this.isFinishing());
	}
	
	/**
	 * The receiver is only non-null on JELLY_BEAN and later, where onCreate registered it.
	 */
	@Override
	protected void onDestroy()
	{
		if(pioneerListener != null)
			PioneerKit.pStopPioneerKit(this, pioneerListener);
		
		// Unregister the close receiver through the context that registered it
		if(m_closeReceiver != null)
			unregisterReceiver(m_closeReceiver);
		
		super.onDestroy();
	}
	
	@Override
    public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		// Read back in onCreate when the activity is recreated.
		bundle.putInt("currentView", currentView);
    }
	
	/**
	 * The back key moves one level: from any other view to the main menu, and out of the app only
	 * from the main menu.
	 */
	@Override
	public void onBackPressed()
	{
		// On the main menu, finish leads to onPause with isFinishing true and so to shutdown.
		// Elsewhere the render thread is told to switch to the main menu view.
		if(currentView == DASHCOMMAND_VIEW_MAINMENU)
		{
			finish();
		}
		else
		{
			ScheduleRenderThreadJniCall(JniCallObject.METHOD_SET_CURRENT_VIEW, new Object[] { new Integer(DASHCOMMAND_VIEW_MAINMENU) });
			
			// Only the dashboard view also notifies the QUICKLINK bridge, through ExitDashboard.
			if(currentView == DASHCOMMAND_VIEW_DASHBOARD)
				ExitDashboard();
		}
	}
	
	/**
	 * The buffer is dropped under the lock so onDraw allocates a fresh one on the next draw.
	 * Saving state is queued on the render thread. When closing, CloseApp runs two seconds later
	 * on the UI thread, and s_appClosed marks the gap in between.
	 */
	private void Pause(boolean shouldClose)
	{
		synchronized (pixelBufferLock)
		{
			deallocatePixelBuffer();
		}
		
		ScheduleRenderThreadJniCall(JniCallObject.METHOD_SAVE_APP_STATE, null);
		
		if(shouldClose == true && initialized == true)
		{
			// Close the app shortly after it finishes
			Runnable closeAppRunnable = new Runnable()
                {
					public void run()
					{
						CloseApp();
						s_appClosed = false;
					}
                };
            // The delay gives the queued save-state call time to run on the render thread before
            // the quit message arrives.
            mainHandler.postDelayed(closeAppRunnable, 2000);
            s_appClosed = true;
		}
		
		// Hide the busy indicator
		HideBusyIndicator();
	}
	
	/**
	 * The system property overrides the built-in default base address, which LaunchAccountHelp
	 * extends with a page name.
	 */
	public static String getAccountServerBaseUrl()
	{
		return System.getProperty("accountServerBaseUrl", "https://licensing.vendor.example/");
	}
	
    /**
     * Each button and the cancel listener get their own EulaDialogHandler; removeDialog in that
     * handler discards the dialog so it is built again if shown later.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
    	Dialog dialog = null;
    	
    	if(id == DIALOG_EULA)
    	{
    		String eulaText = (String)JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_EULA_TEXT, null);
    		
    		dialog = new AlertDialog.Builder(currentActivity).setMessage(eulaText).setPositiveButton("Agree", new EulaDialogHandler()).setNegativeButton("Quit", new EulaDialogHandler()).setTitle("License Agreement").setOnCancelListener(new EulaDialogHandler()).create();
    	}
    	else
    		dialog = super.onCreateDialog(id);
    	
    	return dialog;
    }
    
    /**
     * Returning false stops the platform from showing a menu. Outside the main menu, the menu key
     * instead toggles the engine's own options menu on the render thread.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	if(currentView != DASHCOMMAND_VIEW_MAINMENU)
    	{
    		ScheduleRenderThreadJniCall(JniCallObject.METHOD_TOGGLE_OPTIONS_MENU, null);
    	}
    	
    	return false;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	return super.onOptionsItemSelected(item);
    }
    
	/**
	 * Compares the exact runtime class of currentActivity with the named class in this package. A
	 * subclass does not match, and an unknown name gives false instead of throwing.
	 */
	public static boolean IsCurrentClass(String className)
	{
		boolean b = false;
		
		try
		{
			if(currentActivity.getClass() == Class.forName("com.telnero.DashCommand." + className))
				b = true;
		}
		catch(ClassNotFoundException e) {}
		
		return b;
	}
	
	/**
	 * Same exact-class test, for screens in the quicklink package.
	 */
	public static boolean IsCurrentInnovaClass(String className)
	{
		boolean b = false;
		
		try
		{
			if(currentActivity.getClass() == Class.forName("com.pelrino.quicklink." + className))
				b = true;
		}
		catch(ClassNotFoundException e) { }
		
		return b;
	}
	
	/**
	 * An unknown class name is ignored and leaves any earlier target in place.
	 */
	public void RevertToActivity(String activityName)
	{
		try
		{
			m_revertToActivity = Class.forName(activityName);
			CheckRevertToActivity();
		}
		catch(ClassNotFoundException e) { }
	}
	
	/**
	 * Finishes the activity in view while it is neither the target nor this class; otherwise the
	 * target has been reached and is cleared.
	 */
	public void CheckRevertToActivity()
	{
		if(m_revertToActivity != null && m_revertToActivity != currentActivity.getClass() && getClass() != currentActivity.getClass())
			currentActivity.finish();
		else
			m_revertToActivity = null;
	}
	
	/**
	 * Locked while the head unit is in advanced mode and the vehicle is not parked.
	 */
	public boolean IsDrivingLocked()
	{
		return ((pioneerListener.getIsAdvancedMode() == true) && (PioneerKit.pIsParking() == false));
	}
	
	public void QuickGaugeEditModeCallback()
	{
		if(IsCurrentClass("QuickGaugesActivity"))
			((QuickGaugesActivity)currentActivity).editModeCallback();
	}
	
	public boolean IsPioneerAppRadioConnected()
	{
		return pioneerListener.getIsAdvancedMode();
	}
	
	public void TogglePlaybackControlsCallback()
	{
		Message msg = mainHandler.obtainMessage();
		msg.what = MainHandler.ACTION_TOGGLE_PLAYBACK_CONTROLS;
		mainHandler.sendMessage(msg);
	}
	
	/**
	 * Calls currentActivity directly, without posting through mainHandler, so it runs on whatever
	 * thread the caller is on.
	 */
	public void DataLoggingProgressCallback(int currentFrame, int totalFrames)
	{
		currentActivity.showPlaybackProgress(currentFrame, totalFrames);
	}
		
	/**
	 * Hides first, so the controls end up visible only when the engine is playing back or paused
	 * in playback.
	 */
	private void checkShouldShowPlaybackControls()
	{
		hidePlaybackControls();
		
		if(initialized == true)
		{
			Integer loggingState = (Integer)JniCall(JniCallObject.METHOD_DATALOGGING_GET_LOGGING_STATE, null);
			
			if(loggingState == DASHCOMMAND_LOGGINGSTATE_PLAYBACK || loggingState == DASHCOMMAND_LOGGINGSTATE_PLAYBACK_PAUSED)
				showPlaybackControls();
		}
	}
	
	@Override
	public void showPlaybackProgress(int currentFrame, int totalFrames)
	{
		m_playbackControls.showPlaybackProgress(currentFrame, totalFrames);
	}
	
	/**
	 * Only the five live views accept the controls; on any other view the call does nothing.
	 */
	@Override
	public void showPlaybackControls()
	{
		if(currentView == DASHCOMMAND_VIEW_DASHBOARD || currentView == DASHCOMMAND_VIEW_SKIDPAD || currentView == DASHCOMMAND_VIEW_GPSTRACK || currentView == DASHCOMMAND_VIEW_INCLINOMETER || currentView == DASHCOMMAND_VIEW_PERFORMANCE)
			m_playbackControls.toggleShow();
	}
	
	@Override
	public void hidePlaybackControls()
	{
		m_playbackControls.hide();
	}
	
	@Override
	public void togglePlaybackControls()
	{
		if(currentView == DASHCOMMAND_VIEW_DASHBOARD || currentView == DASHCOMMAND_VIEW_SKIDPAD || currentView == DASHCOMMAND_VIEW_GPSTRACK || currentView == DASHCOMMAND_VIEW_INCLINOMETER || currentView == DASHCOMMAND_VIEW_PERFORMANCE)
			m_playbackControls.toggleShow();
	}
	
	@Override
	public void loggingStateChanged(int loggingState)
	{
		m_playbackControls.loggingStateChanged(loggingState);
	}
	
	/**
	 * May be called from any thread; the state value travels in arg1 to the UI thread.
	 */
	public void onLoggingStateChanged(int newState)
	{
		Message msg = mainHandler.obtainMessage();
		msg.what = MainHandler.ACTION_LOGGING_STATE_CHANGED;
		msg.arg1 = newState;
		mainHandler.sendMessage(msg);
	}
	
	public void onPidReceived(String[] pidID)
	{
		if(IsCurrentClass("DataLogRecordActivity"))
		{
			((DataLogRecordActivity)currentActivity).OnPidReceived(pidID);
		}
	}
	
	/**
	 * Redraws in place when this activity is in view, or refreshes the quick gauges' options menu
	 * when that screen is; other screens get nothing.
	 */
	public void onNeedsRender()
	{
		if(IsCurrentClass("MainActivity"))
		{
			RequestPaint();
		}
		else if(IsCurrentClass("QuickGaugesActivity"))
		{
			((QuickGaugesActivity)currentActivity).renderOptionsMenu();
		}
	}
	
	public void onRenderQuickGauges(int[] gaugeHandlesToRender)
	{
		if(IsCurrentClass("QuickGaugesActivity"))
		{
			((QuickGaugesActivity)currentActivity).renderGauges(gaugeHandlesToRender);
		}
	}
	
	/**
	 * Shows the engine's frame, scaled back up from render resolution, and forwards touches to the
	 * render thread.
	 */
	public class GraphicsView extends View
	{
	    MainActivity mainActivity = null;
		
		/**
		 * Sizes and coordinates are scaled into render-bitmap space before queuing. Example: a
		 * 1080-pixel-wide view at scale 0.5 sends width 540, and a touch at x 400 becomes 200.
		 * Actions other than down, move and up, such as cancel, are not forwarded.
		 */
		private View.OnTouchListener touchListener = new OnTouchListener()
		{
		    @Override
		    public boolean onTouch(View v, MotionEvent event)
		    {
		        int screenX = (int)event.getX();
		        int screenY = (int)event.getY();
		        
			    HandlerMessageObject obj = mainActivity.new HandlerMessageObject();
		        obj.arg1 = (int)(getWidth() * m_resolutionScaleValue);
		        obj.arg2 = (int)(getHeight() * m_resolutionScaleValue);
		        obj.arg3 = (int)(screenX * m_resolutionScaleValue);
		        obj.arg4 = (int)(screenY * m_resolutionScaleValue);
				
		        Message msg = renderThread.handler.obtainMessage();
		        msg.obj = obj;
		        
				switch (event.getAction())
				{
				    case MotionEvent.ACTION_DOWN:
				    {
				        msg.what = HANDLER_TOUCH_DOWN;
				        renderThread.handler.sendMessage(msg);
				        
				        break;
				    }
				    case MotionEvent.ACTION_MOVE:
				    {
				        msg.what = HANDLER_TOUCH_MOVE;
				        renderThread.handler.sendMessage(msg);
				        
				        break;
				    }
				    case MotionEvent.ACTION_UP:
				    {
				        msg.what = HANDLER_TOUCH_UP;
				        renderThread.handler.sendMessage(msg);
				        
				        break;
				    }
				}
				
				// Returning true claims the gesture, so move and up events keep arriving after the
				// down.
				return true;
		    }
		};
		
		/**
		 * Gets the channel-swap filter only on the direct-buffer path; on the int[] path the
		 * filter is never set, so those frames are drawn unfiltered.
		 */
		private Paint colorConvert = new Paint();
		
		// Swaps the red and blue channels of the native frame
		private final float[] colorTransform = {
		   0, 0, 1f, 0, 0,
		   0, 1f, 0, 0, 0,
		   1f, 0, 0, 0, 0,
		   0, 0, 0, 1f, 0
		};
		
		private final ColorMatrix colorMatrix = new ColorMatrix(colorTransform);
		private final ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
	
		public GraphicsView(Context context)
		{
			super(context);
			
			// The view is only built with this activity as its context, so the cast holds.
			mainActivity = (MainActivity)context;
			
			setOnTouchListener(touchListener);
		}
		
		/**
		 * Under the lock, it reallocates the buffer when the view size changes and asks the render
		 * thread for a new frame. It then turns the current buffer into a bitmap and draws it
		 * scaled by the inverse of the resolution scale. A 540-wide bitmap at scale 0.5 is
		 * therefore drawn 1080 wide.
		 */
		@Override
		protected void onDraw(Canvas canvas)
		{
			int currWidth = getWidth();
			int currHeight = getHeight();
			
		    Bitmap bmp = null;
			
			synchronized (pixelBufferLock)
			{
				// Check if we need to resize the pixel buffer
				if(!isAllocatedPixelBuffer() || currWidth != width || currHeight != height)
				{
					deallocatePixelBuffer();
					
					allocatePixelBuffer(getWidth(), getHeight());
	                
					// Render a new image
					if(renderThread.isAlive())
					{
						Message msg = renderThread.handler.obtainMessage();
						msg.what = HANDLER_REQUEST_PAINT;
						renderThread.handler.sendMessage(msg);
					}
				}
		        
				mainActivity.width = currWidth;
				mainActivity.height = currHeight;
	            
	            if(m_pixelsDirectBuffer != null)
	            {
	            	((Buffer)m_pixelsDirectBuffer).rewind();
					
					m_bitmapDirectBuffer.copyPixelsFromBuffer(m_pixelsDirectBuffer);
					
					colorConvert.setColorFilter(colorFilter);
					
					bmp = m_bitmapDirectBuffer;
	            }
	            else if(pixels != null)
	            {	            
					// Display new image in bitmap
					bmp = Bitmap.createBitmap(mainActivity.pixels, m_screenBitmapWidth, m_screenBitmapHeight, Bitmap.Config.ARGB_8888);
	            }
	            
	            Matrix matrix = new Matrix();
	            
	            matrix.postScale(1.0F / m_resolutionScaleValue, 1.0F / m_resolutionScaleValue);
	            
				if(bmp != null)
					canvas.drawBitmap(bmp, matrix, colorConvert);
			}
			
			// Draws the frame rate in the corner when enabled
			if(shouldShowFps == true)
			{
		        // A new sampling window starts at the first frame. Example: 61 frames over 1016 ms
		        // gives 61 / 1.016, shown rounded as 60.
		        if(Frames == 0)
		        	StartTime = System.currentTimeMillis();
		        
		        Frames++;
		        
		        long NowTime = System.currentTimeMillis();
		        long TimeElap = (NowTime - StartTime);
		        if(TimeElap > 1000)
		        {
		        	FramesPerSecond = (Frames / (TimeElap / 1000F));
		        	Frames = 0;
		        	StartTime = NowTime;
		        }
		        
		        Paint TextColor = new Paint();  
		        TextColor.setColor(Color.RED);
		        canvas.drawText("FPS: " + Math.round(FramesPerSecond), 5, 30, TextColor);
			}
		}
	}
	
    /**
     * General payload for both handlers. Each message kind uses only some fields: touches use arg1
     * to arg4, sensor, location and JNI messages use o1, and alerts use s1 and s2.
     */
    public class HandlerMessageObject
    {
    	String s1;
    	String s2;
    	int arg1, arg2, arg3, arg4;
    	float f1, f2, f3;
    	Object o1, o2;
    }
	
	/**
	 * Built in RenderThread.run, so it handles messages on the render thread; the constructor
	 * stores that thread into renderThread.
	 */
	class RenderHandler extends Handler
	{
		public RenderHandler(RenderThread thread)
		{
			renderThread = thread;
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			// Before Init succeeds, or after CloseApp clears the flag, every message except
			// HANDLER_QUIT is dropped unread.
			if(initialized == true || msg.what == HANDLER_QUIT)
			{
				HandlerMessageObject obj = (HandlerMessageObject)msg.obj;
				switch(msg.what)
				{
					case HANDLER_TOUCH_DOWN:
					{
						HandleTouchDown(obj.arg1, obj.arg2, obj.arg3, obj.arg4);
						break;
					}
					case HANDLER_TOUCH_MOVE:
					{
						HandleTouchMove(obj.arg1, obj.arg2, obj.arg3, obj.arg4);
						break;
					}
					case HANDLER_TOUCH_UP:
					{
						HandleTouchUp(obj.arg1, obj.arg2, obj.arg3, obj.arg4);
						break;
					}
					// A change in display rotation sets the engine's front vector from the new
					// orientation and restarts gravity calibration before the sample is passed on.
					case HANDLER_ACCEL_EVENT:
					{
						float[] values = (float[])obj.o1;
						
						// Check for screen rotation
						int rotation = GetRotation();
						
						if(current_rotation != rotation)
						{
							current_rotation = rotation;
							int orientation = MainActivity.this.getOrientationFromRotation();
							JniCall(JniCallObject.METHOD_SET_ALTERNATE_FRONT_VECTOR, new Object[] { new Integer(orientation) });
							
							// Need to render another frame due to rotation
							JniCall(JniCallObject.METHOD_START_GRAVITY_CALIBRATION, null);
						}
						
						// Values are converted from m/s² to multiples of gravity, so 9.81 becomes
						// about 1.0; z is negated before it reaches the engine.
						HandleAccelerometer((float)(values[0] / SensorManager.GRAVITY_EARTH), (float)(values[1] / SensorManager.GRAVITY_EARTH), -(float)(values[2] / SensorManager.GRAVITY_EARTH));
						break;
					}
					case HANDLER_LOCATION_EVENT:
					{
						Location location = (Location)obj.o1;

						float latitude = new Double(location.getLatitude()).floatValue();
						float longitude = new Double(location.getLongitude()).floatValue();
						float altitude = new Double(location.getAltitude()).floatValue();
						float horzAcc = location.getAccuracy();
						
						// Fields the fix does not carry are sent as -1. The vertical accuracy
						// reuses the horizontal accuracy whenever an altitude is present.
						float vertAcc = -1;
						if(location.hasAltitude() == true)
							vertAcc = location.getAccuracy();
						
						float bearing = -1;
						if(location.hasBearing() == true)
							bearing = location.getBearing();
						
						float speed = -1;
						if(location.hasSpeed() == true)
							speed = location.getSpeed();
						
						HandleGPS(latitude, longitude, altitude, horzAcc, vertAcc, bearing, speed);
						break;
					}
					case HANDLER_REQUEST_PAINT:
					{
						RequestPaint();
						break;
					}
					// Uninitializes the engine on the thread that owns it, then stops the looper,
					// which lets run() return and ends the thread.
					case HANDLER_QUIT:
					{
						UninitDashCommand();
						getLooper().quit();
						break;
					}
					// The call runs on the render thread, its result is written into the same
					// JniCallObject, and that object goes back to the UI thread for
					// CallbackForJniCall.
					case HANDLER_JNI_CALL:
					{
						((JniCallObject)obj.o1).m_returnObject = JniCall(((JniCallObject)obj.o1).m_method, ((JniCallObject)obj.o1).m_parameters);
						
						mainHandler.sendMessage(Message.obtain(mainHandler, MainHandler.ACTION_JNI_CALLBACK, obj.o1));
						
						break;
					}
					case HANDLER_SHOW_STARTUP_DIALOGS:
					{
						renderThread.ShowStartupDialogs(msg.arg1);
						break;
					}
					// Checked here on the render thread, so onShouldRenderMenu runs on this
					// thread, not the UI thread.
					case HANDLER_RENDER_GAUGE_MENU:
					{
						if(IsCurrentClass("QuickGaugesActivity"))
							((QuickGaugesActivity)MainActivity.currentActivity).onShouldRenderMenu();
						
						break;
					}
					case HANDLER_RENDER_QUICK_GAUGES:
					{
						onRenderQuickGauges((int[])obj.o1);
						break;
					}
					default:
						break;
				}
			}
		}
	}
	
	/**
	 * Any message starts the worker: it sets up the native worker and then blocks its own looper
	 * thread calling Worker_Run until initialized turns false. It then tears down and quits that
	 * looper, so later messages to it are never handled.
	 */
	public class WorkerHandler extends Handler
	{
		public WorkerHandler() {}
		
		@Override
		public void handleMessage(Message msg)
		{
			Worker_Create();
			
			while(initialized)
			{
				Worker_Run();
			}
			
			Worker_Destroy();
			
			Looper.myLooper().quit();
		}
	}
	
	/**
	 * Posts a raw message to the render thread; msg.obj must be whatever the RenderHandler case
	 * for that message kind expects.
	 */
	public void SendMessageToRenderThread(int what, Object obj)
	{
		Message msg = renderThread.handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		renderThread.handler.sendMessage(msg);
	}
	
	/**
	 * Asynchronous: the call runs later on the render thread, and its result arrives on the UI
	 * thread through CallbackForJniCall under the same method id.
	 */
	public void ScheduleRenderThreadJniCall(int method, Object[] parameters)
	{
		HandlerMessageObject obj = new HandlerMessageObject();
		obj.o1 = new JniCallObject(method, parameters);
		
		Message msg = renderThread.handler.obtainMessage(HANDLER_JNI_CALL, obj);
		renderThread.handler.sendMessage(msg);	
	}
	
	/**
	 * Runs on the UI thread. It routes a finished call or native event by method id to whichever
	 * activity is in view. The status text, year/make/model list and diagnostics ids also arrive as event tags from native callbacks,
	 * not only as results.
	 */
	public void CallbackForJniCall(JniCallObject jniCallObject)
	{
		switch(jniCallObject.m_method)
		{
			case JniCallObject.METHOD_UI_IDLE_TASKS:
			{
				// The idle tasks call schedules itself again whenever its result comes back. Once Init starts
				// it, it keeps bouncing between the render thread and the UI thread until the
				// render thread stops handling messages.
				ScheduleRenderThreadJniCall(JniCallObject.METHOD_UI_IDLE_TASKS, null);
				break;
			}
		    // Only signals a change; the screen is expected to fetch the status text itself.
		    case JniCallObject.METHOD_GET_CURRENT_STATUS_TEXT:
		    {
		        currentActivity.setStatusText();
		        break;
		    }
			// Each case acts only if the matching screen is still in view. A result that arrives
			// after the user has left is dropped.
			case JniCallObject.METHOD_ADD_VEHICLE:
			{
				if(IsCurrentClass("VehicleDescriptionActivity"))
				{
					((VehicleDescriptionActivity)currentActivity).VehicleAddedCallback((Integer)jniCallObject.m_returnObject);
				}
				break;
			}
			case JniCallObject.METHOD_DELETE_VEHICLE:
			{
				if(IsCurrentClass("VehicleSelectedActivity"))
				{
					((VehicleSelectedActivity)currentActivity).onVehicleDeleted();
				}
				break;
			}
			case JniCallObject.METHOD_GET_YEAR_MAKE_MODEL_LIST:
			{
				if(IsCurrentClass("VehicleDescriptionActivity"))
				{
					// A null list is ignored, so the edit screen is not opened.
					if(jniCallObject.m_returnObject != null)
					{
						((VehicleDescriptionActivity)currentActivity).launchEditDescriptionActivity((String[])((Object[])jniCallObject.m_returnObject)[0], (String[])((Object[])jniCallObject.m_returnObject)[1], (String[])((Object[])jniCallObject.m_returnObject)[2], (String[])((Object[])jniCallObject.m_returnObject)[3]); 
					}
				}
				break;
			}
			case JniCallObject.METHOD_DELETE_VEHICLES_LOG_FILES:
			{
				if(IsCurrentClass("DataLogsVehicleLogsActivity"))
					((DataLogsVehicleLogsActivity)currentActivity).onLogsDeleted();
				break;
			}
			// For the screens in this package the test is an if-else chain; the quicklink screen
			// is tested separately below.
			case JniCallObject.METHOD_READ_CODES:
			case JniCallObject.METHOD_GET_MONITORS:
			{
				if(IsCurrentClass("DiagnosticsActivity"))
				{
					((DiagnosticsActivity)currentActivity).onCodesWereRead();
				}
				else if(IsCurrentClass("ReadinessMonitorsActivity"))
				{
					((ReadinessMonitorsActivity)currentActivity).onCodesWereRead();
				}
				else if(IsCurrentClass("EngineCodesActivity"))
				{
					((EngineCodesActivity)currentActivity).onCodesWereRead();
				}
				
				if(IsCurrentInnovaClass("InnovaDiagnosticHomeActivity"))
				{
					// Reading codes and getting monitors share this case; the screen gets the
					// matching notice.
					if(jniCallObject.m_method == JniCallObject.METHOD_READ_CODES)
						((InnovaDiagnosticHomeActivity)currentActivity).onCodesWereRead();
					else
						((InnovaDiagnosticHomeActivity)currentActivity).onMonitorsReceived();
				}
				
				break;
			}
			// Independent tests rather than else-if; at most one can match because currentActivity
			// has a single class.
			case JniCallObject.METHOD_CLEAR_CODES:
			{
				if(IsCurrentClass("DiagnosticsActivity"))
				{
					((DiagnosticsActivity)currentActivity).onCodesWereCleared((Boolean)jniCallObject.m_returnObject);
				}
				if(IsCurrentClass("ReadinessMonitorsActivity"))
				{
					((ReadinessMonitorsActivity)currentActivity).onCodesWereCleared((Boolean)jniCallObject.m_returnObject);
				}
				if(IsCurrentClass("EngineCodesActivity"))
				{
					((EngineCodesActivity)currentActivity).onCodesWereCleared((Boolean)jniCallObject.m_returnObject);
				}
				
				if(IsCurrentInnovaClass("InnovaDiagnosticFixActivity"))
				{
					((InnovaDiagnosticFixActivity)currentActivity).onCodesWereCleared((Boolean)jniCallObject.m_returnObject);
				}
				
				break;
			}
			// The payload is read from m_parameters in the order onPidValueScanned packed it:
			// name, success, value.
			case JniCallObject.METHOD_SCAN_PID_VALUE:
			{
				if(IsCurrentInnovaClass("InnovaDiagnosticHomeActivity"))
				{
					((InnovaDiagnosticHomeActivity)currentActivity).onPidValueScanned((String)jniCallObject.m_parameters[0], (Boolean)jniCallObject.m_parameters[1], (PidValue)jniCallObject.m_parameters[2]);
				}
				break;
			}
			case JniCallObject.METHOD_GET_DASHXL_DASHBOARDS:
			{
				if(IsCurrentClass("DownloadDashboards"))
				{
					((DownloadDashboards)currentActivity).onGetDashXLDashboards((PListItem[])jniCallObject.m_returnObject);
				}
				break;
			}
			case JniCallObject.METHOD_DATALOG_EXPORT_CSV:
			{
				if(IsCurrentClass("DataLogsVehicleLogsActivity"))
					((DataLogsVehicleLogsActivity)currentActivity).onSaveCsvFinished((Boolean)jniCallObject.m_returnObject);
				break;
			}
			case JniCallObject.METHOD_DATALOG_EXPORT_LGF:
			{
				if(IsCurrentClass("DataLogsVehicleLogsActivity"))
					((DataLogsVehicleLogsActivity)currentActivity).onSaveLgfFinished((Boolean)jniCallObject.m_returnObject);
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * Runs on the render thread. Native code fills the pixel buffer while pixelBufferLock is held, so
	 * onDraw never copies a half-written frame. Nothing happens until onDraw has set width, i.e.
	 * after the first layout pass.
	 */
	public void RequestPaint()
	{
		// Renders into whichever buffer form exists. If neither exists, for example after Pause
		// freed it, nothing is rendered, but an invalidate is still posted and onDraw rebuilds the
		// buffer.
		if(initialized == true)
		{
			Boolean isRendered = (Boolean)JniCall(JniCallObject.METHOD_GET_VIEW_IS_RENDERED, null);
			
			if(width != 0 && isRendered)
			{
			    // Always false here, so every frame is rendered without first asking for a clear.
			    boolean clearScreen = false;
			    
			    synchronized(pixelBufferLock)
			    {
			    	if(m_pixelsDirectBuffer != null)
			    		JniCall(JniCallObject.METHOD_DASHBOARD_RENDER_DIRECT, new Object[] { m_pixelsDirectBuffer, m_screenBitmapWidth, m_screenBitmapHeight, clearScreen });
			    	else if(pixels != null)
			    		JniCall(JniCallObject.METHOD_DASHBOARD_RENDER, new Object[] { pixels, m_screenBitmapWidth, m_screenBitmapHeight, clearScreen });
			    	
				    if(m_shouldHideBusyIndicatorOnRender == true)
				    {
						// Hide the busy indicator
						HideBusyIndicator();
						m_shouldHideBusyIndicatorOnRender = false;
				    }
				}
				
				// Invalidation is posted after the lock is released, so the UI thread's onDraw can
				// take pixelBufferLock without waiting on the render thread.
				mainHandler.sendEmptyMessage(MainHandler.ACTION_INVALIDATE);
			}
		}
	}
	
	/**
	 * Uses the fastest sensor rate; every sample becomes a message on the render thread's queue.
	 */
	public void RegisterAccelerometerListener()
	{
		SensorManager CurrentSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		Sensor sensor = CurrentSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorListener = new MainSensorEventListener();
		CurrentSensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
	}
	
	/**
	 * Picks the best enabled provider for fine, high-power fixes, with updates delivered on the
	 * main looper as often as they come. When no provider is enabled the listener object is still
	 * stored but never registered.
	 */
	public void RegisterLocationListener()
	{
		LocationManager CurrentLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_HIGH);
		
		locationListener = new MainLocationListener();
		
		String provider = CurrentLocationManager.getBestProvider(criteria, true);
		if(provider != null)
			CurrentLocationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
	}
	
	/**
	 * Called from Init, so the engine's accelerometer and GPS settings decide which listeners
	 * exist for the whole run.
	 */
	public void RegisterListeners()
	{
		Boolean enabledAccelerometer = (Boolean)JniCall(JniCallObject.METHOD_SETTINGS_GET_ENABLE_ACCELEROMETER, null);
		if(enabledAccelerometer == true)
			RegisterAccelerometerListener();
		
		Boolean enabledGps = (Boolean)JniCall(JniCallObject.METHOD_SETTINGS_GET_ENABLE_GPS, null);
		if(enabledGps == true)
			RegisterLocationListener();
	}
	
	public void LaunchDataLogsCallback()
	{
		Intent intent = new Intent(this, DataLogsVehiclesActivity.class);
		// Passes the class name of the screen in view as calling_activity.
		intent.putExtra("calling_activity", currentActivity.getClass().getName());
		startActivity(intent);
	}
	
	public void SelectDashboardsCallback()
	{
		Intent myIntent = new Intent(this, SelectedDashboard.class);
		startActivity(myIntent);
	}
	
    /**
     * Builds a feedback email with the local time, software version, product name and device model
     * in the body, and opens a chooser for it.
     */
    public class ContactEmailThread extends Thread
    {
    	public void run()
    	{	
        	String timeStr = GetLocalTimeString();
        	String versionStr = (String)JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_SOFTWARE_VERSION_STRING, null);
        	String productStr = (String)JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_PRODUCT_NAME_NO_TRADEMARK, null);
        	
        	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        	emailIntent.setType("application/octet-stream");
        		
    		String to[]={"support@vendor.example"};
    		emailIntent.putExtra(Intent.EXTRA_EMAIL, to);    		
    		
    		String subject = productStr + " Feedback";
    		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

    		String body = "Date/Time: " + timeStr + "\n\n" + "Sent from " + productStr + " " + versionStr + " on my " + android.os.Build.MODEL + ".\n\n";
    		
	    	emailIntent.putExtra(Intent.EXTRA_TEXT, body);
    		
    		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    	}
    };
	
	/**
	 * Sets currentView to the account view even though no DASHCOMMAND_VIEW_ switch took place.
	 */
	void switchToInnovaAccountView()
	{
		Intent i = new Intent(this, InnovaAccountActivity.class);
		startActivity(i);
		currentView = DASHCOMMAND_VIEW_ACCOUNT;
	}
	
	/**
	 * Callable from any thread; the text reaches the screen in view through ACTION_SHOW_BUSY.
	 */
	public void ShowBusyIndicator(String str)
	{
		Message msg = mainHandler.obtainMessage();
		msg.what = MainHandler.ACTION_SHOW_BUSY;
		msg.obj = str;
		mainHandler.sendMessage(msg);
	}
	
	// Called only from UI thread
	public void ShowBusyIndicatorForReal(String msg)
	{
		currentActivity.ShowBusyIndicatorInActivity(msg);
		// The flag means the next rendered frame hides the indicator, so a busy message cannot
		// outlive a frame of the new view.
		m_shouldHideBusyIndicatorOnRender = true;
	}
	
	public void HideBusyIndicator()
	{
		Message msg = mainHandler.obtainMessage();
		msg.what = MainHandler.ACTION_HIDE_BUSY;
		mainHandler.sendMessage(msg);
	}

	// Called only from UI thread
	public void HideBusyIndicatorForReal()
	{
		currentActivity.HideBusyIndicatorInActivity();
	}
	
	/**
	 * May be called from any thread; title and message travel in s1 and s2.
	 */
	public void ShowAlertCallback(String title, String message)
	{	
		Message msg = mainHandler.obtainMessage();
		msg.what = MainHandler.ACTION_SHOW_ALERT;
		msg.obj = new HandlerMessageObject();
		((HandlerMessageObject)msg.obj).s1 = title;
		((HandlerMessageObject)msg.obj).s2 = message;
		mainHandler.sendMessage(msg);
	}

	public void ShowAlertForReal(String title, String message)
	{
		currentActivity.ShowAlertInActivity(title, message);
	}
	
	public void ShowUserChoiceCallback(String title, String message, String[] options)
	{		
		Message msg = mainHandler.obtainMessage();
		msg.what = MainHandler.ACTION_SHOW_USERCHOICE;
		msg.obj = new HandlerMessageObject();
		((HandlerMessageObject)msg.obj).s1 = title;
		((HandlerMessageObject)msg.obj).s2 = message;
		((HandlerMessageObject)msg.obj).o1 = options;
		mainHandler.sendMessage(msg);
	}
	
	private void ShowEvalModeRandMcNally()
	{
		Intent intent = new Intent(this, RandMcNallyGettingStarted.class);
		startActivity(intent);
	}
	
	/**
	 * Lists one radio row per interface the engine reports, plus a trailing link row, and shows
	 * them in a dialog whose OK button stays disabled until a row is chosen.
	 */
	private void ShowHardwareInterfaceAlertView()
	{
		// The three arrays of interface strings run in parallel: index 0 holds type strings, 1 display
		// text, 2 descriptions. The extra link row is added after them at position length, which
		// onItemClick relies on.
		hardwareInterfaceList = new ListView(this);
		PListAdapter adapter = new PListAdapter(this);
		adapter.SetOnCheckedChangeListener(this);
		
		Object[] obdiiInterfaces = (Object[])JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_OBDII_INTERFACE_STRINGS, new Object[] { new Boolean(true) });
		
		// Preselect the detected interface type
		String detectedInterface = Obdii_DetectObdiiInterfaceType();
		
		String[] displayTextArray = (String[])obdiiInterfaces[1];
		String[] detailedDescriptionArray = (String[])obdiiInterfaces[2];
		for(int i = 0; i < displayTextArray.length; i++)
		{
			boolean checked = false;
			if(detectedInterface.compareTo(displayTextArray[i]) == 0)
				checked = true;
			
			PListItem item = new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_RADIO_DIALOG, displayTextArray[i], detailedDescriptionArray[i], checked);
			adapter.addItem(item);
		}
		
		String compatibleHardwareString = (String)JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_COMPATIBLE_HARDWARE_DISPLAY_TEXT, null);
		PListItem item = new PListItem(PListAdapter.ITEM_TYPE_LABEL_DIALOG, compatibleHardwareString);
		adapter.addItem(item);
		
		hardwareInterfaceList.setAdapter(adapter);
		hardwareInterfaceList.setOnItemClickListener(this);
		
		hardwareInterfaceDialog = new AlertDialog.Builder(this).setTitle("Select hardware interface").setView(hardwareInterfaceList)
		.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				CancelHardwareInterfaceDialog(dialog);
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				CancelHardwareInterfaceDialog(dialog);
			}
		})
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
		@Override
     	public void onClick(DialogInterface dialog, int which)
		{
			// The strings are fetched again and the type string at the chosen index is saved.
			// Because OK is enabled only after a row below the link row is chosen, the index is
			// always valid here.
			Object[] obdiiInterfaces = (Object[])JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_OBDII_INTERFACE_STRINGS, new Object[] { new Boolean(true) });
			
			String[] TypeTextArray = (String[])obdiiInterfaces[0];
			
			SaveObdiiInputType(TypeTextArray[hardwareInterface_selectionPosition]);
			// Marks the prompt as done before moving on, so this list is not shown on the next
			// start.
			Obdii_SetHasPromptedForInterfaceType(true);
			((PListAdapter)hardwareInterfaceList.getAdapter()).RadioSelected(hardwareInterface_selectionPosition);
			SendShowStartupDialogsMessage(DIALOG_PHASE_PROMPT_CREATE_VEHICLE);
         }
		}).create();
		hardwareInterfaceDialog.show();
		
		// getButton only returns the button after show(), so the OK button is disabled here rather
		// than in the builder.
		hardwareInterfaceDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
	}
	
	/**
	 * Building the handler shows the follow-up Yes/No question; the interface list is then
	 * dismissed beneath it.
	 */
	private void CancelHardwareInterfaceDialog(DialogInterface dialog)
	{
		CancelHardwareInterfaceDialogHandler cancelHardwareInterfaceDialogHandler = new CancelHardwareInterfaceDialogHandler();
		dialog.dismiss();
	}
	
	/**
	 * Asks whether to prompt again next start. No records the prompt as done, Yes leaves it
	 * pending, and either answer moves on to the add-vehicle phase.
	 */
	private class CancelHardwareInterfaceDialogHandler implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener
    {
    	CancelHardwareInterfaceDialogHandler()
    	{
    		new AlertDialog.Builder(globalMainActivity).setMessage("Would you like us to ask you again, the next time you start " + (String)JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_PRODUCT_NAME_NO_TRADEMARK, null) + "?").setPositiveButton("Yes", this).setNegativeButton("No", this).setCancelable(false).setTitle("OBD-II interface type.").show();
    	}
    	
    	@Override
        public void onClick(DialogInterface dialog, int which)
        {
    		if(which == Dialog.BUTTON_NEGATIVE)
    			Obdii_SetHasPromptedForInterfaceType(true);
    		
            removeDialog(DIALOG_CANCEL_HARDWARE_INTERFACE);
            SendShowStartupDialogsMessage(DIALOG_PHASE_PROMPT_CREATE_VEHICLE); // Go to the next dialog
        }
    	
        @Override
        public void onCancel(DialogInterface dialog)
        {
            removeDialog(DIALOG_CANCEL_HARDWARE_INTERFACE);
            SendShowStartupDialogsMessage(DIALOG_PHASE_PROMPT_CREATE_VEHICLE); // Go to the next dialog
        }
    }
	
	/**
	 * Agree records acceptance and continues the chain according to the label: DASHCOMMAND goes to
	 * the interface prompt, DASHLINK skips to the add-vehicle prompt, and other labels stop. Quit
	 * or cancel finishes the activity, and onPause then shuts the engine down.
	 */
	private class EulaDialogHandler implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener
    {
    	@Override
        public void onClick(DialogInterface dialog, int which)
        {
            removeDialog(DIALOG_EULA);
            
            if (which == DialogInterface.BUTTON_POSITIVE)
            {
            	SetHasUserAcceptedLicenseAgreement(true);
            	if(s_privateLabelType == PRIVATELABEL_TYPE_DASHCOMMAND)
            		SendShowStartupDialogsMessage(DIALOG_PHASE_HARDWARE_INTERFACE);
            	else if(s_privateLabelType == PRIVATELABEL_TYPE_DASHLINK)
            		SendShowStartupDialogsMessage(DIALOG_PHASE_PROMPT_CREATE_VEHICLE); // Skip ahead
            }
            else
            {
            	finish();
            }
        }
    	
        @Override
        public void onCancel(DialogInterface dialog)
        {
            removeDialog(DIALOG_EULA);
                    	
        	finish();
        }
    }
	
	public void ShowUserChoiceForReal(String title, String message, String[] options)
	{
		currentActivity.ShowUserChoiceInActivity(title, message, options);
	}
	
	/**
	 * The purchase methods below may be called from any thread. Each posts its data to the UI
	 * thread, where MainHandler passes it on to s_accountCallApi.
	 */
	public void AddPurchase(String orderId)
	{
		Message msg = mainHandler.obtainMessage();
		msg.what = MainHandler.ACTION_ADD_PURCHASE;
		msg.obj = orderId;
		mainHandler.sendMessage(msg);
	}
	
	public void ValidateWelneRelPurchase(String signedData, String signature)
	{
		Message msg = mainHandler.obtainMessage();
		msg.what = MainHandler.ACTION_VALIDATE_WELNEREL_PURCHASE;
		String[] message_strings = { signedData, signature };
		msg.obj = message_strings;
		mainHandler.sendMessage(msg);
	}
	
	public void ValidatePurchase(String signedData, String signature)
	{
		Message msg = mainHandler.obtainMessage();
		msg.what = MainHandler.ACTION_VALIDATE_PURCHASE;
		String[] message_strings = { signedData, signature };
		msg.obj = message_strings;
		mainHandler.sendMessage(msg);
	}
	
	/**
	 * Without a login the user is sent to the account screen instead, and the feature and year are
	 * not carried along.
	 */
	public void LaunchPurchasePidPage(String feature_type, String year)
	{
		if(s_accountCallApi.getIsLoggedIn())
		{
			Intent intent = new Intent(this, AccountPurchaseActivity.class);
			intent.putExtra("feature", feature_type);
			intent.putExtra("year", year);
			startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(this, AccountActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Direct native entry points. They run on the calling thread, so callers keep to the same
	 * thread rules as JniCall.
	 */
	public static native SkinsetInfo[] AddDefaultSkins();
	public static native SkinsetInfo[] AddSkinsFromDirectory(String directory);
	public static native void SaveObdiiDataPort(String input);
	public static native String GetObdiiDataPort();
	public static native void SaveObdiiInputType(String inputType);
	public static native String GetObdiiInputType();
	public static native void SaveAuxInputType(int auxInputType);
	
	public static native void Obdii_SetAuxInputOnly(boolean auxInputOnly);
	public static native boolean Obdii_GetAuxInputOnly();
	public static native String Obdii_DetectObdiiInterfaceType();
	public static native void Obdii_SetHasPromptedForInterfaceType(boolean prompted);
	public static native boolean Obdii_GetHasPromptedForInterfaceType();
	public static native void Obdii_ClearScriptPidStateData();
	
	public static native void DeletePidScriptByIndex(int index);
	
	public static native boolean GetHasUserAcceptedLicenseAgreement();
	public static native void SetHasUserAcceptedLicenseAgreement(boolean hasAccepted);
	
	public static native ObdiiPidScriptInfo[] GetPidScripts();
	
	public static native boolean Settings_GetEnableDemoMode();
	public static native boolean Settings_GetFullScreenMode();
	public static native String Settings_GetScreenOrientation();
	public static native boolean Settings_GetStartInDashboards();
	public static native boolean Settings_GetShowStatusBar();
	public static native boolean Settings_GetShowStartupVideo();
	
	public static native void Settings_SetEnableDemoMode(boolean enableDemoMode);
	public static native void Settings_SetFullScreenMode(boolean enableFullScreen);
	public static native void Settings_SetScreenOrientation(String screenOrientation);
	public static native void Settings_SetStartInDashboards(boolean startDashboards);
	public static native void Settings_SetShowStatusBar(boolean showStatusBar);
	public static native void Settings_SetShowStartupVideo(boolean showStartupVideo);
	
	public static native String Logging_GetMandatoryPidList();
	public static native boolean Logging_GetEnableMandatoryPids();
	public static native void Logging_SetEnableMandatoryPids(boolean enableMandatoryPids);
	public static native void Logging_RemoveFromMandatoryPidList(String pidNameToRemove);
	
	public static native String GetPidString();
	
	public static native void UserChoiceMade(int choice);
	public static native void HandleTouchDown(int width, int height, int x, int y);
	public static native void HandleTouchMove(int width, int height, int x, int y);
	public static native void HandleTouchUp(int width, int height, int x, int y);
	public static native void HandleAccelerometer(float x, float y, float z);
	public static native void HandleGPS(float latitude, float longitude, float altitude, float horzAcc, float vertAcc, float bearing, float speed);
	
	public static native String GetTextForAuxInputType();
	
	public static native void SetSettingCurrentValue(String settingName, String currentValue);
	public static native String GetSettingCurrentValue(String settingName);
	public static native String GetSettingTranslation(String settingName);
	public static native String[] GetSettingValueList(String settingName);
	public static native String GetCategoryTranslation(String categoryName);
	public static native String[] GetCategorySettingList(String categoryName);
	
	// Console commands
	public static native void ToggleConsoleDebugMode();
	public static native String GetConsoleOutputString();
	public static native boolean GetConsoleDebugMode();
	public static native void ClearConsoleOutputStrings();
	
	public static native void Worker_Create();
	public static native void Worker_Destroy();
	public static native void Worker_Run();
	
	public static native void GetDashboardDetails(int index, DashboardStruct dashboardStruct);
	public static native String Dashboard_GetSkinSetName();
	public static native String Dashboard_GetSkinSetTitle();
	
	public static native boolean Logging_GetLoopPlayback();
	public static native void Logging_SetLoopPlayback(boolean loop);
	
	public static native void SetDebugSequentialWriting(String input);
	
	public static native void LoadVehicleLogFile(int logKey);
	public static native byte[] GetLogfileData();
	public static native byte[] GetVehicleLogFileData(int logKey);
	public static native int Logging_GetFrameCount();
	public static native void Logging_SetLoggingState(int loggingState);
	public static native int Logging_GetLoggingState();
	
	public static native Object[] DataLogging_GetPidList();
	public static native void DataLogging_SetPidList(String[] commandList, int[] pidTypes);
	
	public static native void RemovePids(int[] pidHandles);
	
	public static native int[] GetVehicleLogFileKeyList(int vehicleKey);
	public static native void DeleteVehicleLogFile(int logKey);
	public static native void RenameVehicleLogFile(int logKey, String newName);
	public static native String GetVehicleMake(int vehicleKey);
	public static native String GetVehicleModel(int vehicleKey);
	public static native String GetVehicleVIN(int vehicleKey);
	public static native String GetVehicleYear(int vehicleKey);
	public static native String GetVehicleOwnerName(int vehicleKey);
	public static native String GetVehicleType(int vehicleKey);
	public static native boolean SaveVehiclePhoto(int vehicleKey, int[] pixels, int width, int height);
	public static native Object GetVehiclePhoto(int vehicleKey);
	public static native void SetVehicleMake(int vehicleKey, String make);
	public static native void SetVehicleModel(int vehicleKey, String model);
	public static native void SetVehicleVIN(int vehicleKey, String vin);
	public static native void SetVehicleYear(int vehicleKey, String year);
	public static native void SetVehicleOwnerName(int vehicleKey, String ownerName);
	public static native void SetVehicleType(int vehicleKey, String vehicleType);
	public static native void SetVehicleSetting(int vehicleKey, String settingCategory, String settingName, String settingValue);
	public static native String[] GetFirstVehicleSetting(int vehicleKey, String settingCategory);
	public static native int[] GetVehicleKeyList();
	public static native int GetCurrentVehicleKey();
	public static native String GetLocalTimeString();
	public static native String GetFilesizeString(int fileSizeInBytes);
	public static native String[] GetLogFileInformation(int logKey);
	public static native String[] GetPidRecordInfo(String pidName);
    
	public static native int GetVehicleObdiiResponseTimeout(int vehicleKey);
	public static native void SetVehicleObdiiResponseTimeout(int vehicleKey, int obdiiResponseTimeout);
	public static native int GetVehicleMinimumBusIdleTime(int vehicleKey);
	public static native void SetVehicleMinimumBusIdleTime(int vehicleKey, int newMinimumBusIdleTime);
	public static native int GetVehicleIsoKwpKeepAliveInterval(int vehicleKey);
	public static native void SetVehicleIsoKwpKeepAliveInterval(int vehicleKey, int newKeepAliveInterval);
	public static native boolean GetVehicleDisableMode09Support(int vehicleKey);
	public static native void SetVehicleDisableMode09Support(int vehicleKey, boolean disableMode09Support);
    
	/**
	 * Only QUICKLINK has a bridge to notify; for other labels nothing happens.
	 */
	public void ExitDashboard()
	{
		if(s_privateLabelType == PRIVATELABEL_TYPE_QUICKLINK)
			getInnovaAppBridge().exitDashboard();
	}
    
    public void LaunchObdiiDataport()
    {
		Intent intent = new Intent(this, SettingsObdiiDataportActivity.class);
		startActivity(intent);
    }

	/**
	 * Rows below the length of the type array are interfaces; the next row is the
	 * compatible-hardware link. With three interfaces, rows 0 to 2 select and enable OK, and row 3
	 * opens the link in a browser.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Object[] obdiiInterfaces = (Object[])JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_OBDII_INTERFACE_STRINGS, new Object[] { new Boolean(true) });
		String[] TypeTextArray = (String[])obdiiInterfaces[0];
		
		if(position < TypeTextArray.length)
		{
			((PListAdapter)hardwareInterfaceList.getAdapter()).RadioSelected(position);
			hardwareInterface_selectionPosition = position;
			hardwareInterfaceDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
		}
		else
		{
			String compatibleHardwareUrl = (String)JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_COMPATIBLE_HARDWARE_URL, null);
			
			Intent compatibleHardwareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(compatibleHardwareUrl));
			startActivity(compatibleHardwareIntent);
		}
	}

	/**
	 * The button's tag is read as its row position, so clicking the radio itself selects the row
	 * the same way a row click does.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		int position = ((Integer)buttonView.getTag()).intValue();
		((PListAdapter)hardwareInterfaceList.getAdapter()).RadioSelected(position);
		hardwareInterface_selectionPosition = position;
		hardwareInterfaceDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
	}
	
	public void ShowVideoForReal()
	{

	}

	public void ShowVideo() 
	{	
		mainHandler.sendEmptyMessage(MainHandler.ACTION_VIDEO);
	}
	
	/**
	 * Runs on the UI thread. It records the new view, opens that view's screen if it has one, and
	 * then sets the rotation lock for it.
	 */
	public void ViewSwitched(int oldView, int currentView)
	{
		// Leaving quick gauges for the main menu closes the gauges screen, unless this activity is
		// the one in view.
		if(oldView == DASHCOMMAND_VIEW_QUICKGAUGES && currentView == DASHCOMMAND_VIEW_MAINMENU && currentActivity != MainActivity.globalMainActivity)
			currentActivity.finish();
		
		this.currentView = currentView;
		
		if(s_privateLabelType == PRIVATELABEL_TYPE_QUICKLINK)
			getInnovaAppBridge().setDestinationView(currentView);
		
	    Intent intent = null;
		
		switch(currentView)
		{
			case DASHCOMMAND_VIEW_MAINMENU:
			{
				hidePlaybackControls();
				break;
			}
			case DASHCOMMAND_VIEW_DASHBOARD:
			case DASHCOMMAND_VIEW_SKIDPAD:
			case DASHCOMMAND_VIEW_GPSTRACK:
			case DASHCOMMAND_VIEW_PERFORMANCE:
			{
				// An empty prefix means the message is rate-limited, shown on the first and then
				// every tenth entry.
				ShowEvalModeMessage("");
				checkShouldShowPlaybackControls();
				break;
			}
			case DASHCOMMAND_VIEW_INCLINOMETER:
			{
				ShowEvalModeMessage("");
				break;
			}
			case DASHCOMMAND_VIEW_DYNO:
			{
				
				break;
			}
			case DASHCOMMAND_VIEW_DIAGNOSTICS:
			{
				if(s_privateLabelType == PRIVATELABEL_TYPE_QUICKLINK)
				{
					// An empty username sends the user to the account screen first; no diagnostics
					// screen is opened this time.
					if(InnovaAccountClient.sharedInstance().getUsername().equalsIgnoreCase(""))
						switchToInnovaAccountView();
					else
						intent = new Intent(this, InnovaDiagnosticHomeActivity.class);
				}
				else
					intent = new Intent(this, DiagnosticsActivity.class);
				
				break;
			}
			case DASHCOMMAND_VIEW_SETTINGS:
			{
				intent = new Intent(this, Settings.class);
				break;
			}
			case DASHCOMMAND_VIEW_CONSOLE:
			{
				intent = new Intent(this, ConsoleActivity.class);
				break;
			}
			case DASHCOMMAND_VIEW_DATALOGGING:
			{
				intent = new Intent(this, DataLogRecordActivity.class);
				break;
			}
			case DASHCOMMAND_VIEW_ACCOUNT:
			{
				intent = new Intent(this, AccountActivity.class);
				break;
			}
            case DASHCOMMAND_VIEW_QUICKGAUGES:
            {
				// Re-entering quick gauges while already there only tells the open screen that its
				// options menu closed.
				if(oldView != DASHCOMMAND_VIEW_QUICKGAUGES)
				{
					intent = new Intent(this, QuickGaugesActivity.class);
				}
				else
				{
					((QuickGaugesActivity)currentActivity).onOptionsMenuHidden();
				}
					
	            break;
            }
			case DASHCOMMAND_VIEW_VEHICLEMANAGER:
			{
				if(s_privateLabelType == PRIVATELABEL_TYPE_QUICKLINK)
				{
					if(InnovaAccountClient.sharedInstance().getUsername().equalsIgnoreCase(""))
						switchToInnovaAccountView();
					else
						intent = new Intent(this, InnovaMyGarageActivity.class);
				}
				else
					intent = new Intent(this, VehicleSelectedActivity.class);
				
				break;
			}
			default:
			{
				// An unknown view finishes this activity and returns before EnableRotation.
				Log.e(PPE_TAG, "Bad View Type");
				finish();
				return;
			}
		}
		
		if(intent != null)
			startActivity(intent);
		
		EnableRotation(currentView);
	}
	
	/**
	 * While the app follows the sensor, the timed views are pinned to the orientation the device
	 * currently has, so turning it does not rotate the picture. All other views go back to
	 * following the sensor.
	 */
	public void EnableRotation(int view)
	{
		// Only adjust the orientation when the app follows the sensor
		if(MainActivity.s_appOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR)
		{
			// These views stay locked to the orientation the device is currently in
			if(	currentView == DASHCOMMAND_VIEW_SKIDPAD ||
				currentView == DASHCOMMAND_VIEW_GPSTRACK ||
				currentView == DASHCOMMAND_VIEW_INCLINOMETER )
			{
				int orientation = getOrientationFromRotation();
				
				switch(orientation)
				{
					case 0:
					{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						break;
					}
					case 1:
					{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						break;
					}
					case 2:
					{
						// The reverse constants exist only from FROYO; older systems fall back to
						// the plain portrait or landscape.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
						else
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						break;
					}
					case 3:
					{
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
						else
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						break;
					}
					default:
						break;
				}
			}
			else
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}
	}
	
	/**
	 * May be called from any thread. It queues the switch and a blank busy indicator; the flag
	 * makes the next rendered frame of the new view hide it.
	 */
	public void SwitchView(int currentView, int newView)
	{
		Message msg = mainHandler.obtainMessage();
		msg.what = MainHandler.ACTION_SWITCHVIEW;
		msg.arg1 = currentView;
		msg.arg2 = newView;
		mainHandler.sendMessage(msg);
		
		// Show the busy indicator. This will be hidden when the new screen is done rendering
		ShowBusyIndicator("");
		
		m_shouldHideBusyIndicatorOnRender = true;
	}
	
	public void onVehicleConnected()
	{
		if(s_privateLabelType == PRIVATELABEL_TYPE_QUICKLINK)
			getInnovaAppBridge().vehicleDidConnect();
	}
	
	public void onValidatePidsFinished()
	{
		if(IsCurrentClass("AccountPurchaseItemActivity"))
		{
			((AccountPurchaseItemActivity)currentActivity).onValidatePidsFinished();
		}
	}
	
	/**
	 * Both screens are checked; the manager screen does not receive the password.
	 */
	public void onCSP5RequestFinished(int status, int password, int currentTune)
	{
		if(IsCurrentClass("VehicleEditActivity"))
			((VehicleEditActivity)currentActivity).onSendCSP5RequestFinished(status, password, currentTune);
		
		if(IsCurrentClass("VehicleManagerCSP5Activity"))
			((VehicleManagerCSP5Activity)currentActivity).onSendCSP5RequestFinished(status, currentTune);
	}
	
	/**
	 * The render thread can only take messages once Init has succeeded. After a resize the repaint
	 * uses the new size that onDraw records.
	 */
	@Override
	public void onConfigurationChanged(Configuration c)
	{		
		super.onConfigurationChanged(c);
		
		// The render thread is only usable once initialized
		if(initialized == true)
		{
			// Must send off a message that the view size has changed
			Message msg = renderThread.handler.obtainMessage();
			msg.what = HANDLER_REQUEST_PAINT;
			renderThread.handler.sendMessage(msg);
		}
	}
	
    /**
     * Returns true if the directory already existed or was created. On failure it alerts the
     * screen in view, unless the main activity is showing, and logs through the engine.
     */
    public static boolean EnsureDirectoryExists(String directory)
    {    		
		File configDir = new File(directory);
		
		boolean retValue = false;
		
		boolean dashboardDirExisted = configDir.exists();
		
		String errorMessage = "Unable to create directory for dashboard. Is the SD card attached?";
		
		if(!dashboardDirExisted && !configDir.mkdirs())
		{
			if(!IsCurrentClass("MainActivity"))
				globalMainActivity.ShowAlertCallback("ERROR", errorMessage);
			
			JniCall(JniCallObject.METHOD_LOG_INFO_STRING, new Object[] { "ERROR: " + errorMessage });
		}
		else
		{
			retValue = true;
		}
		
		return retValue;
    }
    
    /**
     * Uses the app's directory on external storage and ensures it exists before returning the
     * path.
     */
    public static String GetConfigDirPath()
    {
    	String directoryString = globalMainActivity.getExternalFilesDir(null).getPath();
		
		globalMainActivity.EnsureDirectoryExists(directoryString);

    	return directoryString;
    }
    
    /**
     * Replaces path and drive separators, so "a/b:c" becomes "a_b_c".
     */
    public static String FormatFileNameFromString(String filename)
    {
    	filename = filename.replace('\\', '_');
    	filename = filename.replace(':', '_');
    	filename = filename.replace('/', '_');
    	
    	return filename;
    }
    
    /**
     * An engine event with no render-thread call behind it; wrapping it as a JniCallObject lets
     * CallbackForJniCall route it like a result.
     */
    public void OnStatusTextWasUpdated()
    {
    	mainHandler.sendMessage(Message.obtain(mainHandler, MainHandler.ACTION_JNI_CALLBACK, new JniCallObject(JniCallObject.METHOD_GET_CURRENT_STATUS_TEXT, null)));
    }
    
    /**
     * Stores each code kind as [codes, descriptions, modules], then notifies the current screen
     * through the read codes callback.
     */
    public void onCodesWereRead(String[] storedCodes, String[] storedDescriptions, int[] storedModules, String[] pendingCodes, String[] pendingDescriptions, int[] pendingModules, String[] permanentCodes, String[] permanentDescriptions, int[] permanentModules)
    {
    	g_storedCodes = new Object[3];
    	g_storedCodes[0] = storedCodes;
    	g_storedCodes[1] = storedDescriptions;
    	g_storedCodes[2] = storedModules;
    	
    	g_pendingCodes = new Object[3];
    	g_pendingCodes[0] = pendingCodes;
    	g_pendingCodes[1] = pendingDescriptions;
    	g_pendingCodes[2] = pendingModules;
    	
    	g_permanentCodes = new Object[3];
    	g_permanentCodes[0] = permanentCodes;
    	g_permanentCodes[1] = permanentDescriptions;
    	g_permanentCodes[2] = permanentModules;
    	
    	// The arrays are stored before the message is posted, so the UI-thread callback reads the
    	// new codes.
    	mainHandler.sendMessage(Message.obtain(mainHandler, MainHandler.ACTION_JNI_CALLBACK, new JniCallObject(JniCallObject.METHOD_READ_CODES, null)));
    }
    
    public void onMonitorsWereGotten(int[] monitors)
    {
    	// Stored before posting, so the readiness screen reads the new array when its callback
    	// runs.
    	g_readinessMonitors = monitors;
    	mainHandler.sendMessage(Message.obtain(mainHandler, MainHandler.ACTION_JNI_CALLBACK, new JniCallObject(JniCallObject.METHOD_GET_MONITORS, null)));
    }
    
    public void onPidValueScanned(String PidName, boolean success, PidValue pidValue)
    {
    	// The payload travels in m_parameters, which the PID scan case reads back as name, success, value.
    	mainHandler.sendMessage(Message.obtain(mainHandler, MainHandler.ACTION_JNI_CALLBACK, new JniCallObject(JniCallObject.METHOD_SCAN_PID_VALUE, new Object[] { PidName, Boolean.valueOf(success), pidValue })));
    }
    
    /**
     * The four arrays must stay in this order; the list case passes them on by index.
     */
    public void onYearMakeModelListFinished(String[] yearList, String[] makeList, String[] modelList, String[] typeList)
    {
    	HideBusyIndicator();
    	
    	// The year/make/model list case expects exactly these four String[] in this order.
    	Object[] returnObject = { yearList, makeList, modelList, typeList };
    	JniCallObject callObject = new JniCallObject(JniCallObject.METHOD_GET_YEAR_MAKE_MODEL_LIST, null);
    	callObject.m_returnObject = returnObject;
    	mainHandler.sendMessage(Message.obtain(mainHandler, MainHandler.ACTION_JNI_CALLBACK, callObject));
    }
    
    /**
     * Builds and shows the dialog on the calling thread with the screen in view as its context.
     * Continue only closes it; Exit returns the engine to monitoring and hides the playback
     * controls.
     */
    public void onDataLoggingPlaybackEnded()
    {
     	AlertDialog alert = new AlertDialog.Builder(currentActivity).create();
     	alert.setTitle(R.string.playback_finished);
     	alert.setMessage(getString(R.string.playback_finished_message));
     	alert.setCancelable(false);
     	alert.setButton(AlertDialog.BUTTON_POSITIVE, "Continue", new DialogInterface.OnClickListener()
     	{
     		public void onClick(DialogInterface dialog, int which)
     		{
     			dialog.dismiss();
     		}
     	});
     	alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Exit", new DialogInterface.OnClickListener()
     	{
     		public void onClick(DialogInterface dialog, int which)
     		{
     			JniCall(JniCallObject.METHOD_DATALOGGING_MONITOR, null);
     			
     			Message msg = mainHandler.obtainMessage();
     			msg.what = MainHandler.ACTION_HIDE_PLAYBACK_CONTROLS;
     			mainHandler.sendMessage(msg);
     			
     			dialog.dismiss();
     		}
     	});
     	
     	alert.show();
    }
    
    /**
     * The flag travels as m_returnObject, which the clear-codes case hands to every matching
     * screen.
     */
    public void onCodesWereCleared(boolean wasSuccessful)
    {
    	JniCallObject callObject = new JniCallObject(JniCallObject.METHOD_CLEAR_CODES, null);
    	callObject.m_returnObject = new Boolean(wasSuccessful);
    	mainHandler.sendMessage(Message.obtain(mainHandler, MainHandler.ACTION_JNI_CALLBACK, callObject));
    }
    
    /**
     * Every startup phase passes through the render thread, where ShowStartupDialogs decides what
     * to show and posts it back to the UI thread.
     */
    public void SendShowStartupDialogsMessage(int dialog_phase)
    {
    	Message msg = renderThread.handler.obtainMessage(HANDLER_SHOW_STARTUP_DIALOGS);
    	msg.arg1 = dialog_phase;
    	renderThread.handler.sendMessage(msg);
    }
    
    public boolean IsInitialized()
    {
    	return initialized;
    }
    
    /**
     * When the interface was already chosen, or the user declined to be asked again, the chain
     * goes straight on to the add-vehicle phase.
     */
    private void LaunchHardwareInterfaceAlertView()
    {
		boolean hasPromptedForHardwareInterface = (Boolean)Obdii_GetHasPromptedForInterfaceType();
		
		if(hasPromptedForHardwareInterface == false)
			ShowHardwareInterfaceAlertView();
		else
			SendShowStartupDialogsMessage(DIALOG_PHASE_PROMPT_CREATE_VEHICLE);
    }
    
    /**
     * When no prompt is needed, the chain goes on to the rate phase at once.
     */
    private void LaunchPromptCreateVehicle()
    {
		Boolean shouldPrompt = (Boolean)JniCall(JniCallObject.METHOD_GET_SHOULD_PROMPT_CREATE_VEHICLE, null);
		if(shouldPrompt == true)
		{
			ShowPromptCreateVehicle();
		}
		else
		{
			SendShowStartupDialogsMessage(DIALOG_PHASE_RATE); // This will move to the next dialog
		}
    }
    
    /**
     * OK and No both clear the engine's survey flag, and OK also opens the survey page. Later
     * leaves the flag set, so the survey can be offered again next start.
     */
    private void AskUserSurvey()
    {
    	String productName = (String)JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_PRODUCT_NAME_NO_TRADEMARK, null);
    	
     	AlertDialog alert = new AlertDialog.Builder(currentActivity).create();
     	alert.setTitle("Survey");
     	alert.setMessage("Will you please help us to improve " + productName + " by taking a brief survey? It will only take a few minutes. Thank you");
     	alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
     	{
     		public void onClick(DialogInterface dialog, int which)
     		{
     			// Don't want to prompt for another while
     			JniCall(JniCallObject.METHOD_SET_PROMPT_SURVEY_FALSE, null);
     			LaunchUserSurvey();
     			dialog.cancel();
     		}
     	});
     	alert.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener()
     	{
     		public void onClick(DialogInterface dialog, int which)
     		{
     			// Don't want to prompt for another while
     			JniCall(JniCallObject.METHOD_SET_PROMPT_SURVEY_FALSE, null);
     			dialog.cancel();
     		}
     	});
     	alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Later", new DialogInterface.OnClickListener()
     	{
     		public void onClick(DialogInterface dialog, int which)
     		{
     			dialog.cancel();
     		}
     	});
     	
     	alert.show();
    }
    
    
    private void LaunchUserSurvey()
    {
    	String url = (String)JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_USER_SURVEY_URL, null);
    	Intent surveyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	startActivity(surveyIntent);
    }
    
    private void LaunchPromptReview()
    {
    	String url = (String)JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_APP_REVIEW_URL, null);
    	Intent promptReviewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	startActivity(promptReviewIntent);
    }
    
	private void LaunchAccountHelp()
	{
		String urlString = getAccountServerBaseUrl() + "purchasedashcommandhelp.html";
		Intent purchaseHelpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
		startActivity(purchaseHelpIntent);
	}
	
	/**
	 * Only unpurchased copies show anything. Tracing the counter from 0 with empty prefixes: call
	 * 1 makes it 1 and shows, calls 2 to 10 return early, and call 11 wraps 10 to 1 and shows. A
	 * non-empty prefix always shows. For the RANDMCNALLY label, counted calls open the
	 * getting-started screen instead.
	 */
	public void ShowEvalModeMessage(String prepend_message)
	{
		if(m_isDashCommandPurchased == false)
		{
			// Without a prepended message, only every tenth call shows the message
			if(prepend_message.equals(""))
			{
				if(eval_message_counter == 10)
					eval_message_counter = 1;
				else
					eval_message_counter++;
				if(eval_message_counter != 1)
					return;
				if(s_privateLabelType == PRIVATELABEL_TYPE_DASHCOMMAND_RANDMCNALLY)
				{
					ShowEvalModeRandMcNally();
					return;
				}
			}
			
			String productName = (String)JniCall(42, null);
			
	     	String info = prepend_message + productName + " is running in evaluation mode. Please purchase " + productName + " to use all of the features.";
	     	
	     	AlertDialog alert = new AlertDialog.Builder(currentActivity).create();
	     	alert.setTitle("Evaluation Mode");
	     	alert.setMessage(info);
	     	alert.setCancelable(false);
	     	
	     	alert.setButton(AlertDialog.BUTTON_POSITIVE, "Account/Store", new DialogInterface.OnClickListener()
	     	{
	     		public void onClick(DialogInterface dialog, int which)
	     		{
	     			Intent accountIntent = new Intent(currentActivity, AccountActivity.class);
	     			currentActivity.startActivity(accountIntent);
	     		}
	     	});
	     	
	     	alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Dismiss", new DialogInterface.OnClickListener()
	     	{
	 	    	public void onClick(DialogInterface dialog, int id)
	 	    	{
	 	    		dialog.cancel();
	 	    	}
	     	});
	     	
	     	alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Help", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which)
                {
                	LaunchAccountHelp();
                }});
	     	
	     	alert.show();
		}
	}
	
    /**
     * Both buttons continue the chain to the rate phase. Add vehicle also opens the vehicle
     * description screen and sets m_isCreatingNewVehicle.
     */
    private void ShowPromptCreateVehicle()
    {
     	AlertDialog alert = new AlertDialog.Builder(currentActivity).create();
     	alert.setTitle("Add Your Vehicle");
     	alert.setMessage("Before the dashboards will work properly, you must add your vehicle to the Vehicle Manager.");
     	alert.setButton(AlertDialog.BUTTON_POSITIVE, "Add vehicle", new DialogInterface.OnClickListener()
     	{
     		public void onClick(DialogInterface dialog, int which)
     		{
     			Intent intent = new Intent(MainActivity.globalMainActivity, VehicleDescriptionActivity.class);
     			MainActivity.globalMainActivity.startActivity(intent);
     			
     			// Remember that a new vehicle is being created
     			m_isCreatingNewVehicle = true;
     			SendShowStartupDialogsMessage(DIALOG_PHASE_RATE); // This will move to the next dialog
     		}
     	});
     	alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Not now", new DialogInterface.OnClickListener() {
     		public void onClick(DialogInterface dialog, int which)
     		{
     			dialog.cancel();
     			SendShowStartupDialogsMessage(DIALOG_PHASE_RATE); // This will move to the next dialog
     		}
     	});
     	
     	alert.show();
    }
    
    /**
     * Copies an asset into the config directory under the same name, replacing any existing file.
     * Returns null if any step throws an IOException, after closing whichever streams were opened.
     */
    public File CreateTempFileFromAsset(String assetName)
    {
		AssetManager assetManager = null;
		InputStream iStream = null;
		FileOutputStream oStream = null;
		File tempFile = null;
		try
		{
			assetManager = this.getAssets();
	        iStream = assetManager.open(assetName);
	        tempFile = new File(GetConfigDirPath() + "/" + assetName);   
	        if (tempFile.exists()) 
	        {   	            
	        	tempFile.delete();
	        }
	        tempFile.createNewFile();
	        oStream = new FileOutputStream(tempFile);
	        byte[] buf = new byte[4096];
	        int readRet = 0;
	        int filePos = 0;
	        while((readRet = iStream.read(buf, filePos, buf.length)) != -1)
	        {
	        	oStream.write(buf, filePos, readRet);
	        }
	        oStream.flush();
	        oStream.close();
	        iStream.close();
		}
		catch(IOException e)
		{
			Log.e("PPE", e.getMessage());
			tempFile = null;
			try
			{
				if(oStream != null)
					oStream.close();
				if(iStream != null)
					iStream.close();
			}
			catch(IOException closeError)
			{
			}
		}
		return tempFile;
    }

    /**
     * Removes the file written by CreateTempFileFromAsset for the same asset name.
     */
    public void DeleteTempFile(String assetName)
    {
        File tempFile = new File(GetConfigDirPath() + "/" + assetName);
  		tempFile.delete();
    }
	
	/**
	 * True when either buffer form exists; only one is ever allocated, depending on the SDK level.
	 */
	private boolean isAllocatedPixelBuffer()
	{
		return pixels != null || m_pixelsDirectBuffer != null;
	}
	
	/**
	 * Caller must hold pixelBufferLock. Sizes are the view size times the resolution scale.
	 * Example: a 1080 by 1920 view at scale 0.5 gives 540 by 960, that is 2,073,600 bytes for the
	 * direct buffer at four bytes per pixel.
	 */
	private void allocatePixelBuffer(int currWidth, int currHeight)
	{
        m_screenBitmapWidth = (int)(currWidth * m_resolutionScaleValue);
        m_screenBitmapHeight = (int)(currHeight * m_resolutionScaleValue);
		
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
			pixels = new int[m_screenBitmapWidth * m_screenBitmapHeight];
        }
        else
        {
	        try
	        {
	        	m_pixelsDirectBuffer = ByteBuffer.allocateDirect(m_screenBitmapWidth * m_screenBitmapHeight * 4);
	        	m_bitmapDirectBuffer = Bitmap.createBitmap(m_screenBitmapWidth, m_screenBitmapHeight, Bitmap.Config.ARGB_8888);
	        }
	        catch(OutOfMemoryError error)
	        {
	        	m_pixelsDirectBuffer = null;
	        }
        }
	}
	
	/**
	 * Caller must hold pixelBufferLock. Dropping all three references and asking for a collection
	 * frees the large arrays before a new size is allocated.
	 */
	private void deallocatePixelBuffer()
	{
		pixels = null;
    	m_pixelsDirectBuffer = null;
    	m_bitmapDirectBuffer = null;
    	System.gc();
	}
    
	/**
	 * Shares a PNG of the last frame. Under the lock, the int[] form is turned into a bitmap,
	 * while the direct form reuses the bitmap onDraw last filled. The image is written to external
	 * storage and offered through a share chooser.
	 */
	public void onShare()
	{
		if(gView != null)
		{
			int currWidth = gView.getWidth();
			int currHeight = gView.getHeight();
			
			Bitmap bitmapRef = null;
			
			synchronized (pixelBufferLock)
			{
				// Check if we need to resize the pixel buffer
				if(!isAllocatedPixelBuffer() || currWidth != width || currHeight != height)
				{
					allocatePixelBuffer(currWidth, currHeight);
	                
					// Render a new image
					if(renderThread.isAlive())
					{
						Message msg = renderThread.handler.obtainMessage();
						msg.what = HANDLER_REQUEST_PAINT;
						renderThread.handler.sendMessage(msg);
					}
				}
		        
				width = currWidth;
				height = currHeight;
				
				if(pixels != null)
				{
					bitmapRef = Bitmap.createBitmap(pixels, 0, m_screenBitmapWidth, m_screenBitmapWidth, m_screenBitmapHeight, Bitmap.Config.ARGB_8888);
				}
				else
				{
					bitmapRef = m_bitmapDirectBuffer;
				}
			}
			
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/png");
			
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The quality argument is ignored for PNG, which is lossless.
			bitmapRef.compress(Bitmap.CompressFormat.PNG, 0, bytes);
			
			File f = new File(Environment.getExternalStorageDirectory() + File.separator + "temporary_file.jpg");
			
			try
			{
				f.createNewFile();
				FileOutputStream fo = new FileOutputStream(f);
	
				fo.write(bytes.toByteArray());
				fo.close();
			}
			catch (IOException e)
			{
				// If the file cannot be written, the share is silently dropped.
				return;
			}
			
			share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/temporary_file.jpg"));
			startActivity(Intent.createChooser(share, "Share Image"));
		}
	}
    
    /**
     * Notification for systems before JELLY_BEAN. It is ongoing and cannot be cleared, and tapping
     * it relaunches this launcher component.
     */
    private Notification SetupNotificationOld(int statusBarIcon)
    {
		Notification notification = new Notification(statusBarIcon, null, System.currentTimeMillis());
		notification.flags |= (Notification.FLAG_ONGOING_EVENT);
    	notification.flags |= (Notification.FLAG_NO_CLEAR);
		
		Context context = getApplicationContext();
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN, null);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setComponent(getComponentName());
		PendingIntent contentIntent = PendingIntent.getActivity(MainActivity.this, 0, notificationIntent, 0);
		notification.setLatestEventInfo(context, (String)JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_PRODUCT_NAME_NO_TRADEMARK, null), (String)JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_PRODUCT_NAME_NO_TRADEMARK, null) + " is running", contentIntent);
		
		return notification;
    }
    
	/**
	 * Ongoing, high-priority notification whose tap reopens the app and whose Close action sends
	 * the broadcast that m_closeReceiver handles.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Notification SetupNotification(int statusBarIcon)
    {    	
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setAutoCancel(false);
		builder.setWhen(System.currentTimeMillis());
		builder.setContentTitle(getString(R.string.app_name) + " (Running)");
		builder.setSmallIcon(statusBarIcon);
		builder.setPriority(NotificationCompat.PRIORITY_HIGH);
		builder.setOngoing(true);
		
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN, null);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setComponent(getComponentName());
		PendingIntent pIntent = PendingIntent.getActivity(MainActivity.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pIntent);
		
		Intent closeIntent = new Intent("android.intent.CLOSE_ACTIVITY");
		PendingIntent pCloseAppIntent = PendingIntent.getBroadcast(MainActivity.this, 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, "Close", pCloseAppIntent);
		
		Notification notification = builder.build();
		
        return notification;
    }
	
	/**
	 * Runs once, on the render thread, before its looper starts. A successful native init
	 * registers listeners, posts the ongoing notification and starts the worker service. It then
	 * waits for the worker handler, starts the worker loop, checks the purchase, starts the
	 * idle-task cycle, asks for USB permission and tells the UI thread it is done.
	 */
	public void Init()
	{
		if(initialized == false)
		{
			SetRootActivityObject();
			
			initialized = InitDashCommand();
			
			if(initialized == true)
	        {
				RegisterListeners();
				
                int statusBarIcon = R.drawable.dashcommand_status_bar;
                if(s_privateLabelType == PRIVATELABEL_TYPE_QUICKLINK)
                    statusBarIcon = R.drawable.quicklink_status_bar;
                else if(s_privateLabelType == PRIVATELABEL_TYPE_DASHLINK)
                	statusBarIcon = R.drawable.dashlink_appicon_red_v1;
                else if(s_privateLabelType == PRIVATELABEL_TYPE_DASHCOMMAND_RANDMCNALLY)
                	statusBarIcon = R.drawable.diagnostics_icon;
            	
            	Notification notification;
            	
            	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
            		notification = SetupNotification(statusBarIcon);
            	else
            		notification = SetupNotificationOld(statusBarIcon);
            	
			    NotificationManager mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			    mNM.notify(DASH_COMMAND_NOTIFICATION_ID, notification);
                
                Intent intent = new Intent(MainActivity.this, WorkerService.class);
                startService(intent);
			}
			
			if(initialized == true)
			{
				// Wait for the worker service to provide its handler
				while(workerHandler == null)
				{
					try
					{
						Thread.sleep(10);
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				
				// The worker loop keeps that thread busy until initialized turns false.
				workerHandler.sendEmptyMessage(0);
				
				SetIsDashCommandPurchased();
				
				JniCall(JniCallObject.METHOD_POST_INIT_TASKS, null);
				
				// Starts the idle-task round trip that CallbackForJniCall keeps requeuing.
				ScheduleRenderThreadJniCall(JniCallObject.METHOD_UI_IDLE_TASKS, null);
				
				requestUsbPermission();
	        	
				int dashboardResolution = (Integer)JniCall(JniCallObject.METHOD_GET_DASHBOARD_RESOLUTION, null);
				
				// Set here on the render thread; onResume sets it again on later resumes.
				m_resolutionScaleValue = (float)dashboardResolution / 100;
				
				Message msg = mainHandler.obtainMessage();
				msg.what = MainHandler.ACTION_INIT_DONE;
				mainHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Unpurchased copies get the eval message and a one-second timer that tracks time in the timed
	 * views; purchased copies stop any running timer.
	 */
	public void SetIsDashCommandPurchased()
	{
		m_isDashCommandPurchased = (Boolean)JniCall(66, null);
		
		s_showAds = false;
		
	    if(m_isDashCommandPurchased == false)
	    {
	    	mainHandler.sendMessage(mainHandler.obtainMessage(MainHandler.ACTION_SHOW_EVAL_MODE_MESSAGE, ""));
	    	
	    	// Any earlier timer is cancelled first, so only one counts at a time.
	    	if(seconds_timer != null)
	    		seconds_timer.cancel();
	        seconds_timer = new Timer();
	        // First tick after one second, then one per second.
	        seconds_timer.schedule(new LogSecondsInView(), seconds_tickSize * 1000, seconds_tickSize * 1000);
	    }
	    else if(seconds_timer != null)
	    {
			seconds_timer.cancel();
			seconds_timer = null;
	    }
	}
	
	/**
	 * Each tick adds time only if the timed view was already current on the previous tick.
	 * Entering the skid pad, the first tick just records it, the second counts 1, and the counter
	 * passes 300 on the 302nd tick. Expiry resets seconds_lastView, so after a return the view is
	 * cut off again on the second tick, because the counters never go down.
	 */
	private class LogSecondsInView extends TimerTask
    {
        @Override
        public void run()
        {
        	if(m_isDashCommandPurchased == false)
            {
                if(currentView == DASHCOMMAND_VIEW_SKIDPAD || currentView == DASHCOMMAND_VIEW_GPSTRACK || currentView == DASHCOMMAND_VIEW_INCLINOMETER)
                {
                	// Only count time while the same timed view stays open
                	if(currentView != seconds_lastView)
                		seconds_lastView = currentView;
                	else
                	{
	                    switch(currentView)
	                    {
						    case DASHCOMMAND_VIEW_SKIDPAD:
						    {
						        seconds_skidpad += seconds_tickSize;
						        checkSecondsExpired(seconds_skidpad, "Please purchase DashCommand to continue using the Skid Pad.\n\n");
						        break;
						    }
						    case DASHCOMMAND_VIEW_GPSTRACK:
						    {
						        seconds_racetrack += seconds_tickSize;
						        checkSecondsExpired(seconds_racetrack, "Please purchase DashCommand to continue using the Race Track.\n\n");
						        break;
						    }
						    case DASHCOMMAND_VIEW_INCLINOMETER:
						    {
						        seconds_inclinometer += seconds_tickSize;
						        checkSecondsExpired(seconds_inclinometer, "Please purchase DashCommand to continue using the Inclinometer.\n\n");
						        break;
						    }
						    default:
						    	break;
	                    }
                	}
                }
            }
        }
        
        /**
         * Runs on the timer thread. On expiry it schedules a render-thread call, clears the last
         * view and queues the purchase message, which is always shown because its prefix is
         * non-empty.
         */
        private void checkSecondsExpired(int seconds, String purchase_message)
        {
            if(seconds > seconds_maxTicks)
            {
            	ScheduleRenderThreadJniCall(1, new Object[] { new Integer(0) });
            	
                seconds_lastView = 0;
                
				Message msg = mainHandler.obtainMessage();
				msg.what = MainHandler.ACTION_SHOW_EVAL_MODE_MESSAGE;
				msg.obj = purchase_message;
				mainHandler.sendMessage(msg);
            }
        }
    }
}
