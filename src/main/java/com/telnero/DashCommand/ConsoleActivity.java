/*
 * Shows the text console kept by MainActivity and offers a menu to toggle debug mode, clear the
 * output, set a file path for sequential debug writing, or email the log. The display is refreshed
 * by re-reading MainActivity's console string after each change. Emailing writes the log bytes to
 * a file in the config directory on a background thread, then opens a mail chooser with that file
 * attached.
 */
package com.telnero.DashCommand;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ConsoleActivity extends PPE_Activity 
{
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.console);
		ShowText();
	}
	
	/**
	 * Replaces the whole text on each call, so it is run after every action that changes the
	 * console contents.
	 */
	private void ShowText()
	{
		String consoleTxt = MainActivity.GetConsoleOutputString();
		
		TextView console = (TextView)findViewById(R.id.console_text);
		console.setText(consoleTxt);		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.console_menu, menu);

		return true;
	}

	/**
	 * Runs each time the menu opens, so the debug item's title follows the current mode.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem DebugMode = menu.findItem(R.id.menu_console_debug);
		boolean Debug = MainActivity.GetConsoleDebugMode();
		if( Debug )
		{
			DebugMode.setTitle(R.string.console_menu_title1_);
		}
		else
		{
			DebugMode.setTitle(R.string.console_menu_title1);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
        // Stays true for handled items; any other item falls through to the base class.
        boolean activityFinished = true;

		if( item.getItemId() == R.id.menu_console_debug )
		{
			// The output depends on the mode, so the text is reloaded after toggling.
			MainActivity.ToggleConsoleDebugMode();
			ShowText();
		}
		else if ( item.getItemId() == R.id.menu_console_send )
		{
			SendEmailThread SendEmails = new SendEmailThread();
			SendEmails.start();
		}
		else if ( item.getItemId() == R.id.menu_console_clear )
		{
			MainActivity.ClearConsoleOutputStrings();
			ShowText();
		}
		else if ( item.getItemId() == R.id.menu_console_sequential_logging )
		{
			SequentialLoggingMenuItemSelected();
		}
        else
        {
            activityFinished = super.onOptionsItemSelected(item);
        }

		return activityFinished;
	}
	
	/**
	 * Prompts for a file path, prefilled with a file at the external storage root; the entered
	 * path is passed on only when Ok is pressed, and Cancel does nothing.
	 */
	private void SequentialLoggingMenuItemSelected()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Sequential Writing");
		alert.setMessage("Set filename:");
		// Set an EditText view to get user input 
		View alertview = getLayoutInflater().inflate(R.layout.dialog_input_view, null);
		final EditText input = (EditText)alertview.findViewById(R.id.edittext);
		String filename = Environment.getExternalStorageDirectory().getPath() + "/DashCommand_debug.tr";
		input.setText(filename);
		alert.setView(alertview);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String filepath = input.getText().toString();
				MainActivity.SetDebugSequentialWriting(filepath);
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.show();
	}

	/**
	 * Writes the attachment and builds the mail intent off the UI thread.
	 */
	public class SendEmailThread extends Thread
	{
		public void run()
		{
			// The same path is rebuilt for the attachment URI below, so both must change together.
			File file = new File(MainActivity.GetConfigDirPath() + "/techlog.tr");

	        // Get data in a separate variable
	        byte[] data = MainActivity.GetLogfileData();
	        FileOutputStream out;
	        try
	        {
	        	// The file is only marked for removal when the virtual machine exits, not after
	        	// sending.
	        	file.deleteOnExit();
			    // Opening the stream truncates any earlier techlog file.
			    out = new FileOutputStream(file);
			    // With no log data an empty file is left behind and no mail is offered.
			    if( data == null )
			    {
			    	out.close();
			    	return;
			    }
	            out.write(data);
	            out.close();
			} catch (IOException e)
			{
				// On a write failure the user sees an alert and no mail is offered.
				MainActivity.globalMainActivity.ShowAlertCallback("Error", "Could not create attachment");
				return;
			}

	        // File created so launch email app
			String filesizeStr = MainActivity.GetFilesizeString(data.length);
			String timeStr = MainActivity.GetLocalTimeString();
			String versionStr = (String) MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_SOFTWARE_VERSION_STRING, null);

			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("application/octet-stream");
			String subjectString = "DashCommand Techlog " + timeStr;
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, subjectString);
			// The recipient address comes from the native layer through JniCall.
			String[] sendToEmails = new String[] {(String) MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_VENDOR_SUPPORT_EMAIL, null)};
			sendIntent.putExtra(Intent.EXTRA_EMAIL, sendToEmails);
			String bodyString = "DashCommand Techlog\nSize: " + filesizeStr + "\nDate/Time: " + timeStr + "\n\nSent from DashCommand " + versionStr + " on my " + Build.MODEL + ".";
			sendIntent.putExtra(Intent.EXTRA_TEXT, bodyString);
			sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + MainActivity.GetConfigDirPath() + "/techlog.tr") );
			startActivity(Intent.createChooser(sendIntent, "Send mail..."));
		}
	}
}
