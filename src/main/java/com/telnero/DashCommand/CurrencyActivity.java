/*
 * Lets the user pick the currency symbol setting from a predefined list or type a custom one. The
 * list rows and a separate custom radio button share one position scheme: rows take 0 to count
 * minus 1 and the custom radio takes count. CurrencySelected maps a position to a symbol, saves it
 * as the setting and updates the radio state.
 */
package com.telnero.DashCommand;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

public class CurrencyActivity extends PPE_Activity implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, TextWatcher {

	ListView listView = null;
	PListAdapter adapter = null;
	String[] valuesArray = null;
	EditText customEdit = null;
	RadioButton customRadio = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radio_with_list_and_custom);
		
		// Do not allow keyboard to popup
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
        listView = (ListView)findViewById(R.id.list_view);
        adapter = new PListAdapter(this);
        adapter.SetOnCheckedChangeListener(this);
        
        valuesArray = MainActivity.GetSettingValueList("Currency symbol");
        String currentValue = MainActivity.GetSettingCurrentValue("Currency symbol");
        // Assumes custom until a predefined value matches; a match empties the custom field.
        String customValue = currentValue;
        boolean usingCustom = true;
        for (int i=0; i<valuesArray.length; i++)
        {
        	boolean isSelected = false;
        	// Every row equal to the current value is marked, not just the first.
        	if (valuesArray[i].equals(currentValue))
        	{
        		isSelected = true;
        		customValue = "";
        		usingCustom = false;
        	}
        	adapter.addItem(new PListItem(PListAdapter.ITEM_TYPE_LABEL_RADIO, valuesArray[i], isSelected));
        }
        
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        
        // Set the custom view
        customEdit = (EditText)findViewById(R.id.edittext);
        customEdit.setText(customValue);
        customEdit.addTextChangedListener(this);
        
        customRadio = (RadioButton)findViewById(R.id.radio);
		// Tagged one past the last row, so with 5 predefined symbols the custom radio is position
		// 5 and CurrencySelected reads the text field for it.
		customRadio.setTag(new Integer(adapter.getCount()));
		adapter.RadioSetExtra(customRadio);
        // The radio is checked before its listener is attached, and the text set before its
        // watcher, so restoring the state does not save the setting again.
        customRadio.setChecked(usingCustom);
        customRadio.setOnCheckedChangeListener(this);
        
        // Set custom headers
        TextView customHeader = (TextView)findViewById(R.id.custom_header);
        customHeader.setText("Custom");
        TextView standardHeader = (TextView)findViewById(R.id.standard_header);
        standardHeader.setText("Predefined");
	}

	/**
	 * Positions below the row count pick a predefined symbol; any other position saves the custom
	 * text, even when it is empty.
	 */
	public void CurrencySelected(int position)
	{
		String cSymbol;
        if (position < adapter.getCount())
        	cSymbol = valuesArray[position];
        else
        	cSymbol = customEdit.getText().toString();
        MainActivity.SetSettingCurrentValue("Currency symbol", cSymbol);
        adapter.RadioSelected(position);
        adapter.notifyDataSetChanged();
	}
	
	public void onItemClick(AdapterView<?> adapterView, View v, int index, long id)
    {
		CurrencySelected(index);
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if (isChecked)
		{
			// Reads the position from the button's tag, which the custom radio received in
			// onCreate.
			int position = (Integer)buttonView.getTag();
 			CurrencySelected(position);
 		}
	}

	@Override
	public void afterTextChanged(Editable arg0) 
	{
		// Each edit of the custom text selects the custom option and saves the text at once.
		CurrencySelected(adapter.getCount());
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,	int arg3) 
	{
		// Not used		
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
	{
		// Not used		
	}
}
