/*
 * Stand-in for the store SDK's dialog (the SDK is not served by any registry) that tells the user
 * the store app is missing or too old to sell in-app items.
 */
package com.welnerel.sam.manager.inapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class MissingSAMDialog
{
	public static Dialog createDialog(Activity activity, boolean samInstalled)
	{
		return new AlertDialog.Builder(activity)
				.setTitle("Store")
				.setMessage(samInstalled ? "Please update the store app to buy this item." : "Please install the store app to buy this item.")
				.setPositiveButton("OK", null)
				.create();
	}
}
