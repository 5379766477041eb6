/*
 * The start (see README): launches the app under Robolectric through Host, walks start-up to the
 * main menu as a first-time user does, writes target/screen.png and prints what the screen shows.
 */
package com.telnero.DashCommand;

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
		Host host = Host.launchToMainMenu();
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
