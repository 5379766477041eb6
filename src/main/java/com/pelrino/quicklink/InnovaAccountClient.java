package com.pelrino.quicklink;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The client of the label-2 account server: it keeps who is logged in and passes the server's
 * answers to its delegate.
 */
public class InnovaAccountClient
{
	private static InnovaAccountClient s_sharedInstance;
	private InnovaAccountAppBridge m_appBridge;
	private InnovaAccountClientDelegate m_delegate;
	private Activity m_displayActivity;
	private String m_username = "";

	public interface InnovaAccountAppBridge
	{
		Innova_ParamsUpdateVehicle getParametersForInnovaUpdateVehicle(int vehicleKey);
	}

	public interface InnovaAccountClientDelegate
	{
		void innovaServerDidRespond(int function, int status, JSONObject jsonResponseObject, JSONArray jsonResponseArray);

		void innovaServerDidError(int function);
	}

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
		public Integer Mileage;
	}

	public static synchronized InnovaAccountClient sharedInstance()
	{
		if (s_sharedInstance == null)
			s_sharedInstance = new InnovaAccountClient();
		return s_sharedInstance;
	}

	public void setAppBridge(InnovaAccountAppBridge appBridge)
	{
		m_appBridge = appBridge;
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

	public void callCheckDeviceSerial(String serialNumber)
	{
	}

	public void callRegisterNewVehicle(Innova_ParamsVehicleInfo vehicleInfo)
	{
	}

	public void callGetMakes()
	{
	}

	public void callGetYearsForMake(String make)
	{
	}

	public void callGetModelsForMake(String make, String year)
	{
	}

	public void callGetEnginesForMake(String make, String year, String model)
	{
	}

	public void callUpdateVehicleInfo(Innova_ParamsUpdateVehicle params)
	{
	}
}
