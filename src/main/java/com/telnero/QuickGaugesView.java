package com.telnero;

import android.content.Context;
import android.view.View;

/**
 * One page of quick gauges.
 */
public class QuickGaugesView extends View
{
	private QuickGaugesConnector m_connector;
	private boolean m_editing;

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
	}

	public void setListener(QuickGaugesConnector connector)
	{
		m_connector = connector;
	}

	public void setEditing(boolean editing)
	{
		m_editing = editing;
	}

	public boolean getEditing()
	{
		return m_editing;
	}

	public QuickGaugeView getSelectedGauge()
	{
		return null;
	}

	public void clearSelectedGauge()
	{
	}

	public void addGauge()
	{
	}

	public void duplicateSelectedGauge()
	{
	}

	public void removeGauge(QuickGaugeView gaugeView, boolean destroyHandle)
	{
	}

	public void transferGauge(QuickGaugeView gaugeView)
	{
	}

	public void beginMoveGauge(QuickGaugeView gaugeView)
	{
	}

	public void destroyAllGaugeHandles()
	{
	}

	public void render(int[] gaugeHandles)
	{
	}

	public void invalidateGauges()
	{
	}

	public void onConfigurationChanged()
	{
	}
}
