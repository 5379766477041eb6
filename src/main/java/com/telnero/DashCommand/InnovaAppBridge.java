/*
 * Connects the Innova account client to the native DashCommand core. As the client's app bridge,
 * it answers requests for stored credentials, the interface serial number, VINs, transmission and
 * mileage by sending JniCallObject method codes through MainActivity.JniCall or MainActivity's
 * vehicle helpers, and it opens screens on MainActivity.globalMainActivity. It keeps two pieces of
 * state between calls: a pending destination view, set by setDestinationView and used once by
 * checkDestinationView, and a recording vehicle key, set by setCCRecordingVehicleKey and used once
 * by exitDashboard. When a vehicle connects, vehicleDidConnect asks the shared client to check the
 * device serial and registers this object as that client's delegate.
 */
package com.telnero.DashCommand;

import android.content.Intent;

import com.pelrino.quicklink.InnovaAccountActivity;
import com.pelrino.quicklink.InnovaAccountClient;
import com.pelrino.quicklink.InnovaMyGarageActivity;
import com.pelrino.quicklink.InnovaVehicleActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class InnovaAppBridge implements InnovaAccountClient.InnovaAccountAppBridge,
        InnovaAccountClient.InnovaAccountClientDelegate
{
    /**
     * -1 means no pending destination; checkDestinationView acts only on the vehicle manager or
     * diagnostics view and then clears it.
     */
    private int destinationView = -1;

    /**
     * Returns the first displacement written as digit, dot, digit, 'L', without the 'L'. For 'V6
     * 2.5L DOHC' the match is '2.5L' and the result is '2.5'. When no such text is present it
     * returns '3.0'. A null argument makes Pattern.matcher throw NullPointerException.
     */
    public static String findDisplacementFromEngineType(
            String innovaEngineTypeString) {
        String returnString;
        String strPattern = "\\d\\.\\dL";
        Pattern pattern = Pattern.compile(strPattern);
        Matcher matcher = pattern.matcher(innovaEngineTypeString);
        // find takes the leftmost match, so '1.6L/2.0L' gives '1.6'. Only one digit is matched
        // before the dot, so '12.5L' gives '2.5'.
        if (matcher.find()) {
            returnString = matcher.group();
            // Every match is exactly four characters long, so this step always drops the trailing
            // 'L'.
            if (returnString.length() > 3) {
                returnString = returnString.substring(0, 3);
            }
        } else {
            returnString = "3.0";
        }
        return returnString;
    }

    public void setDestinationView(int newDestinationView)
    {
        destinationView = newDestinationView;
    }

    public void checkDestinationView()
    {
        // Only these two targets switch views, and each switch starts from the account view. Any
        // other value, including -1, falls through to the reset.
        if (destinationView == MainActivity.DASHCOMMAND_VIEW_VEHICLEMANAGER)
        {
            MainActivity.globalMainActivity.ViewSwitched(MainActivity.DASHCOMMAND_VIEW_ACCOUNT, MainActivity.DASHCOMMAND_VIEW_VEHICLEMANAGER);
        }
        else if (destinationView == MainActivity.DASHCOMMAND_VIEW_DIAGNOSTICS)
        {
            MainActivity.globalMainActivity.ViewSwitched(MainActivity.DASHCOMMAND_VIEW_ACCOUNT, MainActivity.DASHCOMMAND_VIEW_DIAGNOSTICS);
        }

        // Cleared on every call, so a destination causes at most one switch.
        destinationView = -1;
    }

    public InnovaAppBridge()
    {
    }

    public void saveUsernameAndPassword(String username, String password)
    {
        // Both strings travel in one parameter array, in username, password order.
        MainActivity.JniCall(JniCallObject.METHOD_INNOVA_SAVE_USERNAME_PASSWORD, new Object[] { username, password }); //601
    }

    // **************************************************************************************************
    // InnovaAccountAppBridge methods
    public String loadUsername()
    {
		return (String)MainActivity.JniCall(JniCallObject.METHOD_INNOVA_GET_USERNAME, null); //602
    }
	
    public String loadPassword()
    {
		return (String)MainActivity.JniCall(JniCallObject.METHOD_INNOVA_GET_PASSWORD, null); //603
    }
	
    public InnovaAccountClient.Innova_ParamsVehicleInfo getInnovaVehicleInfoParamsForCurrentVehicle()
    {
        return null;
    }
	
    public void showSwitchUsers()
    {
        Intent intent = new Intent(MainActivity.globalMainActivity, InnovaAccountActivity.class);
        MainActivity.globalMainActivity.startActivity(intent);
    }
    
    public InnovaAccountClient.Innova_ParamsUpdateVehicle getParametersForInnovaUpdateVehicle(int vehicleKey)
    {
    	// The parameter object is an instance of an inner class of InnovaAccountClient, so it has
    	// to be created through the shared client.
    	InnovaAccountClient.Innova_ParamsUpdateVehicle returnParams = InnovaAccountClient.sharedInstance().new Innova_ParamsUpdateVehicle();
    	
    	// Only the first entry of the returned setting array is used.
    	String strMileage = MainActivity.GetFirstVehicleSetting(vehicleKey, "Mileage")[0];
		
        returnParams.VIN = MainActivity.GetVehicleVIN(vehicleKey);

        returnParams.transmissionControlType = (String)MainActivity.JniCall(JniCallObject.METHOD_VEHICLE_GET_TRANSMISSION, new Object[] { vehicleKey });

        returnParams.Make = MainActivity.GetVehicleMake(vehicleKey);

        returnParams.Year = MainActivity.GetVehicleYear(vehicleKey);
		
        returnParams.Model = MainActivity.GetVehicleModel(vehicleKey);
		
        // Always sent as the string 'true', not as a boolean.
        returnParams.IsPrimary = "true";
		
        // Integer.valueOf throws NumberFormatException when the stored mileage is not a plain
        // decimal integer, for example '12,500'.
        returnParams.Mileage = Integer.valueOf(strMileage);
		
        return returnParams;
    }
    
    public void exitDashboard() {
        // -1 means no recording vehicle. Only a key set through setCCRecordingVehicleKey opens the
        // chain of screens.
        if (m_ccrecordingVehicleKey != -1)
        {
        	// Four activities are started in order, each on top of the one before. The vehicle's
        	// data-log list ends up in front, with the garage, selected-vehicle and vehicle
        	// screens behind it.
        	Intent intentInnovaMyGarage = new Intent(MainActivity.globalMainActivity, InnovaMyGarageActivity.class);
        	intentInnovaMyGarage.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        	MainActivity.globalMainActivity.startActivity(intentInnovaMyGarage);
        	Intent intentVehicleSelected = new Intent(MainActivity.globalMainActivity, VehicleSelectedActivity.class);
        	intentVehicleSelected.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        	MainActivity.globalMainActivity.startActivity(intentVehicleSelected);
            Intent intentInnovaVehicle = new Intent(MainActivity.globalMainActivity, InnovaVehicleActivity.class);
            intentInnovaVehicle.putExtra("vehicleKey", m_ccrecordingVehicleKey);
            intentInnovaVehicle.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        	MainActivity.globalMainActivity.startActivity(intentInnovaVehicle);
            // Unlike the three starts before it, this intent has no NO_ANIMATION flag, so only the
            // final screen animates in.
            Intent intentDataLogsVehicleLogs = new Intent(MainActivity.globalMainActivity, DataLogsVehicleLogsActivity.class);
            intentDataLogsVehicleLogs.putExtra("vehicleKey", m_ccrecordingVehicleKey);
        	MainActivity.globalMainActivity.startActivity(intentDataLogsVehicleLogs);
        }
        // Reset even when nothing was opened, so a key serves one exit only.
        m_ccrecordingVehicleKey = -1;
    }
    
    public String getEulaText()
    {
		return "";   
    }
    
    public String getDeviceSerialNumber()
    {
    	return (String)MainActivity.JniCall(JniCallObject.METHOD_GET_INTERFACE_SERIAL_NUMBER, null);
    }

    // information to get from app
    public String getMode9VIN() 
    {
    	return (String)MainActivity.JniCall(JniCallObject.METHOD_GET_LAST_SCANNED_VIN, null);
    }
       
    public String getCurrentVehicleVIN()
    {
    	int key = MainActivity.GetCurrentVehicleKey();
    	return MainActivity.GetVehicleVIN(key);
    }

    public String getCurrentVehicleMileage()
    {
        // Mileage is stored as a string; the first entry of the current vehicle's setting array is
        // returned unchanged.
        return MainActivity.GetFirstVehicleSetting(MainActivity.GetCurrentVehicleKey(), "Mileage")[0];
    }

    /**
     * Vehicle key read by exitDashboard; -1 means no key is set.
     */
    private int m_ccrecordingVehicleKey = -1; 
    
    public void setCCRecordingVehicleKey(int VehicleKey)
    {
    	m_ccrecordingVehicleKey = VehicleKey;
    }

    public String getCurrentVehicleTransmission()
    {
        int key = MainActivity.GetCurrentVehicleKey();
        return (String)MainActivity.JniCall(JniCallObject.METHOD_VEHICLE_GET_TRANSMISSION, new Object[] { key });
    }

    public String[] getTransmissionAndMileageForVIN(String strVIN)
    {
    	String strTransmission = null;
    	String strMileage = null;
    	
        // The native lookup returns an Integer key, or null when no vehicle has this VIN.
        Integer vehicleKey = (Integer) MainActivity.JniCall(JniCallObject.METHOD_VEHICLE_GET_KEY_BY_VIN, new Object[] { strVIN });
        
        if (vehicleKey == null)
        {
        	// vehicle hasn't been created yet
        	return null;
        }
        else
        {
        	strTransmission = (String)MainActivity.JniCall(JniCallObject.METHOD_VEHICLE_GET_TRANSMISSION, new Object[] { vehicleKey });
        	strMileage = MainActivity.GetFirstVehicleSetting(vehicleKey, "Mileage")[0];
        	 	        	
        	// Two entries in fixed order: transmission first, then mileage.
        	return new String[] { strTransmission, strMileage };
        }        	
    }

    public void saveTransmissionMileageVIN(String transmission, String mileage, String VIN)
    {    	
    }

    public void setCurrentVehicleMileage(String mileage)
    {
    }

    public void setCurrentVehicleTransmission(String transmission)
    {
    }

    public void vehicleDisconnect()
    {
        MainActivity.JniCall(JniCallObject.METHOD_VEHICLE_DISCONNECT, null);
    }
    
    public void vehicleDidConnect()
    {
        checkDeviceRegistration();
    }
    
    private void checkDeviceRegistration() {
        
        // Only a user with a non-empty stored username gets the serial check.
        if (!InnovaAccountClient.sharedInstance().getUsername().equals("")) {
            String serialNumber = getDeviceSerialNumber();
            InnovaAccountClient.sharedInstance().callCheckDeviceSerial(serialNumber);
            // This object becomes the shared client's delegate, and the current activity becomes
            // its display activity.
            InnovaAccountClient.sharedInstance().setDelegate(this);
            InnovaAccountClient.sharedInstance().setDisplayActivity(MainActivity.currentActivity);
        }
    }

    public void onVehicleConnectionVerified()
    {
    	// The native call tries to pick a vehicle on its own and returns a Boolean saying whether
    	// it found one.
    	boolean foundVehicle = (Boolean)MainActivity.JniCall(JniCallObject.METHOD_AUTO_SELECT_VEHICLE, null);
        Intent intent;    	
    	// When no vehicle matched, the user is sent to VehicleSelectedActivity with the
    	// isSelectingVehicle extra set, so the vehicle can be chosen by hand.
    	if (foundVehicle == false)
    	{
        	intent = new Intent(MainActivity.globalMainActivity, VehicleSelectedActivity.class);
        	intent.putExtra("isSelectingVehicle", true);

        	MainActivity.globalMainActivity.startActivity(intent);
    	}    	
    }

    public void innovaServerDidRespond(int function, int status, JSONObject jsonResponseObject, JSONArray jsonResponseArray) {}
    public void innovaServerDidError(int function) {}
}
