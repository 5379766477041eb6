package com.telnero.DashCommand;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class QuickGaugesEditorActivity extends PPE_Activity implements OnItemClickListener, OnClickListener {
	PListAdapter m_adapter;
	private int m_gaugeHandle;
	private String m_gaugeRelativeSize;
	private Double m_gaugeSizeWidth;
	private boolean m_isNewGauge = false;
	
	/**
	 * These row ids are also used as request codes for startActivityForResult, so onActivityResult
	 * can route each result back to the row that opened it.
	 */
	private static final int ID_STYLE = 1;
	private static final int ID_TYPE = 2;
	/**
	 * PID rows use ids from ID_PID to ID_LAST_PID (3 to 19), one per PID index, so up to 17 PIDs
	 * map into this range. Index 17 or more would give ids equal to ID_SIZE and the ids after it.
	 */
	private static final int ID_PID = 3;
	private static final int ID_LAST_PID = 19;
	private static final int ID_SIZE = 20;
	private static final int ID_LABEL = 21;
	private static final int ID_LOW_LIMIT = 22;
	private static final int ID_HIGH_LIMIT = 23;
	private static final int ID_MULTIPLIER = 24;
	private static final int ID_LOW_WARNING = 25;
	private static final int ID_HIGH_WARNING = 26;
	private static final int ID_WARNING_DISPLAY_TYPE = 27;
	private static final int ID_LOW_ALERT = 28;
	private static final int ID_HIGH_ALERT = 29;
	private static final int ID_ALERT_DISPLAY_TYPE = 30;
	
	/**
	 * For AutoMeter gauges, only type values at or above this show the Low Limit, High Limit and
	 * Multiplier rows.
	 */
	private static final int ID_AUTOMETER_START_TYPE_CUSTOM = 50;
	
	/**
	 * Color rows use ids from ID_COLOR plus the color index. Clicks and results are handled only
	 * for ids below ID_LAST_COLOR, that is 100 to 198, or color indexes 0 to 98.
	 */
	private static final int ID_COLOR = 100;
	private static final int ID_LAST_COLOR = 199;
	
	private static final int DIALOG_SIZE = 1;
	
	private static final int DISPLAY_TYPE_SOLID = 1;
	private static final String DISPLAY_TYPE_SOLID_STRING = "Solid";
	private static final int DISPLAY_TYPE_SLOW_FLASH = 2;
	private static final String DISPLAY_TYPE_SLOW_FLASH_STRING = "Slow Flash";
	private static final int DISPLAY_TYPE_FAST_FLASH = 3;
	private static final String DISPLAY_TYPE_FAST_FLASH_STRING = "Fast Flash";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			m_gaugeHandle = extras.getInt("gaugeHandle");
			m_gaugeRelativeSize = extras.getString("gaugeRelativeSize");
			// getDouble returns 0.0 when the extras have no "gaugeSize" key.
			m_gaugeSizeWidth = Double.valueOf(extras.getDouble("gaugeSize"));
			m_isNewGauge = extras.getBoolean("isNewGauge", false);
		}
		// Without an incoming relative size, the size is treated as "Custom", so the row shows the
		// percentage form of m_gaugeSizeWidth.
		if (m_gaugeRelativeSize == null){
			m_gaugeRelativeSize = "Custom";
		}
		
		setContentView(R.layout.list_with_two_button_footer);
		
		ListView listView = (ListView)findViewById(R.id.list);
	    m_adapter = new PListAdapter(this);
	    listView.setAdapter(m_adapter);
	    listView.setOnItemClickListener(this);
	    // Only a new gauge shows Save and Cancel. An existing gauge hides the footer and saves on
	    // back instead.
	    if (m_isNewGauge) {
		    Button cancelButton = (Button)findViewById(R.id.footer_button2);
		    cancelButton.setText(R.string.cancel);
		    cancelButton.setOnClickListener(this);
		    
		    Button saveButton = (Button)findViewById(R.id.footer_button1);
		    saveButton.setText(R.string.save);
		    saveButton.setOnClickListener(this);
	    } else {
	    	LinearLayout layout = (LinearLayout)findViewById(R.id.footer);
	    	layout.setVisibility(View.GONE);
	    }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		layout();
	}
	
	/**
	 * Rebuilds every row from the gauge's current native state. It runs on each resume and after
	 * each change, so Clear() must come first or rows would be duplicated.
	 */
	private void layout() {
		m_adapter.Clear();
		String strStyle = getGaugeStyleName();
		String strType = getGaugeTypeName();
		// Rows of kind 0 are section headers added without an id. Rows of kind 3 carry a label and
		// a value, and their id selects the handler in onItemClick.
		m_adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_HEADER, "Style and Type"));
		m_adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, "Style", strStyle), ID_STYLE);
		m_adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, "Type", strType), ID_TYPE);
		
		m_adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_HEADER, "PID"));
		// add rows with the associated PID, each of which will open QuickGaugesEditPidActivity
		Integer numberOfPIDs = (Integer)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_NUMBER_OF_PIDS, new Object []{m_gaugeHandle});
		for (int i = 0; i < numberOfPIDs.intValue(); i++) {
			// get the PID name and value
			String pidName = (String)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_PID_NAME, new Object []{m_gaugeHandle, i});
			String pid = (String)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_PID, new Object []{m_gaugeHandle, i});
			// indicate the units if present
			String units = (String)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_PID_UNITS, new Object []{m_gaugeHandle, i});
			// Units are appended only when non-empty; for example a value "3000" with units "rpm"
			// shows as "3000 (rpm)".
			if (!units.equalsIgnoreCase("")) {
				units = " (" + units + ")";
			}
			m_adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, pidName, pid + units), ID_PID + i);
		}
		
		String sizeLabel;
		// A custom size is stored as a fraction of the screen and shown as a whole percentage. The
		// cast truncates, so 0.355 shows as "35%".
		if (m_gaugeRelativeSize.equals("Custom")){
			sizeLabel = (int)((double) m_gaugeSizeWidth*100) + "%";
		} else {
			sizeLabel = m_gaugeRelativeSize;
		}
		m_adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_HEADER, "Size"));
		m_adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, "Size", sizeLabel), ID_SIZE);
		
		String gaugeLabel = (String)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_LABEL, new Object []{m_gaugeHandle});
		m_adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_HEADER, "Label"));
		m_adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, "Label", gaugeLabel), ID_LABEL);
		
		m_adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_HEADER, "Ranges"));
		// AutoMeter gauges show the warning and alert rows and show limits only for custom types.
		// Other gauges always show the limit rows, plus low and high warnings without alert rows.
		if (getIsAutoMeterGauge()){
			Double lowWarning = (Double)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_LOW_WARNING, new Object [] {m_gaugeHandle});
			Double highWarning = (Double)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_HIGH_WARNING, new Object [] {m_gaugeHandle});
			Integer warningDisplayType = (Integer)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_WARNING_DISPLAY_TYPE, new Object [] {m_gaugeHandle});
			Double lowAlert = (Double)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_LOW_ALERT, new Object [] {m_gaugeHandle});
			Double highAlert = (Double)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_HIGH_ALERT, new Object [] {m_gaugeHandle});
			Integer alertDisplayType = (Integer)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_ALERT_DISPLAY_TYPE, new Object [] {m_gaugeHandle});
			
			m_adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, "Low Warning", "" + lowWarning), ID_LOW_WARNING);
			m_adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, "High Warning", "" +  highWarning), ID_HIGH_WARNING);
			m_adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, "Warning Display", "" + getDisplayTypeString(warningDisplayType)), ID_WARNING_DISPLAY_TYPE);
			m_adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, "Low Alert", "" + lowAlert), ID_LOW_ALERT);
			m_adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, "High Alert", "" + highAlert), ID_HIGH_ALERT);
			m_adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, "Alert Display", "" + getDisplayTypeString(alertDisplayType)), ID_ALERT_DISPLAY_TYPE);
			
			Integer style = (Integer)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_STYLE, new Object [] {m_gaugeHandle});
			Object[] typeArray = (Object[])MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_TYPE_LIST, new Object [] {style});
			Integer typeValue = (Integer)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_TYPE, new Object [] {m_gaugeHandle});
			if (typeValue >= ID_AUTOMETER_START_TYPE_CUSTOM){
				Double lowLimit = (Double)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_LOW_LIMIT, new Object [] {m_gaugeHandle});
				Double highLimit = (Double)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_HIGH_LIMIT, new Object [] {m_gaugeHandle});
				Double multiplier = (Double)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_MULTIPLIER, new Object [] {m_gaugeHandle});
				m_adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, "Low Limit", "" + lowLimit), ID_LOW_LIMIT);
				m_adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, "High Limit", "" + highLimit), ID_HIGH_LIMIT);
				m_adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, "Multiplier", "" + multiplier), ID_MULTIPLIER);
			}
		
		} else {
			Double lowLimit = (Double)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_LOW_LIMIT, new Object [] {m_gaugeHandle});
			Double highLimit = (Double)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_HIGH_LIMIT, new Object [] {m_gaugeHandle});
			Double multiplier = (Double)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_MULTIPLIER, new Object [] {m_gaugeHandle});
			Double lowWarning = (Double)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_LOW_WARNING, new Object [] {m_gaugeHandle});
			Double highWarning = (Double)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_HIGH_WARNING, new Object [] {m_gaugeHandle});
			m_adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, "Low Limit", "" + lowLimit), ID_LOW_LIMIT);
			m_adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, "High Limit", "" + highLimit), ID_HIGH_LIMIT);
			m_adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, "Multiplier", "" + multiplier), ID_MULTIPLIER);
			m_adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, "Low Warning", "" + lowWarning), ID_LOW_WARNING);
			m_adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_SUBLABEL, "High Warning", "" + highWarning), ID_HIGH_WARNING);
		}
		
		m_adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_HEADER, "Color"));
		Integer numberOfColors = (Integer)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_NUMBER_OF_COLORS, new Object []{m_gaugeHandle});
		// Color rows store the color as an int, and ID_COLOR + i identifies which color index to
		// edit later.
		for (int i = 0; i < numberOfColors; i++) {
			// get the Color setting name and the Color value
			String colorName = (String)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_COLOR_NAME, new Object []{m_gaugeHandle, i});
			Integer color = (Integer)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_COLOR, new Object []{m_gaugeHandle, i});
			// add a color row for it
			m_adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_RIGHTCOLOR, colorName, color.intValue()), ID_COLOR + i);
		}
		
		// refresh the list
		m_adapter.notifyDataSetChanged();
	}
	
	/**
	 * Values other than slow or fast flash, including 1 and any unknown value, are shown as Solid.
	 */
	private String getDisplayTypeString(int value){
		String strValue;
		switch (value){
		case DISPLAY_TYPE_SLOW_FLASH:
			strValue = DISPLAY_TYPE_SLOW_FLASH_STRING;
			break;
		case DISPLAY_TYPE_FAST_FLASH:
			strValue = DISPLAY_TYPE_FAST_FLASH_STRING;
			break;
		case DISPLAY_TYPE_SOLID:
		default:
			strValue = DISPLAY_TYPE_SOLID_STRING;
		}
		return strValue;
	}
	
	/**
	 * The order of this array is the position order used in onActivityResult for both display-type
	 * rows.
	 */
	String[] getStringValuesForDisplayType() {
		String[] values = {DISPLAY_TYPE_SOLID_STRING, DISPLAY_TYPE_SLOW_FLASH_STRING, DISPLAY_TYPE_FAST_FLASH_STRING};
		return values;
	}
	
	/**
	 * This is the inverse of getDisplayTypeString. Any string that is not a flash label maps to
	 * DISPLAY_TYPE_SOLID.
	 */
	int getDisplayTypeValue(String str){
		int value;
		if (str.equals(DISPLAY_TYPE_SLOW_FLASH_STRING)) {
			value = DISPLAY_TYPE_SLOW_FLASH;
		} else if (str.equals(DISPLAY_TYPE_FAST_FLASH_STRING)) {
			value = DISPLAY_TYPE_FAST_FLASH;
		} else {
			value = DISPLAY_TYPE_SOLID;
		}
		return value;
	}
	
	/**
	 * The initial selection is the last choice that matches m_gaugeRelativeSize, ignoring case, or
	 * 0 ("Small") when none matches.
	 */
	private Dialog CreateSizeDialog() {
	    // Make a dialog box to select the size
	    final String[] choices = { "Small", "Medium", "Large", "Custom" };
	    int initialPos = 0;
	    for (int i = 0; i < choices.length; i++) {
	        if (m_gaugeRelativeSize.compareToIgnoreCase(choices[i]) == 0) {
	            initialPos = i;
	        }
	    }
	  
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Size");
	    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {            
	        public void onCancel(DialogInterface dialog) {
	            // removeDialog discards the cached dialog so the next showDialog builds it again,
	            // with initialPos taken from the current m_gaugeRelativeSize.
	            removeDialog(DIALOG_SIZE);
	        }
	    });
	    builder.setSingleChoiceItems(choices, initialPos, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int itemNum) {
	        	// "Custom" opens the percentage dialog and leaves m_gaugeRelativeSize unchanged
	        	// until a valid value is accepted there.
	        	if (choices[itemNum].equals("Custom")){
	        		CreateSizeCustomDialog();
	        	}else{
	        		m_gaugeRelativeSize = choices[itemNum];
	        		layout();
	        	}
	        	// The size dialog is removed after every pick, including "Custom", whose own
	        	// dialog is separate and not managed through showDialog.
	        	removeDialog(DIALOG_SIZE);
	        }
	    });
	    
	    return builder.create();
	}
	
	/**
	 * Builds and shows the custom-percentage dialog directly instead of through onCreateDialog.
	 * The field is prefilled with the current fraction times 100, truncated.
	 */
	private void CreateSizeCustomDialog(){
		TextView labelCustomSize = new TextView(this);
		labelCustomSize.setText("Please enter the percentage of the screen this gauge will occupy. This should be a number between 1 and 100");
		
		
		final EditText editTextCustomSize = new EditText(this);
		editTextCustomSize.setInputType(InputType.TYPE_CLASS_NUMBER);
		editTextCustomSize.setText("" + (int)((double)m_gaugeSizeWidth*100));
		editTextCustomSize.setTextSize(14);
		editTextCustomSize.setPadding(5, 0, 5, 5);
		
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams fullParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(fullParams);
		layout.addView(labelCustomSize);
		layout.addView(editTextCustomSize);
		
		// Creating the dialog box
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Custom Size");
		builder.setView(layout);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {            
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {            
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("OK", null);
		final AlertDialog dialog = builder.create();
		dialog.show();
		
		// the OK button only closes the dialog when the value is valid
		Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		 b.setOnClickListener(new OnClickListener() {
		     @Override
		     public void onClick(View v) {
		         String strSizeWidth = editTextCustomSize.getText().toString();
		         // Empty input is ignored and the dialog stays open. Only whole numbers from 1 to
		         // 100 are accepted; for example 45 is stored as 0.45 and the size becomes
		         // "Custom". A number too long to read is refused the same way.
		         if (!strSizeWidth.equals("")){
					Integer sizeWidth;
					try {
						sizeWidth = Integer.valueOf(strSizeWidth);
					} catch (NumberFormatException e) {
						return;
					}
					if (sizeWidth.intValue() > 0 && sizeWidth.intValue() <= 100){
						dialog.dismiss();
						m_gaugeSizeWidth = sizeWidth/100.0;
						m_gaugeRelativeSize = "Custom";
						layout();
					}
		         }
		     }
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    switch(id) {
	    case DIALOG_SIZE:
	        dialog = CreateSizeDialog();
	        break;
	    default:
	        dialog = super.onCreateDialog(id);
	    }
	    return dialog;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    // The adapter's long id is narrowed to an int. It is one of the ids given to addItemWithId
	    // in layout().
	    int checkId = (int)id;
	    if (checkId == ID_STYLE){
	    	// Get the list of all possible styles to pick from
	    	String[] styleNames = getGaugeStylesArray();
	    	// Open the single selection list activity
	    	Intent selectStyleIntent = new Intent(this, ListViewWithSelection.class);
	    	selectStyleIntent.putExtra("values", styleNames);
	    	selectStyleIntent.putExtra("selectedValue", getGaugeStyleName());
	    	selectStyleIntent.putExtra("title", "Select Gauge Style");
	    	startActivityForResult(selectStyleIntent, ID_STYLE);
	    	
	    } else if (checkId == ID_TYPE){
	    	// Get the list of all possible types to pick from
	    	String[] typeNames = getGaugeTypesArray();
	    	// Open the single selection list activity
	    	Intent selectTypeIntent = new Intent(this, ListViewWithSelection.class);
	    	selectTypeIntent.putExtra("values", typeNames);
	    	selectTypeIntent.putExtra("selectedValue", getGaugeTypeName());
	    	selectTypeIntent.putExtra("title", "Select Gauge Type");
	    	startActivityForResult(selectTypeIntent, ID_TYPE);
	    	
	    } else if (checkId >= ID_PID && checkId <= ID_LAST_PID){
	    	// Open the PID form - QuickGaugesEditPidActivity
			int pidIndex = checkId - ID_PID;
			Intent editPidIntent = new Intent(this, QuickGaugesEditPidActivity.class);
			editPidIntent.putExtra("gaugeHandle", m_gaugeHandle);
			editPidIntent.putExtra("pidIndex", pidIndex);
			startActivityForResult(editPidIntent, checkId);
			
	    } else if (checkId == ID_SIZE){
	    	// Open the Size picker dialog
	    	showDialog(DIALOG_SIZE);
	    	
	    } else if (checkId == ID_LABEL){
	    	// Get the Label to be initially displayed on the set Label box
	    	String label = (String)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_LABEL, new Object [] {m_gaugeHandle});
	    	// Start the SingleTextFieldActivity to get the Label settings from the user
	    	Intent lowLimitIntent = new Intent(this, SingleTextFieldActivity.class);
	    	lowLimitIntent.putExtra("value", "" + label);
	    	lowLimitIntent.putExtra("title", "Set the Label");
	    	lowLimitIntent.putExtra("description", "The label will appear on the gauge.");
	    	lowLimitIntent.putExtra("keyboard", (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS));
	    	startActivityForResult(lowLimitIntent, ID_LABEL);
	    	
	    } else if (checkId == ID_LOW_LIMIT){
	    	// Get the Low Limit to be initially displayed on the set Low Limit box
	    	Double lowLimit = (Double)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_LOW_LIMIT, new Object [] {m_gaugeHandle});
	    	// Start the SingleTextFieldActivity to get the Low Limit settings from the user
	    	Intent lowLimitIntent = new Intent(this, SingleTextFieldActivity.class);
	    	lowLimitIntent.putExtra("value", "" + lowLimit);
	    	lowLimitIntent.putExtra("title", "Choose Low Limit");
	    	lowLimitIntent.putExtra("description", "This is the smallest number on the gauge.\n(Not used for Graphs.)");
	    	lowLimitIntent.putExtra("keyboard", (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED));
	    	startActivityForResult(lowLimitIntent, ID_LOW_LIMIT);
	    	
	    } else if (checkId == ID_HIGH_LIMIT){
	    	// Get the High Limit to be initially displayed on the set High Limit box
	    	Double highLimit = (Double)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_HIGH_LIMIT, new Object [] {m_gaugeHandle});
	    	// Start the SingleTextFieldActivity to get the High Limit settings from the user
	    	Intent highLimitIntent = new Intent(this, SingleTextFieldActivity.class);
	    	highLimitIntent.putExtra("value", "" + highLimit);
	    	highLimitIntent.putExtra("title", "Choose High Limit");
	    	highLimitIntent.putExtra("description", "This is the largest number on the gauge.\n(Not used for Graphs.)");
	    	highLimitIntent.putExtra("keyboard", (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED));
	    	startActivityForResult(highLimitIntent, ID_HIGH_LIMIT);
	    	
	    } else if (checkId == ID_MULTIPLIER){
	    	// Get the Multiplier to be initially displayed on the set Multiplier box
	    	Double multiplier = (Double)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_MULTIPLIER, new Object [] {m_gaugeHandle});
	    	// Start the SingleTextFieldActivity to get the Multiplier settings from the user
	    	Intent multiplierIntent = new Intent(this, SingleTextFieldActivity.class);
	    	multiplierIntent.putExtra("value", "" + multiplier);
	    	multiplierIntent.putExtra("title", "Choose Multiplier");
	    	multiplierIntent.putExtra("description", "The multiplier will change your tick numbers. The original numbers are divided by the multiplier.\n(Not used for Graphs.)");
	    	multiplierIntent.putExtra("keyboard", (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED));
	    	startActivityForResult(multiplierIntent, ID_MULTIPLIER);
	    	
	    } else if (checkId == ID_LOW_WARNING){
	    	// Get the Low Warning Limit to be initially displayed on the set Low Warning box
	    	Double lowWarning = (Double)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_LOW_WARNING, new Object [] {m_gaugeHandle});
	    	// Start the SingleTextFieldActivity to get the Low Warning settings from the user
	    	Intent lowWarningIntent = new Intent(this, SingleTextFieldActivity.class);
	    	lowWarningIntent.putExtra("value", "" + lowWarning);
	    	lowWarningIntent.putExtra("title", "Choose Low Warning");
	    	lowWarningIntent.putExtra("description", "Any value below the low warning will be displayed with a different color.\n(Not used for Graphs.)");
	    	lowWarningIntent.putExtra("keyboard", (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED));
	    	startActivityForResult(lowWarningIntent, ID_LOW_WARNING);
	    	
	    } else if (checkId == ID_HIGH_WARNING){
	    	// Get the High Warning Limit to be initially displayed on the set High Warning box
	    	Double highWarning = (Double)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_HIGH_WARNING, new Object [] {m_gaugeHandle});
	    	// Start the SingleTextFieldActivity to get the High Warning settings from the user
	    	Intent highWarningIntent = new Intent(this, SingleTextFieldActivity.class);
	    	highWarningIntent.putExtra("value", "" + highWarning);
	    	highWarningIntent.putExtra("title", "Choose High Warning");
	    	highWarningIntent.putExtra("description", "Any value above the high warning will be displayed with a different color.\n(Not used for Graphs.)");
	    	highWarningIntent.putExtra("keyboard", (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED));
	    	startActivityForResult(highWarningIntent, ID_HIGH_WARNING);
	    	
	    } else if (checkId == ID_WARNING_DISPLAY_TYPE){
	    	// Get the Warning Display Type value and convert it to string
	    	Integer warningDisplayType = (Integer)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_WARNING_DISPLAY_TYPE, new Object [] {m_gaugeHandle});
	    	String strValue = getDisplayTypeString(warningDisplayType);
	    	// Open the single selection list activity
	    	String[] values = getStringValuesForDisplayType();
	    	Intent selectTypeIntent = new Intent(this, ListViewWithSelection.class);
	    	selectTypeIntent.putExtra("values", values);
	    	selectTypeIntent.putExtra("title", "Choose Warning Display");
	    	selectTypeIntent.putExtra("selectedValue", strValue);
	    	startActivityForResult(selectTypeIntent, ID_WARNING_DISPLAY_TYPE);
	    	
	    } else if (checkId == ID_LOW_ALERT){
	    	// Get the Low Alert Limit to be initially displayed on the set Low Alert box
	    	Double lowAlert = (Double)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_LOW_ALERT, new Object [] {m_gaugeHandle});
	    	// Start the SingleTextFieldActivity to get the Low Alert settings from the user
	    	Intent lowAlertIntent = new Intent(this, SingleTextFieldActivity.class);
	    	lowAlertIntent.putExtra("value", "" + lowAlert);
	    	lowAlertIntent.putExtra("title", "Choose Low Alert");
	    	lowAlertIntent.putExtra("description", "Any value below the low alert will trigger an alert condition.");
	    	lowAlertIntent.putExtra("keyboard", (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED));
	    	startActivityForResult(lowAlertIntent, ID_LOW_ALERT);
	    	
	    } else if (checkId == ID_HIGH_ALERT){
	    	// Get the High Alert Limit to be initially displayed on the set High Alert box
	    	Double highAlert = (Double)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_HIGH_ALERT, new Object [] {m_gaugeHandle});
	    	// Start the SingleTextFieldActivity to get the High Alert settings from the user
	    	Intent highAlertIntent = new Intent(this, SingleTextFieldActivity.class);
	    	highAlertIntent.putExtra("value", "" + highAlert);
	    	highAlertIntent.putExtra("title", "Choose High Alert");
	    	highAlertIntent.putExtra("description", "Any value above the high alert will trigger an alert condition.");
	    	highAlertIntent.putExtra("keyboard", (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED));
	    	startActivityForResult(highAlertIntent, ID_HIGH_ALERT);
	    	
	    } else if (checkId == ID_ALERT_DISPLAY_TYPE){
	    	// Get the Alert Display Type value and convert it to string
	    	Integer alertDisplayType = (Integer)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_ALERT_DISPLAY_TYPE, new Object [] {m_gaugeHandle});
	    	String strValue = getDisplayTypeString(alertDisplayType);
	    	// Open the single selection list activity
	    	String[] values = getStringValuesForDisplayType();
	    	Intent selectTypeIntent = new Intent(this, ListViewWithSelection.class);
	    	selectTypeIntent.putExtra("values", values);
	    	selectTypeIntent.putExtra("title", "Choose Alert Display");
	    	selectTypeIntent.putExtra("selectedValue", strValue);
	    	startActivityForResult(selectTypeIntent, ID_ALERT_DISPLAY_TYPE);
	    	
	    } else if (checkId >= ID_COLOR && checkId < ID_LAST_COLOR){
	    	// get the index of the color we're editing
	    	int colorIndex = checkId - ID_COLOR;
	    	// retrieve the color value
	    	Integer color = (Integer)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_COLOR, new Object []{m_gaugeHandle, colorIndex});
	    	// and show the color picker activity
	    	Intent colorPickerIntent = new Intent(this, ColorPickerActivity.class);
	    	colorPickerIntent.putExtra("selectedColor", color);
	    	// Special handling for AutoMeter gauges - only allow white, blue, cyan, red, yellow, green, magenta
	    	if (getIsAutoMeterGauge()){
	    		String[] allowedColors = {"FFFFFF", "FF0000", "0000FF", "00FFFF", "00FF00", "FF00FF", "FFFF00"};
		    	colorPickerIntent.putExtra("allowedColors", allowedColors);
	    	}
	    	// The color row id is the request code, so onActivityResult can recover the color
	    	// index as requestCode - ID_COLOR.
	    	startActivityForResult(colorPickerIntent, checkId);
	    }
	}
	
	/**
	 * This is queried again on every use instead of being cached, so it follows style or type
	 * changes made during editing.
	 */
	private Boolean getIsAutoMeterGauge(){
		return (Boolean)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_IS_AUTOMETER, new Object [] {m_gaugeHandle});
	}
	
	// helper functions
    String getGaugeStyleName() {
    	// retrieve the available styles for gauges
    	Object[] styleArray = (Object[])MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_STYLE_LIST, null);
    	// retrieve the current gauge style value
    	Integer styleValue = (Integer)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_STYLE, new Object [] {m_gaugeHandle});
    	// return the name of the current style by locating it in the styleArray
    	int [] styleValues = (int [])styleArray[0];
    	String [] styleNames = (String [])styleArray[1];
    	for (int i = 0; i < styleValues.length; i++) {
			if (styleValues[i] == styleValue) {
				return styleNames[i];
			}
		}
    	// style not found
    	return "";
    }
    
    /**
     * Names come from index 1 of the same native result as getGaugeStyleName, so positions in this
     * array match the value array used on return.
     */
    private String[] getGaugeStylesArray() {
    	// retrieve the available styles for gauges
    	Object[] styleArray = (Object[])MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_STYLE_LIST, null);
    	// return the array with names
    	String [] styleNames = (String [])styleArray[1];
    	return styleNames;
    }
    
    /**
     * Types are looked up within the current style. Returns "" when the gauge's type value is not
     * in that style's list.
     */
    String getGaugeTypeName() {
    	// retrieve the current gauge style value
    	Integer styleValue = (Integer)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_STYLE, new Object [] {m_gaugeHandle});
    	// retrieve the available style types for the current style
    	Object[] typeArray = (Object[])MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_TYPE_LIST, new Object [] {styleValue});
    	// retrieve the current gauge type value
    	Integer typeValue = (Integer)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_TYPE, new Object [] {m_gaugeHandle});
    	// return the name of the current gauge type
    	int [] typeValues = (int [])typeArray[0];
    	String [] typeNames = (String [])typeArray[1];
    	for (int i = 0; i < typeValues.length; i++) {
			if (typeValues[i] == typeValue) {
				return typeNames[i];
			}
		}
    	// type not found
    	return "";
    }
    
    /**
     * Names are listed for the current style only. A returned position is resolved against the
     * same style's value array in onActivityResult.
     */
    private String[] getGaugeTypesArray() {
    	// retrieve the current gauge style value
    	Integer styleValue = (Integer)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_STYLE, new Object [] {m_gaugeHandle});
    	// retrieve the available style types for the current style
    	Object[] typeArray = (Object[])MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_TYPE_LIST, new Object [] {styleValue});
    	// return the array with names
    	String [] typeNames = (String [])typeArray[1];
    	return typeNames;
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// see which child activity is calling us back.
	    if (resultCode == RESULT_OK) {
	    	// The returned position indexes the values array (index 0) of the same native result
	    	// whose names (index 1) were shown, so both arrays must stay parallel and in the same
	    	// order.
	    	if (requestCode == ID_STYLE) {
	    		// Get the selection returned from the list activity and update the style
	    		int selectedPosition = data.getIntExtra("SelectedValue", 0);
	    		// retrieve the available styles for gauges
	    		Object[] styleArray = (Object[])MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_STYLE_LIST, null);
	    		int [] styleValues = (int [])styleArray[0];
	    		// update the gauge style
	    		MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_SET_STYLE_AND_TYPE, new Object [] {m_gaugeHandle, styleValues[selectedPosition], 0});
	    		
			} else if (requestCode == ID_TYPE) {
				int selectedPosition = data.getIntExtra("SelectedValue", 0);
				// retrieve the current gauge style value
		    	Integer styleValue = (Integer)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_STYLE, new Object [] {m_gaugeHandle});
		    	// retrieve the available style types for the current style
		    	Object[] typeArray = (Object[])MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_TYPE_LIST, new Object [] {styleValue});
		    	int [] typeValues = (int [])typeArray[0];
				// update the gauge type to the selected one
	    		MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_SET_STYLE_AND_TYPE, new Object [] {m_gaugeHandle, styleValue, typeValues[selectedPosition]});
	    		
			} else if (requestCode == ID_LABEL){
				// Get the new Value for label
		    	String value = data.getStringExtra("value");
		    	// Update the gauge label
		   		MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_SET_LABEL, new Object [] {m_gaugeHandle, value});
				
			} else if (requestCode == ID_LOW_LIMIT){
				// Get the new Value for Low Limit
		    	String strLowLimit = data.getStringExtra("value");
		    	// Text that does not parse as a double is dropped and the gauge keeps its previous
		    	// value. layout() still runs below.
		    	try{
		    		double lowLimitValue = Double.parseDouble(strLowLimit);
		    		// Update the gauge low limit
		    		MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_SET_LOW_LIMIT, new Object [] {m_gaugeHandle, lowLimitValue});
		    	} catch (NumberFormatException e) {
		    	    // ignore values that are not numbers
		    	}
				
			} else if (requestCode == ID_HIGH_LIMIT){
				// Get the new Value for High Limit
		    	String strHighLimit = data.getStringExtra("value");
		    	try{
		    		double highLimitValue = Double.parseDouble(strHighLimit);
		    		// Update the gauge high limit
		    		MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_SET_HIGH_LIMIT, new Object [] {m_gaugeHandle, highLimitValue});
		    	} catch (NumberFormatException e) {
		    	    // ignore values that are not numbers
		    	}
				
			} else if (requestCode == ID_MULTIPLIER){
				// Get the new Value for Multiplier
		    	String strMultiplier = data.getStringExtra("value");
		    	try{
		    		double multiplierValue = Double.parseDouble(strMultiplier);
		    		// Update the gauge multiplier
		    		MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_SET_MULTIPLIER, new Object [] {m_gaugeHandle, multiplierValue});
		    	} catch (NumberFormatException e) {
		    	    // ignore values that are not numbers
		    	}
		    	
			} else if (requestCode == ID_LOW_WARNING){
				// Get the new Value for Low Warning
		    	String strLowWarning = data.getStringExtra("value");
		    	try{
		    		double lowWarningValue = Double.parseDouble(strLowWarning);
		    		// Update the gauge low warning
		    		MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_SET_LOW_WARNING, new Object [] {m_gaugeHandle, lowWarningValue});
		    	} catch (NumberFormatException e) {
		    	    // ignore values that are not numbers
		    	}
				
			} else if (requestCode == ID_HIGH_WARNING){
				// Get the new Value for High Warning
		    	String strHighWarning = data.getStringExtra("value");
		    	try{
		    		double highWarningValue = Double.parseDouble(strHighWarning);
		    		// Update the gauge high warning
		    		MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_SET_HIGH_WARNING, new Object [] {m_gaugeHandle, highWarningValue});
		    	} catch (NumberFormatException e) {
		    	    // ignore values that are not numbers
		    	}
				
			} else if (requestCode == ID_WARNING_DISPLAY_TYPE) {
				// Get the selection returned from the list activity and update the Warning Display Type
		    	int selectedPosition = data.getIntExtra("SelectedValue", 0);
		    	// The position indexes getStringValuesForDisplayType(), so it depends on the list
		    	// activity having shown that same array in the same order.
		    	String values[] = getStringValuesForDisplayType();
		    	String strValue = values[selectedPosition];
		    	// getDisplayTypeValue maps any string it does not recognise to Solid.
		    	try{
		    		int intValue = getDisplayTypeValue(strValue);
		    		// Update the gauge warning display type
		    		MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_SET_WARNING_DISPLAY_TYPE, new Object [] {m_gaugeHandle, intValue});
		    	} catch (NumberFormatException e) {
		    	    // ignore invalid values
		    	}

			} else if (requestCode == ID_LOW_ALERT){
				// Get the new Value for Low Alert
		    	String strLowAlert = data.getStringExtra("value");
		    	try{
		    		double lowAlertValue = Double.parseDouble(strLowAlert);
		    		// Update the gauge low alert
		    		MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_SET_LOW_ALERT, new Object [] {m_gaugeHandle, lowAlertValue});
		    	} catch (NumberFormatException e) {
		    	    // ignore values that are not numbers
		    	}
				
			} else if (requestCode == ID_HIGH_ALERT){
				// Get the new Value for High Alert
		    	String strHighAlert = data.getStringExtra("value");
		    	try{
		    		double highAlertValue = Double.parseDouble(strHighAlert);
		    		// Update the gauge high alert
		    		MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_SET_HIGH_ALERT, new Object [] {m_gaugeHandle, highAlertValue});
		    	} catch (NumberFormatException e) {
		    	    // ignore values that are not numbers
		    	}
				
			} else if (requestCode == ID_ALERT_DISPLAY_TYPE) {
				// Get the selection returned from the list activity and update the Alert Display Type
		    	int selectedPosition = data.getIntExtra("SelectedValue", 0);
		    	String values[] = getStringValuesForDisplayType();
		    	String strValue = values[selectedPosition];
		    	try{
		    		int intValue = getDisplayTypeValue(strValue);
		    		// Update the gauge alert display type
		    		MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_SET_ALERT_DISPLAY_TYPE, new Object [] {m_gaugeHandle, intValue});
		    	} catch (NumberFormatException e) {
		    	    // ignore invalid values
		    	}

			} else if (requestCode >= ID_COLOR && requestCode < ID_LAST_COLOR){
				// get the index of the color we're editing
				int colorIndex = requestCode - ID_COLOR;
				// get the new color value provided by the color picker activity
				int colorValue = data.getIntExtra("selectedColor", 0);
	    		// update the value in the gauge
	    		MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_SET_COLOR, new Object [] {m_gaugeHandle, colorIndex, colorValue});
			}
			// re-layout the form to display the change in the ListView
			layout();			
	    }
	}
	
	/**
	 * Returns the size choice and the new-gauge flag to the caller. The other gauge settings are
	 * written through the native calls as each one is edited.
	 */
	private void save(){
		Intent resultIntent = new Intent();
		resultIntent.putExtra("gaugeRelativeSize", m_gaugeRelativeSize);
		resultIntent.putExtra("gaugeSize", m_gaugeSizeWidth);
		resultIntent.putExtra("isNewGauge", m_isNewGauge);
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}
	
	/**
	 * Returns RESULT_CANCELED with no size data, so the caller receives no size values from this
	 * editor.
	 */
	private void cancel(){
		Intent resultIntent = new Intent();
		setResult(Activity.RESULT_CANCELED, resultIntent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		if (!m_isNewGauge){
			save();
		}
	}

	@Override
	public void onClick(View v) {
		// footer_button1 is Save and footer_button2 is Cancel, matching the labels set in
		// onCreate. These buttons are visible only for a new gauge.
		if (v.getId() == R.id.footer_button1){
			save();
		}else if (v.getId() == R.id.footer_button2){
			cancel();
		}
	}
}
