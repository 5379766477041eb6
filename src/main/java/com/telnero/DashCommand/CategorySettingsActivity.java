/*
 * Lists the settings of one category, named by the "category" extra (default "Units"), each with
 * its current value, and edits one setting at a time. A tap records selectedPosition and opens
 * either an hour picker for "Start of day" or a single-choice dialog for any other row. Both
 * dialogs write through MainActivity.SetSettingCurrentValue, update that row's label2Text and
 * refresh the adapter. Every dialog is removed after use so the next showDialog builds it afresh.
 */
package com.telnero.DashCommand;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TimePicker;

public class CategorySettingsActivity extends PPE_Activity implements AdapterView.OnItemClickListener{
	String category = "Units";
	ListView listView = null;
	PListAdapter adapter = null;
	/**
	 * Setting keys; index i matches adapter row i because the rows are added in this order.
	 */
	String[] categorySettingList = null;
	private final int DIALOG_CHOICES = 1;
	private final int DIALOG_TIME = 2;
	/**
	 * Saved in instance state so a dialog recreated after a restart still targets the same row.
	 */
	private int selectedPosition = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras(); 
		if(extras !=null)
		{
			category = extras.getString("category");
		}
		if( savedInstanceState != null )
		{
			selectedPosition = savedInstanceState.getInt("selectedPosition");
		}
        setTitle(MainActivity.GetCategoryTranslation(category));

        categorySettingList = MainActivity.GetCategorySettingList(category);

        setContentView(R.layout.list_plain);

        // find the screen information
		listView = (ListView)findViewById(R.id.list);
		adapter = new PListAdapter(this);
		for( int i=0; i<categorySettingList.length; i++)
		{
			adapter.addItem( new PListItem( PListAdapter.ITEM_TYPE_LABEL_RIGHTLABEL, 
											MainActivity.GetSettingTranslation(categorySettingList[i]),
											MainActivity.GetSettingCurrentValue(categorySettingList[i])) );
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) 
    {
    	bundle.putInt("selectedPosition", selectedPosition );
    }

    /**
     * Produces whole hours only. In 24-hour form 7 gives "7:00" and 15 gives "15:00". In 12-hour
     * form 0 gives "12:00 AM", 9 gives "9:00 AM", 12 gives "12:00 PM" and 15 gives "3:00 PM".
     */
    private String BuildTimeString( int hour, boolean is24HourView )
    {
		return (is24HourView)?(hour + ":00"):
			   ((hour==0) ?"12:00 AM":
			   ((hour<12) ?(hour + ":00 AM"):
			   ((hour==12)?"12:00 PM":
			   ((hour-12) +":00 PM"))));
    }
    
    private class TimeValues
    {
    	private int hour;
    	private boolean is24HourView;
    	
    	TimeValues( int hour, boolean is24HourView )
    	{
    		this.hour = hour;
    		this.is24HourView = is24HourView;
    	}
    }
    
    /**
     * Does the reverse of BuildTimeString by splitting on a space or a colon. "15:00" gives 15 in
     * 24-hour form, "3:00 PM" gives 15, "12:00 AM" gives 0 and "12:00 PM" stays 12; the minutes
     * are ignored.
     */
    private TimeValues ParseString (String timeStr )
    {
    	String[] components = timeStr.split("[ :]");
    	int hour = Integer.parseInt(components[0]);
    	boolean is24HourView = true; 
    	if( components.length > 2 )
    	{
    		is24HourView = false;
	    	if( components[2].equals("PM") )
	    	{
	    		hour = (hour==12)?12:(hour+12);
	    	}
	    	else if( hour == 12 )
	    	{
	    		hour = 0;
	    	}
    	}
    	return new TimeValues( hour, is24HourView );
    }
    
    private Dialog CreateChoiceDialog()
    {
		final String[] choices = MainActivity.GetSettingValueList(categorySettingList[selectedPosition]);
		final String initialValue = MainActivity.GetSettingCurrentValue(categorySettingList[selectedPosition]);
		// If the current value is not among the choices, the first choice is preselected.
		int initialPos = 0;
		for( int i=0; i<choices.length; i++)
		{
			if (choices[i].equals(initialValue) )
			{
				initialPos = i;
				break;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(MainActivity.GetSettingTranslation(categorySettingList[selectedPosition]));
		// Removing the dialog on cancel makes the next showDialog rebuild it with the current
		// values instead of reusing the cached instance.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener () {
				public void onCancel(DialogInterface dialog) 
				{
		    		removeDialog( DIALOG_CHOICES );
				}       		                					
				});
		builder.setSingleChoiceItems( choices, initialPos, 
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int itemNum)
					{
						MainActivity.SetSettingCurrentValue(categorySettingList[selectedPosition], choices[itemNum]);
						PListItem item = (PListItem)adapter.getItem(selectedPosition);
						item.label2Text = choices[itemNum];
						// Changing the time format rewrites the Start of day value in the other
						// style by inverting is24HourView; for example, "15:00" becomes "3:00 PM".
						if( categorySettingList[selectedPosition].equals("Time format") && !choices[itemNum].equals(initialValue) )
						{
							// This is a time format change. Change the Start of Day format.
							PListItem timeItem = null;
							int i;
							// i ends on the "Start of day" row and also indexes
							// categorySettingList, because rows and keys share positions.
							for( i=0; i<adapter.getCount(); i++ )
							{
								timeItem = (PListItem)adapter.getItem(i);
								if( timeItem.labelText.equals( "Start of day" ))
								{
									break;
								}
							}
							if( timeItem == null )
								return;
				    		String timeString = MainActivity.GetSettingCurrentValue(categorySettingList[i]);
				    		TimeValues timeValues = ParseString(timeString);
				    		timeString = BuildTimeString(timeValues.hour, !timeValues.is24HourView);
							MainActivity.SetSettingCurrentValue(categorySettingList[i], timeString);
							timeItem.label2Text = timeString;							
						}
						adapter.notifyDataSetChanged();
						removeDialog( DIALOG_CHOICES );
					}
				}
			);
		return builder.create();
    }
    
    /**
     * showDialog calls this only when it has no cached dialog for the id, so selectedPosition is
     * read when the dialog is first built.
     */
    protected Dialog onCreateDialog(int id) 
    {
    	Dialog dialog;
    	
        switch (id) 
        {
        case DIALOG_CHOICES:
        	dialog = CreateChoiceDialog();
            break;

        case DIALOG_TIME:
            // Get the current time to display
    		final String timeString = MainActivity.GetSettingCurrentValue(categorySettingList[selectedPosition]);
    		// Parse it into numbers, taking the am/pm into account
    		TimeValues timeValues = ParseString( timeString );
    		// The row position is captured here, so the callback updates that row even if
    		// selectedPosition changes later.
    		HourPickerDialog hourPicker = new HourPickerDialog(this, timeValues.hour, timeValues.is24HourView, selectedPosition);
    		dialog = hourPicker;
    		hourPicker.setMessage(getString( R.string.start_of_day_hint ));
    		hourPicker.setOnCancelListener(new DialogInterface.OnCancelListener () {
				public void onCancel(DialogInterface dialog) 
				{
		    		removeDialog( DIALOG_TIME );
				}       		                					
				});
    		break;
        	
        default:
        	dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
    
	//TimePicker callback
	private class HourPickerDialog extends TimePickerDialog 
	{
		HourPickerDialog(Context context, int hourOfDay, 
			final boolean is24HourView, final int listPosition)
		{
			// TimePickerDialog( context, callback, hour, minute, is24HourView)
			super(context, 
					new TimePickerDialog.OnTimeSetListener(){
						public void onTimeSet (TimePicker view, int hourOfDay, int minute) 
						{
				    		// Keeps the hour in the format the setting had when the picker was
				    		// built.
				    		String value = BuildTimeString( hourOfDay, is24HourView );
				    		MainActivity.SetSettingCurrentValue(categorySettingList[listPosition], value);
				    		PListItem item = (PListItem)adapter.getItem(listPosition);
				    		item.label2Text = value;
				    		PListAdapter adapter = (PListAdapter)listView.getAdapter();
				    		adapter.notifyDataSetChanged();
				    		removeDialog(DIALOG_TIME);
						}
					}, 
				  hourOfDay, 
				  0, 
				  is24HourView);			
		}
		//The minutes can only be 0 here. Stop the user changing them.
		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
		{
			// BuildTimeString drops the minutes, so holding the picker at 0 keeps the displayed
			// time equal to the saved one.
			if( minute != 0 ) 
			{
				view.setCurrentMinute(0);
			}
		}
	}


	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		PListItem item = (PListItem)adapter.getItem(position);
		selectedPosition = position;
		// The row's displayed label decides which of the two dialogs opens.
		if( item.labelText.equals( "Start of day" ))
		{
			showDialog(DIALOG_TIME);
		}
		else
		{
			showDialog(DIALOG_CHOICES);
		}
	}
}
