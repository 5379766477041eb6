package com.telnero.DashCommand;

import jp.pioneer.mbg.pioneerkit.PioneerKitListener;

/**
 * Follows the head unit: it is in advanced mode while the app runs on the head unit's screen.
 */
public class PioneerAppRadioListener implements PioneerKitListener
{
	private MainActivity m_mainActivity;
	private volatile boolean m_isAdvancedMode = false;

	public PioneerAppRadioListener(MainActivity mainActivity)
	{
		m_mainActivity = mainActivity;
	}

	@Override
	public void onAdvancedModeChanged(boolean isAdvancedMode)
	{
		m_isAdvancedMode = isAdvancedMode;
		m_mainActivity.onNeedsRender();
	}

	public boolean getIsAdvancedMode()
	{
		return m_isAdvancedMode;
	}
}
