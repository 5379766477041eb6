/*
 * Serves as a shared base for the app's screens. Each resumed instance registers itself as
 * MainActivity.currentActivity, reapplies full-screen mode and orientation from MainActivity,
 * refreshes a status line through JniCall, and sends analytics start and stop events. It also
 * offers busy indicators, alerts and a choice dialog with one to three options through the legacy
 * showDialog API. The Show methods store their text in static fields, which onCreateDialog and
 * onPrepareDialog then read. A choice is reported to MainActivity.UserChoiceMade as a button
 * index, or as -1 when the activity pauses with the dialog still open.
 */
package com.telnero.DashCommand;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

/*
 * Base Activity providing shared dialogs, status text,
 * orientation and full screen handling.
 */
public abstract class PPE_Activity extends Activity implements DialogInterface.OnClickListener
{
	/**
	 * Created in onCreate, so it is bound to the main thread's looper and its messages are handled
	 * there, even when ShowAdThread posts them.
	 */
	private PPE_ActivityHandler ppe_activityHandler;

	// in millisec
	private static final int _pauseFadeOutMilliseconds = 12 * 1000;		// Wait before the ad fade message is sent.
	/**
	 * Together with the constant above, this makes ShowAdThread post the fade message 12 s after
	 * it starts and the hide message 3 s later, 15 s in all.
	 */
	private static final int _pauseHideMilliseconds = 3 * 1000;			// Wait after the fade message before the ad hide message is sent.

	/**
	 * Static, so it is shared by every instance. It goes up in onResume and down in onPause, so it
	 * counts the PPE_Activity instances that are currently resumed.
	 */
	public static int resumedCount = 0;

    private final String MY_BANNER_UNIT_ID = "YOUR_BANNER_UNIT_ID";

    /**
     * True from ShowUserChoiceInActivity until HideUserChoice, so onPause knows a choice is still
     * pending.
     */
    private boolean isUserchoiceShowing = false;
    
	public static final int DIALOG_BUSYINDICATOR			= 10;
	public static final int DIALOG_CANCELABLE_BUSYINDICATOR = 11;
	public static final int DIALOG_ALERT					= 12;
	public static final int DIALOG_USERCHOICE				= 13;
	
	/**
	 * These are static, so the last Show call from any instance wins. They are read later, when a
	 * dialog is created or prepared.
	 */
	private static String alertTitle = null;
	private static String userchoiceTitle = null;
	private static String busyMessage = null;
	private static String alertMessage = null;
	private static String userchoiceMessage = null;
	private static String[] userchoiceOptions = null;
	
	/**
	 * Per instance, unlike the message fields; it is attached only to the cancelable busy
	 * indicator in onPrepareDialog.
	 */
	private DialogInterface.OnCancelListener m_busyCancelListener = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // Keeps the display awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ppe_activityHandler = new PPE_ActivityHandler();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);		
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		resumedCount--;
		
		// Reporting -1 and removing the dialog gives the pending choice an answer even when the
		// screen is left. It also means the next show builds a fresh dialog.
		if( isUserchoiceShowing )
		{
			// Report a pending user choice as cancelled.
			MainActivity.UserChoiceMade(-1);
			HideUserChoice();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Counted on every resume, as onPause always takes one off.
		resumedCount++;
		
		if( MainActivity.globalMainActivity == null )
		{
			// The rest of the resume path dereferences globalMainActivity, so the screen logs the
			// error and closes instead.
			MainActivity.JniCall(JniCallObject.METHOD_LOG_INFO_STRING, new Object[]{"Error resuming PPE_Activity: globalMainActivity is null"});
			finish();
		}
		else
		{
			MainActivity.currentActivity = this;
			
	    	// Full-screen mode and rotation are applied only once the main activity reports it is
	    	// initialized; the orientation is set again just below in either case.
	    	if( MainActivity.globalMainActivity.IsInitialized() )
			{
	    		SwitchFullScreenMode();
				this.Rotate();
			}
			
	    	setRequestedOrientation( MainActivity.s_appOrientation );
	    	
			setStatusText();		 
			
	    	// Checked last, after the status text is set: a closing app finishes this screen, and
	    	// otherwise CheckRevertToActivity is called.
	    	if( MainActivity.globalMainActivity.s_appIsClosing )
	    		finish();
			else
				MainActivity.globalMainActivity.CheckRevertToActivity();
		}
	}
	
	public void setStatusText()
	{
		// Skipped while the current class is MainActivity. Screens without a status_message view
		// simply ignore the text.
		if( !MainActivity.IsCurrentClass("MainActivity") )
		{
			String[] params = null;
			String message = (String)MainActivity.JniCall(JniCallObject.METHOD_GET_CURRENT_STATUS_TEXT, params);
			
			TextView tv = (TextView)findViewById(R.id.status_message);
			if( tv != null )
			{
				// An empty status string hides the line entirely; any other text is shown in
				// opaque grey.
				if( message.equalsIgnoreCase("") )
					tv.setVisibility(View.GONE);
				else
				{
					tv.setVisibility(View.VISIBLE);
					tv.setText(message);
					tv.setTextColor(0xff666666);
				}
			}
		}		
	}
	
	/**
	 * These are empty hooks that subclasses can override; calling them on this base does nothing.
	 */
	public void loggingStateChanged( int enabled )
	{
	}
	
	public void hidePlaybackControls()
	{
	}
	
	public void showPlaybackControls()
	{
	}
	
	public void togglePlaybackControls()
	{
	}

	public void showPlaybackProgress(int currentRecord, int totalRecords)
	{
	}
	
	public void Rotate()
	{
		setRequestedOrientation( MainActivity.s_appOrientation );
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		// showDialog reuses a cached dialog, so the latest static message is applied here on each
		// show. Titles and choice text are not refreshed here, which is why alerts and choices are
		// removed rather than dismissed after use.
		switch (id)
		{
			case DIALOG_BUSYINDICATOR:
				((ProgressDialog)dialog).setMessage(busyMessage);
				break;
			case DIALOG_CANCELABLE_BUSYINDICATOR:
				((ProgressDialog)dialog).setMessage(busyMessage);
				dialog.setOnCancelListener( m_busyCancelListener );
				break;
	
			case DIALOG_ALERT:
				((AlertDialog)dialog).setMessage(alertMessage);
				break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog( int id )
	{
		// Copied to a final local so the anonymous OK listener can remove this same dialog.
		final int dialog_id = id;
		final Dialog dialog;
		
		switch (id)
		{
			case DIALOG_BUSYINDICATOR:
				dialog = new ProgressDialog(this);
				dialog.setCancelable(false);
				break;
			case DIALOG_CANCELABLE_BUSYINDICATOR:
				dialog = new ProgressDialog(this);
				dialog.setCancelable(true);
				break;
	
			case DIALOG_ALERT:
				dialog = new AlertDialog.Builder(this)
									.setMessage(alertMessage)
									.setPositiveButton(
										"OK",
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick( DialogInterface dgInterface, int which )
											{
												// Removing, rather than dismissing, discards the
												// cached dialog, so the next alert is built with the
												// new title.
												removeDialog(dialog_id);
											}
										}
										)
									.setTitle(alertTitle)
									.setCancelable(false)
									.create();
				break;

			case DIALOG_USERCHOICE:
				dialog = new AlertDialog.Builder(this)
								.setTitle(userchoiceTitle)
								.setMessage(userchoiceMessage)
								.setCancelable(false)
								.create();
				// The button placement makes the option index equal the choice number from
				// onClick: positive is 0, negative is 1 and neutral is 2. For example, with
				// options A, B and C, C goes on the neutral button and tapping it reports 2.
				switch( userchoiceOptions.length )
				{
					case 3:
						((AlertDialog)dialog).setButton(DialogInterface.BUTTON_POSITIVE, userchoiceOptions[0], this);
						((AlertDialog)dialog).setButton(DialogInterface.BUTTON_NEUTRAL, userchoiceOptions[2], this);
						((AlertDialog)dialog).setButton(DialogInterface.BUTTON_NEGATIVE, userchoiceOptions[1], this);
						break;
					case 2:
						((AlertDialog)dialog).setButton(DialogInterface.BUTTON_POSITIVE, userchoiceOptions[0], this);
						((AlertDialog)dialog).setButton(DialogInterface.BUTTON_NEGATIVE, userchoiceOptions[1], this);
						break;
					case 1:
						((AlertDialog)dialog).setButton(DialogInterface.BUTTON_POSITIVE, userchoiceOptions[0], this);
						break;
					// Any other count, including zero, replaces the message with an error text and
					// adds no buttons.
					default:
						((AlertDialog)dialog).setMessage("Error: We only support 1-3 options on a user choice dialog!");
						break;
				}
				break;
	
			default:
				dialog = super.onCreateDialog(id);
				dialog.setCancelable(false);
				break;
		}
		
		return dialog;
	}
    
	// This method is used for all UserChoice cases:
	public void onClick( DialogInterface dialog, int which )
	{
		// Stays -1 for any which value other than the three buttons.
		int choice = -1;
		
		switch(which)
		{
			case DialogInterface.BUTTON_POSITIVE:
				choice = 0;
				break;
	        case DialogInterface.BUTTON_NEGATIVE:
	        	choice = 1;
				break;
	        case DialogInterface.BUTTON_NEUTRAL:
	        	choice = 2;
				break;
		}
		
		// The choice is reported before the dialog is removed.
		MainActivity.UserChoiceMade( choice );

		HideUserChoice();
	}
	
	// Call this to display the cancelable busy indicator
	public void ShowCancelableBusyIndicatorInActivity(final String msg, final DialogInterface.OnCancelListener cancelCallback)
	{
		busyMessage = msg;
		// Stored here and attached in onPrepareDialog. A null callback leaves the cancel action
		// with no listener.
		m_busyCancelListener = cancelCallback;
		
		showDialog(DIALOG_CANCELABLE_BUSYINDICATOR);
	}
	
	// Call this to hide the cancelable busy indicator
	public void HideCancelableBusyIndicatorInActivity()
	{
		// Removing drops the cached dialog, so the next show creates it anew with the current
		// message.
		removeDialog(DIALOG_CANCELABLE_BUSYINDICATOR);
	}
	
	// Call this to display the busy indicator
	public void ShowBusyIndicatorInActivity(final String msg)
	{
		busyMessage = msg;
		showDialog(DIALOG_BUSYINDICATOR);
	}
	
	// Call this to hide the busy indicator
	public void HideBusyIndicatorInActivity()
	{
		removeDialog(DIALOG_BUSYINDICATOR);
	}
	
	// Display an alert. Only one alert at a time per activity.
	public void ShowAlertInActivity(final String title, final String msg)
	{
		alertMessage = msg;
		alertTitle = title;
		showDialog(DIALOG_ALERT);
	}
	
	// Display a dialog with between one and three options for the user to choose from:
	public void ShowUserChoiceInActivity( final String title, final String msg, final String[] options )
	{
		userchoiceMessage = msg;
		userchoiceTitle = title;
		// The array is not checked here; its length is examined only when the dialog is built.
		userchoiceOptions = options;
		isUserchoiceShowing = true;
		showDialog(DIALOG_USERCHOICE);
	}
	
	// Hide the user choice dialog:
	private void HideUserChoice()
	{
		removeDialog(DIALOG_USERCHOICE);
		isUserchoiceShowing = false;
	}
	
	/**
	 * Sleeps 12 s, posts HANDLER_FADE_AD, sleeps 3 s, then posts HANDLER_HIDE_AD. An interrupt
	 * only prints the stack trace, and the next step still runs.
	 */
	private class ShowAdThread extends Thread
	{
		@Override
		public void run()
		{
			try
			{
				Thread.sleep( _pauseFadeOutMilliseconds );
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			ppe_activityHandler.sendEmptyMessage( PPE_ActivityHandler.HANDLER_FADE_AD );

			try
			{
				Thread.sleep( _pauseHideMilliseconds );
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			ppe_activityHandler.sendEmptyMessage( PPE_ActivityHandler.HANDLER_HIDE_AD );
		}
    }

    protected void SwitchFullScreenMode()
    {
    	// Sets or clears FLAG_FULLSCREEN to match the stored setting; it is called from onResume,
    	// so a changed setting takes effect on the next resume.
    	if( MainActivity.Settings_GetFullScreenMode() )
    	    getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
    	else
    	    getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
    }
    
	////////////////////////////////////////////////////////////////////////////////////
	// PPE_ActivityHandler Class
	////////////////////////////////////////////////////////////////////////////////////
	private class PPE_ActivityHandler extends Handler
	{
		public static final int HANDLER_FADE_AD = 1;
		public static final int HANDLER_HIDE_AD = 2;
		
		// Both ad messages are currently ignored.
		@Override
		public void handleMessage( Message msg )
		{
			switch( msg.what )
			{
				case HANDLER_FADE_AD:
					break;
				case HANDLER_HIDE_AD:
					break;
				
			}
		}
	};
}
