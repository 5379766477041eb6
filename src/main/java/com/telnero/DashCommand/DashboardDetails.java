/*
 * Shows the details of the dashboard picked in DownloadDashboards and lets the user download it,
 * download and install it, or open the dashboards website. Each onResume starts a
 * DashboardDetailsThread that fills the shared DownloadDashboards.selectedDashboard in place and
 * then posts a message to DashboardDetailsHandler. The handler calls DisplayDashboard, which loads
 * the image, fills the views and wires the buttons. The install and download buttons open a
 * confirmation dialog whose OK button runs an AlertOnClickHandler. That handler either asks again
 * through the matching overwrite dialog when the file already exists under the dashxl config
 * folder, or queues the download on the render thread.
 */
package com.telnero.DashCommand;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 
 * Presents the dashboard details screen, allowing the user
 * to download or install the dashboard, or visit the dashboard website.
 * 
 */
public class DashboardDetails extends PPE_Activity
{
    /**
     * Made in onCreate on the main thread, so messages that DashboardDetailsThread sends to it are
     * handled there; it must exist before onResume starts the thread.
     */
    private DashboardDetailsHandler handler = null;

    
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_details);
        handler = new DashboardDetailsHandler(this);
    }

    
    @Override
    public void onResume()
    {
    	// A new fetch runs on every resume, including each return from the website opened by the
    	// dashxl_net button, so the details are reloaded each time.
    	DashboardDetailsThread thread = new DashboardDetailsThread(this);
    	thread.start();
    	
    	super.onResume();
    }
    
    
	@Override
    protected Dialog onCreateDialog(int id)
    {
		Dialog dialog;

		// The four ids form two pairs: the first confirmation for download or install, and the
		// overwrite confirmation shown when the target file already exists; the id passed to
		// AlertOnClickHandler tells it both the action and the stage.
		switch( id )
		{
			case DIALOG_DOWNLOAD:
			case DIALOG_INSTALL:
				// The OK button hands this dialog's id to AlertOnClickHandler; Cancel has no
				// listener, so it only closes the dialog.
				dialog = new AlertDialog.Builder( MainActivity.currentActivity )
		                          .setMessage( "You are about to download this dashboard. Do you want to continue?" )
		                          .setPositiveButton( "Cancel", null )
		                          .setNegativeButton( "OK", new AlertOnClickHandler( id ) )
		                          .setTitle( "Confirm Download" )
		                          .create();
				break;
				
			case DIALOG_DOWNLOAD_FORCE:
			case DIALOG_INSTALL_FORCE:
				dialog = new AlertDialog.Builder( MainActivity.currentActivity )
		                          .setMessage( "This dashboard file already exists! Do you want to overwrite it?" )
		                          .setPositiveButton( "Cancel", null )
		                          .setNegativeButton( "OK", new AlertOnClickHandler( id ) )
		                          .setTitle( "Confirm Download" )
		                          .create();
				break;
				
			default:
			    // Ids outside the four constants fall back to the base activity's dialogs.
			    dialog = super.onCreateDialog(id);
                break;
		}
		
		return( dialog );
    }
	
	
	
	
	/**
	 * Called by DashboardDetailsHandler once the fetch thread has filled selectedDashboard, so
	 * imageUrl, description, author and the other fields come from that fetch; the button
	 * listeners are set again on each call, replacing the earlier ones.
	 */
	public void DisplayDashboard()
	{
		DashboardStruct dashboard = DownloadDashboards.selectedDashboard;

    	BufferedInputStream bis;
    	InputStream is;
    	// A malformed URL or failed connection is only printed; the text fields are still filled
    	// and no image shows, as each dashboard picked from the list starts without one.
    	try
		{
    		URL aURL = new URL( dashboard.imageUrl );
    		URLConnection conn = aURL.openConnection();
    		conn.connect();

    		is = conn.getInputStream();
    		bis = new BufferedInputStream( is );
    		// The decoded bitmap is stored on the shared struct; BitmapFactory.decodeStream gives
    		// null when the bytes cannot be decoded, and the image view then shows nothing.
    		dashboard.image = BitmapFactory.decodeStream( bis );

    		bis.close();
    		is.close();
		}
    	catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
    	catch (IOException e)
		{
			e.printStackTrace();
		}
		   		
		((ImageView) findViewById( R.id.dashboard_image    ) ).setImageBitmap( dashboard.image );
		((TextView ) findViewById( R.id.dashboard_title    ) ).setText( dashboard.title  );
		((TextView ) findViewById( R.id.dashboard_size     ) ).setText( dashboard.size   );
		((TextView ) findViewById( R.id.dashboard_version  ) ).setText( "ver: " + dashboard.version  );
		((TextView ) findViewById( R.id.dashboard_date     ) ).setText( dashboard.date   );
		((TextView ) findViewById( R.id.dashboard_author   ) ).setText( dashboard.author );
		((TextView ) findViewById( R.id.dashboard_description ) ).setText( dashboard.description );
		
		Button dashboard_install  = ( Button ) findViewById( R.id.dashboard_install );
		Button dashboard_download = ( Button ) findViewById( R.id.dashboard_download );
		Button dashxl_net = ( Button ) findViewById( R.id.dashxl_net );


		dashboard_install.setOnClickListener( new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	// The dashxl folder under the config directory must exist before confirming, since
            	// the OK handler looks for the file there; if EnsureDirectoryExists returns false,
            	// the click does nothing.
            	if ( MainActivity.EnsureDirectoryExists( MainActivity.GetConfigDirPath() + "/dashxl" ) )
            	{
            		showDialog( DIALOG_INSTALL );
            	}
            }
        });
		
		dashboard_download.setOnClickListener( new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	// Same check as install; only the dialog id differs, and that id later decides the
            	// installAlso flag.
            	if ( MainActivity.EnsureDirectoryExists( MainActivity.GetConfigDirPath() + "/dashxl" ) )
            	{
            		showDialog( DIALOG_DOWNLOAD );
            	}
            }
        });
		
		dashxl_net.setOnClickListener( new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	Intent visitIntent = new Intent( android.content.Intent.ACTION_VIEW, Uri.parse( "http://www.dashboards.example" ) );
                startActivity( visitIntent );
            }
        }); 
	}






	/**
	 * Carries the end of the background fetch back to the thread the handler was made on; codes
	 * other than ACTION_DASHBOARD_DETAILS are ignored.
	 */
	class DashboardDetailsHandler extends Handler
	{
		public static final int ACTION_DASHBOARD_DETAILS      = 1;


		private DashboardDetails parentClass = null;

		public DashboardDetailsHandler( final DashboardDetails parentClass )
		{
			super();
			this.parentClass = parentClass;
		}


		public void handleMessage( final Message msg )
		{
			switch( msg.what )
			{
				case ACTION_DASHBOARD_DETAILS:
					parentClass.DisplayDashboard();
					break;
			}
		}
	}
	
	
	/**
	 * Runs the details request off the main thread, with the busy indicator shown around it.
	 */
	public class DashboardDetailsThread extends Thread
	{
		private DashboardDetails parentClass = null;
		
		public DashboardDetailsThread( final DashboardDetails parentClass )
		{
			super();
			this.parentClass = parentClass;
		}
		
		public void run()
		{
			MainActivity.globalMainActivity.ShowBusyIndicator( "Contacting dashboards.example..." );

			// Fills selectedDashboard in place using the fileId set by the list screen; the
			// message sent below carries no data, because DisplayDashboard reads this same struct.
			MainActivity.GetDashboardDetails( DownloadDashboards.selectedDashboard.fileId, DownloadDashboards.selectedDashboard );
			
			MainActivity.globalMainActivity.HideBusyIndicator();
			
			final Message msg = parentClass.handler.obtainMessage();
			msg.what = DashboardDetailsHandler.ACTION_DASHBOARD_DETAILS;
			parentClass.handler.sendMessage( msg );
		}
	}
	
    /**
     * Each _FORCE id is its base id plus one (1 to 2, 3 to 4); AlertOnClickHandler relies on this
     * when it calls showDialog with handleNum + 1.
     */
    private static final int DIALOG_DOWNLOAD       = 1;
    private static final int DIALOG_INSTALL        = 3;
    private static final int DIALOG_DOWNLOAD_FORCE = 2;
    private static final int DIALOG_INSTALL_FORCE  = 4;
		
	
	/**
	 * OK-button listener for the four confirmation dialogs; handleNum is the id of the dialog it
	 * was built for.
	 */
	private class AlertOnClickHandler implements DialogInterface.OnClickListener
	{
		private int handleNum;

        AlertOnClickHandler( int handleNum )
        {
            this.handleNum = handleNum;
            
            removeDialog( handleNum );
        }
        
        
        /**
         * Queues the dashboard download on the render thread with dashId, userFilename, skinsetName,
         * title and installAlso, in that array order.
         */
        public void CommenceDownload( boolean installAlso )
        {
        	// download (and optionally install) the selected dashboard
        	MainActivity.globalMainActivity.ScheduleRenderThreadJniCall( JniCallObject.METHOD_DOWNLOAD_DASHBOARD, new Object[]{ new Integer( DownloadDashboards.selectedDashboard.dashId ), 
        			                                                                                                           DownloadDashboards.selectedDashboard.userFilename,
        			                                                                                                           DownloadDashboards.selectedDashboard.skinsetName,
        			                                                                                                           DownloadDashboards.selectedDashboard.title,
        			                                                                                                           new Boolean( installAlso )
        	});
        }
        

		/**
		 * Both arguments are ignored; the action depends only on handleNum.
		 */
		public void onClick(DialogInterface arg0, int arg1)
		{
            switch ( handleNum )
            {
	            case DIALOG_DOWNLOAD_FORCE:
	            case DIALOG_INSTALL_FORCE:
	            	// The overwrite is already confirmed, so the download starts without checking
	            	// the file; installAlso is true only for DIALOG_INSTALL_FORCE (4).
	            	CommenceDownload( handleNum == DIALOG_INSTALL_FORCE ? true : false );
	    			break;
            
            	case DIALOG_DOWNLOAD:
            	case DIALOG_INSTALL:

            		// The file is looked up as the config dir, then /dashxl/, then the dashboard's
            		// userFilename.
            		File f = new File( MainActivity.GetConfigDirPath() + "/dashxl/" + DownloadDashboards.selectedDashboard.userFilename );
            		if ( f.exists() ) 
            		{
            			// ask for confirmation to overwrite (the matching *_FORCE dialog)
            			showDialog( handleNum + 1 );
            		}
            		else
            		{
            			// No file is there, so one confirmation is enough; DIALOG_INSTALL (3)
            			// gives installAlso true and DIALOG_DOWNLOAD (1) gives false.
            			CommenceDownload( handleNum == DIALOG_INSTALL ? true : false );
            		}
            		
            		break;
            } // end switch()
		}
	
	}
}
