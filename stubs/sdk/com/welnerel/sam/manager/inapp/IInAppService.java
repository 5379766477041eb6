/*
 * Stand-in for the store app's in-app service interface, part of the store SDK that no registry
 * serves. The store app itself is absent, so InAppHelper never binds it; Stub only turns a binder
 * back into this interface.
 */
package com.welnerel.sam.manager.inapp;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IInAppService extends IInterface
{
	Bundle getIapDetails(int apiVersion, List<String> iapIds, String packageName) throws RemoteException;

	Bundle getPurchases(int apiVersion, String purchasesType, String packageName) throws RemoteException;

	Bundle consume(int apiVersion, String transactionId, String packageName) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String iapId, String packageName, String developerPayload) throws RemoteException;

	abstract class Stub
	{
		private static final String DESCRIPTOR = "com.welnerel.sam.manager.inapp.IInAppService";

		public static IInAppService asInterface(IBinder binder)
		{
			return binder == null ? null : (IInAppService)binder.queryLocalInterface(DESCRIPTOR);
		}
	}
}
