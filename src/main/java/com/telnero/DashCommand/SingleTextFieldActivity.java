/*
 * Shows one editable text field and returns the edited text to the calling activity. The field is
 * filled from the "value" extra, and the "keyboard" extra sets its input type; "title" and
 * "description" set the title and the help text. Save returns RESULT_OK with the text under
 * "value", and Cancel returns RESULT_CANCELED. Back finishes at once when the text is unchanged,
 * and otherwise asks whether to save.
 */
package com.telnero.DashCommand;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class SingleTextFieldActivity extends PPE_Activity
implements View.OnClickListener 
{
	/**
	 * Holds the starting text so that onBackPressed can tell whether anything was edited.
	 */
	String m_value = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
    	// show the keyboard and resize the layout around it
    	getWindow().setSoftInputMode(
    			WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
    			WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);		

		setContentView(R.layout.single_text_field_activity);

		// Without extras, the field uses input type 0 and the description stays empty.
		int keyboard = 0;
		String description = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null) 
		{
			// see if we were sent any extras	
			m_value = extras.getString("value");	
			keyboard = extras.getInt("keyboard");
			setTitle(extras.getString("title"));
			description = extras.getString("description");
		}
		
		Button button_save = (Button)findViewById(R.id.button_save);
		button_save.setOnClickListener(this);
    
		Button button_cancel = (Button)findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(this);		
		
		EditText editText = (EditText) findViewById( R.id.edit_field );
		editText.setInputType(keyboard);
		editText.setText(m_value);
		
		TextView textView = (TextView) findViewById(R.id.description);
		textView.setText(description);
	}	
	
	private void save()
	{
		EditText editText = (EditText) findViewById( R.id.edit_field );		
		Intent resultIntent = new Intent();
		resultIntent.putExtra("value", editText.getText().toString());
		// The result must be set before finish() so that the caller receives it.
		setResult(RESULT_OK, resultIntent);
		finish();		
	}
	
	private void cancel()
	{
		// The cancel result carries an intent with no "value" extra.
		Intent resultIntent = new Intent();
		setResult(RESULT_CANCELED, resultIntent);
		finish();		
	}

	public void onClick(View v) 
	{
		if (v.getId() == R.id.button_save) 
		{
			save();
		}
		else if (v.getId() == R.id.button_cancel) 
		{
			cancel();
		}
	}
	
	public void onBackPressed()
	{
		EditText editText = (EditText) findViewById( R.id.edit_field );
		String value = editText.getText().toString();				
		// The check compares against the starting text, so typing and then restoring the original
		// counts as no change.
		boolean wereChangesMade = m_value.equals(value) == false;
		
		if (wereChangesMade)
		{
			new AlertDialog.Builder(this)
			.setMessage(getString(R.string.save_your_changes))
			.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					save();
				}				
			})
			.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					cancel();
				}			
			})
			.setTitle("")
			.create()
			.show();
		}
		else
		{
			// Finishing without setResult leaves the caller with the default canceled result.
			finish();		
		}
	}
}
