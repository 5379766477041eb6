package com.telnero.DashCommand;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnero.QuickGaugeView;
import com.telnero.QuickGaugesView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class QuickGaugesActivity extends PPE_Activity
                                 implements QuickGaugesView.QuickGaugesConnector,
                                            PageScrollView.PageScrollListener,
                                            View.OnClickListener {
	// Guards the menu pixel buffer
	private static Object menuPixelsLock = new Object();

	// Show FPS
	static boolean shouldShowFps = false;
	/**
	 * Frames, StartTime and FramesPerSecond are updated only by MenuHandler, and only while
	 * shouldShowFps is set.
	 */
	int Frames = 0;
	long StartTime = 0;
	float FramesPerSecond=0;
	TextView m_fpsText = null;

	// Background image view
	ImageView m_backgroundImg = null;
	
	// Menu View
	MenuView m_menuView = null;
	/**
	 * m_MenuPixels, m_paintWidth and m_paintHeight are read and written only inside synchronized
	 * (menuPixelsLock). The buffer holds m_paintWidth * m_paintHeight ARGB ints, row by row.
	 */
	private int[] m_MenuPixels;
	private int m_paintWidth, m_paintHeight;
	public static int MESSAGE_INVALIDATE = 1;
	
	// Quick Gauges Views
	ArrayList<QuickGaugesView> m_quickGaugesViews = new ArrayList<QuickGaugesView>();
	private int m_currentPage = 0;
	
	// Root View
	RelativeLayout m_rootLayout = null;

	// Scroll View
	PageScrollView m_scrollView = null;
	
	// Playback controls
	PlaybackControls m_playbackControls;
	
	// Page number view
	final int MILLISECONDS_PAGE_NUMBER_VIEW = 1000;
	LinearLayout m_pageNumberView = null;
	
	// Navbar
	LinearLayout m_navbar = null;
	
	// Toolbar
	static final int ID_BUTTON_EDIT = 100;
	static final int ID_BUTTON_DONE = 101;
	static final int ID_BUTTON_ADD = 102;
	static final int ID_BUTTON_OPTIONS = 103;	
	LinearLayout m_toolbar = null;
	
	// Set when all gauges must be rendered once this activity is in the foreground again
	boolean m_shouldRenderAllGauges = false;
	
	// The handler for our thread
	QuickGaugesActivityHandler m_activityHandler = null;
	
	// Dialogs
	AlertDialog m_optionsDialog = null, m_backgroundDialog = null;
	
	// Values passed to Editor when editing
	boolean	m_isEditingNewGauge = false;
	
	// Whether we're editing
	boolean m_isEditing = false;
	
	// Whether we're currently switching view, used to skip partial gauge rendering in this case
	private boolean m_isSwitchingView = false;
	
	// Timer for fading the page number view
	private CountDownTimer m_pageNumberTimer = null;

	/**
	 * Constructor
	 */	
	public QuickGaugesActivity() {
		m_menuView = null;
		// -1 never equals a real view width, so onDraw draws nothing until the first buffer has
		// been filled.
		m_paintWidth = -1;
		m_paintHeight = -1;
		m_scrollView = null;
		m_pageNumberTimer = null;
		m_handler = null;
		m_MenuPixels = null;
		m_playbackControls = null;
		m_pageNumberView = null;
		m_navbar = null;
	}
	
	/**
	 * Called when activity is first created
	 */
	@SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. m_scrollView must exist before any page is added, because
        // addQuickGaugePage adds to it. m_rootLayout must exist before addNavbar and addToolbar,
        // which add themselves to it.
        super.onCreate(savedInstanceState);
        
        // Hide typical title area
        try 
        {
        	((View)findViewById(android.R.id.title).getParent()).setVisibility(View.GONE);
        }
        catch (Exception ex) 
        {
        }

        // Create menu view
        m_menuView = createMenuView();

        // Create scroll view
        m_scrollView = createScrollView();

        // Create page number view
        m_pageNumberView = createPageNumberView();
        
		// Create root layout as the only child to this activity
		m_rootLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
    		android.view.ViewGroup.LayoutParams.FILL_PARENT,
    		android.view.ViewGroup.LayoutParams.FILL_PARENT
		);
		m_rootLayout.setLayoutParams(rootLayoutParams);
        
		// Background image
		m_backgroundImg = new ImageView(this);
		m_backgroundImg.setLayoutParams(new RelativeLayout.LayoutParams(
			android.view.ViewGroup.LayoutParams.FILL_PARENT,
			android.view.ViewGroup.LayoutParams.FILL_PARENT
		));
		m_backgroundImg.setScaleType(ImageView.ScaleType.FIT_XY);
		// The background is the first child, so later children of the RelativeLayout draw over it.
		m_rootLayout.addView(m_backgroundImg);
		
		// Set background (get the stored background image)
		String backgroundImageUrl = (String)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_BACKGROUND_FILENAME, null);
		setBackgroundImage(backgroundImageUrl);
        
		// Navbar
		m_navbar = addNavbar();
		addToolbarButton(m_navbar, ID_BUTTON_EDIT, "Edit");
		// The navbar and toolbar are added before the scroll view and so sit beneath it. They call
		// bringToFront when shown.
		m_navbar.setVisibility(View.GONE);
		
		// Toolbar
		m_toolbar = addToolbar();
		addToolbarButton(m_toolbar, ID_BUTTON_OPTIONS, "Options");
		addToolbarButton(m_toolbar, ID_BUTTON_ADD, "Add Gauge");
		addToolbarButton(m_toolbar, ID_BUTTON_DONE, "Done");
		m_toolbar.setVisibility(View.GONE);
		
		// Load quick gauge views 
		MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_LOAD_FROM_SETTINGS, new Object[] {this});
		
		// Add one gauge view if none are defined
		if (m_quickGaugesViews.size() == 0) {
			// From here on there is always at least one page, which getCurrentQuickGaugesView
			// relies on.
			addQuickGaugePage(false);
		}
		
		// Add views to root layout
		m_rootLayout.addView(m_scrollView);
        m_rootLayout.addView(m_menuView);
        m_rootLayout.addView(m_pageNumberView);
        // INVISIBLE keeps the menu view's layout size, so onShouldRenderMenu sees non-zero
        // dimensions even while the menu is hidden.
        m_menuView.setVisibility(View.INVISIBLE);

        // OnLayoutChangeListener exists from API 11 only, so below that the stored current page is
        // not restored on start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	m_rootLayout.addOnLayoutChangeListener(new RootLayoutOnChangeListener());
        }

        // Add playback controls view 
        m_playbackControls = new PlaybackControls(this);
        RelativeLayout.LayoutParams playbackLayoutParams = new RelativeLayout.LayoutParams(
			android.view.ViewGroup.LayoutParams.FILL_PARENT,
			android.view.ViewGroup.LayoutParams.WRAP_CONTENT
		);
        // The playback controls share the bottom edge with the toolbar.
        playbackLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        m_playbackControls.setLayoutParams(playbackLayoutParams);
        m_rootLayout.addView(m_playbackControls);
        
        // FPS view
		shouldShowFps = (Boolean)MainActivity.JniCall(JniCallObject.METHOD_SHOULD_SHOW_FPS, null);
    	if (shouldShowFps) {
    		// Create text view
    		m_fpsText = new TextView(this);
    		m_fpsText.setText("20");
    		m_fpsText.setTextColor(Color.RED);
    		
    		// Add to root layout
    		m_rootLayout.addView(m_fpsText);
    	}
    	
    	// Show layout
    	setContentView(m_rootLayout);

    	// Create handler for launching edit mode
		m_activityHandler = new QuickGaugesActivityHandler();
		
		// Create menu handler
		m_handler = new MenuHandler();
	}

	/**
	 * An empty URI selects the built-in tiled drawable. Otherwise the image at the URI is decoded,
	 * scaled against the display size. On failure this returns false and leaves the current
	 * background in place. bitmapUri must not be null.
	 */
	private boolean setBackgroundImage(String bitmapUri) {
		// Empty string means use default
		boolean success = false;
		if (bitmapUri.equals("")) {
			try {
				// Load the image, depending on the current device
				Bitmap bitmap = null;
				// The DashLink label selects the dashlink drawable.
				if (((Integer)MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_LABEL_TYPE, null)).intValue() == MainActivity.PRIVATELABEL_TYPE_DASHLINK) {
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_gauges_dashlink);					
				} else {
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_gauges);
				}
				
				// Use image as tiling background
				BitmapDrawable img = new BitmapDrawable(getResources(), bitmap);
				img.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				m_backgroundImg.setImageDrawable(img);	
				success = true;
			}
			catch (OutOfMemoryError ex) {
				// An OutOfMemoryError while decoding is logged and reported as failure.
				MainActivity.JniCall(JniCallObject.METHOD_LOG_INFO_STRING, new Object[] {"Error loading gauges background image: " + ex.getMessage()});
			}
		} else {
			// Get max image size from display
	        Display display = getWindowManager().getDefaultDisplay();

			// Decode image file
			Bitmap bitmap = getScaledBitmapFromUri(Uri.parse(bitmapUri), display.getHeight(), display.getWidth());
	        if (bitmap != null) {
	        	// Use image as tiling background
				BitmapDrawable img = new BitmapDrawable(getResources(), bitmap);
				img.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				m_backgroundImg.setImageDrawable(img);
				success = true;
	        }
		}
		return success;
	}
	
	/****************************************************************************************
	 * Lifecycle
	 ****************************************************************************************/

	@Override
	public void onResume() {
		super.onResume();
		
		// Reload all gauges if necessary
		if (m_shouldRenderAllGauges) {			
			requestRenderAllGauges();
		}
		
		// Show playback controls while playing back a log
		Integer loggingState = (Integer)MainActivity.JniCall(JniCallObject.METHOD_DATALOGGING_GET_LOGGING_STATE, null);
		if (loggingState.intValue() == MainActivity.DASHCOMMAND_LOGGINGSTATE_PLAYBACK || loggingState.intValue() == MainActivity.DASHCOMMAND_LOGGINGSTATE_PLAYBACK_PAUSED) {
			showPlaybackControls();
		} else {
			hidePlaybackControls();
		}

		// Set the PID list
		setPidList();
		
		// Hide busy indicator
		MainActivity.globalMainActivity.HideBusyIndicator();
	}
	
    /**
     * Gauge handles are destroyed only when finishing. A pause for the editor or the image picker
     * keeps them for the return.
     */
    @Override
	public void onPause() {
		super.onPause();
		
		// Clean up if activity is finishing
		if (isFinishing()) {
			// Destroy the gauge handles for each quick gauges view
			for (int i = 0; i < m_quickGaugesViews.size(); i += 1) {
				m_quickGaugesViews.get(i).destroyAllGaugeHandles();
			}
		}
	}
	
	/****************************************************************************************
	 * Navbar
	 ****************************************************************************************/
	private LinearLayout addNavbar() {
		// Create layout
		LinearLayout toolbar = new LinearLayout(this);
		RelativeLayout.LayoutParams tbParams = new RelativeLayout.LayoutParams(
			android.view.ViewGroup.LayoutParams.FILL_PARENT,
			android.view.ViewGroup.LayoutParams.WRAP_CONTENT
		);
		tbParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		toolbar.setLayoutParams(tbParams);
		toolbar.setBackgroundColor(Color.GRAY);
		toolbar.setPadding(5, 5, 5, 5);
		
		// Add toolbar to root layout
		m_rootLayout.addView(toolbar);
		
		return toolbar;
	}
	
	/****************************************************************************************
	 * Toolbar
	 ****************************************************************************************/
	private LinearLayout addToolbar() {
		// Create layout
		LinearLayout toolbar = new LinearLayout(this);
		RelativeLayout.LayoutParams tbParams = new RelativeLayout.LayoutParams(
			android.view.ViewGroup.LayoutParams.FILL_PARENT,
			android.view.ViewGroup.LayoutParams.WRAP_CONTENT
		);
		tbParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		toolbar.setLayoutParams(tbParams);
		toolbar.setBackgroundColor(Color.GRAY);
		toolbar.setPadding(5, 5, 5, 5);
		
		// Add toolbar to root layout
		m_rootLayout.addView(toolbar);
		
		return toolbar;
	}
	
	/**
	 * A weight of 1.0 on every button makes them share the bar width equally.
	 */
	private void addToolbarButton(LinearLayout toolbar, int id, String buttonLabel) {
		Button b = new Button(this);
		LinearLayout.LayoutParams bParams = new LinearLayout.LayoutParams(
			android.view.ViewGroup.LayoutParams.FILL_PARENT,
			android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
			1.0f
		);
		b.setLayoutParams(bParams);
		b.setText(buttonLabel);
		b.setOnClickListener(this);
		b.setId(id);
		toolbar.addView(b);
	}
	
	private void showToolbar(boolean show) {
		if (show) {
			m_toolbar.setVisibility(View.VISIBLE);
			// bringToFront is needed because the toolbar was added beneath the scroll view.
			m_toolbar.bringToFront();
		}
		else {
			m_toolbar.setVisibility(View.GONE);
		}
	}
	
	/****************************************************************************************
	 * Edit gauges
	 ****************************************************************************************/
	private class QuickGaugesActivityHandler extends Handler {
		public static final int ACTION_TOGGLE_EDIT = 1;
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_TOGGLE_EDIT:					
				toggleEditing();
				break;
			}
		}
	};

	/**
	 * Posts the toggle, so it runs later on the handler's thread rather than inside the caller.
	 */
	public void editModeCallback() {
		m_activityHandler.sendEmptyMessage(QuickGaugesActivityHandler.ACTION_TOGGLE_EDIT);
	}

	/****************************************************************************************
	 * QuickGaugesConnector Interface
	 ****************************************************************************************/
	@Override
	public void showPlaybackProgress(int current, int total) {
		m_playbackControls.showPlaybackProgress(current, total);
	}

	@Override
	public void hidePlaybackControls() {
		m_playbackControls.hide();
	}

	@Override
	public void showPlaybackControls() {
		// Playback controls stay hidden in edit mode.
		if (!m_isEditing) {
			m_playbackControls.show();
		}
	}

	@Override
	public void togglePlaybackControls() {
		if (!m_isEditing) {
			m_playbackControls.toggleShow();
		}
	}
	
	@Override
	public void loggingStateChanged(int newState) {
		// Notify playback controls
		m_playbackControls.loggingStateChanged(newState);
	}
	
	/****************************************************************************************
	 * Handle back button press
	 ****************************************************************************************/
	@Override
	public void onBackPressed() {
		// Back leaves edit mode first and finishes the activity only when not editing.
		QuickGaugesView qgv = getCurrentQuickGaugesView();
		if (qgv.getEditing()) {
			toggleEditing();
		}
		else {
			// Close the activity
			finish();
		}
	}
	
	/****************************************************************************************
	 * Options button
	 ****************************************************************************************/
	static final int ID_OPTION_REMOVE_GAUGE = 1;
	static final int ID_OPTION_EDIT_GAUGE = 2;
	static final int ID_OPTION_MOVE_GAUGE = 3;
	static final int ID_OPTION_ADD_PAGE = 4;
	static final int ID_OPTION_REMOVE_PAGE = 5;
	static final int ID_OPTION_EXPORT_PAGE = 6;
	static final int ID_OPTION_IMPORT_PAGE = 7;
	static final int ID_OPTION_BACKGROUND = 8;
	static final int ID_OPTION_BACKGROUND_DEFAULT = 9;
	static final int ID_OPTION_BACKGROUND_CHOOSE = 10;
	static final int ID_OPTION_COPY_GAUGE = 11;
	
   	public void optionsButtonPressed() {
   		ListView lv = new ListView(this);
   		PListAdapter adapter = new PListAdapter(this);

   		// Retrieve current page
   		getCurrentQuickGaugesView();
   		
   		// Add each option item
   		// Add page
   		adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Add Page"), ID_OPTION_ADD_PAGE);
   		
   		// Remove page
   		if (m_quickGaugesViews.size() > 1) {
   			adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Remove Current Page"), ID_OPTION_REMOVE_PAGE);
   		}
   		
   		// Export page
   		adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Export Page"), ID_OPTION_EXPORT_PAGE);

   		// Import page
   		adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Import Page"), ID_OPTION_IMPORT_PAGE);

   		// Change background
   		adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Set Background"), ID_OPTION_BACKGROUND);

   		// Attach adapter
   		lv.setAdapter(adapter);
   		
   		// Set the click handler
   		lv.setOnItemClickListener(new OptionsItemClickHandler());
   		
   		// Create dialog
   		m_optionsDialog = new AlertDialog
   			.Builder(this)
   			.setView(lv)
   			.setNegativeButton(R.string.cancel, 
   				new DialogInterface.OnClickListener() {
   					public void onClick(DialogInterface dialog, int which) {
   					}
   				})
   			.create();
   		
   		// Show dialog
   		m_optionsDialog.show();
   		Button ok = m_optionsDialog.getButton(DialogInterface.BUTTON_POSITIVE);
   		ok.setEnabled(false);
   	}
   	
   	public void backgroundButtonPressed() {
   		ListView lv = new ListView(this);
   		PListAdapter adapter = new PListAdapter(this);

   		// Reset default background
   		adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Reset To Default"), ID_OPTION_BACKGROUND_DEFAULT);

   		// Choose new background
   		adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Choose Background"), ID_OPTION_BACKGROUND_CHOOSE);
 
   		// Attach adapter
   		lv.setAdapter(adapter);
   		
   		// Set the click handler
   		lv.setOnItemClickListener(new BackgroundItemClickHandler());
   		
   		// Create dialog
   		m_backgroundDialog = new AlertDialog
	   		.Builder(this)
	   		.setView(lv)
	   		.setNegativeButton(R.string.cancel, 
	   			new DialogInterface.OnClickListener() {
	   				public void onClick(DialogInterface dialog, int which) {
	   					dialog.dismiss();
	   				}
	   			})
	   		.create();
   		
   		// Show dialog
   		m_backgroundDialog.show();
   		Button ok = m_backgroundDialog.getButton(DialogInterface.BUTTON_POSITIVE);
   		ok.setEnabled(false);
   	}
   	
	@Override
	public void displayGaugeOptions() {
		ListView lv = new ListView(this);
   		PListAdapter adapter = new PListAdapter(this);

   		// Retrieve current page and selected gauge
   		QuickGaugesView qgv = getCurrentQuickGaugesView();

   		// Validate that we have selected a gauge
   		QuickGaugeView selectedGaugeView = qgv.getSelectedGauge();
   		if (selectedGaugeView != null) {     		
	   		// Add each option item
	   		// Edit gauge
	   		adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Edit gauge"), ID_OPTION_EDIT_GAUGE);
	   		
	   		// Move gauge
	   		adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Move gauge"), ID_OPTION_MOVE_GAUGE);
	   		
	   		// Remove gauge
	   		adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Remove gauge"), ID_OPTION_REMOVE_GAUGE);
	   		
	   		// Copy gauge
	   		adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Copy gauge"), ID_OPTION_COPY_GAUGE);
	   		
	   		// Attach adapter
	   		lv.setAdapter(adapter);
	   		
	   		// Set the click handler
	   		lv.setOnItemClickListener(new OptionsItemClickHandler());
	   		
	   		// Create dialog
	   		m_optionsDialog = new AlertDialog
	   			.Builder(this)
	   			.setView(lv)
	   			.setNegativeButton(R.string.cancel, 
	   				new DialogInterface.OnClickListener() {
	   					public void onClick(DialogInterface dialog, int which) {
	   						// Clear the selected gauge
	   						getCurrentQuickGaugesView().clearSelectedGauge();
	   					}
	   				})
	   			.create();
	   		
	   		// Show dialog
	   		m_optionsDialog.show();
	   		Button ok = m_optionsDialog.getButton(DialogInterface.BUTTON_POSITIVE);
	   		ok.setEnabled(false);
   		}
	}   	

	/****************************************************************************************
	 * Import/Export
	 ****************************************************************************************/
	static final int GAUGES_EXPORT = 1;
	static final int GAUGES_IMPORT = 2;
	
	private void importExportQuickGaugesPage(final int operation) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		if (operation == GAUGES_IMPORT) {
			alert.setTitle("Import Page");
		} else {
			alert.setTitle("Export Page");
		}
		alert.setMessage("Filename:");

		// Set an EditText view to get user input 
		LayoutInflater li = getLayoutInflater();
	    View inputView = li.inflate(R.layout.dialog_input_view, null); 
		final EditText input = (EditText) inputView.findViewById(R.id.edittext);
		// The default path is gauges.xml in the config directory.
		input.setText(MainActivity.GetConfigDirPath() + "/gauges.xml"); // default file path
		alert.setView(inputView);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String filepath = input.getText().toString();
				if (operation == GAUGES_IMPORT)
					importQuickGaugesPage(filepath);
				else
					exportCheckFileExists(filepath);
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
			    // Canceled.
			  }
		});

		alert.show();
	}

	private void exportQuickGaugesPage(String filename) {
		QuickGaugesView qgv = getCurrentQuickGaugesView();
		
		// Call JNI to export it
		QuickGaugesView[] qgvArray = {qgv};
		MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_EXPORT_PAGE, new Object[] {filename, qgvArray});
	}

	/**
	 * Asks before overwriting an existing file. Otherwise the export runs immediately.
	 */
	private void exportCheckFileExists(final String filename) {
		File gaugeFile = new File(filename);
		if (gaugeFile.exists()) {
			new AlertDialog.Builder(this)
        		.setTitle("Warning")
        		.setMessage(filename + " exists. Do you want to overwrite this file?")
        		.setNegativeButton(R.string.cancel, 
        				new DialogInterface.OnClickListener() {
        					public void onClick (DialogInterface dialog, int which) {        						
        					}
        		})
        		.setPositiveButton(R.string.ok, 
        			new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {
        					exportQuickGaugesPage(filename);
        				}
        			})
        		.show();
		}
		else {
			exportQuickGaugesPage(filename);
		}
	}
	
	/**
	 * The page import call receives this activity. Afterwards the last page is shown.
	 */
	private void importQuickGaugesPage(String filename) {
		// Call JNI to import it
		MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_IMPORT_PAGE, new Object[] {filename, this});
		
		// Navigate to the last quick gauges view
		m_scrollView.setCurrentFeature(m_quickGaugesViews.size() - 1);
	}
	/****************************************************************************************
	 * Remove gauge
	 ****************************************************************************************/
	public void showWarningRemoveGauge() {
   		new AlertDialog.Builder(this)
   			.setTitle("Remove Gauge")
       		.setMessage("Do you want to remove this gauge?")
       		.setNegativeButton(R.string.cancel, null)
       		.setPositiveButton(R.string.ok, 
	        	new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	// Retrieve current page and selected gauge
	               		QuickGaugesView qgv = getCurrentQuickGaugesView();
	               		QuickGaugeView qgov = qgv.getSelectedGauge();
	               		
	                	// Remove the gauge
	               		qgv.removeGauge(qgov, true);
	                }
	            }).show();
	}
	
	/****************************************************************************************
	 * Remove page
	 ****************************************************************************************/
	public void showWarningRemovePage() {
   		new AlertDialog.Builder(this)
   			.setTitle("Warning")
       		.setMessage("You are about to delete this entire page")
       		.setNegativeButton(R.string.cancel, null)
       		.setPositiveButton(R.string.ok, 
	        	new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	// Remove the page
	                	removeQuickGaugePage();
	                }
	            }).show();
	}
	
	/****************************************************************************************
	 * Launch edit gauge
	 ****************************************************************************************/
	@Override 
	public void launchEditGauge(boolean isNewGauge) {
		QuickGaugesView qgv = getCurrentQuickGaugesView();
		QuickGaugeView qgove = qgv.getSelectedGauge();
		
		// Save isEditingNewGauge
		m_isEditingNewGauge = isNewGauge;
		
		// Fire up the editor with the data
		Intent editGaugeIntent = new Intent(this, QuickGaugesEditorActivity.class);
		editGaugeIntent.putExtra("gaugeHandle", qgove.getQuickObjectHandle());
		editGaugeIntent.putExtra("gaugeRelativeSize", qgove.getRelativeSize());
		editGaugeIntent.putExtra("gaugeSize", qgove.getSizeWidth());
		editGaugeIntent.putExtra("isNewGauge", isNewGauge);
		// Requires a selected gauge. The result arrives in onActivityResult under GAUGES_IMPORT.
		startActivityForResult(editGaugeIntent, GAUGES_IMPORT);
	}
	
	/****************************************************************************************
	 * Check if we can move gauge to next/prev gauges view
	 ****************************************************************************************/
	@Override 
	public boolean checkCanScroll(int gaugeIndex) {
		// gaugeIndex 0 asks about the previous page and 1 about the next page. Any other value
		// returns false.
		if (gaugeIndex == 0) {
			return m_currentPage != 0 ? true : false;
		}
		else if (gaugeIndex == 1) {
			return (m_currentPage + 1 < m_quickGaugesViews.size()) ? true : false;
		}
		return false;
	}
	
	/****************************************************************************************
	 * Move a gauge to the left or right
	 ****************************************************************************************/
	@Override
	public void scrollGauge(int gaugeIndex, QuickGaugeView qgov) {
		// Get current and destination quick gauges views
		QuickGaugesView qgvSrc = getCurrentQuickGaugesView();
		QuickGaugesView qgv = null;
		int newQgvPageIndex = -1;
		// The same bounds as checkCanScroll apply. With no page in that direction, newQgvPageIndex
		// stays -1 and nothing moves.
		if (gaugeIndex == 0) {
			if (m_currentPage != 0) {
				newQgvPageIndex = m_currentPage - 1;
			}
		}
		else if (gaugeIndex == 1) {
			if (m_currentPage + 1 < m_quickGaugesViews.size()) {
				newQgvPageIndex = m_currentPage + 1;
			}
		}
		
		// The gauge is re-centred at (0.5, 0.5) on the destination page and removed from the
		// source before it is transferred.
		if (newQgvPageIndex != -1) {
			qgv = m_quickGaugesViews.get(newQgvPageIndex);
			
			// Set the relative center
			qgov.setCenter(0.5, 0.5);
			
			// Remove the gauge
			qgvSrc.removeGauge(qgov, false);
			
			// Transfer the gauge
			qgv.transferGauge(qgov);

			// Scroll to the new quick gauges view
			m_scrollView.setCurrentFeature(newQgvPageIndex);
		}
	}
	
	@Override 
	public int copyGauge(int quickGaugeHandle) {
		// Call JNI
		int cloneHandle = ((Integer)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_COPY_GAUGE, new Object[] {quickGaugeHandle})).intValue();

		// Reload gauges
		requestRenderAllGauges();
		
		// Return the new view handle
		return cloneHandle;
	}
	
	/****************************************************************************************
	 * Toggle editing
	 ****************************************************************************************/
	private void toggleEditing() {
		// Leaving edit mode saves every page to the settings, not just the current one.
		m_isEditing = !m_isEditing;
		showToolbar(m_isEditing);
		QuickGaugesView qgv = getCurrentQuickGaugesView();

		if (!m_isEditing) {
			qgv.setEditing(false);
			// Save all quick gauges views
			MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_SAVE_TO_SETTINGS, new Object[] {m_quickGaugesViews.toArray()});
		}
		else {
			qgv.setEditing(true);
		}
		m_rootLayout.invalidate();
	}       

	/****************************************************************************************
	 * Quick Gauges view interactions
	 ****************************************************************************************/
	QuickGaugesView getCurrentQuickGaugesView() {
		// m_currentPage must be a valid index. It changes only in ViewSwitched and
		// removeQuickGaugePage.
		return m_quickGaugesViews.get(m_currentPage);
	}
	
	/**
	 * Adds a new quick gauges view to the end of the scroll view
	 */ 
	public QuickGaugesView addQuickGaugePage(boolean switchToNewPage) {
		QuickGaugesView qgv = new QuickGaugesView(this);

		// Set listener
		qgv.setListener(this);
		
		// New pages start out of edit mode
		qgv.setEditing(false);
		
		// Add to our list
		m_quickGaugesViews.add(qgv);
		
		// Add to scroll view
		m_scrollView.addFeatureItem(qgv, switchToNewPage);
		
		// Return the quick gauges view
		return qgv;
	}
	
	/**
	 * Removes the current quick gauges view and makes a neighbouring page current
	 */
	void removeQuickGaugePage() {
		// Requires at least two pages; the options list offers removal only when more than one
		// exists. fromPage and toPage are scroll view indices, and the scroll view still holds the
		// removed page. For example, with pages A, B, C and C current, C is dropped, B (index 1)
		// becomes current, fromPage is 2 and toPage is 1.
		QuickGaugesView qgv = getCurrentQuickGaugesView();
		m_quickGaugesViews.remove(qgv);
		int fromPage = m_currentPage;
		int toPage = m_currentPage - 1;
		
		// Reset current page and get the next view
		if (m_currentPage != 0) {
			qgv = m_quickGaugesViews.get(m_currentPage - 1);
			m_currentPage -= 1;
		}
		else {
			// Removing page 0 makes the former page 1 the new page 0. toPage stays 1 because the
			// scroll view still counts the removed page, and m_currentPage remains 0.
			qgv = m_quickGaugesViews.get(0);
			toPage = 1;
		}
		
		// Show this page as editable
		qgv.setEditing(true);

		// Remove from the scroll view
		m_scrollView.removeFeatureItem(fromPage, toPage);
	}
	
	/****************************************************************************************
	 * Options menu
	 ****************************************************************************************/
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	// If not editing then show renderable options menu
    	QuickGaugesView qgv = getCurrentQuickGaugesView();
    	// Returning false keeps the system menu from appearing. The menu key instead toggles the
    	// natively rendered menu, and it is ignored while the current page is editing.
    	if (!qgv.getEditing()) {
    		if (m_menuView.getVisibility() == View.GONE ||
    			m_menuView.getVisibility() == View.INVISIBLE) {
    			showOptionsMenu();
    		}
    		else {
    			// Clear touches
    			MainActivity.globalMainActivity.ScheduleRenderThreadJniCall(JniCallObject.METHOD_TOGGLE_OPTIONS_MENU, null);
    			onOptionsMenuHidden();
    		}  
    	}
    	return false;
    }
    
    public void showOptionsMenu() {
		// Show menu view
		m_menuView.setVisibility(RelativeLayout.VISIBLE);
		m_menuView.bringToFront();
		
		// Clear touches and render menu
		MainActivity.globalMainActivity.ScheduleRenderThreadJniCall(JniCallObject.METHOD_TOGGLE_OPTIONS_MENU, null);
		renderOptionsMenu();
    }
    
    public void onOptionsMenuHidden() {
    	m_menuView.setVisibility(View.INVISIBLE);
    	renderOptionsMenu();
    }
    
    public void renderOptionsMenu() {
    	MainActivity.globalMainActivity.SendMessageToRenderThread(MainActivity.HANDLER_RENDER_GAUGE_MENU, null);
    }
    
    private MenuView createMenuView() {
    	// Create the menu view
    	MenuView menuView = new MenuView(this);
    	menuView.setBackgroundColor(Color.TRANSPARENT);
    	
		RelativeLayout.LayoutParams spLayoutParams = new RelativeLayout.LayoutParams(
			android.view.ViewGroup.LayoutParams.FILL_PARENT,
			android.view.ViewGroup.LayoutParams.FILL_PARENT
		);
		menuView.setLayoutParams(spLayoutParams);
		return menuView;
    }
    
	private class MenuView extends View {
		public MenuView(Context context) {
			super(context);
			setOnTouchListener(touchListener);
		}
		   
		/**
		 * Re-renders only while visible. A hidden menu is rendered when showOptionsMenu runs.
		 */
		@Override
	    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// defers intial render until we know exact menu view bounds
			if (this.getVisibility() == View.VISIBLE)
				MainActivity.globalMainActivity.SendMessageToRenderThread(MainActivity.HANDLER_RENDER_GAUGE_MENU, null);
	    }
		
	    @Override
	    protected void onDraw(Canvas canvas) {
	    	// Holding menuPixelsLock keeps this from reading m_MenuPixels while onShouldRenderMenu
	    	// reallocates or refills it.
	    	synchronized (menuPixelsLock) {
	    		Boolean shouldDrawMenu = (Boolean)MainActivity.JniCall(JniCallObject.METHOD_IS_OPTIONS_MENU_DISPLAYED, null);
		    	// The buffer is drawn only while its width still matches the view. After a resize
		    	// the frame stays transparent until the next fill. The row stride equals
		    	// m_paintWidth because rows are packed with no padding.
		    	if (m_MenuPixels != null && shouldDrawMenu && m_paintWidth == this.getWidth()) {
			        canvas.drawBitmap(m_MenuPixels, 0, m_paintWidth, 0, 0, m_paintWidth, m_paintHeight, true, null);
		    	} else {
		    		// information for this frame is currently unavailable, so don't render anything
		    		canvas.drawARGB(0, 0, 0, 0);
		    	}
	    	}
		}
	    
		private View.OnTouchListener touchListener = new View.OnTouchListener() {
	        public boolean onTouch(View view, MotionEvent ev) {
	            // setup for call to JNI
	            int x = (int)ev.getX();
	            int y = (int)ev.getY();
	            MainActivity.HandlerMessageObject obj = MainActivity.globalMainActivity.new HandlerMessageObject();
	            obj.arg1 = MenuView.this.getWidth();
	            obj.arg2 = MenuView.this.getHeight();
	            obj.arg3 = x;
	            obj.arg4 = y;

   	            // send the appropriate render thread event based on the type of touch
	             switch (ev.getAction()) {
	             // Each event carries the view size and the touch position. Other actions, such as
	             // cancel, are not forwarded.
	             case MotionEvent.ACTION_DOWN:
					MainActivity.globalMainActivity.SendMessageToRenderThread(MainActivity.HANDLER_TOUCH_DOWN, obj);
					break;
				 case MotionEvent.ACTION_MOVE:
	            	MainActivity.globalMainActivity.SendMessageToRenderThread(MainActivity.HANDLER_TOUCH_MOVE, obj);
	            	break;
	             case MotionEvent.ACTION_UP:
					MainActivity.globalMainActivity.SendMessageToRenderThread(MainActivity.HANDLER_TOUCH_UP, obj);
					break;
	            }
	                
				// Returning true consumes ACTION_DOWN, so the view keeps receiving the move and up
				// events of the same gesture.
				return true;
	        }
	    };

	};

	/****************************************************************************************
	 * Page number view 
	 ****************************************************************************************/
	
	private LinearLayout createPageNumberView() {
		LinearLayout layout = new LinearLayout(this);
		RelativeLayout.LayoutParams plLayoutParams = new RelativeLayout.LayoutParams(
			android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
			android.view.ViewGroup.LayoutParams.WRAP_CONTENT
		);
		plLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		plLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The indicator sits 75 pixels above the bottom edge.
		plLayoutParams.setMargins(0, 0, 0, 75);
		layout.setLayoutParams(plLayoutParams);
		layout.setBackgroundColor(Color.TRANSPARENT);
		layout.setVisibility(View.GONE);
		return layout;
	}
	
	/**
	 * Shows one dot per page, with targetView highlighted, and then fades it out. Any running
	 * timer is cancelled first so an earlier countdown cannot hide the new indicator early.
	 */
	@SuppressLint("NewApi")
	private void showPageNumberView(int targetView) {
		// Cancel a page number time if it exists
		if (m_pageNumberTimer != null) {
			m_pageNumberTimer.cancel();
		}
		
		// Clear all added views
		m_pageNumberView.removeAllViews();

		// Create an indicator for each page
		for (int i = 0; i < m_quickGaugesViews.size(); i += 1) {
			// Create image view
			ImageView iv = new ImageView(this);
			// Each dot is 20 x 20 pixels with 5 pixels of padding on each side.
			iv.setLayoutParams(new RelativeLayout.LayoutParams(
				20,
				20
			));
			iv.setPadding(5, 0, 5, 0);
			if (targetView == i) {
				iv.setImageResource(R.drawable.page_current);
			}
			else {
				iv.setImageResource(R.drawable.page_noncurrent);
			}
			m_pageNumberView.addView(iv);
		}
		
		// Show page number view
		m_pageNumberView.setVisibility(View.VISIBLE);
		m_pageNumberView.bringToFront();
		// setAlpha needs API 11. Older devices show the indicator fully opaque until onFinish
		// hides it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			m_pageNumberView.setAlpha(1.0f);
		}
		
		// Hide page number view after a small delay
		m_pageNumberTimer = new CountDownTimer(MILLISECONDS_PAGE_NUMBER_VIEW, 20) {
			@SuppressLint("NewApi")
			public void onTick(long millisUntilFinished) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					if (millisUntilFinished < 500) {
						// The indicator stays opaque for the first 500 ms and then fades linearly.
						// With 250 ms left, alpha = 1 - (500 - 250) / 500 = 0.5.
						float alpha = 1.0f - ((500 - millisUntilFinished) / 500.0f);
						m_pageNumberView.setAlpha(alpha);
					}
				
					// Request layout
					m_pageNumberView.requestLayout();
				}
			}
			public void onFinish() {
				hidePageNumberView();
				m_pageNumberTimer = null;
			}
		}.start();
	}
	
	private void hidePageNumberView() {
		m_pageNumberView.setVisibility(View.GONE);
	}
	
	/****************************************************************************************
	 * Scroll view
	 ****************************************************************************************/
	private PageScrollView createScrollView() {
		// Create the page scroll view
    	PageScrollView psv = new PageScrollView(this);
    	psv.setHorizontalScrollBarEnabled(false);	
    	
    	// Set the page scroll listener
    	psv.setPageScrollListener(this);
    	
    	// Return the page scroll view
    	return psv;
	}

	/****************************************************************************************
	 * Render gauges
	 ****************************************************************************************/
	public void renderGauges(int[] pExceptions) {
		// Check if this is a render of everything
		boolean renderAll = false;
		// A null pExceptions renders every page. A non-null array goes to the current page's
		// render only.
		if (pExceptions == null) {
			renderAll = true;
		}
		
		// Skip this if we're in the middle of switching view and specified to render a specific
		// set of gauges and not all gauges
		if (!m_isSwitchingView || renderAll) {
			// Render the gauges
			if (renderAll) {
				// Render all quick gauges views
				for (int i = 0; i < m_quickGaugesViews.size(); i += 1) { 
					// While a page swipe is in progress, partial renders are dropped but full
					// renders still run.
					m_quickGaugesViews.get(i).render(null);
				}
			}
			else {
				// Render only the current quick gauges view
				QuickGaugesView qgv = getCurrentQuickGaugesView();
				qgv.render(pExceptions);
			}
			
			// Notify the handler to invalidate all gauge views
			m_handler.sendEmptyMessage(MESSAGE_INVALIDATE);
		}
	}
	
	/**
	 * MenuHandler is created in onCreate, so its messages are handled on the UI thread.
	 * renderGauges and onShouldRenderMenu post MESSAGE_INVALIDATE here rather than invalidating
	 * views themselves. m_handler is null until onCreate finishes, so neither may run before then.
	 */
	private class MenuHandler extends Handler {
	    @Override
		public void handleMessage(Message msg) {
	    	if (msg.what == MESSAGE_INVALIDATE) {
	    		// Invalidate all gauge views
	    		for (int i = 0; i < m_quickGaugesViews.size(); i += 1) {
					QuickGaugesView qgv = m_quickGaugesViews.get(i);
					qgv.invalidateGauges();
	    		}
	    		
	    		// Invalidate the menu
	    		m_menuView.invalidate();
	    		
	    		// Update FPS
	    		if (shouldShowFps) {
		            // The first message after a reset only starts the clock.
		            if(Frames == 0) { // First frame, initialize timer
		            	StartTime=System.currentTimeMillis();
		            }

		            Frames++;

		            long NowTime = System.currentTimeMillis();
		            if (NowTime-StartTime > 1000) { // 1 second has passed, record and update display
		            	// Frames are counted per invalidate message. For example, 45 messages over
		            	// 1500 ms gives 45 / 1.5 = 30. The counter resets once more than a second
		            	// has passed, so the shown value changes about once a second.
		            	FramesPerSecond = Frames/((NowTime-StartTime)/1000.0f);
		                Frames=0;
		                StartTime=NowTime;
		            }

		            // Update FPS Text
		            m_fpsText.setText("FPS: " + Math.round(FramesPerSecond));
	    		}
	    	}
	    }
	};
	
	MenuHandler m_handler = null;
	/**
	 * Fills m_MenuPixels through the menu render call and then schedules a redraw. Nothing happens while the
	 * menu view has no size yet.
	 */
	public void onShouldRenderMenu() {
		// don't continue if height or width is not available
		if (m_menuView.getWidth() == 0 || m_menuView.getHeight() == 0) {
			return;
		}

		// uses a synchronized block to prevent race conditions and ensure only one thread is modifying the information on m_MenuPixels at a time
		synchronized (menuPixelsLock) {
			// don't recreate m_MenuPixels unless absolutely necessary, this will save some allocation time
			if (m_MenuPixels == null || m_paintWidth != this.m_menuView.getWidth() || m_paintHeight != this.m_menuView.getHeight()) {
				// The buffer is reallocated only when the view size changes. For example, 800 x
				// 480 needs 384,000 ints, about 1.5 MB.
				m_paintWidth = this.m_menuView.getWidth();
				m_paintHeight = this.m_menuView.getHeight();
				try {
					// The element count m_paintWidth * m_paintHeight is computed in int.
					m_MenuPixels = new int[m_paintWidth * m_paintHeight];
				}
				catch (OutOfMemoryError ex) {
					MainActivity.JniCall(JniCallObject.METHOD_LOG_INFO_STRING, new Object[] {"Error rendering menu in gauges (" + m_paintWidth + ")(" + m_paintHeight + "): " + ex.getMessage()});
					new AlertDialog.Builder(MainActivity.currentActivity)
						.setMessage("Out of memory.")
						.setPositiveButton("OK", null)
						.setTitle("Error!")
						.setCancelable(true)
						.show();
					// On allocation failure the dialog is shown, the native draw is skipped and no
					// redraw is scheduled.
					return;
				}
			}
			// Draw the options menu into the pixel buffer
			MainActivity.JniCall(JniCallObject.METHOD_RENDER_QUICKGAUGE_MENU, new Object[] {m_MenuPixels, m_paintWidth, m_paintHeight});
		}
			
		// Hide busy indicator
		MainActivity.globalMainActivity.HideBusyIndicator();
		
		// Invalidate the menu (causes the menu to redraw itself)
		m_handler.sendEmptyMessage(MESSAGE_INVALIDATE);
	}
	
	/****************************************************************************************
	 * Helper utilities
	 ****************************************************************************************/	
	// Handles the first layout of the root view
	private class RootLayoutOnChangeListener implements View.OnLayoutChangeListener {	
		/**
		 * Handles the first layout only and then removes itself. The stored page is applied only
		 * when it is in range and differs from the current one.
		 */
		@SuppressLint("NewApi")
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
	    		int oldRight, int oldBottom) {
			// Re-render the gauges
			requestRenderAllGauges();
			
			// Show the stored current page
			Integer currentPage = (Integer)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_CURRENT_PAGE, null);
			if (currentPage.intValue() < m_quickGaugesViews.size() && currentPage.intValue() != m_currentPage) {
				m_scrollView.setCurrentFeature(currentPage);
			}
			
			// Remove listener
			v.removeOnLayoutChangeListener(this);
		}
	}

	// Handle re-rendering the gauges a configuration change occurs
	@Override
	public void onConfigurationChanged(Configuration c) {
		super.onConfigurationChanged(c);
		
		// Notify quick gauge views of the configuration change
		for (int i = 0; i < m_quickGaugesViews.size(); i += 1) { 
			// Each page is notified first. Then all gauges are re-rendered and the scroll view
			// snaps back to the current page.
			m_quickGaugesViews.get(i).onConfigurationChanged();
		}
		
		// Reload gauges
		requestRenderAllGauges();

		// Request layout of the menu view
		m_menuView.requestLayout();
		
		// Snap to the current page
		m_scrollView.snapToFeature(m_currentPage);
	}
	
	// Requests that all gauges are rendered, this will occur when we are switched to if not immediately
	private void requestRenderAllGauges() {
		// We cannot render native gauges if we are not the foreground activity
		if (!MainActivity.IsCurrentClass("QuickGaugesActivity")) {
			// Native rendering needs this activity in front. Otherwise the request is remembered
			// and onResume issues it.
			m_shouldRenderAllGauges = true;
		}
		else {
			MainActivity.HandlerMessageObject obj = MainActivity.globalMainActivity.new HandlerMessageObject();
			obj.o1 = null;
			MainActivity.globalMainActivity.SendMessageToRenderThread(MainActivity.HANDLER_RENDER_QUICK_GAUGES, obj);
		}
	}
	
	/****************************************************************************************
	 * Subclasses
	 ****************************************************************************************/
	// Handle selection of background items
	private class BackgroundItemClickHandler implements AdapterView.OnItemClickListener {		
	    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
	    	// Branch by the item chosen
	    	switch ((int)id) {
	    	case ID_OPTION_BACKGROUND_CHOOSE:
	    		new photoThread().start();
	    		break;
	    	case ID_OPTION_BACKGROUND_DEFAULT:
	    		// Store the default (empty) background
	    		MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_SET_BACKGROUND_FILENAME, new Object[] {""});
				// The empty string is both the stored value and the marker for the default
				// background.
				setBackgroundImage("");
	    		break;
	    	}
	    	
	    	// Close the dialog
	    	m_backgroundDialog.dismiss();
	    	m_backgroundDialog = null;
	    }
	}
	
	// Handle selection of options items
	private class OptionsItemClickHandler implements AdapterView.OnItemClickListener {		
	    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
	    	// Branch by the item chosen
	    	switch ((int)id) {
	    	case ID_OPTION_EDIT_GAUGE:
	    		// Edit the gauge within the dialog on screen
	    		launchEditGauge(false);
	    		break;
	    	case ID_OPTION_MOVE_GAUGE:
	    		gaugeMoveBegin();
	    		break;
	    	case ID_OPTION_ADD_PAGE:
	    		addQuickGaugePage(true);
	    		break;
	    	case ID_OPTION_REMOVE_PAGE:
	    		showWarningRemovePage();
				break;
	    	case ID_OPTION_REMOVE_GAUGE:
	    		showWarningRemoveGauge();
	    		break;
	    	case ID_OPTION_EXPORT_PAGE:
	    		importExportQuickGaugesPage(GAUGES_EXPORT);
	    		break;
	    	case ID_OPTION_IMPORT_PAGE:
	    		importExportQuickGaugesPage(GAUGES_IMPORT);
	    		break;
	    	case ID_OPTION_COPY_GAUGE:
	    		getCurrentQuickGaugesView().duplicateSelectedGauge();
	    		break;
	    	case ID_OPTION_BACKGROUND:
	    		String backgroundImageUrl = (String)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_BACKGROUND_FILENAME, null);
	    		// With no stored background the picker opens directly. Otherwise the user chooses
	    		// between resetting and picking.
	    		if (backgroundImageUrl.equalsIgnoreCase("")) {
	    			new photoThread().start();
	    		} else {
	    			backgroundButtonPressed();
	    		}
	    		break;
	    		
	    	}
	    	
	    	// Close the dialog
	    	m_optionsDialog.dismiss();
	    	m_optionsDialog = null;
	    }
	}
	
	private class photoThread extends Thread {
        @Override
		public void run() {
        	try {
        		Intent i = new Intent(Intent.ACTION_PICK, 
        				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        		// Request code 10 must match the case in onActivityResult.
        		startActivityForResult(i, 10);
        		
        	} catch (ActivityNotFoundException anfe) {
				// This thread has no looper, so the alert is shown from the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						new AlertDialog.Builder(MainActivity.currentActivity)
							.setMessage("Unable to find an app to choose an image. Is the Gallery app installed?")
							.setPositiveButton("OK", null)
							.setTitle("Error!")
							.setCancelable(true)
							.show();
					}
				});
			}
        }
	}
	
	/**
	 * Decodes the image at imageUri, subsampled so each side lands roughly within the given
	 * bounds. Returns null when the URI cannot be opened or the data cannot be decoded. Both
	 * bounds are integer divisors and must be non-zero.
	 */
	private Bitmap getScaledBitmapFromUri(Uri imageUri, int maxHeight, int maxWidth) {
		AssetFileDescriptor assetFileDescriptor;
		
		// Get file descriptor for image
		try {
			assetFileDescriptor = getContentResolver().openAssetFileDescriptor(imageUri, "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		
		// Get file descriptor
		FileDescriptor fileDescriptor = assetFileDescriptor.getFileDescriptor();

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in. No pixel memory
		// is allocated and the returned bitmap is null.
		BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
		
		// Calculate ratios of the image size to the requested size
	    final int heightRatio = options.outHeight / maxHeight;
	    // Integer division floors each ratio. For example, outHeight 3000 / maxHeight 1000 = 3 and
	    // outWidth 4000 / maxWidth 2000 = 2, and the larger ratio (3) is used so both sides shrink
	    // enough. A 1999-pixel side against a 1000 bound gives only 1, so the decoded side can
	    // still be almost twice the bound.
	    final int widthRatio = options.outWidth / maxWidth;

	    // Set actual values
	    options.inSampleSize = Math.max(heightRatio, widthRatio);
	    // An image smaller than the bounds gives a ratio of 0, which is raised to 1 so the image
	    // decodes at full size.
	    if (options.inSampleSize < 1)
	    	options.inSampleSize = 1;
	    
	    // Decode bitmap
	    options.inJustDecodeBounds = false;
	    // This second pass allocates the subsampled bitmap. A null result means the data could not
	    // be decoded as an image.
	    Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
	    try {
	    	assetFileDescriptor.close();
	    } catch (IOException e) {
	    }
		
        if (bitmap == null) {
    		return null;
	    }
        return bitmap;
	}
	
	/****************************************************************************************
	 * PageScrollListener interface
	 ****************************************************************************************/
	@Override
	public void showViewIndicator(int viewIndex) {
		// Show view indicator
		showPageNumberView(viewIndex);
	}

	/**
	 * Cleared again in ViewSwitched. Until then renderGauges drops partial renders.
	 */
	@Override
	public void ViewSwitchBegan() {
		// Prevent partial rendering while switching view
		m_isSwitchingView = true;
	}

	/**
	 * Edit mode is cleared on the old page before m_currentPage changes and set on the new one
	 * afterwards, so only the current page is in edit mode. The new index is stored in the engine,
	 * and the layout listener reads it back from there.
	 */
	@Override
	public void ViewSwitched(int viewIndex) {
		// Allow rendering now that we have stopped switching view
		m_isSwitchingView = false;
		
		// See if we actually changed views
		if (viewIndex != m_currentPage) {
			// View index is changing
			if (m_isEditing) {
				// Set the previous view to not editing (put it in non edit mode)
				getCurrentQuickGaugesView().setEditing(false);
			}
			
			// Set the current page to the view index
			m_currentPage = viewIndex;
			
			// Update the edit mode if we're editing
			if (m_isEditing) {
				// Set the new view to editing (put it in edit mode if editing mode is active)
				getCurrentQuickGaugesView().setEditing(true);
			}

			// Update the pid list
			setPidList();

			// Call JNI, currentPage has been updated
			MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_SAVE_CURRENT_PAGE, new Object[] {viewIndex});
		}
	}
	
	/****************************************************************************************
	 * PID list penalty boxes require knowledge of all PIDs displayed in the current quick gauge screen
	 ****************************************************************************************/
	private void setPidList() {
		// Call JNI and set list of PIDs for polling
		QuickGaugesView qgv = getCurrentQuickGaugesView();
	   	// The PID list is scheduled on the render thread for the current page only. ViewSwitched
	   	// and onResume refresh it.
	   	MainActivity.globalMainActivity.ScheduleRenderThreadJniCall(JniCallObject.METHOD_QUICKGAUGE_SET_PID_LIST, new Object[] {qgv});
	}
	
	/****************************************************************************************
	 * Toolbar button clicks
	 ****************************************************************************************/
	@Override
	public void onClick(View v) {
		// Branch by the button clicked
		switch (v.getId()) {
		case ID_BUTTON_EDIT:
			m_navbar.setVisibility(View.GONE);
			toggleEditing();
			break;
		case ID_BUTTON_ADD:
			QuickGaugesView qgv = getCurrentQuickGaugesView();
			qgv.addGauge();
			break;
		case ID_BUTTON_DONE:
			editModeCallback();
			break;
		case ID_BUTTON_OPTIONS:
			optionsButtonPressed();
			break;
		}
	}

	/****************************************************************************************
	 * Touch event handlers
	 ****************************************************************************************/
	private Runnable hideNavbar = new Runnable() {
      public void run() {
    	  m_navbar.setVisibility(View.GONE);
      }
    };

	@Override
	public boolean onSingleTapUp(MotionEvent ev) {
		// If we tap the screen we'll show or hide the playback controls if we're logging (playing back)
		Integer loggingState = (Integer)MainActivity.JniCall(JniCallObject.METHOD_DATALOGGING_GET_LOGGING_STATE, null);
		// Playback, paused or not, makes a tap toggle the playback controls
		// instead of showing the navbar.
		if (loggingState.intValue() == MainActivity.DASHCOMMAND_LOGGINGSTATE_PLAYBACK || loggingState.intValue() == MainActivity.DASHCOMMAND_LOGGINGSTATE_PLAYBACK_PAUSED) {
			togglePlaybackControls();         
		} else if (m_navbar.getVisibility() == View.GONE && !m_isEditing) {
			m_navbar.setVisibility(View.VISIBLE);
			m_navbar.bringToFront();
	    
			// The navbar hides itself again after 5 seconds.
			m_rootLayout.postDelayed(hideNavbar, 5000);
		}
		return true;
	}
	
	@Override
	public void onLongPress(MotionEvent ev) {
		QuickGaugesView qgv = getCurrentQuickGaugesView();
		if (!qgv.getEditing()) {
			showOptionsMenu();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    switch (requestCode) {
	    // Request code GAUGES_IMPORT (2) carries the gauge editor's result from launchEditGauge.
	    case GAUGES_IMPORT:
    		QuickGaugesView qgv = getCurrentQuickGaugesView();
    		if (resultCode == RESULT_OK) {
	    		// Get the new relative size
	    		String gaugeRelativeSize = data.getStringExtra("gaugeRelativeSize");
	    		Double gaugeSize = data.getDoubleExtra("gaugeSize", 0);
	    		boolean isNewGauge = data.getBooleanExtra("isNewGauge", false);
	    		
	    		// Update the selected gauge
	    		QuickGaugeView qgov = qgv.getSelectedGauge();
	    		if (qgov != null) {
	    			// A gaugeSize of 0 or a missing gaugeRelativeSize leaves that property
	    			// unchanged.
	    			if (gaugeSize != 0) {
	    				qgov.setSizeWidth(gaugeSize);
	    			}
	    			
	    			if (gaugeRelativeSize != null) {
	    				qgov.setRelativeSize(gaugeRelativeSize);
	    			}

	    			// Set the PID list as a new gauge might have added PIDs
	    			setPidList();

	    			// Start moving a new gauge
	    			if (isNewGauge) {
		    			// A new gauge goes straight into move mode. Otherwise the selection is
		    			// cleared.
		    			gaugeMoveBegin();
	    			}
	    			else {
	    				// If we're not continuing a move op, clear the selected gauge
	    				qgv.clearSelectedGauge();
	    			}
	    		}
	    		
				// Reload the gauges
				requestRenderAllGauges();
    		} 
    		// The editor was cancelled
    		else {
    			// Remove the selected gauge
	    		QuickGaugeView qgov = qgv.getSelectedGauge();
	    		// Any result other than RESULT_OK removes the selected gauge if it was new; an
	    		// existing gauge stays.
	    		if (qgov != null && m_isEditingNewGauge) {
	    			qgv.removeGauge(qgov, true);
	    		}
    		}
	    	break;
        // Request code 10 comes from the image picker started by photoThread.
        case 10:
            if (resultCode == RESULT_OK) {
                String uri = data.getData().toString();
                boolean success = setBackgroundImage(uri);
                // The URI is stored only after it decoded, so an image that fails to load never
                // becomes the saved background.
                if(success) {
                    // Store the chosen background
                    MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_SET_BACKGROUND_FILENAME, new Object[] {uri});	
                } else {
	            	new AlertDialog.Builder(MainActivity.currentActivity)
				    .setMessage("Unable to select image as background.")
				    .setPositiveButton("OK", null)
				    .setTitle("Error!")
				    .setCancelable(true)
				    .show();
                }
            }
		        
	        break;
	    }
	}
	
	@Override
	public void gaugeMoveBegin() {
		// During a move, page scrolling is disabled and the toolbar hidden. gaugeMoveFinished
		// restores both.
		QuickGaugesView qgv = getCurrentQuickGaugesView();
		QuickGaugeView qgov = qgv.getSelectedGauge();
		
		// Tell quick gauges view to start moving this gauge
		getCurrentQuickGaugesView().beginMoveGauge(qgov);
		
		// Hide toolbar
		m_toolbar.setVisibility(View.GONE);
		
		// Disable scrolling
		m_scrollView.setEnableScrolling(false);
	}
	
	@Override
	public void gaugeMoveFinished() {
		// Show toolbar
		m_toolbar.setVisibility(View.VISIBLE);
		
		// Enable scrolling
		m_scrollView.setEnableScrolling(true);
	}
}
