/*
 * Shows the data logs of one vehicle, or of all vehicles when the vehicle key is -1, as a checkbox
 * list and acts on the checked logs: play, delete, rename, export or email as .lgf or .csv. Layout
 * rebuilds the list from the key array returned by MainActivity. The checkbox image on each
 * PListItem is the record of which rows are checked, and markedCount is kept equal to the number
 * of checked rows. Loading, exporting and deleting are handed to ScheduleRenderThreadJniCall, and
 * their outcomes arrive through onSaveCsvFinished, onSaveLgfFinished and onLogsDeleted. Emailing
 * writes files in the config directory and zips them when there is more than one file or a CSV,
 * then marks them for deletion after the chooser returns.
 */
package com.telnero.DashCommand;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public class DataLogsVehicleLogsActivity extends PPE_Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    PListAdapter adapter = null;
    Button loadButton = null;
    Button moreButton = null;  
    Button deleteButton = null;
    
    /**
     * Ids given to the rows of the More dialog through addItemWithId; MoreOptionsListener compares
     * the clicked row id against them.
     */
    private final int ITEM_LOAD = 1;
    private final int ITEM_DELETE = 2;
    private final int ITEM_RENAME = 3;
    private final int ITEM_EMAIL_LGF = 4;
    private final int ITEM_EXPORT_LGF = 5;
    private final int ITEM_EXPORT_CSV = 6;
    private final int ITEM_EMAIL_CSV = 7;
    
    /**
     * Request code for the email chooser; onActivityResult uses it to mark the email attachments
     * for deletion.
     */
    private final int ACTION_EMAIL = 1;
    
    /**
     * -1 selects all vehicles, both for the title and for GetVehicleLogFileKeyList.
     */
    int mVehicleKey = -1;
    /**
     * Key array from the last Layout; list position p maps to datalogKeys[length-1-p].
     */
    int datalogKeys[] = null;
    /**
     * Must equal the number of rows showing the checked image, because GetSelectedLogKeys sizes
     * its result by it.
     */
    int markedCount = 0;
    int selectedLogfileKey = 0;
    /**
     * Checked keys restored from saved state; the next Layout consumes them and then clears them,
     * so later refreshes start with nothing checked.
     */
    int savedSelections[] = null;
    private String m_callingActivity = null; 
    /**
     * Set only while a CSV is being written for email; onSaveCsvFinished uses it to tell an email
     * CSV from a plain export.
     */
    private File m_tempCsvFile = null;
    /**
     * Files written for the last email, plus the zip when one is made; shared between
     * SendEmailThread and onActivityResult.
     */
    private File m_tempFilesToDelete[] = null;
    
    private final int DIALOG_DELETE_ONE = 1;
    private final int DIALOG_DELETE_MULTIPLE = 2;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	// Bundle.getInt returns 0 when the key is missing, so extras without vehicleKey select
        	// vehicle 0 rather than all vehicles.
        	mVehicleKey = extras.getInt("vehicleKey");
        	m_callingActivity = extras.getString("calling_activity");
        }
        
        if (mVehicleKey == -1) {
        	setTitle("All Vehicles");
        } else {
        	setTitle(MainActivity.GetVehicleYear(mVehicleKey)+" "+MainActivity.GetVehicleMake(mVehicleKey)+" "+MainActivity.GetVehicleModel(mVehicleKey));
        }
        
        // The restored selection is applied in Layout, which runs from onResume after this.
        if(savedInstanceState != null)
        {
            savedSelections = savedInstanceState.getIntArray("selectedLogKeys");
            selectedLogfileKey = savedInstanceState.getInt("selectedLogfileKey");
        }
        
        setContentView(R.layout.list_with_three_button_footer);
        ListView listView = (ListView)findViewById(R.id.list);
        
        adapter = new PListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        
        loadButton = (Button)findViewById(R.id.footer_button1);
        moreButton = (Button)findViewById(R.id.footer_button2);
        deleteButton = (Button)findViewById(R.id.footer_button3);
        
        loadButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Layout();
    }
    
    public void Layout()
    {
        // Full rebuild: clearing the adapter and the count first keeps markedCount matched to the
        // rows added below.
        adapter.Clear();
        markedCount = 0;
        
        datalogKeys = MainActivity.GetVehicleLogFileKeyList(mVehicleKey);
        
        for (int i=0; i<GetDatalogKeyCount(); i++) {
            int key = GetDatalogKeyAtPosition(i);
            String[] infoArray = MainActivity.GetLogFileInformation(key);
            
            int resource_id = R.drawable.checkbox_off_background;
            
            // A row starts checked only when its key appears in the restored selection, and each
            // match adds one to markedCount.
            if (savedSelections != null) {
                for (int saved_key : savedSelections) {
                    if (saved_key == key) {
                        markedCount++;
                        resource_id = R.drawable.checkbox_on_background;
                    }
                }
            }
            
            // Slots 0, 1 and 2 of infoArray are the same fields SendEmailThread labels as log
            // name, date/time and size.
            adapter.addItem( new PListItem(PListAdapter.ITEM_TYPE_DATA_LOG_OVERVIEW, infoArray[0], infoArray[1], infoArray[2], resource_id));
        }
        
        adapter.notifyDataSetChanged();
        
        // Labels drop the count suffix here even when restored rows are checked; the suffix
        // returns on the next row click.
        loadButton.setText(getString(R.string.play));
        moreButton.setText(getString(R.string.more));
        deleteButton.setText(getString(R.string.delete));
        SetButtonsEnabled();
        savedSelections = null;
    }
    
    public void SetButtonsEnabled() {
        // Play and More act on one log because they read logKeys[0], so they are enabled only with
        // exactly one row checked; Delete works on any non-zero count.
        if (markedCount == 0) {
            loadButton.setEnabled(false);
            moreButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
        else if (markedCount == 1){
            loadButton.setEnabled(true);
            moreButton.setEnabled(true);
            deleteButton.setEnabled(true);
        }
        else {
            loadButton.setEnabled(false);
            moreButton.setEnabled(false);
            deleteButton.setEnabled(true);
        }
    }

    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        // In both delete dialogs OK is registered as the negative button and Cancel as the
        // positive one, so the delete runs from the negative listener.
        case DIALOG_DELETE_ONE:
            dialog = new AlertDialog.Builder(MainActivity.currentActivity)
            .setMessage(getString(R.string.delete_log_warning))
            .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    DeleteSelectedLog();
                }
            })
            .setTitle(getString(R.string.confirm_delete))
            .create();
            break;
        // This is the case the Delete footer button shows; it deletes every checked key through
        // DeleteLogs.
        case DIALOG_DELETE_MULTIPLE:
            dialog = new AlertDialog.Builder(MainActivity.currentActivity)
            .setMessage(getString(R.string.delete_log_warning))
            .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    DeleteLogs();
                }
            })
            .setTitle(getString(R.string.confirm_delete))
            .show();          
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;        
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The checkbox image is the selection state itself, so the image change and the
        // markedCount change must always happen together.
        PListItem item = (PListItem)adapter.getItem(position);

        if (item.imageResource == R.drawable.checkbox_off_background) {
            item.imageResource = R.drawable.checkbox_on_background; 
            markedCount++; 
        } else {
            item.imageResource = R.drawable.checkbox_off_background;
            markedCount--; 
        }
        
        adapter.notifyDataSetChanged();
        
        String s;
        
        // With two rows checked the labels read, for example, the delete string followed by (2);
        // with none the suffix is empty.
        if (markedCount == 0) {
            s = "";
        } else {
            s = "("+markedCount+")";
        }
        
        loadButton.setText(getString(R.string.play)+s);
        moreButton.setText(getString(R.string.more)+s);
        deleteButton.setText(getString(R.string.delete)+s);
        
        SetButtonsEnabled();
    }

    public int[] GetSelectedLogKeys() {
        // Result order follows list order, newest first, and the array length relies on
        // markedCount matching the checked rows.
        int logKeys[] = new int[markedCount];
        
        int index = 0;
        for (int i=0; i<adapter.getCount(); i++) {
            PListItem item = (PListItem)adapter.getItem(i);
            if (item.imageResource == R.drawable.checkbox_on_background) {
                logKeys[index++] = GetDatalogKeyAtPosition(i);
            }
        }
                
        return logKeys;
    }
    
    private int GetDatalogKeyCount()
    {
        return datalogKeys.length;
    }
    
    // Logs are listed newest first, so positions map to the key array in reverse
    private int GetDatalogKeyAtPosition(int position)
    {
        // With keys {10, 20, 30}, position 0 gives index 2 and key 30, and position 2 gives index
        // 0 and key 10.
        int index = datalogKeys.length - 1 - position;
        return datalogKeys[index];
    }
    
    private void showMoreDialog() {
        // A separate list and adapter are built for the dialog; the local adapter shadows the
        // field, so the main list is untouched.
        ListView listView = new ListView(this);      
        PListAdapter adapter = new PListAdapter(this);
        
        listView.setAdapter(adapter);
        
        adapter.addItemWithId( new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Email .lgf (ScanXL file)"), ITEM_EMAIL_LGF);
        adapter.addItemWithId( new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Email .csv (spreadsheet file)"), ITEM_EMAIL_CSV);
        adapter.addItemWithId( new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Export .lgf (ScanXL file)"), ITEM_EXPORT_LGF);
        adapter.addItemWithId( new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Export .csv (spreadsheet file)"), ITEM_EXPORT_CSV);
        adapter.addItemWithId( new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Rename"), ITEM_RENAME);
        
        AlertDialog dialog =
            new AlertDialog.Builder(MainActivity.currentActivity)
            .setView(listView)
            .create();
        
        // The listener needs the dialog in order to dismiss it, so it is attached after create.
        listView.setOnItemClickListener(new MoreOptionsListener(dialog));
        dialog.show();
    }
    
    /**
     * Runs the chosen action on the current selection; every action except email .lgf uses only
     * the first checked key, which fits More being enabled only with one row checked.
     */
    private class MoreOptionsListener implements android.widget.AdapterView.OnItemClickListener {

        private AlertDialog m_dialog = null;
        
        MoreOptionsListener(final AlertDialog moreDialog) {
            m_dialog = moreDialog;
        }
        
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int logKeys[] = GetSelectedLogKeys();
            if (id == ITEM_EMAIL_LGF) {
                // run() is called directly instead of start(), so the email is built on this
                // thread before the dialog is dismissed.
                new SendEmailThread(logKeys).run();
            }
            else if (id == ITEM_EMAIL_CSV) {
            	// EmailCsv only schedules the CSV write; the email itself is sent from
            	// onSaveCsvFinished once the write reports success.
            	EmailCsv(logKeys[0]);
            }
            else if (id == ITEM_EXPORT_CSV) {
                ExportCsv(logKeys[0]);
            }
            else if (id == ITEM_EXPORT_LGF) {
                ExportLgf(logKeys[0]);
            }
            else if (id == ITEM_RENAME) {
                // Rename happens in a separate activity keyed by logKey; when it returns, onResume
                // runs Layout and the new name shows.
                Intent i = new Intent(MainActivity.currentActivity, DataLogRenameActivity.class);
                i.putExtra("logKey", logKeys[0]);
                MainActivity.currentActivity.startActivity(i);
            }
            
            m_dialog.dismiss();
        }
    }

    public void LoadLog(int logKey) {
        // The load goes to ScheduleRenderThreadJniCall, and the navigation below does not read any
        // result from it.
        MainActivity.globalMainActivity.ScheduleRenderThreadJniCall(JniCallObject.METHOD_LOAD_VEHICLE_LOG_FILE, new Object[]{new Integer(logKey)});

        // Only the QuickLink label takes the branch that resets to the main activity. Any other
        // label returns to the activity that opened the log list.
        Integer privateLabelType = (Integer) MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_LABEL_TYPE, null);
        
        if (privateLabelType.intValue() != MainActivity.PRIVATELABEL_TYPE_QUICKLINK) {
           MainActivity.globalMainActivity.RevertToActivity(m_callingActivity);
        } else {
            MainActivity.globalMainActivity.RevertToActivity(MainActivity.globalMainActivity.getClass().getName());   // reset the activity stack
            // After the stack reset the dashboard view is selected and this vehicle key is passed
            // to the app bridge.
            MainActivity.JniCall(JniCallObject.METHOD_SET_CURRENT_VIEW, new Object[] {MainActivity.DASHCOMMAND_VIEW_DASHBOARD});
            MainActivity.globalMainActivity.getInnovaAppBridge().setCCRecordingVehicleKey(mVehicleKey);
        }
    }
    
    private void ExportLgf(final int logKey) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Export .lgf");
        alert.setMessage("Set filename:");

        View v = getLayoutInflater().inflate(R.layout.dialog_input_view, null);
        
        // The suggested path is the external storage root, then the log name from slot 0, then
        // .lgf; the user can edit it to any path.
        String logfileInfoArray[] = MainActivity.GetLogFileInformation(logKey);
        
       // Set an EditText view to get user input 
       final EditText input = (EditText)v.findViewById(R.id.edittext);
       input.setText(Environment.getExternalStorageDirectory().getPath()+"/"+logfileInfoArray[0]+".lgf");
       alert.setView(v);

       alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
       public void onClick(DialogInterface dialog, int whichButton) {
         String filepath = input.getText().toString();
         // The typed path is passed to the exporter unchanged, and its outcome is reported through
         // onSaveLgfFinished.
         saveLgf(logKey, filepath);
       }
       });

       alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int whichButton) {
           // Canceled.
         }
       });

       alert.show();
        }
    
    private void saveLgf(final int logKey, String filepath) {
    	MainActivity.globalMainActivity.ScheduleRenderThreadJniCall(JniCallObject.METHOD_DATALOG_EXPORT_LGF, new Object[]{logKey, filepath});
    }
    
    private void EmailCsv(final int logKey) {
    	String logfileInfoArray[] = MainActivity.GetLogFileInformation(logKey);
    	// The log name goes through FormatFileNameFromString before it is used as a file name, and
    	// the file is placed in the config directory, not external storage.
    	String dai = logfileInfoArray[0];
    	
    	String filename = MainActivity.FormatFileNameFromString(dai) + ".csv";
    	
    	File outputFile = new File(MainActivity.GetConfigDirPath(), filename);
    	
    	// Setting this before scheduling marks the coming onSaveCsvFinished as an email CSV rather
    	// than an export.
    	m_tempCsvFile = outputFile;
    	
    	saveCsv(logKey, outputFile.getPath());
    }
    
    private void ExportCsv(final int logKey) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Export .csv");
        alert.setMessage("Set filename:");

        View v = getLayoutInflater().inflate(R.layout.dialog_input_view, null);
        
        String logfileInfoArray[] = MainActivity.GetLogFileInformation(logKey);
        
       // Set an EditText view to get user input 
       final EditText input = (EditText)v.findViewById(R.id.edittext);
       input.setText(Environment.getExternalStorageDirectory().getPath()+"/"+logfileInfoArray[0]+".csv");
       alert.setView(v);

       alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
       public void onClick(DialogInterface dialog, int whichButton) {
         String filepath = input.getText().toString();
         saveCsv(logKey, filepath);
       }
       });

       alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int whichButton) {
           // Canceled.
         }
       });

       alert.show();
    }
    
    private void saveCsv(final int logKey, String filepath) {
        MainActivity.globalMainActivity.ScheduleRenderThreadJniCall(JniCallObject.METHOD_DATALOG_EXPORT_CSV, new Object[]{logKey, filepath});
    }
	
  	public void onSaveCsvFinished(Boolean result) {
  	    // Null means the CSV came from ExportCsv; on this path a failed export shows no alert,
  	    // unlike onSaveLgfFinished.
  	    if (m_tempCsvFile == null) {
  	        if (result)
  	            ShowAlertInActivity("Export Finished", "The .csv file has been exported.");	        
  	    } else {
  	        if (result) {
                // The selection is read at callback time, and setUseCsvFile makes the email attach
                // the CSV inside a zip instead of writing .lgf files.
                int logKeys[] = GetSelectedLogKeys();
                SendEmailThread sendEmail = new SendEmailThread(logKeys);
                sendEmail.setUseCsvFile(m_tempCsvFile);
                sendEmail.run();
  	        } else {
  	            // On failure the email CSV is removed; in both cases the field is cleared so the
  	            // next CSV result counts as an export.
  	            m_tempCsvFile.delete();
  	        }
  	        m_tempCsvFile = null;
  	    }
	}
  	
  	public void onSaveLgfFinished(Boolean result) {
        if (result)
            ShowAlertInActivity("Export Finished", "The .lgf file has been exported.");
        else
            ShowAlertInActivity("ERROR", "The export failed.");
    }
  	
    public void DeleteSelectedLog() {
        // The delete call takes an array, so the single selectedLogfileKey is wrapped in one; the
        // list refreshes through onLogsDeleted.
        int logKeys[] = new int[1];
        logKeys[0] = selectedLogfileKey;
        MainActivity.globalMainActivity.ScheduleRenderThreadJniCall(JniCallObject.METHOD_DELETE_VEHICLES_LOG_FILES, new Object[]{logKeys});
    }

    public void DeleteLogs() {
        int logKeys[] = GetSelectedLogKeys();
        MainActivity.globalMainActivity.ScheduleRenderThreadJniCall(JniCallObject.METHOD_DELETE_VEHICLES_LOG_FILES, new Object[]{logKeys});
    }
    
    public void onLogsDeleted()
    {
        // Rebuilds from a fresh key list, so deleted rows vanish, and since savedSelections is
        // already null no row stays checked.
        Layout();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Keys rather than positions are saved, so the selection follows the logs even if list
        // order changes before Layout runs again.
        bundle.putIntArray("selectedLogKeys", GetSelectedLogKeys());
        bundle.putInt("selectedLogfileKey", selectedLogfileKey);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.footer_button1) {
            // Play is enabled only with one row checked, so index 0 is the single selected key.
            LoadLog(GetSelectedLogKeys()[0]);
        }
        else if (v.getId() == R.id.footer_button2) {
            showMoreDialog();
        }
        else if (v.getId() == R.id.footer_button3) {
            if (markedCount > 0) {
                showDialog(DIALOG_DELETE_MULTIPLE);
            } else {
                MainActivity.globalMainActivity.ShowAlertCallback("", "Please select a log to delete");
            }
        }
    }

    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch(requestCode) {
            case ACTION_EMAIL:
                // deleteOnExit only schedules removal for when the VM exits, so the files stay on
                // disk while the process lives; the case then falls through to an empty default.
                if (m_tempFilesToDelete != null) {
                    for (int i=0; i<m_tempFilesToDelete.length; i++) {
                        m_tempFilesToDelete[i].deleteOnExit();
                    }
                }
            default:
        }
    }
    
    /**
     * Builds an ACTION_SEND intent whose subject and body come from the first key's info. It
     * writes each log's data to a config-directory file, then attaches a single .lgf directly or
     * zips the set, and it records every written file for later deletion.
     */
    public class SendEmailThread extends Thread
    {
        int[] logKeys = null;
        File m_useCsvFile = null;
        
        SendEmailThread(int[] logKeys)
        {
            this.logKeys = logKeys;
        }
        
        void setUseCsvFile(File useFile) {
            m_useCsvFile = useFile;
        }
        
        /**
         * The unit is picked from the highest set bit, z = floor(log2(v)) / 10; for 1536 the top
         * bit is 10, so z is 1 and 1536/1024 gives 1.5 KB.
         */
        private String formatSize(long v) {
            if(v < 1024) return v+" B";
            int z = (63 - Long.numberOfLeadingZeros(v)) / 10;
            return String.format("%.1f %sB", (double)v / (1L << (z*10)), " KMGTPE".charAt(z));
        }
        
        public void run()
        {
            String infoArray[] = MainActivity.GetLogFileInformation(logKeys[0]);
            
            String versionStr = (String)MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_SOFTWARE_VERSION_STRING, null);
            String productStr = (String) MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_PRODUCT_NAME_NO_TRADEMARK, null);
            
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); // action for sending email
            emailIntent.setType("application/octet-stream");
            String subject = productStr + " Log File " + infoArray[0];
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

            String strFileSize = infoArray[2];
            // The stored size describes the log itself, so for a CSV the real file length is shown
            // instead.
            if (m_useCsvFile != null) {
                strFileSize = formatSize(m_useCsvFile.length());
            }

            String body = "Log File: " + infoArray[0] + "\nSize: " + strFileSize + "\nDate/Time: " + infoArray[1] + "\n\nSent from " + 
                            productStr + " " + versionStr + " on my " + Build.MODEL + ".";
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
            
            int fileCount = logKeys.length;
            String[] pathStrings = new String[fileCount];
            
            // one extra slot for the zip archive
            int tempFilesLength = (logKeys.length > 1 || m_useCsvFile != null) ? logKeys.length + 1 : logKeys.length;
            
            m_tempFilesToDelete = new File[tempFilesLength];
            
            for (int i=0; i<fileCount; i++) {
                String data_arr[] = MainActivity.GetLogFileInformation(logKeys[i]);
                
                String path = MainActivity.GetConfigDirPath() + "/" + MainActivity.FormatFileNameFromString(data_arr[0]) + ".lgf";

                // With a CSV every slot points at the same CSV file and no .lgf is written.
                if (m_useCsvFile != null) {
                    pathStrings[i] = m_useCsvFile.getPath();
                    m_tempFilesToDelete[i] = m_useCsvFile;
                } else {
                    pathStrings[i] = path;
                    try {
                        File f = new File(pathStrings[i]);
                        byte[] buffer = MainActivity.GetVehicleLogFileData(logKeys[i]);
                        m_tempFilesToDelete[i] = f;
                        // A null buffer ends the send with no chooser and no alert.
                        if (buffer == null) return;
                        FileOutputStream fs = new FileOutputStream(f);
                        fs.write(buffer);
                        fs.close();
                    }
                    catch(IOException e) {
                        MainActivity.globalMainActivity.ShowAlertCallback("Error", "Could not create attachment");
                        return;
                    }
                }
            }

            // Only a single .lgf is attached raw; a CSV is always zipped, even on its own.
            if (fileCount == 1 && m_useCsvFile == null) {
                emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + pathStrings[0]));
            }
            else {
                // The zip name uses today's date in the default locale format, with any path
                // separators replaced, so sends on the same day reuse the same name.
                String format_s = DateFormat.getDateInstance().format(new Date());
                String outFilename = MainActivity.GetConfigDirPath() + "/DataLogs-" + MainActivity.FormatFileNameFromString(format_s) + ".zip";
                Compress c = new Compress(pathStrings, outFilename);
                c.zip();
                emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + outFilename));
                // The zip takes the last slot reserved above, so onActivityResult marks it for
                // deletion along with its inputs.
                m_tempFilesToDelete[tempFilesLength-1] = new File(outFilename);
            }

            // The chooser's result comes back to onActivityResult under ACTION_EMAIL.
            startActivityForResult(Intent.createChooser(emailIntent, "Send mail..."), ACTION_EMAIL);
        }
    }
}
