/*
 * Stand-in for the store's in-app billing service interface (version 3), which no registry serves.
 * Stub is the service side: it supports in-app items, owns nothing and sells nothing, so every
 * purchase stays unpaid; only a test's own call to addOwnedItem gives it an owned item.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Stub answers billing calls in process from fixed values and items a test adds.
 */
public interface IInAppBillingService extends IInterface
{
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	class Stub extends Binder implements IInAppBillingService
	{
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
		private static final int RESULT_OK = 0;
		private static final int RESULT_ITEM_UNAVAILABLE = 4;
		private final ArrayList<String> m_ownedSkus = new ArrayList<String>();
		private final ArrayList<String> m_purchaseData = new ArrayList<String>();
		private final ArrayList<String> m_signatures = new ArrayList<String>();

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder binder)
		{
			// A binder from another process gives null, not a proxy as the generated interface
			// would return.
			return binder == null ? null : (IInAppBillingService)binder.queryLocalInterface(DESCRIPTOR);
		}

		public void addOwnedItem(String sku, String purchaseData, String signature)
		{
			m_ownedSkus.add(sku);
			m_purchaseData.add(purchaseData);
			m_signatures.add(signature);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type)
		{
			return RESULT_OK;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
		{
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", RESULT_OK);
			bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(m_ownedSkus));
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(m_purchaseData));
			bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(m_signatures));
			return bundle;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
		{
			Bundle bundle = new Bundle();
			// Every buy request is refused as unavailable, with no intent.
			bundle.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
			return bundle;
		}
	}
}
