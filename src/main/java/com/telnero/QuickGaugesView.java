package com.telnero;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telnero.DashCommand.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of quick gauges, as wide as the screen. In edit mode a long press on a gauge selects
 * it and asks for its options; a gauge being moved follows the finger, and dragged to the left or
 * right edge it goes to the neighbouring page when there is one.
 */
public class QuickGaugesView extends ViewGroup
{
	/** How close to a side, as a fraction of the page width, a moved gauge changes page. */
	private static final double EDGE = 0.05;
	private static final int SCROLL_PREVIOUS = 0;
	private static final int SCROLL_NEXT = 1;

	private QuickGaugesConnector m_connector;
	private boolean m_editing;
	private final List<QuickGaugeView> m_gauges = new ArrayList<QuickGaugeView>();
	private QuickGaugeView m_selectedGauge;
	private QuickGaugeView m_movingGauge;
	private final GestureDetector m_gestureDetector;

	public interface QuickGaugesConnector
	{
		void displayGaugeOptions();

		void launchEditGauge(boolean isNewGauge);

		boolean checkCanScroll(int direction);

		void scrollGauge(int direction, QuickGaugeView gaugeView);

		int copyGauge(int quickGaugeHandle);

		void gaugeMoveBegin();

		void gaugeMoveFinished();
	}

	public QuickGaugesView(Context context)
	{
		super(context);
		setWillNotDraw(false);
		m_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent event)
			{
				return true;
			}

			@Override
			public void onLongPress(MotionEvent event)
			{
				QuickGaugeView gauge = gaugeAt(event.getX(), event.getY());
				if (gauge != null && m_movingGauge == null)
				{
					select(gauge);
					m_connector.displayGaugeOptions();
				}
			}
		});
	}

	public void setListener(QuickGaugesConnector connector)
	{
		m_connector = connector;
	}

	public void setEditing(boolean editing)
	{
		m_editing = editing;
		if (!editing)
			clearSelectedGauge();
		setBackgroundColor(editing ? 0x40ffffff : Color.TRANSPARENT);
	}

	public boolean getEditing()
	{
		return m_editing;
	}

	public List<QuickGaugeView> getGaugeViews()
	{
		return new ArrayList<QuickGaugeView>(m_gauges);
	}

	public QuickGaugeView getSelectedGauge()
	{
		return m_selectedGauge;
	}

	private void select(QuickGaugeView gauge)
	{
		if (m_selectedGauge != null)
			m_selectedGauge.setSelected(false);
		m_selectedGauge = gauge;
		if (gauge != null)
			gauge.setSelected(true);
		invalidateGauges();
	}

	public void clearSelectedGauge()
	{
		select(null);
	}

	/** Puts a gauge on this page. */
	public void addGaugeView(QuickGaugeView gauge)
	{
		m_gauges.add(gauge);
		addView(gauge);
	}

	/** Creates a gauge in the middle of the page and opens it in the editor. */
	public void addGauge()
	{
		QuickGaugeView gauge = new QuickGaugeView(getContext(), (Integer)MainActivity.JniCall(452, null));
		addGaugeView(gauge);
		select(gauge);
		m_connector.launchEditGauge(true);
	}

	/** Copies the selected gauge, a little below and to the right of it, and selects the copy. */
	public void duplicateSelectedGauge()
	{
		QuickGaugeView original = m_selectedGauge;
		if (original == null)
			return;
		QuickGaugeView copy = new QuickGaugeView(getContext(), m_connector.copyGauge(original.getQuickObjectHandle()));
		copy.setRelativeSize(original.getRelativeSize());
		copy.setSizeWidth(original.getSizeWidth());
		copy.setCenter(Math.min(original.getCenterX() + 0.05, 1), Math.min(original.getCenterY() + 0.05, 1));
		addGaugeView(copy);
		select(copy);
	}

	/** Takes a gauge off the page; destroyHandle also ends it in the engine. */
	public void removeGauge(QuickGaugeView gauge, boolean destroyHandle)
	{
		if (gauge == m_selectedGauge)
			select(null);
		if (gauge == m_movingGauge)
			m_movingGauge = null;
		m_gauges.remove(gauge);
		removeView(gauge);
		if (destroyHandle)
			MainActivity.JniCall(453, new Object[] { gauge.getQuickObjectHandle() });
	}

	/** Receives a gauge moved here from another page. */
	public void transferGauge(QuickGaugeView gauge)
	{
		addGaugeView(gauge);
	}

	/** The gauge follows the next drag; lifting the finger ends the move. */
	public void beginMoveGauge(QuickGaugeView gauge)
	{
		m_movingGauge = gauge;
		select(gauge);
	}

	public void destroyAllGaugeHandles()
	{
		for (QuickGaugeView gauge : m_gauges)
			MainActivity.JniCall(453, new Object[] { gauge.getQuickObjectHandle() });
	}

	/** Has the engine draw the listed gauges, or all of them for null; any thread. */
	public void render(int[] gaugeHandles)
	{
		for (QuickGaugeView gauge : getGaugeViews())
		{
			boolean listed = gaugeHandles == null;
			for (int i = 0; !listed && i < gaugeHandles.length; i++)
				listed = gaugeHandles[i] == gauge.getQuickObjectHandle();
			if (listed)
				gauge.render();
		}
	}

	public void invalidateGauges()
	{
		for (QuickGaugeView gauge : m_gauges)
			gauge.invalidate();
		invalidate();
	}

	public void onConfigurationChanged()
	{
		requestLayout();
	}

	private QuickGaugeView gaugeAt(float x, float y)
	{
		for (int i = m_gauges.size() - 1; i >= 0; i--)
		{
			QuickGaugeView gauge = m_gauges.get(i);
			if (x >= gauge.getLeft() && x < gauge.getRight() && y >= gauge.getTop() && y < gauge.getBottom())
				return gauge;
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!m_editing)
			return false;
		if (m_movingGauge == null)
			return m_gestureDetector.onTouchEvent(event);
		QuickGaugeView gauge = m_movingGauge;
		double x = Math.max(0, Math.min(1, event.getX() / getWidth()));
		double y = Math.max(0, Math.min(1, event.getY() / getHeight()));
		gauge.setCenter(x, y);
		requestLayout();
		int direction = x < EDGE ? SCROLL_PREVIOUS : x > 1 - EDGE ? SCROLL_NEXT : -1;
		if (event.getAction() == MotionEvent.ACTION_MOVE && direction != -1 && m_connector.checkCanScroll(direction))
		{
			m_movingGauge = null;
			m_connector.scrollGauge(direction, gauge);
			m_connector.gaugeMoveFinished();
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			m_movingGauge = null;
			clearSelectedGauge();
			m_connector.gaugeMoveFinished();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
			height = getResources().getDisplayMetrics().heightPixels;
		setMeasuredDimension(width, height);
		for (QuickGaugeView gauge : m_gauges)
		{
			int gaugeWidth = (int)(width * gauge.getWidthFraction());
			gauge.measure(MeasureSpec.makeMeasureSpec(gaugeWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec((int)(gaugeWidth / gauge.getAspectRatio()), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		int width = right - left;
		int height = bottom - top;
		for (QuickGaugeView gauge : m_gauges)
		{
			int gaugeLeft = (int)(gauge.getCenterX() * width) - gauge.getMeasuredWidth() / 2;
			int gaugeTop = (int)(gauge.getCenterY() * height) - gauge.getMeasuredHeight() / 2;
			gauge.layout(gaugeLeft, gaugeTop, gaugeLeft + gauge.getMeasuredWidth(), gaugeTop + gauge.getMeasuredHeight());
		}
	}
}
