/*
 * Lists the PIDs currently being data-logged, lets the user tick rows by tapping them, and removes
 * the ticked ones through the footer button. Layout rebuilds the list from MainActivity's PID list
 * and resets markedCount. onItemClick keeps markedCount equal to the number of checked rows, and
 * GetSelectedRows relies on that count to size its array. After a removal the list is rebuilt and
 * a data-logging restart is scheduled on the render thread.
 */
package com.telnero.DashCommand;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

public class DataLogRecordEditActivity extends PPE_Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener
{
	PListAdapter adapter = null;

	Button deletePidsButton = null;

	/**
	 * Must always equal the number of checked items, or GetSelectedRows returns an array of the
	 * wrong size.
	 */
	int markedCount = 0;

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_with_one_button_footer);

		ListView listView = (ListView)findViewById(R.id.list);
		adapter = new PListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		
		deletePidsButton = (Button) findViewById(R.id.footer_button1);
		deletePidsButton.setOnClickListener(this);
		deletePidsButton.setText(getString(R.string.delete_pids));
	}

	@Override public void onResume()
	{
		super.onResume();
		Layout();
	}
	
    public void Layout()
    {
		adapter.Clear();
		markedCount = 0;

		Object[] retArray = MainActivity.DataLogging_GetPidList();
		String[] PidList = (String[])retArray[0];
		int[]    UnitsList = (int[])retArray[1];
		
		for(int i = 0 ; i < PidList.length ; i++)
		{
			String [] pidInfo = MainActivity.GetPidRecordInfo(PidList[i]);
			
			String s;
			// A units flag of 1 takes the subtitle from pidInfo[2]; any other value takes it from
			// pidInfo[7].
			if(UnitsList[i] == 1)
				s = pidInfo[2];
			else
				s = pidInfo[7];
			
			// Rows start unchecked, which matches markedCount being reset to 0 above.
			adapter.addItem( new PListItem ( 17, pidInfo[1], s , false ));
		}
		
		adapter.notifyDataSetChanged ();
		SetButtonText();
    }
   
	public void SetButtonText()
	{
		String markedCountText = "";
		// With 3 rows marked the button reads "Delete PIDs (3)"; with none it shows no count.
		if(markedCount != 0) markedCountText = "(" + markedCount + ")";
		deletePidsButton.setText("Delete PIDs " + markedCountText);
	}
	
	public int[] GetSelectedRows()
	{
		// Indices come out in ascending row order, so checked rows 0 and 2 give {0, 2}.
		int ret[] = new int[markedCount];
		
		int idx = 0;
		for(int i = 0 ; i < adapter.getCount() ; i++)
		{
			PListItem item = (PListItem) adapter.getItem(i);
			if(item.checked)
			{
				ret[idx++] = i;
			}
		}
		return ret;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		PListItem item = (PListItem)adapter.getItem(position);
		if(item.checked)
		{
			// toggle
			item.checked = false;
			markedCount--;
		}
		else
		{
			// toggle
			item.checked = true;
			markedCount++;
		}

		adapter.notifyDataSetChanged();
		SetButtonText();
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Returning true consumes the long press, so it does nothing and does not toggle the row.
		return true;
	}

	public void onClick(View button)
	{
		if( button.getId() == R.id.footer_button1 )
		{
			// The selected indices are read before Layout clears the adapter, because Layout
			// rebuilds the rows from the updated PID list.
			MainActivity.RemovePids(GetSelectedRows());
			Layout();
			MainActivity.globalMainActivity.ScheduleRenderThreadJniCall(JniCallObject.METHOD_DATALOGGING_RESTART_DATALOGGING, null);
		}
	}
}
