/*
 * Browses shared dashboards in pages of 25 and lets the user pick one to view in detail.
 * getDashboards sends the current start index and search fields as a render-thread JNI request.
 * The results come back through onGetDashXLDashboards, which hands them to DisplayDashboards. A
 * full page ends in a "Next" row, and clicking it moves the start index on and fetches the next
 * page. The search dialog writes the search fields and resets paging to zero, which makes
 * DisplayDashboards replace the list rather than add to it. Picking a dashboard copies its fields
 * into the static selectedDashboard and opens DashboardDetails.
 */
package com.telnero.DashCommand;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DownloadDashboards 
		extends 	PPE_Activity 
		implements 	AdapterView.OnItemClickListener,
		View.OnClickListener {
	
    /**
     * Static, so DashboardDetails can read the chosen dashboard after this activity starts it;
     * each pick overwrites its fields.
     */
    public static DashboardStruct selectedDashboard = new DashboardStruct();

    private PListAdapter	listAdapter		= null;
    private ListView		listView		= null;
    private PListItem[]		cellItems		= null;
    /**
     * Index of the first dashboard in the latest request: 0 for a new search, then 25, 50 and so
     * on as "Next" is clicked.
     */
    private int				startDashboardNum = 0;
    /**
     * Page size sent implicitly through the start index; also sets where the "Next" row sits.
     */
    private final int	dashboardsPerQuery	= 25;
    /**
     * Built in onCreateDialog; Search reads the chosen fields from it, so it must exist before the
     * search button can fire.
     */
    private AlertDialog		searchParametersDialog = null;
    
    
    // search parameters
    private	String		keywords		= "";
    private	String		tags			= "";
    private	String		creator			= "";
    private	String		minRating		= "";
    private	String		sortBy			= "";
    
    private final int DIALOG_NOT_FOUND 	= 1;
    private final int DIALOG_SEARCH    	= 2;

	/**
	 * Spinner positions saved by Search so onPrepareDialog can restore the last choices.
	 */
	int	ratingPos = 0;
	int	sortPos	  = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_plain);
        listView = (ListView)findViewById(R.id.list);
        listAdapter = new PListAdapter(this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);

        // The first entry of SortByStrings is the default sort until the user changes it.
        sortBy = getResources().getStringArray(R.array.SortByStrings)[0];
        getDashboards(); 
    }
    
    
    /*============================================================================
     * DisplayDashboards
     * - display the DashboardStructs that were downloaded from getDashboards()
     */
    private void DisplayDashboards(){

    	// A start index of 0 means a new search, so old results are replaced; later pages are
    	// added below.
    	if(this.startDashboardNum == 0)
    		listAdapter.Clear();
    		
    	int i;
    	for(i=0; i < cellItems.length; i++){
    			listAdapter.addItem(cellItems[i]);	
    	}
    	// After the loop, i equals the number of results; only a full page of 25 gets a "Next 25
    	// Results" row, since a shorter page is taken as the last one.
    	if(i == this.dashboardsPerQuery)
    		listAdapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Next " + this.dashboardsPerQuery + " Results"));
    	
    	// Tells the adapter whether the sort is "Most Views", compared with the exact spinner
    	// text.
    	listAdapter.UseDashboardViews(sortBy.equals("Most Views"));
    	listAdapter.notifyDataSetChanged();   
    	
    	// Scrolls to the top only for a new, non-empty search; appended pages keep the current
    	// scroll position.
    	if(this.startDashboardNum == 0 && listAdapter.getCount() != 0)
    	    listView.setSelectionFromTop(0, 0);
    }

    /*============================================================================
     * onCreateOptionsMenu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.download_dashboards_menu, menu);
        return true;
    }
    
    /*============================================================================
     * onSearchRequested
     */
    @Override
    public boolean onSearchRequested() {
    	showDialog(DIALOG_SEARCH);
    	// Returning false stops the system search UI; the custom search dialog appears instead.
    	return false; // don't go ahead and show the search dialog
    }

    /*============================================================================
     * onOptionsItemSelected
     */  
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
    	
    	if(item.getItemId() == R.id.menu_search_parameters){
    		showDialog(DIALOG_SEARCH);
    		handled = true;
    	}
		return handled;
    }

    /*============================================================================
     * onCreateDialog
     */    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
 
        switch(id) {
        case DIALOG_NOT_FOUND:
        	dialog = new AlertDialog.Builder(this)
        		.setMessage("Error: Dashboard not found!")
        		.create();
        	break;
        case DIALOG_SEARCH:
        	// The layout is inflated without a parent, since the dialog takes it as its own
        	// content view.
        	searchParametersDialog = new AlertDialog.Builder(this)
        								.setView(getLayoutInflater().inflate(R.layout.dashboard_search_parameters, null))
        								.create();        								
        	dialog = searchParametersDialog;
        	break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        
        return dialog;
    }
 
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch(id) {
	        case DIALOG_NOT_FOUND:
	            break;
	        // Runs each time the dialog is shown, so the fields show the last search and not stale
	        // edits from a cancelled dialog.
	        case DIALOG_SEARCH:
	        	((EditText)dialog.findViewById(R.id.search_keyword)).setText(keywords);
	        	((EditText)dialog.findViewById(R.id.search_tags)).setText(tags);
	        	((EditText)dialog.findViewById(R.id.search_creator)).setText(creator);
	        	((Spinner)dialog.findViewById(R.id.search_rating)).setSelection(ratingPos);
	        	((Spinner)dialog.findViewById(R.id.search_sort)).setSelection(sortPos);
	       
	        	((Button)dialog.findViewById(R.id.search_button)).setOnClickListener(this);
	        	break;
	        default:
	            super.onPrepareDialog(id, dialog);
	            break;
        }
    }
        
    /*============================================================================
     * getDashboards
     * - perform a JNI call to download DashboardStructs from the DashCommand 
     *   server based on the search parameters from the search dialog.
     * - after a successful download the DisplayDashboards process should be called. 
     */
    private void getDashboards(){
      
    	// if there was an error just bring up the app without any dashboards found in the list
    	if(MainActivity.globalMainActivity == null)
    		return;

    	// Arguments go in the order start index, keywords, tags, creator, minimum rating, sort;
    	// the reply arrives through onGetDashXLDashboards.
    	MainActivity.globalMainActivity.ScheduleRenderThreadJniCall(JniCallObject.METHOD_GET_DASHXL_DASHBOARDS, 
    			new Object[]{ 	new Integer(this.startDashboardNum),
    						   	this.keywords,
    						   	this.tags,
    						  	this.creator, 
    						  	this.minRating,
    						   	this.sortBy});

    }
    
    /*============================================================================
     * Search
     * - perform a search from the parameter options from the dialog box
     */
    private void Search(){
	   // Reads the text fields as shown; empty fields are sent as empty strings.
	   keywords 	= 	((EditText)searchParametersDialog.findViewById(R.id.search_keyword)).getText().toString();
	   tags 		= 	((EditText)searchParametersDialog.findViewById(R.id.search_tags)).getText().toString();
	   creator 		= 	((EditText)searchParametersDialog.findViewById(R.id.search_creator)).getText().toString();
	   minRating	=	(String)((Spinner)searchParametersDialog.findViewById(R.id.search_rating)).getSelectedItem();
	   sortBy		=	(String)((Spinner)searchParametersDialog.findViewById(R.id.search_sort)).getSelectedItem();
	   
	    // Positions are kept apart from the item text so the spinners can be restored by index.
	    ratingPos	=	((Spinner)searchParametersDialog.findViewById(R.id.search_rating)).getSelectedItemPosition();
	    sortPos		=	((Spinner)searchParametersDialog.findViewById(R.id.search_sort)).getSelectedItemPosition();    
	   
	   searchParametersDialog.dismiss();
    	
	   // Resetting to 0 makes DisplayDashboards clear the old list when results arrive.
	   startDashboardNum = 0;
       getDashboards();
    }
    
    /*============================================================================
     * onItemClick
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The "Next" row is always one past the last result: page one fills positions 0 to 24, so
		// "Next" is at 0 + 25 = 25; after one click start is 25 and results fill 25 to 49, so
		// "Next" is at 50.
		if(position == this.startDashboardNum + this.dashboardsPerQuery){
			startDashboardNum += this.dashboardsPerQuery;
			listAdapter.RemoveItem(position);
			getDashboards();
		}else{
			// A null item has no dashboard to show, so the "not found" dialog appears instead.
			PListItem item = (PListItem)listAdapter.getItem(position);
			if(item == null){
				showDialog(DIALOG_NOT_FOUND);
				return;
			}else{
				selectedDashboard.fileId 		= item.fileId;
				selectedDashboard.author 		= item.dashAuthor;
				// long1 is read as milliseconds since the epoch and shown as abbreviated month,
				// day and year.
				selectedDashboard.date  		= new SimpleDateFormat("MMM d, yyyy").format(new Date(item.long1));
				selectedDashboard.size 			= item.dashSize;
				selectedDashboard.title 		= item.dashTitle;
				selectedDashboard.skinsetName 	= item.dashSkinsetName;
				selectedDashboard.image 		= null;
			}
			Intent intent = new Intent(this, DashboardDetails.class);
			startActivity(intent);
		}
	}

	/*============================================================================
	 * onClick
	 */	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.search_button)
			Search();		
	}	
	
	/**
	 * onGetDashXLDashboards
	 * - stores the dashboards that were returned and then calls
	 *   DisplayDashboards for UI display.
	 */
	public void onGetDashXLDashboards(PListItem cellItems[]){
		// The new page is kept for DisplayDashboards, which decides whether to replace or add to
		// the list.
		this.cellItems = cellItems;
		setTitle("DashXL.net: " + sortBy);
		DisplayDashboards(); // visually show the downloaded dashboards
	}
}
