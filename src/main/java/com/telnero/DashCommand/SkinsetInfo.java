package com.telnero.DashCommand;

/**
 * One installed dashboard skin set, as the engine lists it: its internal name, the title shown to
 * the user and the file it was read from.
 */
public class SkinsetInfo
{
	public String name;
	public String title;
	public String filepath;
}
