/*
 * The start (see README): launches the app under Robolectric through Host, walks the start-up that
 * the label (-Dapp.labelType) shows as a first-time user does, to the main menu or the label's own
 * first screen, writes target/screen.png and prints what the screen shows.
 */
package com.telnero.DashCommand;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
		if (host.top() == host.main())
		{
			for (int view = 1; view < Engine.VIEW_NAMES.length; view++)
				cells.append(view % 4 == 1 ? "\n  " : " | ").append(Engine.VIEW_NAMES[view]);
			System.out.println("Menu cells:" + cells);
		}
		else
		{
			appendTexts(host.top().getWindow().getDecorView(), cells);
			System.out.println("Texts:" + cells);
		}
		System.out.println("Dialogs on screen: " + host.shownDialogTitles());
		System.out.println("Wrote target/screen.png");
		host.close();
	}

	/** The texts of the shown views in a tree, a line each. */
	private static void appendTexts(View view, StringBuilder texts)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView)view).getText().length() > 0)
			texts.append("\n  ").append(((TextView)view).getText());
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				appendTexts(((ViewGroup)view).getChildAt(i), texts);
		}
	}
}
