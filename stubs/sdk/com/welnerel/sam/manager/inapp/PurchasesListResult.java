/*
 * Stand-in for the store SDK's purchases answer (the SDK is not served by any registry): the
 * signed data and signature of each purchase the store app lists.
 */
package com.welnerel.sam.manager.inapp;

import android.os.Bundle;

import java.util.ArrayList;

public class PurchasesListResult
{
	private final ArrayList<String> m_signedData;
	private final ArrayList<String> m_signatures;

	public PurchasesListResult(Bundle bundle)
	{
		ArrayList<String> signedData = bundle.getStringArrayList("com.welnerel.sam.manager.inapp.BUNDLE_SIGNED_DATA_LIST");
		ArrayList<String> signatures = bundle.getStringArrayList("com.welnerel.sam.manager.inapp.BUNDLE_SIGNATURE_LIST");
		m_signedData = signedData != null ? signedData : new ArrayList<String>();
		m_signatures = signatures != null ? signatures : new ArrayList<String>();
	}

	public int getCount()
	{
		return Math.min(m_signedData.size(), m_signatures.size());
	}

	public String getSignedData(int index)
	{
		return m_signedData.get(index);
	}

	public String getSignature(int index)
	{
		return m_signatures.get(index);
	}
}
