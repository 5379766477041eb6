/*
 * Connects an activity to an in-app purchase service in another installed package and passes each
 * result to a caller-supplied callback. create finds that package and checks its version. It then
 * either shows MissingSAMDialog or binds to the service. When the binding connects, mService is
 * set and onIapReady fires, so requests should wait for that callback. Each request runs as an
 * AsyncTask that calls the service in the background, then reports success or an IapError on the
 * main thread. destroy unbinds.
 */
package com.welnerel.sam.manager.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import java.util.List;

public class InAppHelper {

    /**
     * Sent as the first argument of every service call.
     */
    public static final int API_VERSION = 1;
    /**
     * The buy flow returns its result to the activity's onActivityResult under this request code.
     */
    public static final int REQUEST_CODE_BUY = 1111;

    public enum IapError {
        PURCHASE, CONSUME_PURCHASE, LIST_PURCHASES, IAP_DETAILS_LIST, IAP_NOT_READY
    }

    private PackageInfo mSamPackageInfo;
    private boolean mIapServiceBound = false;
    private Activity mActivity;
    private InAppHelperCallback mCallback;
    private IInAppService mService;

    /**
     * versionName is parsed as one decimal number that must exceed 6.0, e.g. "6.1" passes and
     * "6.0" fails. A name with more than one dot, such as "6.0.1", makes parseFloat throw
     * NumberFormatException.
     */
    private boolean isIapAvailable() {
        if (mSamPackageInfo != null &&
                Float.parseFloat(mSamPackageInfo.versionName) > 6.0f) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Throws IllegalArgumentException when either argument is null. It returns this, so it can be
     * chained after the constructor.
     */
    public InAppHelper create(Activity activity, InAppHelperCallback callback) {
        if (activity == null || callback == null) {
            throw new IllegalArgumentException("Context and callback should be set properly");
        }
        mActivity = activity;
        mCallback = callback;
        // Look for the installed SAM package
        List<PackageInfo> installedPackages = mActivity.getPackageManager().getInstalledPackages(0);
        if (installedPackages != null) {
            for (PackageInfo pi : installedPackages) {
                // Stops at the first package with that exact name. mSamPackageInfo stays null if
                // none is found.
                if (pi.packageName.equals("com.welnerel.sam.manager")) {
                    mSamPackageInfo = pi;
                    break;
                }
            }
        }

        if (isIapAvailable() == false) {
            // The flag tells the dialog whether the package exists but is too old (true) or is not
            // installed (false).
            MissingSAMDialog.createDialog(mActivity, mSamPackageInfo != null).show();
        } else {
            final Intent intent = new Intent("com.welnerel.sam.manager.inapp.InAppService.BIND");
            // Restricting the intent to the found package makes the bind target that app only.
            intent.setPackage(mSamPackageInfo.packageName);
            mActivity.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
        return this;
    }

    public void destroy() {
        // Unbinds only while bound. A disconnect clears the flag, so no unbind follows it.
        if (mIapServiceBound) {
            mActivity.unbindService(mServiceConnection);
        }
    }

    public boolean isIapReady() {
        // True from onServiceConnected until onServiceDisconnected.
        return (this.mService != null);
    }

    /**
     *
     * @param ids List of the IDs of the in-app purchases to get the details of
     */
    public void loadList(List<String> ids) {
        new LoadListTask().execute(ids);
    }

    public void loadPurchases(String purchasesType) {
        new LoadPurchasesListTask().execute(purchasesType);
    }

    public void consumePurchase(String transactionId) {
        new ConsumePurchaseTask().execute(transactionId);
    }

    public void purchase(String iapId, String developerPayload) {
        new PurchaseTask().execute(iapId, developerPayload);
    }

    /* Service connection */

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing mService makes isIapReady false and sends later tasks into their not-ready
            // branch.
            mIapServiceBound = false;
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppService.Stub.asInterface(service);
            mIapServiceBound = true;
            // Fired once per connection. Callers should wait for it before loading lists or
            // buying.
            mCallback.onIapReady();
        }
    };

    /* Callback */

    public interface InAppHelperCallback {

        public void onIapReady();

        public void onListLoaded(ListResult result);

        public void onPurchasesLoaded(PurchasesListResult result);

        public void onPurchaseConsumed(int status);

        public void onIapError(IapError error);
    }

    /* Async Tasks */

    private class LoadListTask extends AsyncTask<List<String>, Void, ListResult> {

        @Override
        protected ListResult doInBackground(List<String>... params) {
            if (mService != null && mActivity != null) {
                try {
                    Bundle response = mService.getIapDetails(API_VERSION, params[0], mActivity.getPackageName());
                    if (response != null) {
                        return new ListResult(response);
                    }
                } catch (Exception e) {
                    if (Utils.debug) e.printStackTrace();
                }
            } else {
                // With Utils.debug on, calling before the service connects throws inside the
                // background task. With it off, the task returns null and the error callback runs.
                if (Utils.debug) throw new IllegalStateException("loadList() called before onIapReady()");
            }
            return null;
        }

        @Override
        protected void onPostExecute(ListResult listResult) {
            super.onPostExecute(listResult);
            // A null result reports LIST_PURCHASES. Otherwise the list is delivered unless the
            // task was cancelled.
            if (listResult == null && mCallback != null) {
                mCallback.onIapError(IapError.LIST_PURCHASES);
            } else if (isCancelled() == false) {
                mCallback.onListLoaded(listResult);
            }
        }
    }

    private class LoadPurchasesListTask extends AsyncTask<String, Void, PurchasesListResult> {

        @Override
        protected PurchasesListResult doInBackground(String... params) {
            if (mService != null && mActivity != null) {
                try {
                    Bundle response = mService.getPurchases(API_VERSION, params[0], mActivity.getPackageName());
                    if (response != null) {
                        return new PurchasesListResult(response);
                    }
                } catch (Exception e) {
                    if (Utils.debug) e.printStackTrace();
                }
            } else {
                // Same not-ready rule as in LoadListTask.
                if (Utils.debug) throw new IllegalStateException("loadPurchases() called before onIapReady()");
            }
            return null;
        }

        @Override
        protected void onPostExecute(PurchasesListResult purchasesListResult) {
            super.onPostExecute(purchasesListResult);
            // A null result, from not ready, an exception or a null bundle, reports
            // LIST_PURCHASES.
            if (purchasesListResult == null && mCallback != null) {
                mCallback.onIapError(IapError.LIST_PURCHASES);
            } else if (isCancelled() == false) {
                mCallback.onPurchasesLoaded(purchasesListResult);
            }
        }
    }

    private class ConsumePurchaseTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... trxId) {
            if (mService != null && mActivity != null) {
                try {
                    Bundle responseBundle = mService.consume(API_VERSION, trxId[0], mActivity.getPackageName());
                    if (responseBundle != null) {
                        // Bundle.getInt returns 0 when the status key is missing, so a bundle
                        // without a status still counts as success with status 0.
                        return responseBundle.getInt("com.welnerel.sam.manager.inapp.BUNDLE_STATUS");
                    }
                } catch (Exception e) {
                    if (Utils.debug) e.printStackTrace();
                }
            } else {
                if (Utils.debug) throw new IllegalStateException("loadPurchases() called before onIapReady()");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Null means the service call failed or was not possible, and it reports
            // CONSUME_PURCHASE. Otherwise the status is passed on unboxed.
            if (result == null && mCallback != null) {
                mCallback.onIapError(IapError.CONSUME_PURCHASE);
            } else if (isCancelled() == false) {
                mCallback.onPurchaseConsumed(result);
            }
        }
    }

    private class PurchaseTask extends AsyncTask<String, Void, PendingIntent> {

        @Override
        protected PendingIntent doInBackground(String... params) {
            if (mService != null && mActivity != null) {
                try {
                    Bundle response = mService.getBuyIntent(API_VERSION, params[0], mActivity.getPackageName(), params[1]);
                    // A null response throws NullPointerException here, which the catch turns into
                    // a null result and a PURCHASE error.
                    PendingIntent buyIntent = (PendingIntent) response.getParcelable("com.welnerel.sam.manager.inapp.BUNDLE_BUY_INTENT");
                    if (buyIntent != null) {
                        return buyIntent;
                    }
                } catch (Exception e) {
                    if (Utils.debug) e.printStackTrace();
                }
            } else {
                if (Utils.debug) throw new IllegalStateException("loadPurchases() called before onIapReady()");
            }
            return null;
        }

        @Override
        protected void onPostExecute(PendingIntent result) {
            super.onPostExecute(result);

            if (result == null && mCallback != null) {
                mCallback.onIapError(IapError.PURCHASE);
            } else if (isCancelled() == false) {
                if (result != null) {
                    try {
                        // Starts the buy flow from the helper's activity under REQUEST_CODE_BUY.
                        // If sending fails, the exception is only printed in debug mode and no
                        // callback runs.
                        mActivity.startIntentSenderForResult(result.getIntentSender(), REQUEST_CODE_BUY, new Intent(), 0, 0, 0);
                    } catch (IntentSender.SendIntentException e) {
                        if (Utils.debug) e.printStackTrace();
                    }
                }
            }
        }
    }
}
