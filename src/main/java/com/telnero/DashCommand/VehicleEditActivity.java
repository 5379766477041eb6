/*
 * Activity screen that shows one vehicle's stored details as a list of rows, with the vehicle
 * chosen by the integer "vehicleKey" extra, and opens a sub-screen when a row is tapped. onResume
 * reads the values through MainActivity's static getters and JNI calls, then loads the vehicle
 * photo on a worker thread whose handler message builds the list on the UI thread. Results from
 * the selection and field-edit screens come back through onActivityResult by request code: fuel
 * type and transmission are written back there, and for the QuickLink label the vehicle is sent to
 * the account server. Footer buttons delete the vehicle after two confirmations or schedule PID
 * validation on the render thread, and a long press offers an aggressive validation. A photo
 * picked from the gallery is downscaled, shown on the description row and passed as pixels to the
 * render thread to be saved.
 */
package com.telnero.DashCommand;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrino.quicklink.InnovaAccountClient;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class VehicleEditActivity extends PPE_Activity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnLongClickListener, InnovaAccountClient.InnovaAccountClientDelegate{
    /**
     * Request code for the gallery pick; onActivityResult tests it in its own if, apart from the
     * 21, 24 and 25 codes used for the selection and edit screens.
     */
    private static final int SELECT_IMAGE = 0;
    private ListView listView = null;
    private PListAdapter adapter = null;
    /**
     * Set when the photo picker is launched so the next onResume keeps the list and bitmap as they
     * are; onActivityResult runs before onResume, and onResume clears the flag again.
     */
    private boolean pickingImage = false;
    private VehicleEditHandler handler = null;
    /**
     * Key of the vehicle being edited, taken from the "vehicleKey" extra; it stays 0 when the
     * intent has no extras.
     */
    private int mVehicleKey = 0;
    private String year = null;
    private String make = null;
    private String model = null;
    private String type = null;
    private String owner = null;
    /**
     * Setting pairs read from the vehicle database: index 0 holds the value and index 1 the units,
     * as sent in the "value" and "units" extras.
     */
    private String [] mileage = null;
    private String transmission = null;
    private String vin = null;
    private String [] engineDisplacement = null;
    private String [] fuelType = null;
    /**
     * Choices shown by the fuel type selection screen; the index it returns picks the string that
     * is stored, e.g. 1 stores "Diesel".
     */
    private String [] fuelTypeChoices = {"Gasoline", "Diesel", "E85", "E100"};
    /**
     * Choices for the transmission selection screen; the returned index picks the string sent
     * through JNI.
     */
    private String [] transmissionChoices = {"Automatic", "Standard"};

    /**
     * Target size for picked photos; saveVehicleImageFromUri divides the source size by these to
     * choose a decode sample size.
     */
    private static final int photoWidth = 640;
    private static final int photoHeight = 480;

    /**
     * Current vehicle photo, shared by the description row, the photo thread and onActivityResult,
     * which recycles the old bitmap when a new one replaces it.
     */
    private Bitmap bmp = null;
    /**
     * Dialog ids for showDialog, built in onCreateDialog.
     */
    private final int DIALOG_DELETE1 = 1;
    private final int DIALOG_DELETE2 = 2;
    private final int DIALOG_VALIDATE_AGGRESSIVE = 3;
    
    /**
     * Cleared by launchCSP5Activity, so later CSP5 requests on this screen skip the password
     * prompt.
     */
    private boolean m_csp5RequiresPassword = true;
    private int m_csp5CurrentTune = 0;
    /**
     * Password from the last CSP5 reply, compared with what the user types.
     */
    private int m_csp5Password = 0;

    /**
     * IDs of the list rows
     */
    public static final int ID_DESCRIPTION			= 0;
    /**
     * Row ids passed to addItemWithId and compared with the id argument of onItemClick.
     */
    public static final int ID_OWNER 				= 1;
    public static final int ID_VIN 				    = 3;
    public static final int ID_ENGINE_DISPLACEMENT	= 4;
    public static final int ID_FUEL_TYPE 			= 5;
    public static final int ID_OBDII_SETTINGS		= 6;
    public static final int ID_ADVANCED_SETTINGS	= 7;
    public static final int ID_MILEAGE 			    = 8;
    public static final int ID_TRANSMISSION 		= 9;
    
    public static final int ID_CSP5					= 10;

    /**
     * IDs of setting we modify
     */
    public static final int VM_OWNER 				= 0;
    /**
     * Setting ids sent as the "setting" extra to VehicleEditFieldActivity; this class passes only
     * VM_OWNER, VM_VIN, VM_ENGINE_DISPLACEMENT and VM_MILEAGE.
     */
    public static final int VM_VIN					= 1;
    public static final int VM_ISOKWP_KEEP_ALIVE 	= 2;
    public static final int VM_OBDII_RESPONSE_TIMEOUT = 3;
    public static final int VM_MINIMUM_VEHICLE_BUS_IDLE_TIME = 4;
    public static final int VM_FUEL_TANK_CAPACITY 	= 5;
    public static final int VM_ENGINE_DISPLACEMENT	= 6;
    public static final int VM_VOLUMETRIC_EFFICIENCY = 7;
    public static final int VM_MAF_PID 			    = 8;
    public static final int VM_MAP_PID 				= 9;
    public static final int VM_LAMBDA_ACTUAL_PID 	= 10;
    public static final int VM_LAMBDA_COMMANDED_PID	= 11;
    public static final int VM_TIRE_SIZE_SPECIFICATION = 12;
    public static final int VM_FINAL_DRIVE_RATIOS	= 13;
    public static final int VM_CURB_WEIGHT			= 14;
    public static final int VM_ADDITIONAL_WEIGHT	= 15;
    public static final int VM_DRAG_COEFFICIENT		= 16;
    public static final int VM_FRONTAL_AREA			= 17;
    public static final int VM_MAXIMUM_ENGINE_SPEED	= 18;
    public static final int VM_MINIMUM_ENGINE_SPEED	= 19;
    public static final int VM_SHIFT_POINT 			= 20;
    public static final int VM_FUEL_TYPE			= 21;
    public static final int VM_SPEED_CORRECTION		= 22;
    public static final int VM_BRAKE_SPECIFIC_FUEL_CONSUMPTION	= 23;
    public static final int VM_MILEAGE			= 24;
    public static final int VM_TRANSMISSION = 25;
    /**
     * Index of the description row, which is the first item LayoutScreen adds; onActivityResult
     * updates its image there.
     */
    public static final int DESCRIPTION_ROW = 0;
    public static final int ID_ROW = 2;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Labels other than QuickLink get two footer buttons, delete and validate; QuickLink gets
        // only validate on the first button, and onClick checks the label the same way.
        if (MainActivity.s_privateLabelType != MainActivity.PRIVATELABEL_TYPE_QUICKLINK) {
            setContentView(R.layout.list_with_two_button_footer);
            Button b = (Button) findViewById(R.id.footer_button1);
            b.setText(R.string.delete);
            b.setOnClickListener(this);

            b = (Button) findViewById(R.id.footer_button2);
            b.setText(R.string.validate_pids);
            // A long press on the validate button opens the aggressive validation dialog through
            // onLongClick.
            b.setOnLongClickListener(this);
            b.setOnClickListener(this);
        } 
        else {
            setContentView(R.layout.list_with_one_button_footer);
            Button b = (Button) findViewById(R.id.footer_button1);
            b.setText(R.string.validate_pids);
            b.setOnLongClickListener(this);
            b.setOnClickListener(this);
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mVehicleKey = extras.getInt("vehicleKey");
        }

        // Created here on the UI thread, so messages sent by worker threads are handled on the UI
        // thread.
        handler = new VehicleEditHandler();
        listView = (ListView) findViewById(R.id.list);
        adapter = new PListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }
    /**
     * Reloads the values and rebuilds the list unless the screen is returning from the photo
     * picker. With no photo yet, the list is built only after GetVehiclePhotoThread has fetched
     * it, so the description row gets its image on the first layout.
     */
    public void onResume(){
        if(!pickingImage){
            ReadValuesFromDatabase();
            if(bmp == null){
                new GetVehiclePhotoThread().start();
            }
            else{
                LayoutScreen();
            }
        }
        pickingImage = false;
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 21 comes from the fuel type row; the selected index picks from
        // fuelTypeChoices and defaults to 0 when the extra is absent.
        if(requestCode == 21){ // fuel type list view
            if(resultCode == RESULT_OK){
                int selectedItem = data.getIntExtra("SelectedValue", 0);
                MainActivity.SetVehicleSetting(mVehicleKey, "Fuel type", "", fuelTypeChoices[selectedItem]);
            }
        }
        else if(requestCode == 25){
            if(resultCode == RESULT_OK){
                int selectedItem = data.getIntExtra("SelectedValue", 0);
                MainActivity.JniCall(JniCallObject.METHOD_VEHICLE_SET_TRANSMISSION, new Object[] {new Integer(mVehicleKey), transmissionChoices[selectedItem]});
                updateVehicleWithInnovaServer();
            }
        }else if(requestCode == 24){
            if(resultCode == RESULT_OK){
                updateVehicleWithInnovaServer();
            }
        }
        // Not chained to the branches above; SELECT_IMAGE is 0, so it cannot equal 21, 24 or 25.
        if (requestCode == SELECT_IMAGE) {
            if (resultCode == RESULT_OK) {
                Bitmap b = saveVehicleImageFromUri(mVehicleKey, data.getData());
                if(b != null){
                    // The old bitmap is recycled and replaced, then the description row at
                    // DESCRIPTION_ROW is given the new one and the list is redrawn.
                    if(bmp != null) bmp.recycle();
                    bmp = b;
                    ((PListItem)adapter.getItem(DESCRIPTION_ROW)).image = bmp;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    /**
     * Static so it can be called without this activity; it uses MainActivity's global instance for
     * the content resolver and returns the decoded bitmap, or null when the URI cannot be opened
     * or decoded.
     */
    public static Bitmap saveVehicleImageFromUri(int vehiclekey, Uri uri){
        AssetFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = MainActivity.globalMainActivity.getContentResolver().openAssetFileDescriptor(uri, "r");
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return null;
        }
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // This pass fills only outWidth and outHeight, so the full image is not loaded into
        // memory.
        BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, o);


        // Integer division and the larger of the two ratios set the sample size. For example,
        // 3264x2448 gives 3264/640 = 5 and 2448/480 = 5, so 5, while 1200x900 gives 1 and 1, so
        // that image decodes at full size.
        int heightRatio = o.outHeight/photoHeight;
        int widthRatio = o.outWidth/photoWidth;

        o.inSampleSize = Math.max(heightRatio, widthRatio);
        // Images smaller than 640x480 give a ratio of 0, e.g. 320x240, so the size is raised to 1,
        // meaning no downscaling.
        if(o.inSampleSize < 1){
            o.inSampleSize = 1;
        }

        // Decode it for real
        o.inJustDecodeBounds = false;
        // A second pass over the same descriptor decodes the pixels with the chosen sample size.
        Bitmap b=BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, o);
        try {
            // A failure to close is ignored because the decoded bitmap is already in memory.
            fileDescriptor.close();
        } catch (IOException e) {
        }


        // A failed decode shows an error on the current activity and returns null, so the caller
        // keeps its existing bitmap.
        if(b == null){
            new AlertDialog.Builder(MainActivity.currentActivity).
            setMessage("Unable to select image").
            setPositiveButton("OK", null).
            setTitle("Error!").
            setCancelable(true).
            show();
            return null;
        }
        else{
            int w = b.getWidth(), h = b.getHeight();
            // Copies all w*h ARGB pixels, e.g. 640x480 gives 307200 ints, and hands them with the
            // size to the render thread for saving, while the bitmap itself is returned for
            // display.
            int [] pixels = new int[w*h];
            b.getPixels(pixels, 0, w, 0, 0, w, h);
            MainActivity.globalMainActivity.ScheduleRenderThreadJniCall(JniCallObject.METHOD_SAVE_VEHICLE_PHOTO, new Object[]{vehiclekey, pixels, w, h});
            return b;
        }
    }
    /**
     * Refreshes every field that LayoutScreen shows; the three setting arrays come from
     * GetFirstVehicleSetting and are read by index 0 and 1 elsewhere.
     */
    private void ReadValuesFromDatabase() {
        year = MainActivity.GetVehicleYear(mVehicleKey);
        make = MainActivity.GetVehicleMake(mVehicleKey);
        model = MainActivity.GetVehicleModel(mVehicleKey);
        type = MainActivity.GetVehicleType(mVehicleKey);
        owner = MainActivity.GetVehicleOwnerName(mVehicleKey);
        vin = MainActivity.GetVehicleVIN(mVehicleKey);
        mileage = MainActivity.GetFirstVehicleSetting(mVehicleKey, "Mileage");
        transmission = (String)MainActivity.JniCall(JniCallObject.METHOD_VEHICLE_GET_TRANSMISSION, new Object[]{mVehicleKey});

        engineDisplacement = MainActivity.GetFirstVehicleSetting(mVehicleKey, "Engine displacement");
        fuelType = MainActivity.GetFirstVehicleSetting(mVehicleKey, "Fuel type");

    }
    /**
     * Rebuilds the list from scratch in display order, and the description row must stay first
     * because DESCRIPTION_ROW is 0. Mileage and transmission rows appear only when the label type
     * call returns 2, and the EFI Live rows need any other label type and also isCSP5_Capable.
     */
    private void LayoutScreen() {
        adapter.Clear();
        PListItem DescriptionItem = new PListItem(PListAdapter.ITEM_TYPE_VEHICLE_DESCRIPTION, year, make, model, type, true);
        DescriptionItem.image = bmp;
        adapter.addItem(DescriptionItem);
        adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_HEADER, "Identification"));
        adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_HINT, "Owner", owner , "Owner"), ID_OWNER);
        adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_HINT, "VIN (automatically filled if left blank)", vin, "VIN"), ID_VIN);

        adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_HEADER, "specifications"));
        adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_HINT, getString(R.string.newvehicle_engine), GetSettingString(engineDisplacement), getString(R.string.newvehicle_engine)), ID_ENGINE_DISPLACEMENT);
        adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_HINT, "Fuel type", GetSettingString(fuelType), "Fuel type"), ID_FUEL_TYPE);
        if((Integer)MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_LABEL_TYPE, null) == 2){
            adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_HINT, "Mileage", GetSettingString(mileage), "Mileage"), ID_MILEAGE);
            adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_HINT, "Transmission", transmission, "Transmission"), ID_TRANSMISSION);
        }
        adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "OBD-II settings"), ID_OBDII_SETTINGS);
        adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Advanced settings"), ID_ADVANCED_SETTINGS);
        if((Integer)MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_LABEL_TYPE, null) != 2
            && isCSP5_Capable()){
            
            adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_HEADER, "EFI Live"));
            adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "CSP5 Tune"), ID_CSP5);
        }
        adapter.notifyDataSetChanged();
    }    
    private boolean isCSP5_Capable() {
        return false;
    }

    /**
     * Joins value and units with a space and trims, e.g. {"5.7", "L"} gives "5.7 L" and {"Diesel",
     * ""} gives "Diesel"; the array needs at least two elements.
     */
    private String GetSettingString(String [] setting){
        return (setting[0] + " " + setting[1]).trim();
    }
    /**
     * Builds the three dialogs requested through showDialog; unknown ids go to the superclass.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case DIALOG_DELETE1:
            dialog = new AlertDialog.Builder(MainActivity.currentActivity)
            .setMessage(getString(R.string.vehicleselected_delete_dialog1))
            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The first confirmation only opens the second dialog.
                    showDialog(DIALOG_DELETE2);
                }
            })
            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {}})
                .setTitle("Delete Vehicle")
                .create();
            break;
        // Both answers of the second dialog schedule the delete on the render thread and close the
        // screen; they differ only in the Boolean passed, true for Yes and false for No.
        case DIALOG_DELETE2:
            dialog = new AlertDialog.Builder(MainActivity.currentActivity)
            .setMessage(getString(R.string.vehicleselected_delete_dialog2))
            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    MainActivity.globalMainActivity.ScheduleRenderThreadJniCall(JniCallObject.METHOD_DELETE_VEHICLE, new Object[]{new Integer(mVehicleKey), new Boolean(true)});
                    finish();
                }
            })
            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    MainActivity.globalMainActivity.ScheduleRenderThreadJniCall(JniCallObject.METHOD_DELETE_VEHICLE, new Object[]{new Integer(mVehicleKey), new Boolean(false)});
                    finish();
                }})
                .setTitle("Delete Vehicle")
                .create();
            break;
        case DIALOG_VALIDATE_AGGRESSIVE:
            dialog = new AlertDialog.Builder(MainActivity.currentActivity)
            .setMessage("Do you wish to perform an aggressive PID validation on this vehicle?")
            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // makeAggressive must be called before start, since run reads the flag once.
                    ValidatePidsThread vp = new ValidatePidsThread(mVehicleKey);
                    vp.makeAggressive();
                    vp.start();
                }
            })
            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {}
            })
            .setTitle("Aggressive PID validation")
            .create();
            break;
        default:
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }
    /**
     * Footer button 1 is the validate button under QuickLink and the delete button otherwise,
     * matching the layout chosen in onCreate.
     */
    public void onClick(View v) {
        if(v.getId() == R.id.footer_button1){
            if (MainActivity.s_privateLabelType == MainActivity.PRIVATELABEL_TYPE_QUICKLINK) {
                new ValidatePidsThread(mVehicleKey).start();
            } 
            else {
                showDialog(DIALOG_DELETE1);
            }
        }
        else if(v.getId() == R.id.footer_button2){
            new ValidatePidsThread(mVehicleKey).start();
        }
        else if(v.getId() == R.id.vehicle_image){
            // The flag is set before the picker starts so the following onResume does not rebuild
            // the screen.
            pickingImage = true;
            new PhotoPickerThread().start();
        }

    }
    /**
     * Handles the reply to the CSP5 request sent from onItemClick, and nonzero errors are ignored.
     * A zero password, or a password already entered on this screen, opens the CSP5 screen
     * directly; otherwise the password is stored and the prompt is shown.
     */
    public void onSendCSP5RequestFinished(int error, int password, int currentTune){
        if (error == 0) {
            m_csp5CurrentTune = currentTune;
            if (!m_csp5RequiresPassword || password == 0) {
                launchCSP5Activity();
            }
            else {
                m_csp5Password = password;
                showCSP5Password(false);
            }
        }     
    }
    /**
     * Prompts for a numeric password. A wrong entry reopens the dialog with the retry title, with
     * no limit on attempts, and Cancel closes it without launching anything.
     */
    private void showCSP5Password(boolean isRetry){
        
        String title = (isRetry) ? "Incorrect Password" : "Enter Password";

        TextView info = new TextView(this);
        info.setText(getString(R.string.csp5_password_message));
        final EditText password = new EditText(this);
        password.setInputType(InputType.TYPE_CLASS_NUMBER);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(info);
        layout.addView(password);
        AlertDialog dialog = new AlertDialog.Builder(MainActivity.currentActivity)
        .setTitle(title)
        .setView(layout)
        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Get the password
                int passwordEntered = 0;
                String passwordString = password.getText().toString(); 
                // An empty field counts as 0, which never matches here because this dialog opens
                // only for a nonzero stored password.
                if (!passwordString.equalsIgnoreCase("")) {
                    passwordEntered = Integer.valueOf(passwordString);
                }

                if (passwordEntered != m_csp5Password) {
                    showCSP5Password(true);
                }
                else {
                    launchCSP5Activity();
                }
            }
        })
        .setNegativeButton(getString(R.string.cancel), null)
        .create();
        dialog.show();
    }
    /**
     * Clears the password requirement and opens the CSP5 screen with the tune number from the last
     * reply.
     */
    private void launchCSP5Activity()
    {
        m_csp5RequiresPassword = false;

        Intent intent = new Intent(this, VehicleManagerCSP5Activity.class);
        intent.putExtra("currentTune", m_csp5CurrentTune);
        startActivity(intent);
    }
    /**
     * Only QuickLink sends updates; the delegate and display activity are set to this screen
     * before the call so its callbacks arrive here.
     */
    private void updateVehicleWithInnovaServer(){
        if (MainActivity.s_privateLabelType == MainActivity.PRIVATELABEL_TYPE_QUICKLINK) {
                
             InnovaAccountClient.Innova_ParamsUpdateVehicle params = InnovaAccountClient.sharedInstance().getAppBridge().getParametersForInnovaUpdateVehicle(mVehicleKey);
             
             InnovaAccountClient.sharedInstance().setDelegate(this);
             InnovaAccountClient.sharedInstance().setDisplayActivity(this);
             InnovaAccountClient.sharedInstance().callUpdateVehicleInfo(params);
         } 
    }
    /**
     * Dispatches on the row id given by addItemWithId. The selection and mileage rows start for a
     * result and return early; other rows fill an intent and start it without expecting a result.
     */
    public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
        if (id == ID_CSP5) {
            // The CSP5 row schedules a request on the render thread; the reply arrives later in
            // onSendCSP5RequestFinished.
            MainActivity.globalMainActivity.ScheduleRenderThreadJniCall(JniCallObject.METHOD_OBDII_CSP5_REQUEST, new Object[]{6});
        }
        else if (((MainActivity.s_privateLabelType == MainActivity.PRIVATELABEL_TYPE_QUICKLINK) && (id == ID_VIN))){
            // The VIN row is not editable in this label
        }
        else {
            Intent intent = null;
            if(id == ID_DESCRIPTION){ // description
                intent = new Intent(this, VehicleDescriptionActivity.class);
                intent.putExtra("vehicleKey", mVehicleKey);
                intent.putExtra("year", year);
                intent.putExtra("make", make);
                intent.putExtra("model", model);
                intent.putExtra("type", type);

            }
            else if(id == ID_FUEL_TYPE){
                Intent fuelCategoryIntent = new Intent(this, ListViewWithSelection.class);
                fuelCategoryIntent.putExtra("title", "Fuel Type");
                fuelCategoryIntent.putExtra("values", fuelTypeChoices);
                fuelCategoryIntent.putExtra("selectedValue", fuelType[0]);
                startActivityForResult(fuelCategoryIntent, 21);
                return;
            }
            else if(id == ID_TRANSMISSION){
                Intent transmissionIntent = new Intent(this, ListViewWithSelection.class);
                transmissionIntent.putExtra("title", "Transmission");
                transmissionIntent.putExtra("values", transmissionChoices);
                transmissionIntent.putExtra("selectedValue", transmission);
                startActivityForResult(transmissionIntent, 25);
                return;
            }            
            else if(id == ID_OBDII_SETTINGS){
                intent = new Intent(this, VehicleManagerObdiiSettingsActivity.class);
                intent.putExtra("vehicleKey", mVehicleKey);
            }
            else if(id == ID_ADVANCED_SETTINGS){
                intent = new Intent(this, VehicleManagerAdvancedSettingsActivity.class);
                intent.putExtra("vehicleKey", mVehicleKey);
            }
            else if(id == ID_MILEAGE){
                Intent keyIntent = new Intent(this, VehicleEditFieldActivity.class);
                keyIntent.putExtra("key", mVehicleKey);
                keyIntent.putExtra("value", mileage[0]);
                keyIntent.putExtra("units", mileage[1]);
                keyIntent.putExtra("keyboard", InputType.TYPE_CLASS_NUMBER);
                keyIntent.putExtra("title", "Mileage");
                keyIntent.putExtra("setting", VM_MILEAGE);
                startActivityForResult(keyIntent, 24);
                return;
            }
            else{
                // Any other row id opens the field editor; the switch below adds the value, units,
                // keyboard, title and setting id for owner, VIN and engine displacement.
                intent = new Intent(this, VehicleEditFieldActivity.class);
                intent.putExtra("key", mVehicleKey);
            }

            // Ids without a case, such as description and the settings rows, keep the extras
            // already set.
            switch((int)id){
            case ID_OWNER:
                intent.putExtra("value", owner);
                intent.putExtra("units", "");
                intent.putExtra("keyboard", InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_WORDS|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                intent.putExtra("title", "Owner");
                intent.putExtra("setting", VM_OWNER);
                break;
            case ID_VIN:
                intent.putExtra("value", vin);
                intent.putExtra("units", "");
                intent.putExtra("keyboard", InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_WORDS|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                intent.putExtra("title", "VIN");
                intent.putExtra("setting", VM_VIN);
                break;
            case ID_ENGINE_DISPLACEMENT:
                intent.putExtra("value", engineDisplacement[0]);
                intent.putExtra("units", engineDisplacement[1]);
                intent.putExtra("keyboard", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                intent.putExtra("title", "Engine Displacement");
                intent.putExtra("setting", VM_ENGINE_DISPLACEMENT);
                break;
            }
            startActivity(intent);
        }
    }    

    public class GetVehiclePhotoThread extends Thread{

        public void run() {
            // Runs off the UI thread. The database photo is fetched only if no bitmap is held, and
            // the message is sent in both cases so the list is laid out.
            if(bmp == null) bmp=(Bitmap)MainActivity.GetVehiclePhoto(mVehicleKey);
            handler.sendEmptyMessage(VehicleEditHandler.ACTION_GET_PHOTO);
        }
    }
    /**
     * ACTION_GET_PHOTO rebuilds the list on the UI thread once the photo thread is done.
     */
    public class VehicleEditHandler extends Handler {
        public static final int ACTION_GET_PHOTO = 1;

        public void handleMessage(Message msg) {
            switch(msg.what)
            {
            case ACTION_GET_PHOTO:
                LayoutScreen();
                break;
            }
        }
    }
    public class PhotoPickerThread extends Thread{

        public void run() {
            try{
                // Opens the gallery picker; the result returns to onActivityResult with
                // SELECT_IMAGE.
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SELECT_IMAGE);
            }
            catch(ActivityNotFoundException ex){
                // This thread has no looper, so the alert is shown from the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        new AlertDialog.Builder(MainActivity.currentActivity).
                        setMessage("Unable to find an app to choose an image. Is the Gallery app installed?").
                        setPositiveButton("OK", null).
                        setTitle("Error!").
                        setCancelable(true).
                        show();
                    }
                });
            }
        }
    }

    /**
     * Carries the vehicle key and the aggressive flag to a single scheduled JNI call on the render
     * thread.
     */
    class ValidatePidsThread extends Thread
    {
        int key = 0;
        boolean m_aggressive = false;

        ValidatePidsThread(int key){
            this.key = key;
        }
        public void makeAggressive() {
            m_aggressive = true;
        }
        public void run(){
            MainActivity.globalMainActivity.ScheduleRenderThreadJniCall(JniCallObject.METHOD_VALIDATE_PIDS, new Object[]{new Integer(key), new Boolean(m_aggressive)});
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press on either footer button opens the aggressive validation prompt, including
        // the delete button outside QuickLink.
        if(v.getId() == R.id.footer_button2 || v.getId() == R.id.footer_button1)
            showDialog(DIALOG_VALIDATE_AGGRESSIVE);
        return false;
    }
    /**
     * Server callbacks for updateVehicleWithInnovaServer; both take no action.
     */
    @Override
    public void innovaServerDidRespond(int function, int errorCode,
            JSONObject jsonResponseObject, JSONArray jsonResponseArray) {

    }
    @Override
    public void innovaServerDidError(int function) {
        
    }
}
