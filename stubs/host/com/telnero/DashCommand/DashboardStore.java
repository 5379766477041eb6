/*
 * Part of the engine stand-in (see Engine): the dashboard skin sets, the built-in ones it ships
 * and those installed from files, and the one in use.
 */
package com.telnero.DashCommand;

public class DashboardStore
{
	/** The built-in skin sets: name, title and the file each stands for. */
	static final String[][] BUILT_IN = { { "classic", "Classic Gauges", "builtin/classic.dashxl" }, { "night", "Night Drive", "builtin/night.dashxl" } };

	static String s_skinSetName;
	static String s_skinSetTitle;

	static synchronized void reset()
	{
		s_skinSetName = BUILT_IN[0][0];
		s_skinSetTitle = BUILT_IN[0][1];
	}
}
