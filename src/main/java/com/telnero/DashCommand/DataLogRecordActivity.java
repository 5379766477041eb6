/*
 * Shows the PIDs chosen for data logging with their live current, min, average and max values, and
 * a footer with a Logging Options button, a PIDs button and playback controls. While the screen is
 * resumed the native side is asked for PID updates. Each batch arrives through OnPidReceived, is
 * posted to RecordHandler and applied by UpdatePids to the matching list items and any rows on
 * screen. Logging-state changes take the same route, so the playback panel shows only during
 * playback. The PID list is held on the native side. Deletes from the context menu, units switches
 * and results from the add-PIDs screen are written back through MainActivity, and each is followed
 * by a scheduled restart of data logging.
 */
package com.telnero.DashCommand;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 
 * Activity to manage Data Logging/Recording. Displays list of PIDs to be logged with
 * real-time values of logged parameters, and playback controls while a log is played back.
 * 
 */
public class DataLogRecordActivity extends PPE_Activity implements View.OnClickListener
{
    ListView        listView = null;
    PListDataRecordAdapter adapter = null;
    Button          loggingOptionsButton = null;
    Button          pidButton = null;
    /**
     * Made in onCreate on the main thread, so messages sent to it from OnPidReceived and
     * loggingStateChanged are handled there.
     */
    RecordHandler   handler = null;
    
    /**
     * Ids for the options dialog rows; LoggingOptionsHandler matches them against the row id given
     * to addItemWithId, not against the row position.
     */
    private final int ID_START_DATA_LOGGING     = 1;
    private final int ID_STOP_DATA_LOGGING       = 2;
    private final int ID_RESET_LOGGING           = 3;
    private final int ID_LOG_FILE_MANAGEMENT     = 4;
    private final int ID_ADD_PIDS                = 5;
    private final int ID_REMOVE_PIDS             = 6;
    /**
     * Made on first use in ShowLoggingOptions and reused by every later dialog.
     */
    private LoggingOptionsHandler m_loggingOptionsHandler = null;
    /**
     * The options dialog shown most recently; the item handler dismisses it after any choice.
     */
    AlertDialog     m_loggingOptionsDialog = null;
	
	PlaybackControls m_playbackControls = null;
	
	/**
	 * Reset to -1 after each context menu choice; onContextItemSelected uses it to find both the
	 * adapter item and the native PID index.
	 */
	private int selectedPosition = -1;                  // index of item that was context-clicked
	
	/**
	 * Request code for AddPidActivity, matched in onActivityResult.
	 */
	private final int RESULT_ADD_PIDS = 1;
	
	/**
	 * The footer's left padding as the layout set it, saved before playback can zero it, and put
	 * back on all four sides when the controls are hidden.
	 */
	private int m_footerPadding = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_with_two_button_footer);

        // list View of PIDs
        listView = (ListView) findViewById(R.id.list);
        
        adapter = new PListDataRecordAdapter(this);
        
        listView.setAdapter(adapter);
        
        // playback controls panel
		m_playbackControls = new PlaybackControls(this);
		LinearLayout footerLayout = (LinearLayout) findViewById(R.id.footer);
		m_footerPadding = footerLayout.getPaddingLeft();
		LinearLayout.LayoutParams playbackLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		m_playbackControls.setLayoutParams(playbackLayoutParams);
		// Added once here; whether it shows is decided later by setPlaybackControlsVisibility.
		footerLayout.addView(m_playbackControls);
		
		// bottom buttons
        loggingOptionsButton = (Button) findViewById(R.id.footer_button1);
        pidButton = (Button) findViewById(R.id.footer_button2);
        loggingOptionsButton.setOnClickListener(this);
        pidButton.setOnClickListener(this);
		
		loggingOptionsButton.setText("Logging Options");
		pidButton.setText("PIDs");
        
        // handler will allow us to perform UI updates from the main thread
        handler = new RecordHandler();
        
        // long click on PID to see context menu with Delete option
        registerForContextMenu(listView);
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();

        // register ourselves for notification when PID values become available
        MainActivity.JniCall(JniCallObject.METHOD_DATALOGGING_SET_REQUIRE_UPDATES, new Object[]{true});
        
        // populate list view with PIDs
        Layout();
        
        MainActivity.globalMainActivity.ShowEvalModeMessage( "" );
        
        // Run on each resume so the footer matches the logging state at that moment.
        setPlaybackControlsVisibility();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		// no longer need to be notified of PID values
        MainActivity.JniCall(JniCallObject.METHOD_DATALOGGING_SET_REQUIRE_UPDATES, new Object[]{false});
	}
    
	// repopulate the list of PIDs
    public void Layout()
    {
    	adapter.Clear(); // clear out any existing stuff we have in the PID list
    	
        // The native side returns two parallel arrays: PID ids at index 0 and units flags at index
        // 1 (1 for English, 0 for metric, as SavePidList writes them); both must have the same
        // length.
        Object[] retArray = MainActivity.DataLogging_GetPidList();
        String[] PidList = (String[]) retArray[0];
        int[] UnitsList = (int[]) retArray[1];
        
        for( int i = 0; i < PidList.length; i++ )
        {
        	String[] pidInfo = MainActivity.GetPidRecordInfo( PidList[i] );
        	// Items keep the native list order, and Delete PID relies on this by passing a list
        	// position as the native index.
        	adapter.addItem(adapter.new PListDataRecordItem( pidInfo, UnitsList[i], 0 ) );
        }
        
        // Notified once, after the whole list is rebuilt.
        adapter.notifyDataSetChanged();
    }
    
    // called on the main thread via RecordHandler; each PID occupies 12 display strings
    public void UpdatePids(String[] pidDisplayStrings )
    {
    	// Within each record, string 0 is the unique id and item.UpdateValues reads the rest from
    	// the same offset; for example, a 24-string array holds two PIDs, at offsets 0 and 12.
    	for (int displayStringIndex = 0; displayStringIndex < pidDisplayStrings.length; displayStringIndex += 12)
    	{
    		// find the PidItem that this ID pertains to:
    		int adapterIndex = -1;
    		PListDataRecordAdapter.PListDataRecordItem item = null;
    		// A linear search by unique id, so each batch costs items times PIDs comparisons; ids
    		// must match exactly here, unlike the case-insensitive match in SaveNewPidList.
    		for ( int i = 0; i < adapter.getCount(); i++ )
    		{
    			item = (PListDataRecordAdapter.PListDataRecordItem) adapter.getItem(i);
    			if( item.strUniqueID.compareTo( pidDisplayStrings[displayStringIndex + 0] ) == 0 ) // found the PID we are looking for
    			{
    				adapterIndex = i;
    				break;
    			}
    		}

    		if ( adapterIndex == -1 )
    		{
    			// Values for a PID that is no longer in the list, such as one just deleted, are
    			// skipped.
    			continue;
    		}
    		
    		// update value in list item:
    		item.UpdateValues(pidDisplayStrings, displayStringIndex);
    		
    		// if the requested item is currently displayed, then update the value field:
    		int listIndex = adapterIndex - listView.getFirstVisiblePosition();
    		// getChildAt counts from the first visible row, so subtracting getFirstVisiblePosition
    		// maps the adapter index to a row view; for example, adapter index 7 with first
    		// visible 5 is child 2. Rows scrolled out of view give null, and only their stored
    		// values change.
    		View cell = listView.getChildAt( listIndex );
    		if ( cell != null )
    		{
    			// Only the value fields are set in place, without notifyDataSetChanged, so the
    			// list is not rebuilt on every update.
    			if ( item.useEnglish )
    			{
    				((TextView) cell.findViewById(R.id.value)        ).setText( item.strValueEnglish );
    				((TextView) cell.findViewById(R.id.value_min)    ).setText( item.strValueMinEnglish );
    				((TextView) cell.findViewById(R.id.value_average)).setText( item.strValueAvgEnglish );
    				((TextView) cell.findViewById(R.id.value_max)    ).setText( item.strValueMaxEnglish );
    			}
    			else
    			{
    				((TextView) cell.findViewById(R.id.value)        ).setText( item.strValueMetric );
    				((TextView) cell.findViewById(R.id.value_min)    ).setText( item.strValueMinMetric );
    				((TextView) cell.findViewById(R.id.value_average)).setText( item.strValueAvgMetric );
    				((TextView) cell.findViewById(R.id.value_max)    ).setText( item.strValueMaxMetric );
    			}
    		}
    	}
    }
    
        
    // called from JNI when PID values arrive; hands them to the main thread
    public void OnPidReceived(String[] pidID)
    {
        // Runs on the caller's thread, so the view work is handed to handler; the array travels in
        // msg.obj.
        Message msg = handler.obtainMessage();
        msg.what = RecordHandler.ACTION_UPDATE_PID;
        msg.obj = pidID;
        handler.sendMessage(msg);
    }
    
    @Override
    public void loggingStateChanged( int loggingState )
    {
        // The visibility check is posted to the main thread, while m_playbackControls is told
        // directly on the calling thread.
        Message msg = handler.obtainMessage();
        msg.what = RecordHandler.ACTION_LOGGING_STATE;
        msg.arg1 = loggingState;
        handler.sendMessage(msg);
        
        m_playbackControls.loggingStateChanged(loggingState);
    }
    
    /**
     * Shows playback controls only while a log plays back, paused or not.
     */
    private void setPlaybackControlsVisibility()
    {
        Integer loggingState = (Integer)MainActivity.JniCall( JniCallObject.METHOD_DATALOGGING_GET_LOGGING_STATE, null );
        if ((loggingState.intValue() == MainActivity.DASHCOMMAND_LOGGINGSTATE_PLAYBACK) || (loggingState.intValue() == MainActivity.DASHCOMMAND_LOGGINGSTATE_PLAYBACK_PAUSED))
        {
        	showPlaybackControls();
        }
        else
            hidePlaybackControls();
    }
    
    private void LaunchEditPidsActivity()
    {
    	Intent intent = new Intent( this, DataLogRecordEditActivity.class );
		startActivity( intent );
    }
    
    /**
     * The add screen gets the current PID ids under the same extra key it later returns; its
     * result comes back in onActivityResult under RESULT_ADD_PIDS.
     */
    private void LaunchAddPidsActivity()
    {
    	// get current pid list
        Object[] retArray = MainActivity.DataLogging_GetPidList();
        String[] pidArray = (String[]) retArray[0];
        
        // launch 'add pids' activity
        Intent intentAdd = new Intent( this, AddPidActivity.class );
        intentAdd.putExtra( "selectedPids", pidArray );

        startActivityForResult( intentAdd, RESULT_ADD_PIDS );
    }
    
    /**
     * Rows are matched by their id, so one handler serves both the logging and the PID dialogs.
     */
    private class LoggingOptionsHandler implements AdapterView.OnItemClickListener
	{
		public void onItemClick( AdapterView<?> parent, View view, int position, long id )
		{
			// Checked on its own rather than in the else-if chain; because the ids differ, at most
			// one branch runs.
			if( id == ID_LOG_FILE_MANAGEMENT )
			{
			    LaunchDataLogVehicleActivity();
			}
			if( id == ID_START_DATA_LOGGING )
			{
			    MainActivity.Logging_SetLoggingState( MainActivity.DASHCOMMAND_LOGGINGSTATE_RECORDING );
			}
			else if( id == ID_STOP_DATA_LOGGING )
			{
			    MainActivity.Logging_SetLoggingState( MainActivity.DASHCOMMAND_LOGGINGSTATE_MONITORING );
			}
			else if( id == ID_RESET_LOGGING )
			{
			    MainActivity.Logging_SetLoggingState( MainActivity.DASHCOMMAND_LOGGINGSTATE_MONITOR_RESET );
			}
			
			else if( id == ID_ADD_PIDS )
			{
			    LaunchAddPidsActivity();
			}
			else if( id == ID_REMOVE_PIDS )
			{
                LaunchEditPidsActivity();
			}
			
			// m_loggingOptionsDialog is assigned before the dialog is shown, so it is the dialog
			// that holds the clicked row.
			m_loggingOptionsDialog.dismiss();
		}
	}
    
    private void ShowLoggingOptions( boolean forPids )
	{
		// A fresh list and adapter are built on each call, so the rows match the logging state at
		// the moment of the click.
		ListView loggingOptionsList = new ListView( this );
		PListAdapter adapter = new PListAdapter( this );
		if( m_loggingOptionsHandler == null )
		{
			m_loggingOptionsHandler = new LoggingOptionsHandler();
		}
		loggingOptionsList.setOnItemClickListener( m_loggingOptionsHandler );

		// true comes from the PIDs button and gives the add and remove rows; false comes from the
		// Logging Options button and gives rows that depend on the logging state.
		if ( forPids )
		{
            adapter.addItemWithId( new PListItem( PListAdapter.ITEM_TYPE_LABEL, "Add PIDs" ), ID_ADD_PIDS );
            adapter.addItemWithId( new PListItem( PListAdapter.ITEM_TYPE_LABEL, "Remove PIDs" ), ID_REMOVE_PIDS );
		}
		else
		{
			// Start and Reset are offered only while monitoring; any other state offers Stop instead.
			if( MainActivity.Logging_GetLoggingState() == MainActivity.DASHCOMMAND_LOGGINGSTATE_MONITORING )
			{
				adapter.addItemWithId( new PListItem( PListAdapter.ITEM_TYPE_LABEL, "Start Data Logging" ), ID_START_DATA_LOGGING );
				adapter.addItemWithId( new PListItem( PListAdapter.ITEM_TYPE_LABEL, "Log File Management" ), ID_LOG_FILE_MANAGEMENT );
				adapter.addItemWithId( new PListItem( PListAdapter.ITEM_TYPE_LABEL, "Reset Logging"  ), ID_RESET_LOGGING );				
			}
			else
			{
				adapter.addItemWithId( new PListItem( PListAdapter.ITEM_TYPE_LABEL, "Stop Data Logging" ), ID_STOP_DATA_LOGGING );
				adapter.addItemWithId( new PListItem( PListAdapter.ITEM_TYPE_LABEL, "Log File Management" ), ID_LOG_FILE_MANAGEMENT );
			}
		}
		
		loggingOptionsList.setAdapter( adapter );
		m_loggingOptionsDialog =
			new AlertDialog.Builder( this ).setTitle( "Logging Options" ).setView( loggingOptionsList ).create();
		m_loggingOptionsDialog.show();
	
	}
	
	private void LaunchDataLogVehicleActivity()
	{
		Intent intent = new Intent( this, DataLogsVehiclesActivity.class );
		// Tells the opened activity which screen started it, by class name.
		intent.putExtra("calling_activity", getClass().getName());
		startActivity( intent );
	}
	
	
	//
	// Context Menu
	//
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
	    super.onCreateContextMenu(menu, v, menuInfo);
	    
        // Only listView is registered for the context menu, so menuInfo is adapter info carrying
        // the pressed row's position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;  
        selectedPosition = info.position;
        PListDataRecordAdapter.PListDataRecordItem pidItem = (PListDataRecordAdapter.PListDataRecordItem) adapter.getItem(selectedPosition);
	    menu.setHeaderTitle( pidItem.strPidName );
	    
        menu.add("Delete PID");
        
        // A units toggle is offered only when the PID's English and metric forms differ, and it is
        // labelled with the units not shown now.
        if ( pidItem.isSameEnglishAndMetric == false )
        {
        	if ( pidItem.useEnglish )
                menu.add("Show Metric");
        	else
                menu.add("Show English");
        }
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem menuItem)
	{
	    // Menu items are told apart by their title strings, which must match those added in
	    // onCreateContextMenu.
	    if (menuItem.getTitle().equals("Delete PID"))
	    {
	    	// The list position is passed as the native PID index; this holds because Layout
	    	// builds the items in native list order.
	    	int[] pidPositions = new int[]{ selectedPosition };
	        MainActivity.RemovePids( pidPositions );
	        adapter.RemoveItem(selectedPosition);
	        
			MainActivity.globalMainActivity.ScheduleRenderThreadJniCall( JniCallObject.METHOD_DATALOGGING_RESTART_DATALOGGING, null );
	    }
	    else if (menuItem.getTitle().equals("Show Metric"))
	    {
	    	((PListDataRecordAdapter.PListDataRecordItem) adapter.getItem(selectedPosition)).useEnglish = false;
	    	// Switching units rewrites the whole PID list with the new flags.
	    	SavePidList();
	    }
	    else if (menuItem.getTitle().equals("Show English"))
	    {
	    	((PListDataRecordAdapter.PListDataRecordItem) adapter.getItem(selectedPosition)).useEnglish = true;
	    	SavePidList();
	    }
	    
	    selectedPosition = -1;
	    
	    // Redraws the rows so a deleted row or changed units show at once.
	    adapter.notifyDataSetChanged();
	    
	    return true;
	}
	
	private void SavePidList()
	{
        // Builds the parallel id and units arrays from the adapter in display order; for example,
        // three items with only the second in English give units {0, 1, 0}.
        String[] PidList = new String[adapter.getCount()];
        int[] UnitsList = new int[adapter.getCount()];
        
        for ( int i = 0; i < adapter.getCount(); i++ )
        {
        	PListDataRecordAdapter.PListDataRecordItem item = (PListDataRecordAdapter.PListDataRecordItem) adapter.getItem(i);
        	PidList[i] = item.strUniqueID;
        	UnitsList[i] = item.useEnglish ? 1 : 0; 
        }
    	
        MainActivity.DataLogging_SetPidList( PidList, UnitsList );
        // the logged PID list has changed
        MainActivity.globalMainActivity.ScheduleRenderThreadJniCall( JniCallObject.METHOD_DATALOGGING_RESTART_DATALOGGING, null );
	}
	
	/**
	 * Keeps the units of PIDs already listed and gives new ones metric (0); for example, with A
	 * listed in English and a new selection of {A, B}, the units become {1, 0}. Ids are matched
	 * ignoring case.
	 */
	private void SaveNewPidList( String[] newPids )
	{
        int[] newUnits = new int[newPids.length];
        int p;
        for ( p = 0; p < newUnits.length; p++ )  // default to metric
        	newUnits[p] = 0;  
        
        for ( p = 0; p < newPids.length; p++ )
        {
        	for ( int i = 0; i < adapter.getCount(); i++ )
        	{
        		PListDataRecordAdapter.PListDataRecordItem item = (PListDataRecordAdapter.PListDataRecordItem) adapter.getItem(i);
        		if ( item.strUniqueID.equalsIgnoreCase( newPids[p] ) )
        		{
        			newUnits[p] = item.useEnglish ? 1 : 0;
        			break;
        		}
        	}
        }
        
    	
        MainActivity.DataLogging_SetPidList( newPids, newUnits );
        MainActivity.globalMainActivity.ScheduleRenderThreadJniCall( JniCallObject.METHOD_DATALOGGING_RESTART_DATALOGGING, null );
    	// Layout rereads the list from the native side, so the adapter is replaced only after the
    	// save; the units lookup above needed the old items.
    	this.Layout();
        
	}
    
    @Override
	public void showPlaybackProgress(int currentFrame, int totalFrames)
    {
        m_playbackControls.showPlaybackProgress(currentFrame, totalFrames);
    }
	
	@Override
	public void hidePlaybackControls()
	{
        ((Button) findViewById(R.id.footer_button1)).setVisibility(View.VISIBLE);
        m_playbackControls.hide();
        
        LinearLayout footerLayout = (LinearLayout) findViewById(R.id.footer);
        // Puts back the padding saved in onCreate, on all four sides.
        footerLayout.setPadding(m_footerPadding, m_footerPadding, m_footerPadding, m_footerPadding);
	}
	
	@Override
	public void showPlaybackControls()
	{
        ((Button) findViewById(R.id.footer_button1)).setVisibility(View.GONE);
        m_playbackControls.show();
        
        LinearLayout footerLayout = (LinearLayout) findViewById(R.id.footer);
        // While the playback panel shows, the Logging Options button is gone and the footer has no
        // padding.
        footerLayout.setPadding(0,0,0,0);
	}
	
    /**
     * Runs on the main thread because it was created there; PID batches and logging-state changes
     * both arrive here.
     */
    private class RecordHandler extends Handler
    {
        public static final int ACTION_UPDATE_PID      = 1;
        public static final int ACTION_LOGGING_STATE   = 2;
        
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case ACTION_UPDATE_PID:
                    UpdatePids( (String[]) msg.obj );
                    break;
                    
                case ACTION_LOGGING_STATE:
                    setPlaybackControlsVisibility();
                    break;
                    
                default:
                    break;
            }
        }
    }
    
    /**
     * Both footer buttons share this listener and open the same options dialog with different
     * rows.
     */
    public void onClick(View v)
    {
        if (v == loggingOptionsButton)
        {
            ShowLoggingOptions(false);
        }
        else if (v == pidButton)
        {
            ShowLoggingOptions(true);
        }
    }
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // Cancelled or failed results leave the PID list unchanged.
            case RESULT_ADD_PIDS:
                if (resultCode == RESULT_OK)
                {
                    // The returned array replaces the whole saved list, so it must hold every PID
                    // to keep, not only the new ones.
                    String[] selectedPids = data.getStringArrayExtra("selectedPids");
                    SaveNewPidList( selectedPids );
                }
                break;
                
        }
    }
}
