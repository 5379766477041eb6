/*
 * Lets the user choose a color from a grid of swatches or by entering red, green and blue values
 * in three text fields and three seek bars, and returns the chosen color to the caller. The
 * starting color and an optional list of allowed hex colors arrive as intent extras; when the list
 * is given, only the grid can be used. Every input path ends in setSelectedColor, which stores the
 * color, paints the preview and writes the channels back into the other controls. Two flags stop
 * those writes from re-entering the text and seek bar listeners.
 */
package com.telnero.DashCommand;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

public class ColorPickerActivity extends PPE_Activity implements AdapterView.OnItemClickListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, TextWatcher 
{
	/**
	 * Source of the swatch colors; onItemClick reads colors from it by grid position.
	 */
	ColorPickerAdapter m_adapter = null;
	/**
	 * Packed ARGB value returned under "selectedColor" when OK is pressed; it stays 0 if no extras
	 * were given.
	 */
	int m_selectedColor = 0;
	/**
	 * True while setSelectedColor writes to the text fields and seek bars, so the change callbacks
	 * those writes fire are ignored instead of reading the color back.
	 */
	private boolean m_disableListeners = false;
	/**
	 * True while a typed value is being read, telling setSelectedColor not to overwrite the text
	 * fields the user is editing.
	 */
	private boolean m_readingEditText = false;
	/**
	 * Hex strings without a leading "#"; null means the default palette and editable channels.
	 */
	private String[] m_allowedColors = null;
	

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_picker);
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	// Read the editing settings.
        	setSelectedColor(extras.getInt("selectedColor"));
        	if (extras.containsKey("allowedColors"))
        		m_allowedColors=extras.getStringArray("allowedColors");
        }
        
        GridView gridViewColors = (GridView) findViewById(R.id.grid_colors);
        m_adapter = new ColorPickerAdapter(gridViewColors, this, m_allowedColors);
        gridViewColors.setAdapter(m_adapter);
        gridViewColors.setOnItemClickListener(this);
        
        Button okButton = (Button)findViewById(R.id.button_ok);
        okButton.setOnClickListener(this);
        Button cancelButton = (Button)findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(this);
        
        EditText editRed = (EditText)findViewById(R.id.edittext_red);
        EditText editGreen = (EditText)findViewById(R.id.edittext_green);
        EditText editBlue = (EditText)findViewById(R.id.edittext_blue);
        SeekBar seekbarRed = (SeekBar)findViewById(R.id.seekbar_red);
        SeekBar seekbarGreen = (SeekBar)findViewById(R.id.seekbar_green);
        SeekBar seekbarBlue = (SeekBar)findViewById(R.id.seekbar_blue);
        
        editRed.addTextChangedListener(this);
        editGreen.addTextChangedListener(this);
        editBlue.addTextChangedListener(this);
        seekbarRed.setOnSeekBarChangeListener(this);
        seekbarGreen.setOnSeekBarChangeListener(this);
        seekbarBlue.setOnSeekBarChangeListener(this);
        
        // With a restricted palette, free RGB entry is turned off and only swatches can be picked.
        if(m_allowedColors != null)
        {
            editRed.setEnabled(false);
            editGreen.setEnabled(false);
            editBlue.setEnabled(false);
            seekbarRed.setEnabled(false);
            seekbarGreen.setEnabled(false);
            seekbarBlue.setEnabled(false);
        }
    }
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Do not allow keyboard to popup
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	
	/**
	 * Builds an opaque color from the three text fields. A field that is empty or not an integer
	 * counts as 0, so clearing the red field gives red 0 rather than an error.
	 */
	private void readEditTextColor()
	{
		EditText editRed = (EditText)findViewById(R.id.edittext_red);
		EditText editGreen = (EditText)findViewById(R.id.edittext_green);
		EditText editBlue = (EditText)findViewById(R.id.edittext_blue);
		
		int red = 0;
		int green = 0;
		int blue = 0;
		
		try
		{ red = Integer.valueOf(editRed.getText().toString()); } catch(NumberFormatException e) {}
		try
		{ green = Integer.valueOf(editGreen.getText().toString()); } catch(NumberFormatException e) {}
		try
		{ blue = Integer.valueOf(editBlue.getText().toString()); } catch(NumberFormatException e) {}
		
		setSelectedColor(255, red, green, blue);
	}
	
	/**
	 * Builds an opaque color from all three seek bar positions, even when only one bar moved.
	 */
	private void readSeekBarColor()
	{
		SeekBar seekBarRed = (SeekBar)findViewById(R.id.seekbar_red);
		SeekBar seekBarGreen = (SeekBar)findViewById(R.id.seekbar_green);
		SeekBar seekBarBlue = (SeekBar)findViewById(R.id.seekbar_blue);
		
		int red = seekBarRed.getProgress();
		int green = seekBarGreen.getProgress();
		int blue = seekBarBlue.getProgress();
		
		setSelectedColor(255, red, green, blue);
	}

	/**
	 * Packs the channels as ARGB: alpha times 0x1000000, red times 0x10000, green times 0x100,
	 * plus blue. For 255, 255, 128, 0 this gives 0xFF000000 + 0xFF0000 + 0x8000 = 0xFFFF8000; the
	 * alpha term wraps the int negative, which matches Android color ints. Channels are not
	 * clamped, so a typed blue of 256 carries into the green byte.
	 */
	private void setSelectedColor(int alpha, int red, int green, int blue)
	{
		int colorValue = 0x10000 * 0x100 * alpha + 
						 0x10000 * red +
						 0x100 * green +
						 blue;
		setSelectedColor(colorValue);
	}
	
	private void setSelectedColor(int color)
	{
		// Set before any widget write; setText and setProgress below fire onTextChanged and
		// onProgressChanged, which return early while this is true.
		m_disableListeners = true;
		
		// Update the selected color
		m_selectedColor = color;
		ImageView selectedImage = (ImageView)findViewById(R.id.image_selected_color);
        selectedImage.setBackgroundColor(color);

        
    	// Skipped when the change came from typing, so the text being typed is not replaced
    	// mid-edit.
    	if (!m_readingEditText)
    	{
	    	EditText editRed = (EditText)findViewById(R.id.edittext_red);
	    	editRed.setText("" + Color.red(color));    	
	    	EditText editGreen = (EditText)findViewById(R.id.edittext_green);
	    	editGreen.setText("" + Color.green(color));
	    	EditText editBlue = (EditText)findViewById(R.id.edittext_blue);
	    	editBlue.setText("" + Color.blue(color));
    	}
    	
        // The seek bars are synced on every call, including after typing, so they follow the typed
        // values.
        SeekBar seekBarRed = (SeekBar)findViewById(R.id.seekbar_red);
        seekBarRed.setProgress(Color.red(color));
        SeekBar seekBarGreen = (SeekBar)findViewById(R.id.seekbar_green);
        seekBarGreen.setProgress(Color.green(color));
        SeekBar seekBarBlue = (SeekBar)findViewById(R.id.seekbar_blue);
        seekBarBlue.setProgress(Color.blue(color));
        
        // Cleared last so later user edits are handled again.
        m_disableListeners = false;		
	}

	/**
	 * The grid index maps directly to a position in the adapter's color list.
	 */
	public void onItemClick(AdapterView<?> adapterView, View v, int index, long id)
    {
		setSelectedColor(m_adapter.getItemColor(index));
        ImageView selectedImage = (ImageView)findViewById(R.id.image_selected_color);
        selectedImage.setBackgroundColor(m_selectedColor);        
    }

	/**
	 * Both buttons close the picker; only OK carries the color back, under "selectedColor".
	 */
	public void onClick(View v)
	{
		if (v.getId() == R.id.button_cancel)
		{
	        Intent resultIntent = new Intent();
	        setResult(RESULT_CANCELED, resultIntent);
	        finish();
		}
		else if (v.getId() == R.id.button_ok)
		{
	        Intent resultIntent = new Intent();
	        resultIntent.putExtra("selectedColor", m_selectedColor);
	        setResult(RESULT_OK, resultIntent);
	        finish();
		}
	}

	/**
	 * Back is swallowed, so the picker can only be left through OK or Cancel.
	 */
	@Override
	public void onBackPressed() 
	{
	    // do nothing
	}

	// onProgressChanged
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
	{
		// Also reached when setSelectedColor moves the bars, which the flag filters out.
		if (!m_disableListeners)
		{
			readSeekBarColor();
		}
	}

	// onStartTrackingTouch
	public void onStartTrackingTouch(SeekBar seekbar)
	{
		
	}
	
	// onStopTrackingTouch
	public void onStopTrackingTouch(SeekBar seekbar)
	{

	}

	@Override
	public void afterTextChanged(Editable arg0) 
	{
		// Not used
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) 
	{
		// Not used
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
		if (!m_disableListeners)
		{
			// Marks the read as typed input for the length of readEditTextColor, then clears it.
			m_readingEditText = true;
			readEditTextColor();
			m_readingEditText = false;
		}
	}
}
