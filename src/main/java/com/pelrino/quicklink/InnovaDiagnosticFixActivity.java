package com.pelrino.quicklink;

import com.telnero.DashCommand.PPE_Activity;

public class InnovaDiagnosticFixActivity extends PPE_Activity
{
	public void onCodesWereCleared(Boolean success)
	{
	}
}
