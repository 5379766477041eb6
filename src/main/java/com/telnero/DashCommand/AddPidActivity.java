/*
 * Lets the user pick PIDs from an expandable list and returns the chosen PID identifiers to the
 * screen that launched it. onCreate copies the caller's "selectedPids" extra into m_selectedPids,
 * builds groups from MainActivity's PID string and hands them to PidInfoAdapter. A tap on a row
 * flips both m_selectedPids membership and the row's is_selected flag. The menu, the sort dialog
 * and the search box change showAllPids, sortMethod or searchString and then call setLayout, which
 * rebuilds the adapter's groups. The selection goes back under the same "selectedPids" key, either
 * on back or once the maxPids limit is reached.
 */
package com.telnero.DashCommand;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class AddPidActivity extends PPE_Activity implements ExpandableListView.OnChildClickListener,DialogInterface.OnClickListener,TextWatcher{
	ExpandableListView listView = null;
	PidInfoAdapter adapter = null;
	/**
	 * When true, PIDs whose available flag is false are listed too; the options menu toggles it.
	 */
	boolean showAllPids = false;
	/**
	 * PID identifiers in the order they were chosen; created only when the launching intent
	 * carries extras.
	 */
	private List<String> m_selectedPids = null;
	/**
	 * The row tapped most recently; addPid, removePid and the purchase dialog all read it.
	 */
	private PidInfo selectedPid = null;
	/**
	 * Group keys used by ParsePidList: none puts everything in one group named "", and the others
	 * group by category, parameter_type or manufacturer.
	 */
	private final int SORT_NONE = 0;
	private final int SORT_CATEGORY = 1;
	private final int SORT_TYPE = 2;
	private final int SORT_MANUFACTURER = 3;
	private int sortMethod = SORT_CATEGORY;
	/**
	 * Lower-cased search text; empty means the grouped view, anything else means the single-group
	 * match view.
	 */
	private String searchString = "";
	/**
	 * 0 means no limit; otherwise onChildClick finishes the activity as soon as the selection
	 * reaches this count.
	 */
	private int m_maxPids = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras(); 
		if(extras !=null)
		{
			// The caller's selection is copied into a fresh list so taps can add and remove
			// entries without touching the extras.
			m_selectedPids = new ArrayList<String>();
			String[] selectedPids = extras.getStringArray("selectedPids");
			for( int i=0; i<selectedPids.length; i++ )
			{
				m_selectedPids.add(selectedPids[i]);
			}
			int maxPids = extras.getInt("maxPids");
			// Bundle.getInt returns 0 for a missing key, so leaving out maxPids leaves the limit
			// off.
			if( maxPids != 0 )
			{
				m_maxPids = maxPids; 
			}
		}
		setContentView(R.layout.list_expandable);

        // Built before the adapter exists, so the first view is grouped by sortMethod, which
        // starts as SORT_CATEGORY.
        ArrayList<NamedArrayList<PidInfo>> pidList = ParsePidList();

		// setup the adapter
		listView = (ExpandableListView)findViewById(R.id.list);
		adapter = new PidInfoAdapter(this, pidList);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(this);
	    EditText searchText = (EditText) findViewById(R.id.search_text);
	    searchText.addTextChangedListener(this);
    }

    /**
     * Replaces the adapter's data on every call, re-parsing the PID string so each is_selected
     * flag is recomputed from m_selectedPids. An empty search gives the grouped list with every
     * group collapsed. Any other search gives one flattened group of matches, expanded so the
     * matches are visible at once.
     */
    private void setLayout()
    {
        if( searchString.compareTo("") == 0 )
        {
    		adapter.pidInfoList = ParsePidList();
    		adapter.Unflatten();
        	int count = adapter.getGroupCount();
    		for(int i = 0; i < count; i++) 
    			listView.collapseGroup(i);
        }
        else
        {
    		adapter.pidInfoList = ParsePidListNoGroups();
    		adapter.Flatten();
        	int count = adapter.getGroupCount();
    		for(int i = 0; i < count; i++) 
    			listView.expandGroup(i);
        }
		// The adapter's list was swapped out above, so the view must be told to redraw.
		adapter.notifyDataSetChanged();
    }

	/**
	 * A locked PID is never added; the purchase prompt appears instead. onChildClick still sets
	 * the row's is_selected afterwards, and the next setLayout recomputes that flag from
	 * m_selectedPids.
	 */
	public void  addPid ()
	{
		if( selectedPid.isLocked() )
		{
			showUnlicensedPidMessage();
		}
		else
		{
			m_selectedPids.add(selectedPid.PID);
		}
    }
	public void  removePid ()
	{
		// List.remove(Object) drops only the first equal string, so a PID present twice stays
		// selected once.
		m_selectedPids.remove(selectedPid.PID);
	}
    
    public void showUnlicensedPidMessage()
    {
		new AlertDialog.Builder(this)
			.setMessage(selectedPid.PID + " is not licensed. Would you like to purchase this PID?")
			.setPositiveButton("Yes", new UnlicensedPidHandler())
			.setNegativeButton("No", null)
			.show();    		    		    	
    }
    
    /**
     * Acts only on the "Yes" button and passes the tapped PID's manufacturer and the current
     * vehicle's year to the purchase page.
     */
    private class UnlicensedPidHandler implements android.content.DialogInterface.OnClickListener 
  	{
    	public void onClick(DialogInterface dialog, int which)
    	{
    		if( which == DialogInterface.BUTTON_POSITIVE )
        	{
        		MainActivity.globalMainActivity.LaunchPurchasePidPage(selectedPid.manufacturer, MainActivity.GetVehicleYear(MainActivity.GetCurrentVehicleKey()));
        	}
    	}
  	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
		// The title shows add_pid_menu_title1 while all PIDs are listed and add_pid_menu_title2
		// otherwise.
		MenuItem item = menu.findItem(R.id.menu_show_pids);
        if( showAllPids )
        {
        	item.setTitle(R.string.add_pid_menu_title1);
        }
        else
        {
        	item.setTitle(R.string.add_pid_menu_title2);
        }
        return true;    	
    }
        
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.add_pid_menu, menu);
        return true;
    }
        
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        boolean retval = true;
        if (item.getItemId() == R.id.menu_show_pids)
        {
        	// Flipping the filter takes effect only through the rebuild in setLayout.
        	showAllPids = !showAllPids;
        	setLayout();
        }
        else if (item.getItemId() == R.id.menu_sort_pids)
        {
        	SortButtonPressed();
        }
        else
        {
        	retval = super.onOptionsItemSelected(item);
        }
        return retval;
    }
    
    /**
     * Builds one group named "" holding each PID that passes the availability filter and whose
     * lower-cased name, identifier or units string contains searchString. With an empty
     * searchString nothing matches and the group stays empty, which is why setLayout calls this
     * only while a search is active.
     */
    private ArrayList<NamedArrayList<PidInfo>> ParsePidListNoGroups()
    {
		// This builds the list
        String pidStr = MainActivity.GetPidString();
		PidInfo[] pInfo = PidInfo.PidInfoCreator(pidStr);
		// order the pids by category and pid name

		ArrayList<NamedArrayList<PidInfo>> parsedList = new ArrayList<NamedArrayList<PidInfo>>();
		NamedArrayList<PidInfo> parentNode = new NamedArrayList<PidInfo>("");
		parsedList.add(parentNode);
		
		for (int i = 0; i < pInfo.length; i++)
		{
			pInfo[i].is_selected = m_selectedPids.contains( pInfo[i].PID );
			
			if (showAllPids || pInfo[i].available)
			{
				if (searchString.compareTo("") != 0)
				{
		    		// searchString is already lower-cased in afterTextChanged, so lowering these
		    		// fields makes the match case-insensitive.
		    		if (pInfo[i].PID_name.toLowerCase().contains(searchString) || pInfo[i].PID.toLowerCase().contains(searchString) || pInfo[i].unitsStr.toLowerCase().contains(searchString))
					{
						//Got a match. Insert in alphabetical order, except keep constants at end.
						boolean added = false;
						boolean bPidIsConstOrCalc = pidIsConstOrCalc( pInfo[i].PID );
						for( int n=0; n<parentNode.size(); n++)
						{
							PidInfo tempPInfo = parentNode.get( n );
							boolean bTempPidIsConstOrCalc = pidIsConstOrCalc( tempPInfo.PID );
							// The new PID goes before the first entry that is either a CONST/CALC
							// PID (when the new one is not) or, within the same kind, sorts after
							// it; a CONST/CALC PID never lands ahead of a normal one. Example:
							// inserting "0E" into [0C, 0D, CALC_X] stops at index 2, giving [0C,
							// 0D, 0E, CALC_X]. Inserting "CONST1" into [0C, CALC_X] finds no spot
							// and is appended.
							if( (!bPidIsConstOrCalc || bTempPidIsConstOrCalc) &&
								((!bPidIsConstOrCalc && bTempPidIsConstOrCalc) || tempPInfo.PID.compareTo( pInfo[i].PID ) > 0) )
							{
								parentNode.add(n, pInfo[i]);
								added = true;
								break;
							}
						}
						if( !added )
						{
							parentNode.add(pInfo[i]);
						}
					}						
				}
			}
		}
        return parsedList;
    }
    	
    /**
     * Groups each PID that passes the availability filter under the key chosen by sortMethod.
     * Group names are kept in ascending String order as groups are created, and each group follows
     * the same PID order as ParsePidListNoGroups.
     */
    private ArrayList<NamedArrayList<PidInfo>> ParsePidList()
    {
		// This builds the list
        String pidStr = MainActivity.GetPidString();
		PidInfo[] pInfo = PidInfo.PidInfoCreator(pidStr);
		// order the pids by category and pid name

		ArrayList<NamedArrayList<PidInfo>> parsedList = new ArrayList<NamedArrayList<PidInfo>>();
		
		for (int i = 0; i < pInfo.length; i++)
		{
			pInfo[i].is_selected = m_selectedPids.contains( pInfo[i].PID );
			
			if (showAllPids || pInfo[i].available)
			{
				String parentString = "";
				switch (sortMethod)
				{
				case SORT_NONE:
					break;
				case SORT_CATEGORY:
					parentString = pInfo[i].category;
					break;
				case SORT_TYPE:
					parentString = pInfo[i].parameter_type;
					break;
				case SORT_MANUFACTURER:
					parentString = pInfo[i].manufacturer;
					break;
				}
				
				// Find out if there are any pids that have been inserted with the
				// same parent already.
				NamedArrayList<PidInfo> parentNode = FindParentNode(parsedList, parentString);
				if( parentNode == null )
				{
					parentNode = new NamedArrayList<PidInfo>(parentString);
					boolean added = false;
					for( int n=0; n<parsedList.size(); n++)
					{
						if( parsedList.get( n ).name.compareTo( parentString ) > 0 )
						{
							parsedList.add(n, parentNode);
							added = true;
							break;
						}
					}
					if( !added )
					{
						parsedList.add(parentNode);
					}
				}
				//Now insert the PID in alphabetical order, except keep constants at end.
				boolean added = false;
				boolean bPidIsConstOrCalc = pidIsConstOrCalc( pInfo[i].PID );
				for( int n=0; n<parentNode.size(); n++)
				{
					PidInfo tempPInfo = parentNode.get( n );
					boolean bTempPidIsConstOrCalc = pidIsConstOrCalc( tempPInfo.PID );
					// Same ordering rule as the search list: normal PIDs in ascending order, then
					// CONST/CALC PIDs.
					if( (!bPidIsConstOrCalc || bTempPidIsConstOrCalc) &&
						((!bPidIsConstOrCalc && bTempPidIsConstOrCalc) || tempPInfo.PID.compareTo( pInfo[i].PID ) > 0) )
					{
						parentNode.add(n, pInfo[i]);
						added = true;
						break;
					}
				}
				if( !added )
				{
					parentNode.add(pInfo[i]);
				}
			}
		}
        return parsedList;
    }
    
	/**
	 * Searches by exact name and returns null when no group matches, which tells ParsePidList to
	 * create one.
	 */
	private NamedArrayList<PidInfo> FindParentNode(ArrayList<NamedArrayList<PidInfo>> topList, String parentString)
    {
		NamedArrayList<PidInfo> list = null;
		for( int i=0; i<topList.size(); i++ )
		{
			if( topList.get( i).name.equals( parentString))
			{
				list = topList.get( i );
				break;
			}
		}
		return list;
	}
	
    /**
     * True when the identifier begins with "CONST" or "CALC"; those PIDs are sorted after all the
     * others.
     */
    private boolean pidIsConstOrCalc( String strPid )
    {
		return (strPid.substring(0, 5).compareTo( "CONST" ) == 0 ||
				strPid.substring(0, 4).compareTo( "CALC" ) == 0);    	
    }
    
	/**
	 * Toggles the tapped PID in both the list and its flag, then redraws only that row, then
	 * checks the limit. It returns false so the list still handles the click itself.
	 */
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) 
	{
		PidInfo pInfo = (PidInfo)adapter.getChild(groupPosition, childPosition);
		selectedPid = pInfo;
		if( pInfo.is_selected )
		{
			removePid();
			pInfo.is_selected = false;
		}
		else
		{
			addPid();
			pInfo.is_selected = true;			
		}
		// Renders into the row's existing view v so the new is_selected state shows without
		// rebuilding the list.
		adapter.getChildView(groupPosition, childPosition, false, v, null);
		if( m_maxPids != 0 )
		{
			// Tested for equality after every tap. With maxPids 1, the first PID that is actually
			// added ends the activity, while a tap on a locked PID leaves the size unchanged.
			if( m_selectedPids.size() == m_maxPids )
			{
				sendResultAndFinish();				
			}
		}
		return false; // we didn't consume, so collapse/expand occurs
	}
	
	/**
	 * Maps the dialog buttons to sort keys: Category is the positive button, Manufacturer the
	 * neutral one and Type the negative one. While a search is active, setLayout uses the
	 * ungrouped builder, so the new order appears only once the search is cleared.
	 */
	private class SortHandler implements DialogInterface.OnClickListener
	{
		public void onClick(DialogInterface dialog, int which)
		{
			switch (which)
			{
			case DialogInterface.BUTTON_POSITIVE:
				sortMethod = SORT_CATEGORY;
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				sortMethod = SORT_MANUFACTURER;
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				sortMethod = SORT_TYPE;
				break;
			}
			setLayout();
		}
	}

	public void SortButtonPressed()
	{
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setMessage("How do you want the PID list sorted?")
			.setPositiveButton("Category", new SortHandler())
			.setNegativeButton("Type", new SortHandler())
			.setNeutralButton("Manufacturer", new SortHandler())
			.setTitle("Sort")
			.create();               
              
		dialog.show();
	}

	/**
	 * Rebuilds the list on every edit, reading the text back from the field rather than from the
	 * Editable argument.
	 */
	public void afterTextChanged(Editable view) 
	{
	    EditText searchText = (EditText) findViewById(R.id.search_text);
	    // matched against lower-cased PID fields
	    searchString = searchText.getText().toString().toLowerCase();
        setLayout();
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) 
	{
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
	}

	/**
	 * Back always returns RESULT_OK with the current selection, so leaving this way keeps any
	 * changes.
	 */
	public void onBackPressed ()
	{
		sendResultAndFinish();
	}
	
	/**
	 * The selection goes back as a String array under the same "selectedPids" key that onCreate
	 * reads.
	 */
	public void sendResultAndFinish()
	{
		String[] selectedPidsArray = new String[m_selectedPids.size()];
		m_selectedPids.toArray( selectedPidsArray ); 
		Intent resultIntent = new Intent(); 
		resultIntent.putExtra("selectedPids", selectedPidsArray ); 
		setResult( Activity.RESULT_OK, resultIntent);       
		finish();
	}
}
