/*
 * Renames the data log file identified by the "logKey" intent extra. onResume fills the text field
 * with the first element returned by GetLogFileInformation, and the save button passes the trimmed
 * text to RenameVehicleLogFile and then closes the screen.
 */
package com.telnero.DashCommand;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

public class DataLogRenameActivity extends PPE_Activity implements View.OnClickListener
{
	/**
	 * Stays 0 when the intent carries no extras.
	 */
	int mLogKey = 0;

	EditText editText = null;

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.data_log_rename);

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();

		if(bundle != null)
		{
			mLogKey = bundle.getInt("logKey");
		}

		editText = (EditText)findViewById(R.id.file_name);
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		Button saveButton = (Button)findViewById(R.id.footer_button1);

		saveButton.setText(R.string.save);
		saveButton.setOnClickListener(this);

		// Opens the soft keyboard as soon as the screen appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override public void onResume()
	{
		super.onResume();
		// Running this on every resume overwrites any text typed before the activity was paused.
		String s[] = MainActivity.GetLogFileInformation(mLogKey);		
		editText.setText(s[0]);
	}

	public void RenameDataLog()
	{
		String s = editText.getText().toString();
		s = s.trim();
		// A blank or whitespace-only name skips the rename, but onClick still finishes the
		// activity.
		if(s.equals("") == false)
		{
			MainActivity.RenameVehicleLogFile(mLogKey, s);
		}
	}

	public void onClick(View v)
	{
		if(v.getId() == R.id.footer_button1)
		{
			RenameDataLog();
			finish();
		}
	}
}
