/*
 * Lets the user choose a vehicle year, make, model or type from the radio list passed in the
 * "values" extra, or type one in. The choice goes back under "value" with RESULT_OK. Layout puts
 * an optional "not listed" row at position 0, then the values at 1..n, then the current value as a
 * last row if the list lacks it. Picking the first or last row opens a text dialog; a listed pick
 * or a typed entry ends in valueSelected.
 */
package com.telnero.DashCommand;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

public class VehicleDescEditActivity extends PPE_Activity 
implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener 
{	
	/**
	 * These are passed in the "subclass" extra to choose the category label; any other number
	 * leaves the category empty.
	 */
	public static final int SUBCLASS_YEAR   = 1;
	public static final int SUBCLASS_MAKE   = 2;
	public static final int SUBCLASS_MODEL  = 3;
	public static final int SUBCLASS_TYPE   = 4;

	private int mSubclass = 0;
	private String selectedValue = "";
	private String m_strCategory = "";	
	RadioButton customRadio = null;
	PListAdapter adapter = null;
	private String[] valuesArray = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.list_plain);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			mSubclass = extras.getInt("subclass");
			selectedValue = extras.getString("selectedValue");
			valuesArray = extras.getStringArray("values");
			
			switch (mSubclass)
			{
			case SUBCLASS_YEAR:
				m_strCategory = getString(R.string.vehicledescedit_year);
				break;
			case SUBCLASS_MAKE:
				m_strCategory = getString(R.string.vehicledescedit_make);
				setTitle(R.string.vehicledescedit_make);
				break;
			case SUBCLASS_MODEL:
				m_strCategory = getString(R.string.vehicledescedit_model);
				setTitle(R.string.vehicledescedit_model);
				break;
			case SUBCLASS_TYPE:
				m_strCategory = getString(R.string.vehicledescedit_type);
				break;
			}			
		}

		// This sets the title for every subclass, including year and type, which have no setTitle
		// call in the switch.
		setTitle(m_strCategory);

		ListView list = (ListView) findViewById(R.id.list);
		adapter = new PListAdapter(this);			
		adapter.SetOnCheckedChangeListener(this);			
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		Layout();
	}
	
	public void onResume()
	{
		// One row or fewer means there are no listed values, so the text dialog opens directly,
		// and it does so again each time the screen resumes.
		super.onResume();
		// If there's no list, just prompt for value
		if ( adapter.getCount() <= 1) { showTextEntryField(); }
	}
	
	public void Layout()
	{
		adapter.Clear();
		boolean usingCustom = true;
		// The "not listed" row is left out only for the DASHLINK private label with an empty list.
		// The loop below reads valuesArray in every case, so the "values" extra must be present.
		if (MainActivity.s_privateLabelType != MainActivity.PRIVATELABEL_TYPE_DASHLINK || valuesArray.length != 0)
		{
			// item type 1: plain text row
			adapter.addItem(new PListItem(
					PListAdapter.ITEM_TYPE_LABEL,
					"My " + m_strCategory + " is not listed"));
		}
		
		int i;
		for (i = 0; i < valuesArray.length; i++)
		{
			// item type 6: radio button row
			adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_RADIO, valuesArray[i]));
			if (valuesArray[i].equals(selectedValue))
			{
				// The i + 1 offset skips the "not listed" row, which is present whenever the list
				// has values; for example, values {"2019","2020"} with "2020" selected checks row
				// 2.
				adapter.RadioSelected(i + 1);
				usingCustom = false;
			}		
		}
		
		// A current value that is not in the list becomes an extra checked row at
		// valuesArray.length + 1; an empty value adds no row.
		if (usingCustom && !selectedValue.equalsIgnoreCase(""))
		{
			adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_RADIO, selectedValue ));			
			adapter.RadioSelected(i + 1);
		}
	}
	
	private void showTextEntryField()
	{
		final EditText editText; 
	
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		
		dialog.setTitle("Enter " + m_strCategory);	
		if (MainActivity.s_privateLabelType != MainActivity.PRIVATELABEL_TYPE_DASHLINK)
		{
			dialog.setMessage("Please enter your vehicle's " + m_strCategory + ". " + 
				(String) MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_PRODUCT_NAME_NO_TRADEMARK, null ) + " will work with your vehicle even though we do not have it listed.");
		}
		else
		{
			dialog.setMessage("Please enter your vehicle's " + m_strCategory + ".");
		}
		// The input type comes from a case-insensitive match on the category's display string, so
		// it is set only when that string is "year", "make", "model" or "type".
		editText = new EditText(this);
		// Check to see if type is numeric and format properly
		if (m_strCategory.equalsIgnoreCase("year")) {editText.setInputType(InputType.TYPE_CLASS_NUMBER);}
		if (m_strCategory.equalsIgnoreCase("make")) {editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_WORDS);	}	
		if (m_strCategory.equalsIgnoreCase("model")) {editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_WORDS);}
		if (m_strCategory.equalsIgnoreCase("type")) {editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS	| InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);}
		// Pass the return key to save
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() 
			{				 		    
				@Override
		        public boolean onEditorAction(TextView v, int actionId,
		        		KeyEvent event)
		    {
		         // A hardware Enter key or the Done action returns the typed text; returning false
		         // leaves the editor's default handling in place.
		         if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
		                 (actionId == EditorInfo.IME_ACTION_DONE)) 
		         {
		        	 String value = "" + editText.getText();
		        	 valueSelected(value);
		         }
		         return false;
		    }});
		
		dialog.setView(editText);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Save", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
				String value = "" + editText.getText();
        		valueSelected(value);
			}
		});
		
		// A null listener makes Cancel only dismiss the dialog, which leaves the list open.
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel", (DialogInterface.OnClickListener) null);
		dialog.show();
	}	
    
	public void ItemSelected(int pos)
	{
		String strResult = ""; 
		
		// If they selected the first or the last row then we need to prompt them to enter a value
		if (pos == 0 || pos > valuesArray.length)
		{
			// Row 0 is the "not listed" row and any row past valuesArray.length is the appended
			// current value; for example, with three values, positions 0 and 4 both open the
			// dialog.
			showTextEntryField();
			return;
		}
		else // values from values array
		{
			PListItem itemSelected = (PListItem) adapter.getItem(pos);
			strResult = itemSelected.labelText;
		}
		
    	valueSelected(strResult);
	}
	
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) 
	{
		ItemSelected(pos);	
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) 
	{
		if (isChecked)
		{
			// Only the checking change is handled, and the tag is read as the same row position
			// that onItemClick receives.
			int pos = (Integer)button.getTag();
			ItemSelected(pos);
		}
	}	
		
	private void valueSelected(String strResult)
	{
		Intent resultIntent = new Intent();
		// List picks and typed entries both end here, and an empty typed entry comes back as an
		// empty string.
		resultIntent.putExtra("value", strResult);
		setResult(RESULT_OK, resultIntent);
		finish();	
	}
}
