package com.telnero;

import android.content.Context;
import android.view.View;

/**
 * One quick gauge on a page: its engine handle, its relative size, its width as a fraction of the
 * page width, and its centre in page-relative coordinates.
 */
public class QuickGaugeView extends View
{
	private int m_quickObjectHandle;
	private String m_relativeSize = "Medium";
	private double m_sizeWidth;
	private double m_centerX;
	private double m_centerY;

	public QuickGaugeView(Context context, int quickObjectHandle)
	{
		super(context);
		m_quickObjectHandle = quickObjectHandle;
	}

	public int getQuickObjectHandle()
	{
		return m_quickObjectHandle;
	}

	public String getRelativeSize()
	{
		return m_relativeSize;
	}

	public void setRelativeSize(String relativeSize)
	{
		m_relativeSize = relativeSize;
	}

	public double getSizeWidth()
	{
		return m_sizeWidth;
	}

	public void setSizeWidth(double sizeWidth)
	{
		m_sizeWidth = sizeWidth;
	}

	public void setCenter(double x, double y)
	{
		m_centerX = x;
		m_centerY = y;
	}
}
