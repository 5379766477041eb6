/*
 * Edits one PID slot of a quick gauge, named by the gaugeHandle and pidIndex extras, against the
 * native engine reached through MainActivity.JniCall. onCreate reads the slot's name, units, unit
 * system and value type into fields, and layout rebuilds the list rows from those fields.
 * onItemClick routes a row tap by its item id to the enable toggle, to AddPidActivity (request
 * code 2), or to the units or value-type dialog. Picking a unit, a value type or a new PID, or
 * disabling the slot, writes the new value to the engine and then calls layout again. Each dialog
 * is removed after use, so onCreateDialog builds it afresh with the current selection next time.
 */
package com.telnero.DashCommand;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

public class QuickGaugesEditPidActivity extends PPE_Activity 
	implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener
	{
	/**
	 * Gauge handle sent with m_pidIndex on every engine call; stays 0 if the intent has no extras.
	 */
	private int m_gaugeHandle;
	
	private PListAdapter m_adapter = null;
	
	/**
	 * Slot within the gauge; slot 0 gets no "Enable display" row, so it cannot be switched off
	 * from this screen.
	 */
	private int m_pidIndex;
	
	/**
	 * Row ids given to addItemWithId; onItemClick compares its id argument against these to decide
	 * what a tap does.
	 */
	private final int ID_PID_USE = 1;
	private final int ID_PID_NAME = 2;
	private final int ID_PID_UNITS = 3;
	private final int ID_PID_VALUE = 4;
	
	private String m_pidName = null;
	private String m_pidUnits = null;
	
	private int m_pidUnitSystem = 0;
	private int m_pidValueType = 0;
	/**
	 * True while the slot holds a PID; an empty name from the engine means the slot is off.
	 */
	private boolean m_usePID = true;

    /**
     * Ids passed to showDialog and resolved in onCreateDialog.
     */
    private static final int DIALOG_UNITS = 1;
    private static final int DIALOG_VALUES = 2;
    
    /**
     * Value-type codes the engine gets and sets for a PID. getValueTypeString and both switches
     * in createValuesDialog map exactly these four codes.
     */
    private final int DASHXL_OBDIIVALUETYPE_NUMBER_VALUE = 4;
	private final int DASHXL_OBDIIVALUETYPE_NUMBER_VALUE_MIN = 5;
	private final int DASHXL_OBDIIVALUETYPE_NUMBER_VALUE_MAX = 6;
	private final int DASHXL_OBDIIVALUETYPE_NUMBER_VALUE_AVERAGE = 7;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
		{
		super.onCreate(savedInstanceState);

		// With no extras, handle and index both stay 0.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
            {
			m_gaugeHandle = extras.getInt("gaugeHandle");
			m_pidIndex = extras.getInt("pidIndex");
            }

		m_pidName = (String)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_PID, new Object[]{m_gaugeHandle, m_pidIndex});
		m_pidUnits = (String)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_PID_UNITS, new Object[]{m_gaugeHandle, m_pidIndex});
		m_pidUnitSystem = (Integer)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_PID_UNIT_SYSTEM, new Object[]{m_gaugeHandle, m_pidIndex});
		m_pidValueType = (Integer)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_PID_VALUE_TYPE, new Object[]{m_gaugeHandle, m_pidIndex});

		m_usePID = m_pidName.compareToIgnoreCase("") != 0;
		
		ListView lv = new ListView(this);
		m_adapter = new PListAdapter(this);
		// Checkbox changes arrive through onCheckedChanged, so both the checkbox and a tap on its
		// row end in setUsePid.
		m_adapter.SetOnCheckedChangeListener(this);
		lv.setAdapter(m_adapter);
		lv.setOnItemClickListener(this);
	    
        // Needs m_adapter to exist, so it runs after the adapter is created and attached.
        layout();
             
        setContentView(lv);		
		}

	private void layout()
		{
		// Rows are rebuilt from the fields each time, so after any change the list matches the
		// current field values.
		m_adapter.Clear(); 

		if (m_pidIndex != 0)
	        m_adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL_CHECKBOX, "Enable display", m_usePID), ID_PID_USE);
        m_adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_HEADER, "Name"));
        m_adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, m_pidName), ID_PID_NAME);
        
        // When the engine reports no units the unit row is left out, and DIALOG_UNITS can then
        // never be opened.
        if (!m_pidUnits.equals(""))
        	{
	        m_adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_HEADER, "Unit System"));
        	m_adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, m_pidUnits), ID_PID_UNITS);
        	}

        m_adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_HEADER, "Value Type"));
        m_adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, getValueTypeString()), ID_PID_VALUE);
  
        m_adapter.notifyDataSetChanged();
		}
	
	/**
	 * Unknown codes fall to "Current Value", the same choice createValuesDialog preselects as
	 * index 0.
	 */
	private String getValueTypeString()
		{
		String ret;
		switch (m_pidValueType)
			{
			case DASHXL_OBDIIVALUETYPE_NUMBER_VALUE_MIN:
				ret = "Minimum Value";
				break;
				
			case DASHXL_OBDIIVALUETYPE_NUMBER_VALUE_MAX:
				ret = "Maximum Value";
				break;
			
			case DASHXL_OBDIIVALUETYPE_NUMBER_VALUE_AVERAGE:
				ret = "Average Value";
				break;
				
			case DASHXL_OBDIIVALUETYPE_NUMBER_VALUE:
			default:
				ret = "Current Value";
			break;
			}
		return ret;
		}

	public void onItemClick(AdapterView<?> ad, View view, int position, long id) 
		{
		if (id == ID_PID_USE)
			{
			// Turning the slot on only flips the flag; turning it off also clears the PID in the
			// engine.
			setUsePid(!m_usePID);
			}
		else if (id == ID_PID_NAME)
			{
			// Asks the picker for one PID with nothing preselected; the answer comes back in
			// onActivityResult under request code 2.
			String [] selectedPids = new String[0];
			int maxPids = 1;
			Intent intent = new Intent(this, AddPidActivity.class);
			intent.putExtra("selectedPids", selectedPids);
			intent.putExtra("maxPids", maxPids);
			startActivityForResult(intent, 2);
			}
		else if (id == ID_PID_UNITS)
			{
			showDialog(DIALOG_UNITS);
			}
		else if (id == ID_PID_VALUE)
			{
			showDialog(DIALOG_VALUES);
			}
		}

	private Dialog createUnitsDialog()
		{
		// The engine supplies the unit choices for this slot's PID.
		String [] units = (String [])MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_PID_UNIT_ARRAY, new Object[]{m_gaugeHandle, m_pidIndex});
		
		//
		// find the choice that matches the current units
		//
		int initialSelection = 0;
		// Case-insensitive search; if nothing matches, the first entry is preselected.
		for (int i=0; i<units.length; i++)
			{
			if (units[i].equalsIgnoreCase(m_pidUnits))
				{
				initialSelection = i;
				break;
				}
			}
	
		final String [] choices = units;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Units");
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
			public void onCancel(DialogInterface dialog)
				{
				// Removing rather than dismissing drops the cached dialog, so the next showDialog
				// rebuilds it with the current units.
				removeDialog(DIALOG_UNITS);
				}
			});
		builder.setSingleChoiceItems(choices, initialSelection, new DialogInterface.OnClickListener() 
			{
	        public void onClick(DialogInterface dialog, int itemNum)
	        	{
	        	// Field is set before the engine write and layout, so the unit row shows the new
	        	// choice.
	        	m_pidUnits = choices[itemNum];
	        	removeDialog(DIALOG_UNITS);
	        	
	    		// store it in the data model
	    		MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_SET_PID_UNITS, new Object[]{m_gaugeHandle, m_pidIndex, m_pidUnits});
	    		layout();
	        	}});
		return builder.create();
		}
	
	private Dialog createValuesDialog()
		{
		final String [] choices = new String [] 
			{
			"Current Value",
			"Minimum Value",
			"Maximum Value",
			"Average Value"
			};  
		
		// Index follows the order of choices, e.g. code 6 (MAX) gives index 2, "Maximum Value".
		int selectedItem = 0;
		switch (m_pidValueType)
			{
			case DASHXL_OBDIIVALUETYPE_NUMBER_VALUE_MIN:
				selectedItem = 1;
				break;
				
			case DASHXL_OBDIIVALUETYPE_NUMBER_VALUE_MAX:
				selectedItem = 2;
				break;
			
			case DASHXL_OBDIIVALUETYPE_NUMBER_VALUE_AVERAGE:
				selectedItem = 3;
				break;
				
			case DASHXL_OBDIIVALUETYPE_NUMBER_VALUE:
			default:
				selectedItem = 0;
			break;
			}
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Value Type");
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
			public void onCancel(DialogInterface dialog)
				{
				removeDialog(DIALOG_VALUES);
				}
			});
		builder.setSingleChoiceItems(choices, selectedItem, new DialogInterface.OnClickListener() 
			{
	        public void onClick(DialogInterface dialog, int itemNum)
	        	{
	        	// Reverse of the mapping above: list position back to the engine's value-type
	        	// code.
	        	switch (itemNum)
	        		{
	        		case 0:
	        			m_pidValueType = DASHXL_OBDIIVALUETYPE_NUMBER_VALUE;
	        			break;
	        			
	        		case 1:
	        			m_pidValueType = DASHXL_OBDIIVALUETYPE_NUMBER_VALUE_MIN;
	        			break;
	        			
	        		case 2:
	        			m_pidValueType = DASHXL_OBDIIVALUETYPE_NUMBER_VALUE_MAX;
	        			break;
	        			
	        		case 3:
	        			m_pidValueType = DASHXL_OBDIIVALUETYPE_NUMBER_VALUE_AVERAGE;
	        			break;
	        		}
	        	
	        	removeDialog(DIALOG_VALUES);
	        
				// store it in the data model
				MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_SET_PID_VALUE_TYPE, new Object[]{m_gaugeHandle, m_pidIndex, m_pidValueType});					
	        	layout();
	        	}});
		return builder.create();
		}
	
    @Override
    protected Dialog onCreateDialog(int id) 
    	{
        Dialog dialog;
        switch (id) 
        	{
        	case DIALOG_UNITS:
        		dialog = createUnitsDialog();
        		break;
        		
        	case DIALOG_VALUES:
        		dialog = createValuesDialog();
        		break;
        		
        	default:
        		// Ids other than the two dialogs here go to the base class.
        		dialog = super.onCreateDialog(id);
        		break;
        	}
        return dialog;
    	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    	{
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	switch(requestCode) 
    		{
    		case 2:
	    		if (resultCode == RESULT_OK) 
	    			{
	    			String [] selectedPids = data.getStringArrayExtra("selectedPids");
	    			// Only a single returned PID is applied; any other count leaves the slot
	    			// unchanged.
	    			if (selectedPids.length == 1)
	    				{
	    				m_pidName = selectedPids[0];
	    				
	    				// store it in the data model
	    				MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_SET_PID, new Object[]{m_gaugeHandle, m_pidIndex, m_pidName});
	    				
	    				// Rereads the slot so the rows show what the engine now holds for the new
	    				// PID.
	    				m_pidUnits = (String)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_PID_UNITS, new Object[]{m_gaugeHandle, m_pidIndex});
	    				m_pidUnitSystem = (Integer)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_PID_UNIT_SYSTEM, new Object[]{m_gaugeHandle, m_pidIndex});
	    				m_pidValueType = (Integer)MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_GET_PID_VALUE_TYPE, new Object[]{m_gaugeHandle, m_pidIndex});
	    				// Choosing a PID turns the slot back on.
	    				m_usePID = true;
	    				layout();
	    				}
	    			}
	    		break;
    		}
    	}
	
	/**
	 * Disabling clears the name both here and in the engine; enabling sets only the flag, so the
	 * name stays empty until a PID is picked.
	 */
	private void setUsePid(boolean rawUse) 
		{
		if (rawUse)
			{
			m_usePID = true;
			}
		else
			{
			m_usePID = false;
			m_pidName = "";
			
    		// store it in the data model
    		MainActivity.JniCall(JniCallObject.METHOD_QUICKGAUGE_SET_PID, new Object[]{m_gaugeHandle, m_pidIndex, m_pidName});				
			}
		layout();
		}
	
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{
		setUsePid(isChecked);
		}	
	}
