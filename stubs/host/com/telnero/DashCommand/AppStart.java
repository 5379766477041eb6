/*
 * The start (see README): launches the app under Robolectric through Host, walks start-up to the
 * main menu as a first-time user does, writes target/screen.png and prints what the screen shows.
 */
package com.telnero.DashCommand;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		Host host = Host.launch();
		host.click(host.waitForDialog("License Agreement"), DialogInterface.BUTTON_POSITIVE);
		AlertDialog hardware = host.waitForDialog("Select hardware interface");
		ListView rows = Host.find(hardware.getWindow().getDecorView(), ListView.class);
		host.pickRow(rows, ((PListAdapter)rows.getAdapter()).GetSelectedRadioPosition());
		host.click(hardware, DialogInterface.BUTTON_POSITIVE);
		host.click(host.waitForDialog("Add Your Vehicle"), DialogInterface.BUTTON_NEGATIVE);
		host.click(host.waitForDialog("Evaluation Mode"), DialogInterface.BUTTON_NEGATIVE);
		host.run(300);

		host.writeScreen("target/screen.png");
		System.out.println("Screen: " + host.top().getClass().getSimpleName() + ", view " + Engine.VIEW_NAMES[Engine.getCurrentView()]);
		StringBuilder cells = new StringBuilder();
		for (int view = 1; view < Engine.VIEW_NAMES.length; view++)
			cells.append(view % 4 == 1 ? "\n  " : " | ").append(Engine.VIEW_NAMES[view]);
		System.out.println("Menu cells:" + cells);
		System.out.println("Dialogs on screen: " + host.shownDialogTitles());
		System.out.println("Wrote target/screen.png");
		host.close();
	}
}
