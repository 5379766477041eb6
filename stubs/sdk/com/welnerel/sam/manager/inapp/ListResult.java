/*
 * Stand-in for the store SDK's item-details answer (the SDK is not served by any registry).
 */
package com.welnerel.sam.manager.inapp;

import android.os.Bundle;

public class ListResult
{
	private final Bundle m_bundle;

	public ListResult(Bundle bundle)
	{
		m_bundle = bundle;
	}
}
