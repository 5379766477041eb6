package com.pelrino.quicklink;

import com.telnero.DashCommand.PPE_Activity;
import com.telnero.DashCommand.PidValue;

public class InnovaDiagnosticHomeActivity extends PPE_Activity
{
	public void onCodesWereRead()
	{
	}

	public void onMonitorsReceived()
	{
	}

	public void onPidValueScanned(String pid, Boolean isSupported, PidValue value)
	{
	}
}
