/*
 * Builds a two-level price list from entries added one at a time with addPriceInfo. Each entry is
 * filed under the group whose name equals its group description, and a group is created on first
 * use. Groups therefore keep the order of their first entry, and entries keep the order they were
 * added. An ExpandableListView reads the data through the adapter overrides, and getChildPriceInfo
 * hands callers the entry behind a row. Headers and rows are inflated anew on every call.
 */
package com.telnero.DashCommand;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Purchasable features grouped under their group description, in the order they were added. A
 * row shows the description with its price, or "Purchased" once the feature is no longer
 * purchasable.
 */
public class PriceListAdapter extends BaseExpandableListAdapter
{
	private Activity m_activity;
	/**
	 * Starts empty, so getGroupCount is 0 until the first addPriceInfo and again after clear.
	 */
	private ArrayList<NamedArrayList<PriceInfo>> m_groups = new ArrayList<NamedArrayList<PriceInfo>>();

	/**
	 * One purchasable feature, stored as passed to addPriceInfo. m_isPurchasable has no getter;
	 * getChildView, in the enclosing class, reads the field directly.
	 */
	public static class PriceInfo
	{
		private String m_featureType;
		private String m_modelYears;
		private String m_productId;
		private String m_description;
		private String m_price;
		/**
		 * Kept apart from m_isPurchasable; the row label depends only on m_isPurchasable.
		 */
		private boolean m_isPurchased;
		private boolean m_isPurchasable;

		PriceInfo(String featureType, String modelYears, String productId, String description, String price, boolean isPurchased, boolean isPurchasable)
		{
			m_featureType = featureType;
			m_modelYears = modelYears;
			m_productId = productId;
			m_description = description;
			m_price = price;
			m_isPurchased = isPurchased;
			m_isPurchasable = isPurchasable;
		}

		public String getFeatureType()
		{
			return m_featureType;
		}

		public String getModelYears()
		{
			return m_modelYears;
		}

		public String getProductId()
		{
			return m_productId;
		}

		public String getDescription()
		{
			return m_description;
		}

		public String getPrice()
		{
			return m_price;
		}

		public boolean getIsPurchased()
		{
			return m_isPurchased;
		}
	}

	public PriceListAdapter(Activity activity)
	{
		m_activity = activity;
	}

	public void addPriceInfo(String groupDescription, String featureType, String modelYears, String productId, String description, String price, boolean isPurchased, boolean isPurchasable)
	{
		NamedArrayList<PriceInfo> group = null;
		// The scan does not stop at a match. Names are compared with equals, so "Gauges" and
		// "gauges" make two groups.
		for (NamedArrayList<PriceInfo> g : m_groups)
		{
			if (g.name.equals(groupDescription))
				group = g;
		}
		if (group == null)
		{
			group = new NamedArrayList<PriceInfo>(groupDescription);
			m_groups.add(group);
		}
		// A repeated entry is added again, not merged.
		group.add(new PriceInfo(featureType, modelYears, productId, description, price, isPurchased, isPurchasable));
	}

	public void clear()
	{
		m_groups.clear();
	}

	/**
	 * Positions outside the current groups or entries throw IndexOutOfBoundsException, as
	 * ArrayList.get does.
	 */
	public PriceInfo getChildPriceInfo(int groupPosition, int childPosition)
	{
		return m_groups.get(groupPosition).get(childPosition);
	}

	@Override
	public int getGroupCount()
	{
		return m_groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return m_groups.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return m_groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return getChildPriceInfo(groupPosition, childPosition);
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
		// Ids are positions, which change when entries are added or cleared.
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
		header.setText(m_groups.get(groupPosition).name);
		return header;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		PriceInfo info = getChildPriceInfo(groupPosition, childPosition);
		// convertView is ignored, so every call inflates a new row. For example, an entry added
		// with isPurchasable false shows Purchased, whatever its price or isPurchased flag.
		View row = m_activity.getLayoutInflater().inflate(R.layout.label_rightlabel, parent, false);
		((TextView)row.findViewById(R.id.label_text)).setText(info.getDescription());
		((TextView)row.findViewById(R.id.label_rightlabel)).setText(info.m_isPurchasable ? info.getPrice() : "Purchased");
		return row;
	}
}
