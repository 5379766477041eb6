/*
 * Lists the stored vehicles and opens InnovaVehicleActivity with the key of the row tapped. The
 * footer button opens VehicleSelectedActivity to add a vehicle. The list is rebuilt on every
 * resume, so a vehicle added or edited elsewhere appears when the user returns.
 */
package com.pelrino.quicklink;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.telnero.DashCommand.MainActivity;
import com.telnero.DashCommand.PListAdapter;
import com.telnero.DashCommand.PListItem;
import com.telnero.DashCommand.PPE_Activity;
import com.telnero.DashCommand.R;
import com.telnero.DashCommand.VehicleSelectedActivity;

/**
 * The label-2 garage: the user's vehicles, each opening its own screen, and the way to add one,
 * which the vehicle manager's VIN path handles.
 */
public class InnovaMyGarageActivity extends PPE_Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private PListAdapter m_adapter;
	/**
	 * Parallel to the adapter rows: the row at a position belongs to the key at the same index,
	 * because each key adds exactly one row.
	 */
	private int[] m_vehicleKeys;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_with_one_button_footer);
		m_adapter = new PListAdapter(this);
		ListView list = (ListView)findViewById(R.id.list);
		list.setAdapter(m_adapter);
		list.setOnItemClickListener(this);
		Button add = (Button)findViewById(R.id.footer_button1);
		add.setText(R.string.vehicleselected_add);
		add.setOnClickListener(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		m_adapter.Clear();
		// Rebuilt on every resume rather than once in onCreate, so the rows match the current
		// vehicles each time the screen returns.
		m_vehicleKeys = MainActivity.GetVehicleKeyList();
		for (int key : m_vehicleKeys)
			m_adapter.addItem(new PListItem(3, MainActivity.GetVehicleYear(key) + " " + MainActivity.GetVehicleMake(key) + " " + MainActivity.GetVehicleModel(key), MainActivity.GetVehicleVIN(key)));
		m_adapter.notifyDataSetChanged();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent(this, InnovaVehicleActivity.class);
		// The position indexes the key array directly, which works because the keys and the rows
		// are rebuilt together in onResume.
		intent.putExtra("vehicleKey", m_vehicleKeys[position]);
		startActivity(intent);
	}

	public void onClick(View v)
	{
		startActivity(new Intent(this, VehicleSelectedActivity.class));
	}
}
