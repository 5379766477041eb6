/*
 * Part of the host (see Host): the app's screens manage their dialogs with showDialog and
 * removeDialog. Robolectric's ShadowActivity replaces these with its own, which neither creates
 * the dialog's views before onPrepareDialog nor dismisses on removeDialog; here the framework's
 * own code runs, as on a device.
 */
package com.telnero.DashCommand;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PPE_Activity.class)
public class ShadowPPE_Activity extends ShadowActivity
{
	@RealObject
	private Activity m_activity;

	@Implementation
	protected void showDialog(int id)
	{
		showDialog(id, null);
	}

	@Implementation
	protected boolean showDialog(int id, Bundle args)
	{
		return Shadow.directlyOn(m_activity, Activity.class, "showDialog", ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
	}

	@Implementation
	protected void dismissDialog(int id)
	{
		Shadow.directlyOn(m_activity, Activity.class, "dismissDialog", ClassParameter.from(int.class, id));
	}

	@Implementation
	protected void removeDialog(int id)
	{
		Shadow.directlyOn(m_activity, Activity.class, "removeDialog", ClassParameter.from(int.class, id));
	}
}
