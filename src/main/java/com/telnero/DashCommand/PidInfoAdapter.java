/*
 * Feeds an ExpandableListView with PID rows grouped under named headers, reading straight from the
 * public pidInfoList, which callers may edit or replace. Flatten and Unflatten only set a flag
 * that getGroupView reads, so headers hide or reappear only when the list builds its header views
 * again. Child rows reuse convertView, while headers are inflated on every call. Ids are plain
 * positions.
 */
package com.telnero.DashCommand;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * PIDs under their group headers. Flattened, the list is one run of rows with no headers, as the
 * search results are shown. Each row's icon tells whether the vehicle supports the PID, whether it
 * is locked and whether it is selected.
 */
public class PidInfoAdapter extends BaseExpandableListAdapter
{
	private Activity m_activity;
	public ArrayList<NamedArrayList<PidInfo>> pidInfoList;
	/**
	 * False means the headers show; only Flatten and Unflatten change it.
	 */
	private boolean m_isFlattened = false;

	public PidInfoAdapter(Activity activity, ArrayList<NamedArrayList<PidInfo>> pidInfoList)
	{
		m_activity = activity;
		this.pidInfoList = pidInfoList;
	}

	public void Flatten()
	{
		m_isFlattened = true;
	}

	public void Unflatten()
	{
		m_isFlattened = false;
	}

	@Override
	public int getGroupCount()
	{
		return pidInfoList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return pidInfoList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return pidInfoList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return pidInfoList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		// Ids are positions, which shift when rows are added or removed, so they are reported as
		// unstable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		TextView header = (TextView)m_activity.getLayoutInflater().inflate(R.layout.list_header, parent, false);
		header.setText(pidInfoList.get(groupPosition).name);
		// The header is hidden rather than dropped, so group and child positions are the same in
		// both modes and only the visible headers differ.
		if (m_isFlattened)
			header.setVisibility(View.GONE);
		return header;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		PidInfo pidInfo = (PidInfo)getChild(groupPosition, childPosition);
		View row = convertView;
		// The list hands back recycled rows. Only a missing row is inflated, and every text and
		// the icon are set below, so nothing from the row's last use remains.
		if (row == null)
			row = m_activity.getLayoutInflater().inflate(R.layout.pid_description, parent, false);

		TextView pidText = (TextView)row.findViewById(R.id.PID);
		pidText.setText(pidInfo.PID);
		// The icon sits left of the PID text; the zeros leave the top, right and bottom drawables
		// empty.
		pidText.setCompoundDrawablesWithIntrinsicBounds(getIcon(pidInfo), 0, 0, 0);
		((TextView)row.findViewById(R.id.PID_name)).setText(pidInfo.PID_name + " " + pidInfo.unitsStr);
		((TextView)row.findViewById(R.id.pid_description_footer)).setText(pidInfo.descriptive_text);
		return row;
	}

	/**
	 * Picks one of eight icons from three flags, checked in the order available, locked, selected.
	 * For example, an unavailable, unlocked, selected PID gives unsupported_selected.
	 */
	private static int getIcon(PidInfo pidInfo)
	{
		if (pidInfo.available)
		{
			if (pidInfo.isLocked())
				return pidInfo.is_selected ? R.drawable.supported_locked_selected : R.drawable.supported_locked;
			return pidInfo.is_selected ? R.drawable.supported_selected : R.drawable.supported;
		}
		if (pidInfo.isLocked())
			return pidInfo.is_selected ? R.drawable.unsupported_locked_selected : R.drawable.unsupported_locked;
		return pidInfo.is_selected ? R.drawable.unsupported_selected : R.drawable.unsupported;
	}
}
