/*
 * Part of the host (see Host): the app's screens remove their dialogs with removeDialog, which on
 * a device also dismisses the dialog; Robolectric's ShadowActivity only forgets it.
 */
package com.telnero.DashCommand;

import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(PPE_Activity.class)
public class ShadowPPE_Activity extends ShadowActivity
{
	@Implementation
	protected void removeDialog(int id)
	{
		Dialog dialog = getDialogById(id);
		if (dialog != null)
			dialog.dismiss();
		super.removeDialog(id);
	}
}
