/*
 * Keeps an ordered list of data log records and supplies one row view per record to an Android
 * list. Each record is filled from twelve consecutive strings of a flat array. Its useEnglish flag
 * decides whether getView shows the English or the metric value, units, average, maximum and
 * minimum. Records are created through an adapter instance because the record class is an inner,
 * non-static class.
 */
package com.telnero.DashCommand;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class PListDataRecordAdapter extends BaseAdapter
{
	/**
	 * The list order is the row order. Positions passed to getItem, getView and RemoveItem index
	 * straight into it, so an out-of-range position throws IndexOutOfBoundsException.
	 */
	private ArrayList<PListDataRecordItem> items = new ArrayList<PListDataRecordItem>();
	private Activity parentActivity;

	PListDataRecordAdapter(Activity parent_activity)
	{
		parentActivity = parent_activity;
	}

	/**
	 * None of RemoveItem, Clear or addItem calls notifyDataSetChanged, so the owner must call it
	 * after a change for the list to redraw.
	 */
	public void RemoveItem(int pos)
	{
		items.remove(pos);
	}

	public void Clear()
	{
		items.clear();
	}


	public void addItem(PListDataRecordItem i)
	{
		items.add(i);
	}

	/**
	 * Reports that not every row is selectable, yet isEnabled returns true for each position.
	 */
	public boolean areAllItemsSelectable()
	{
		return false;
	}

	public boolean isEnabled(int position)
	{
		return true;
	}

	public int getCount()
	{
		return items.size();
	}

	public Object getItem(int position)
	{
		return items.get(position);
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	public long getItemId(int position)
	{
		return 0;
	}

	// A new row view is inflated for every call; convertView is not reused.
	public View getView(int position, View convertView, ViewGroup parent)
	{
		PListDataRecordItem item = items.get(position);

		View v = parentActivity.getLayoutInflater().inflate(R.layout.data_log_record_row, null);
		((TextView)v.findViewById(R.id.pidname)).setText(item.strPidName);
		// Picks one of two parallel sets of five strings, so the value, units and statistics in a
		// row always come from the same unit system.
		if( item.useEnglish )
		{
			((TextView)v.findViewById(R.id.value)).setText(item.strValueEnglish);
			((TextView)v.findViewById(R.id.units)).setText(item.strUnitsEnglish);
			((TextView)v.findViewById(R.id.value_average)).setText(item.strValueAvgEnglish);
			((TextView)v.findViewById(R.id.value_max)).setText(item.strValueMaxEnglish);
			((TextView)v.findViewById(R.id.value_min)).setText(item.strValueMinEnglish);
		}
		else
		{
			((TextView)v.findViewById(R.id.value)).setText(item.strValueMetric);
			((TextView)v.findViewById(R.id.units)).setText(item.strUnitsMetric);
			((TextView)v.findViewById(R.id.value_average)).setText(item.strValueAvgMetric);
			((TextView)v.findViewById(R.id.value_max)).setText(item.strValueMaxMetric);
			((TextView)v.findViewById(R.id.value_min)).setText(item.strValueMinMetric);
		}
		return v;
	}

	//! One data log record row, holding English and metric values for a PID.
	public class PListDataRecordItem
	{
		public boolean useEnglish;
		public boolean isSameEnglishAndMetric;

		public String strPidName;
		public String strUnitsEnglish;
		public String strUnitsMetric;
		public String strValueEnglish;
		public String strValueMetric;
		public String strValueMinEnglish;
		public String strValueMinMetric;
		public String strValueAvgEnglish;
		public String strValueAvgMetric;
		public String strValueMaxEnglish;
		public String strValueMaxMetric;
		public String strUniqueID;

		// Fills the fields from 12 consecutive array entries starting at offset
		PListDataRecordItem(String[] aryValues, int use_english, int offset)
		{
			// isSameEnglishAndMetric is computed after UpdateValues because it needs both unit
			// strings to be filled.
			UpdateValues( aryValues, offset );
			// Only 1 selects English units; 0 or any other value selects metric.
			useEnglish = (use_english == 1);
			isSameEnglishAndMetric = (strUnitsEnglish.compareTo(strUnitsMetric)==0);
		}

		/**
		 * The record layout is: id, name, then units, value, min, avg and max for English, then
		 * the same five for metric. For example, offset 12 reads entries 12 through 23, which is
		 * the second record of a packed array. Refreshing through this method leaves
		 * isSameEnglishAndMetric as it was computed at construction.
		 */
		void UpdateValues( String[] aryValues, int offset )
		{
			strUniqueID = aryValues[offset+0];
			strPidName = aryValues[offset+1];

			strUnitsEnglish = aryValues[offset+2];
			strValueEnglish = aryValues[offset+3];
			strValueMinEnglish = aryValues[offset+4];
			strValueAvgEnglish = aryValues[offset+5];
			strValueMaxEnglish = aryValues[offset+6];

			strUnitsMetric = aryValues[offset+7];
			strValueMetric = aryValues[offset+8];
			strValueMinMetric = aryValues[offset+9];
			strValueAvgMetric = aryValues[offset+10];
			strValueMaxMetric = aryValues[offset+11];
		}
	}
}
