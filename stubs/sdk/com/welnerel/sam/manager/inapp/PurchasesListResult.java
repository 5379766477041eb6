/*
 * Stand-in for the store SDK's purchases answer (the SDK is not served by any registry).
 */
package com.welnerel.sam.manager.inapp;

import android.os.Bundle;

public class PurchasesListResult
{
	private final Bundle m_bundle;

	public PurchasesListResult(Bundle bundle)
	{
		m_bundle = bundle;
	}
}
