/*
 * Routes MainActivity's natives to the engine stand-in (Engine). Robolectric turns the class's
 * loadLibrary into a no-op and calls these in place of the native methods.
 */
package com.telnero.DashCommand;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Robolectric runs these bodies in place of MainActivity's native methods, and they read and write
 * static state held by Engine, Connection, VehicleStore, EngineSettings, DataLogStore and
 * DashboardStore. Worker_Run does one pass: Connection.update, DataLogStore.update and
 * Engine.renderGauges, then Engine.pause(20). Worker_Create only sets Engine.s_workerRunning;
 * Worker_Destroy closes the connection's port before clearing that flag. The per-field vehicle
 * getters and setters lock the VehicleStore class. The PID script calls and the mandatory PID
 * removal lock the EngineSettings class. GetPidString marks availability by the current vehicle's
 * supported PIDs.
 */
@Implements(MainActivity.class)
public class ShadowMainActivity extends ShadowPPE_Activity
{
	@RealObject
	private MainActivity m_mainActivity;

	@Implementation
	protected static Object JniCall(int method, Object[] parameters)
	{
		return Engine.JniCall(method, parameters);
	}

	@Implementation
	protected void SetRootActivityObject()
	{
		Engine.s_root = m_mainActivity;
	}

	@Implementation
	protected boolean InitDashCommand()
	{
		Engine.s_initialized = true;
		Engine.s_currentView = 0;
		Engine.log(Engine.PRODUCT_NAME + " engine started");
		return true;
	}

	@Implementation
	protected void UninitDashCommand()
	{
		Engine.s_initialized = false;
	}

	@Implementation
	protected static void Worker_Create()
	{
		Engine.s_workerRunning = true;
	}

	@Implementation
	protected static void Worker_Run()
	{
		Connection.update();
		DataLogStore.update();
		Engine.renderGauges();
		Engine.pause(20);
	}

	@Implementation
	protected static void Worker_Destroy()
	{
		Connection.closePort();
		Engine.s_workerRunning = false;
	}

	@Implementation
	protected static boolean IsConnected()
	{
		return Connection.s_connected;
	}

	@Implementation
	protected static void SaveObdiiDataPort(String input)
	{
		Connection.setDataport(input);
	}

	@Implementation
	protected static String GetObdiiDataPort()
	{
		return Connection.s_dataport;
	}

	@Implementation
	protected static boolean GetHasUserAcceptedLicenseAgreement()
	{
		return Engine.s_eulaAccepted;
	}

	@Implementation
	protected static void SetHasUserAcceptedLicenseAgreement(boolean hasAccepted)
	{
		Engine.s_eulaAccepted = hasAccepted;
	}

	@Implementation
	protected static boolean Obdii_GetHasPromptedForInterfaceType()
	{
		return Engine.s_promptedForInterface;
	}

	@Implementation
	protected static void Obdii_SetHasPromptedForInterfaceType(boolean prompted)
	{
		Engine.s_promptedForInterface = prompted;
	}

	@Implementation
	protected static void SaveObdiiInputType(String inputType)
	{
		Engine.s_obdiiInputType = inputType;
	}

	@Implementation
	protected static String GetObdiiInputType()
	{
		return Engine.s_obdiiInputType;
	}

	@Implementation
	protected static String Obdii_DetectObdiiInterfaceType()
	{
		return Engine.detectInterfaceType();
	}

	@Implementation
	protected static boolean Settings_GetFullScreenMode()
	{
		return Engine.s_fullScreen;
	}

	@Implementation
	protected static void Settings_SetFullScreenMode(boolean enableFullScreen)
	{
		Engine.s_fullScreen = enableFullScreen;
	}

	@Implementation
	protected static String Settings_GetScreenOrientation()
	{
		return Engine.s_screenOrientation;
	}

	@Implementation
	protected static void Settings_SetScreenOrientation(String screenOrientation)
	{
		Engine.s_screenOrientation = screenOrientation;
	}

	@Implementation
	protected static void HandleTouchDown(int width, int height, int x, int y)
	{
		Engine.touchDown(width, height, x, y);
	}

	@Implementation
	protected static void HandleTouchMove(int width, int height, int x, int y)
	{
	}

	@Implementation
	protected static void HandleTouchUp(int width, int height, int x, int y)
	{
		Engine.touchUp(width, height, x, y);
	}

	@Implementation
	protected static void HandleAccelerometer(float x, float y, float z)
	{
		Engine.s_acceleration = new float[] { x, y, z };
	}

	@Implementation
	protected static void HandleGPS(float latitude, float longitude, float altitude, float horzAcc, float vertAcc, float bearing, float speed)
	{
		Engine.s_location = new float[] { latitude, longitude, altitude, horzAcc, vertAcc, bearing, speed };
	}

	@Implementation
	protected static String GetConsoleOutputString()
	{
		return Engine.consoleText();
	}

	@Implementation
	protected static boolean GetConsoleDebugMode()
	{
		return Engine.s_consoleDebugMode;
	}

	@Implementation
	protected static void ToggleConsoleDebugMode()
	{
		Engine.s_consoleDebugMode = !Engine.s_consoleDebugMode;
		Engine.log(Engine.s_consoleDebugMode ? "Debug mode on" : "Debug mode off");
	}

	@Implementation
	protected static void ClearConsoleOutputStrings()
	{
		synchronized (Engine.s_log)
		{
			Engine.s_log.clear();
		}
	}

	@Implementation
	protected static void SetDebugSequentialWriting(String input)
	{
		Engine.s_sequentialLogPath = input;
		Engine.log("Sequential logging to " + input);
	}

	@Implementation
	protected static byte[] GetLogfileData()
	{
		return Engine.consoleText().getBytes();
	}

	@Implementation
	protected static String GetFilesizeString(int fileSizeInBytes)
	{
		return Engine.fileSizeString(fileSizeInBytes);
	}

	@Implementation
	protected static String GetLocalTimeString()
	{
		return Engine.localTimeString();
	}

	@Implementation
	protected static int[] GetVehicleKeyList()
	{
		return VehicleStore.keys();
	}

	@Implementation
	protected static int GetCurrentVehicleKey()
	{
		return VehicleStore.s_currentKey;
	}

	@Implementation
	protected static Object GetVehiclePhoto(int vehicleKey)
	{
		synchronized (VehicleStore.class)
		{
			return VehicleStore.get(vehicleKey).photo;
		}
	}

	@Implementation
	protected static String GetVehicleMake(int vehicleKey)
	{
		synchronized (VehicleStore.class)
		{
			return VehicleStore.get(vehicleKey).make;
		}
	}

	@Implementation
	protected static void SetVehicleMake(int vehicleKey, String make)
	{
		synchronized (VehicleStore.class)
		{
			VehicleStore.get(vehicleKey).make = make;
		}
	}

	@Implementation
	protected static String GetVehicleModel(int vehicleKey)
	{
		synchronized (VehicleStore.class)
		{
			return VehicleStore.get(vehicleKey).model;
		}
	}

	@Implementation
	protected static void SetVehicleModel(int vehicleKey, String model)
	{
		synchronized (VehicleStore.class)
		{
			VehicleStore.get(vehicleKey).model = model;
		}
	}

	@Implementation
	protected static String GetVehicleVIN(int vehicleKey)
	{
		synchronized (VehicleStore.class)
		{
			return VehicleStore.get(vehicleKey).vin;
		}
	}

	@Implementation
	protected static void SetVehicleVIN(int vehicleKey, String vIN)
	{
		synchronized (VehicleStore.class)
		{
			VehicleStore.get(vehicleKey).vin = vIN;
		}
	}

	@Implementation
	protected static String GetVehicleYear(int vehicleKey)
	{
		synchronized (VehicleStore.class)
		{
			return VehicleStore.get(vehicleKey).year;
		}
	}

	@Implementation
	protected static void SetVehicleYear(int vehicleKey, String year)
	{
		synchronized (VehicleStore.class)
		{
			VehicleStore.get(vehicleKey).year = year;
		}
	}

	@Implementation
	protected static String GetVehicleOwnerName(int vehicleKey)
	{
		synchronized (VehicleStore.class)
		{
			return VehicleStore.get(vehicleKey).ownerName;
		}
	}

	@Implementation
	protected static void SetVehicleOwnerName(int vehicleKey, String ownerName)
	{
		synchronized (VehicleStore.class)
		{
			VehicleStore.get(vehicleKey).ownerName = ownerName;
		}
	}

	@Implementation
	protected static String GetVehicleType(int vehicleKey)
	{
		synchronized (VehicleStore.class)
		{
			return VehicleStore.get(vehicleKey).type;
		}
	}

	@Implementation
	protected static void SetVehicleType(int vehicleKey, String type)
	{
		synchronized (VehicleStore.class)
		{
			VehicleStore.get(vehicleKey).type = type;
		}
	}

	@Implementation
	protected static void SetVehicleSetting(int vehicleKey, String settingCategory, String settingName, String settingValue)
	{
		VehicleStore.setSetting(vehicleKey, settingCategory, settingName, settingValue);
	}

	@Implementation
	protected static String[] GetFirstVehicleSetting(int vehicleKey, String settingCategory)
	{
		return VehicleStore.setting(vehicleKey, settingCategory);
	}

	@Implementation
	protected static int GetVehicleObdiiResponseTimeout(int vehicleKey)
	{
		synchronized (VehicleStore.class)
		{
			return VehicleStore.get(vehicleKey).obdiiResponseTimeout;
		}
	}

	@Implementation
	protected static void SetVehicleObdiiResponseTimeout(int vehicleKey, int obdiiResponseTimeout)
	{
		synchronized (VehicleStore.class)
		{
			VehicleStore.get(vehicleKey).obdiiResponseTimeout = obdiiResponseTimeout;
		}
	}

	@Implementation
	protected static int GetVehicleMinimumBusIdleTime(int vehicleKey)
	{
		synchronized (VehicleStore.class)
		{
			return VehicleStore.get(vehicleKey).minimumBusIdleTime;
		}
	}

	@Implementation
	protected static void SetVehicleMinimumBusIdleTime(int vehicleKey, int newMinimumBusIdleTime)
	{
		synchronized (VehicleStore.class)
		{
			VehicleStore.get(vehicleKey).minimumBusIdleTime = newMinimumBusIdleTime;
		}
	}

	@Implementation
	protected static int GetVehicleIsoKwpKeepAliveInterval(int vehicleKey)
	{
		synchronized (VehicleStore.class)
		{
			return VehicleStore.get(vehicleKey).isoKwpKeepAliveInterval;
		}
	}

	@Implementation
	protected static void SetVehicleIsoKwpKeepAliveInterval(int vehicleKey, int newKeepAliveInterval)
	{
		synchronized (VehicleStore.class)
		{
			VehicleStore.get(vehicleKey).isoKwpKeepAliveInterval = newKeepAliveInterval;
		}
	}

	@Implementation
	protected static boolean GetVehicleDisableMode09Support(int vehicleKey)
	{
		synchronized (VehicleStore.class)
		{
			return VehicleStore.get(vehicleKey).disableMode09Support;
		}
	}

	@Implementation
	protected static void SetVehicleDisableMode09Support(int vehicleKey, boolean disableMode09Support)
	{
		synchronized (VehicleStore.class)
		{
			VehicleStore.get(vehicleKey).disableMode09Support = disableMode09Support;
		}
	}

	@Implementation
	protected static int[] GetVehicleLogFileKeyList(int vehicleKey)
	{
		return DataLogStore.keys(vehicleKey);
	}

	@Implementation
	protected static boolean Settings_GetStartInDashboards()
	{
		return EngineSettings.flag("StartInDashboards");
	}

	@Implementation
	protected static void Settings_SetStartInDashboards(boolean startDashboards)
	{
		EngineSettings.setFlag("StartInDashboards", startDashboards);
	}

	@Implementation
	protected static boolean Settings_GetShowStatusBar()
	{
		return EngineSettings.flag("ShowStatusBar");
	}

	@Implementation
	protected static void Settings_SetShowStatusBar(boolean showStatusBar)
	{
		EngineSettings.setFlag("ShowStatusBar", showStatusBar);
	}

	@Implementation
	protected static boolean Settings_GetEnableDemoMode()
	{
		return EngineSettings.flag("EnableDemoMode");
	}

	@Implementation
	protected static void Settings_SetEnableDemoMode(boolean enableDemoMode)
	{
		EngineSettings.setFlag("EnableDemoMode", enableDemoMode);
	}

	@Implementation
	protected static boolean Settings_GetShowStartupVideo()
	{
		return EngineSettings.flag("ShowStartupVideo");
	}

	@Implementation
	protected static void Settings_SetShowStartupVideo(boolean showStartupVideo)
	{
		EngineSettings.setFlag("ShowStartupVideo", showStartupVideo);
	}

	@Implementation
	protected static boolean Logging_GetLoopPlayback()
	{
		return EngineSettings.flag("LoopPlayback");
	}

	@Implementation
	protected static void Logging_SetLoopPlayback(boolean loop)
	{
		EngineSettings.setFlag("LoopPlayback", loop);
	}

	@Implementation
	protected static boolean Obdii_GetAuxInputOnly()
	{
		return EngineSettings.flag("AuxInputOnly");
	}

	@Implementation
	protected static void Obdii_SetAuxInputOnly(boolean auxInputOnly)
	{
		EngineSettings.setFlag("AuxInputOnly", auxInputOnly);
	}

	@Implementation
	protected static void SaveAuxInputType(int auxInputType)
	{
		EngineSettings.s_auxInputType = auxInputType;
	}

	@Implementation
	protected static String GetTextForAuxInputType()
	{
		return EngineSettings.AUX_INPUT_TYPES[EngineSettings.s_auxInputType];
	}

	@Implementation
	protected static String GetSettingCurrentValue(String settingName)
	{
		return EngineSettings.value(settingName);
	}

	@Implementation
	protected static void SetSettingCurrentValue(String settingName, String currentValue)
	{
		EngineSettings.setValue(settingName, currentValue);
	}

	@Implementation
	protected static String GetSettingTranslation(String settingName)
	{
		return settingName;
	}

	@Implementation
	protected static String[] GetSettingValueList(String settingName)
	{
		return EngineSettings.choices(settingName);
	}

	@Implementation
	protected static String GetCategoryTranslation(String categoryName)
	{
		return categoryName;
	}

	@Implementation
	protected static String[] GetCategorySettingList(String categoryName)
	{
		return EngineSettings.categorySettings(categoryName);
	}

	@Implementation
	protected static boolean Logging_GetEnableMandatoryPids()
	{
		return EngineSettings.s_mandatoryPidsEnabled;
	}

	@Implementation
	protected static void Logging_SetEnableMandatoryPids(boolean enableMandatoryPids)
	{
		EngineSettings.s_mandatoryPidsEnabled = enableMandatoryPids;
	}

	@Implementation
	protected static String Logging_GetMandatoryPidList()
	{
		return EngineSettings.mandatoryPidString();
	}

	@Implementation
	protected static void Logging_RemoveFromMandatoryPidList(String pidNameToRemove)
	{
		synchronized (EngineSettings.class)
		{
			EngineSettings.s_mandatoryPids.remove(pidNameToRemove);
		}
	}

	@Implementation
	protected static String GetPidString()
	{
		synchronized (VehicleStore.class)
		{
			return PidCatalogue.pidString(java.util.Arrays.asList(PidCatalogue.PIDS), VehicleStore.get(VehicleStore.s_currentKey).supportedPids);
		}
	}

	@Implementation
	protected static ObdiiPidScriptInfo[] GetPidScripts()
	{
		synchronized (EngineSettings.class)
		{
			return EngineSettings.s_pidScripts.toArray(new ObdiiPidScriptInfo[0]);
		}
	}

	@Implementation
	protected static void DeletePidScriptByIndex(int index)
	{
		synchronized (EngineSettings.class)
		{
			EngineSettings.s_pidScripts.remove(index);
		}
	}

	@Implementation
	protected static String Dashboard_GetSkinSetName()
	{
		return DashboardStore.s_skinSetName;
	}

	@Implementation
	protected static String Dashboard_GetSkinSetTitle()
	{
		return DashboardStore.s_skinSetTitle;
	}

	@Implementation
	protected static Object[] DataLogging_GetPidList()
	{
		return DataLogStore.pidList();
	}

	@Implementation
	protected static void DataLogging_SetPidList(String[] commandList, int[] pidTypes)
	{
		DataLogStore.setPidList(commandList, pidTypes);
	}

	@Implementation
	protected static void RemovePids(int[] pidHandles)
	{
		DataLogStore.removePids(pidHandles);
	}

	@Implementation
	protected static String[] GetPidRecordInfo(String pidName)
	{
		return DataLogStore.record(pidName);
	}

	@Implementation
	protected static void Logging_SetLoggingState(int loggingState)
	{
		DataLogStore.setLoggingState(loggingState);
	}

	@Implementation
	protected static int Logging_GetLoggingState()
	{
		return DataLogStore.s_state;
	}

	@Implementation
	protected static int Logging_GetFrameCount()
	{
		return DataLogStore.frameCount();
	}

	@Implementation
	protected static String[] GetLogFileInformation(int logKey)
	{
		return DataLogStore.information(logKey);
	}

	@Implementation
	protected static void RenameVehicleLogFile(int logKey, String newName)
	{
		synchronized (DataLogStore.class)
		{
			if (DataLogStore.get(logKey) != null)
				DataLogStore.get(logKey).name = newName;
		}
	}

	@Implementation
	protected static byte[] GetVehicleLogFileData(int logKey)
	{
		return DataLogStore.fileData(logKey);
	}

	@Implementation
	protected static SkinsetInfo[] AddDefaultSkins()
	{
		return DashboardStore.builtIn();
	}

	@Implementation
	protected static SkinsetInfo[] AddSkinsFromDirectory(String directory)
	{
		return DashboardStore.fromDirectory(directory);
	}

	@Implementation
	protected static void GetDashboardDetails(int index, DashboardStruct dashboardStruct)
	{
		DashboardStore.details(index, dashboardStruct);
	}
}
