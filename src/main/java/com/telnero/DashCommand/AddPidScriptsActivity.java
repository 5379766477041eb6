/*
 * Shows a text field prefilled with an address prefix, and a button. Pressing the button schedules
 * METHOD_PID_SCRIPT_ADD_FROM_URL on MainActivity's render thread, with the field's current text as
 * the only argument.
 */
package com.telnero.DashCommand;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class AddPidScriptsActivity extends PPE_Activity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_pid_scripts);
        EditText editText = (EditText)findViewById(R.id.edit_text);
        editText.setText( "https://www.forum.example/forum/index.php?action=dlattach;topic=" );
		// The activity itself is the click listener, so onClick checks the view id before acting.
		Button addButton = (Button)findViewById(R.id.add_pid_scripts_button);
		addButton.setOnClickListener(this);
    }
    
	@Override
	public void onClick(View v) 
	{
		if( v.getId() == R.id.add_pid_scripts_button )
		{
			// Hands the entered address to the render thread as the argument of the add-from-URL call.
			MainActivity.globalMainActivity.ScheduleRenderThreadJniCall( JniCallObject.METHOD_PID_SCRIPT_ADD_FROM_URL, new Object[]{((EditText)findViewById(R.id.edit_text)).getText().toString()} );
		}
	}
}
