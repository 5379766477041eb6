package com.telnero;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.telnero.DashCommand.MainActivity;

/**
 * One quick gauge on a page: its engine handle, its relative size ("Small", "Medium", "Large" or
 * "Custom"), its width as a fraction of the page width (used when the size is "Custom"), its
 * centre in page-relative coordinates, and the last frame the engine drew for it.
 */
public class QuickGaugeView extends View
{
	private static final double SMALL = 0.3;
	private static final double MEDIUM = 0.45;
	private static final double LARGE = 0.6;

	private int m_quickObjectHandle;
	private double m_aspectRatio;
	private String m_relativeSize = "Medium";
	private double m_sizeWidth = MEDIUM;
	private double m_centerX = 0.5;
	private double m_centerY = 0.5;
	private Bitmap m_frame;

	public QuickGaugeView(Context context, int quickObjectHandle)
	{
		super(context);
		m_quickObjectHandle = quickObjectHandle;
		resize();
	}

	public int getQuickObjectHandle()
	{
		return m_quickObjectHandle;
	}

	/** Width over height, as the engine prefers it for the gauge's style. */
	public double getAspectRatio()
	{
		return m_aspectRatio;
	}

	/** Takes the shape of the gauge's style, which an edit may change, and lays the page out again. */
	private void resize()
	{
		m_aspectRatio = (Double)MainActivity.JniCall(479, new Object[] { m_quickObjectHandle });
		requestLayout();
	}

	public String getRelativeSize()
	{
		return m_relativeSize;
	}

	public void setRelativeSize(String relativeSize)
	{
		m_relativeSize = relativeSize;
		resize();
	}

	public double getSizeWidth()
	{
		return m_sizeWidth;
	}

	public void setSizeWidth(double sizeWidth)
	{
		m_sizeWidth = sizeWidth;
		resize();
	}

	/** The width the gauge takes, as a fraction of the page width. */
	public double getWidthFraction()
	{
		if (m_relativeSize.equals("Small"))
			return SMALL;
		if (m_relativeSize.equals("Large"))
			return LARGE;
		return m_relativeSize.equals("Medium") ? MEDIUM : m_sizeWidth;
	}

	public double getCenterX()
	{
		return m_centerX;
	}

	public double getCenterY()
	{
		return m_centerY;
	}

	public void setCenter(double x, double y)
	{
		m_centerX = x;
		m_centerY = y;
	}

	/** Has the engine draw the gauge at its current size; any thread. */
	public void render()
	{
		int width = getWidth();
		int height = getHeight();
		if (width <= 0 || height <= 0)
			return;
		int[] pixels = new int[width * height];
		MainActivity.JniCall(450, new Object[] { m_quickObjectHandle, pixels, width, height });
		Bitmap frame = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		synchronized (this)
		{
			m_frame = frame;
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		synchronized (this)
		{
			if (m_frame != null)
				canvas.drawBitmap(m_frame, 0, 0, null);
		}
		if (isSelected())
		{
			Paint outline = new Paint();
			outline.setStyle(Paint.Style.STROKE);
			outline.setStrokeWidth(4);
			outline.setColor(Color.YELLOW);
			canvas.drawRect(2, 2, getWidth() - 2, getHeight() - 2, outline);
		}
	}
}
