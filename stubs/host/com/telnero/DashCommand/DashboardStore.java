/*
 * Part of the engine stand-in (see Engine): dashboard skin sets. Two are built in; others are
 * skin files (lines "name=" and "title=") in a folder. The catalogue of dashboards to download is
 * read from the folder that the system property dashboardCatalogue names: its catalogue.tsv has
 * a header line, then one dashboard a line with the tab-separated columns id, title, date
 * (yyyy-MM-dd), rating, downloads, views, author, skin set, tags, version, description, file and
 * image (both file names in that folder; the image may be empty).
 */
package com.telnero.DashCommand;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class DashboardStore
{
	/** The built-in skin sets: name, title and the file each stands for. */
	static final String[][] BUILT_IN = { { "classic", "Classic Gauges", "builtin/classic.dashxl" }, { "night", "Night Drive", "builtin/night.dashxl" } };
	static final int PAGE_SIZE = 25;

	static String s_skinSetName;
	static String s_skinSetTitle;

	static synchronized void reset()
	{
		s_skinSetName = BUILT_IN[0][0];
		s_skinSetTitle = BUILT_IN[0][1];
	}

	static SkinsetInfo skinset(String name, String title, String filepath)
	{
		SkinsetInfo info = new SkinsetInfo();
		info.name = name;
		info.title = title;
		info.filepath = filepath;
		return info;
	}

	static SkinsetInfo[] builtIn()
	{
		SkinsetInfo[] skins = new SkinsetInfo[BUILT_IN.length];
		for (int i = 0; i < skins.length; i++)
			skins[i] = skinset(BUILT_IN[i][0], BUILT_IN[i][1], BUILT_IN[i][2]);
		return skins;
	}

	/** The skin files of a folder, in name order; a file that names no skin set is left out. */
	static SkinsetInfo[] fromDirectory(String directory)
	{
		List<SkinsetInfo> skins = new ArrayList<SkinsetInfo>();
		File[] files = new File(directory).listFiles();
		if (files != null)
		{
			java.util.Arrays.sort(files);
			for (File file : files)
			{
				String name = null;
				String title = null;
				try
				{
					for (String line : Files.readAllLines(file.toPath()))
					{
						if (line.startsWith("name="))
							name = line.substring(5);
						else if (line.startsWith("title="))
							title = line.substring(6);
					}
				}
				catch (IOException e)
				{
					continue;
				}
				if (name != null)
					skins.add(skinset(name, title != null ? title : name, file.getAbsolutePath()));
			}
		}
		return skins.toArray(new SkinsetInfo[0]);
	}

	static void install(String filepath, String name, String title)
	{
		synchronized (DashboardStore.class)
		{
			s_skinSetName = name;
			s_skinSetTitle = title;
		}
		Engine.log("Installed dashboard " + title + " from " + filepath);
		Engine.render();
	}

	static class Entry
	{
		int id;
		String title;
		long date;
		float rating;
		int downloads;
		int views;
		String author;
		String skinset;
		String tags;
		String version;
		String description;
		File file;
		String imageUrl;
	}

	static List<Entry> catalogue()
	{
		List<Entry> entries = new ArrayList<Entry>();
		String folder = System.getProperty("dashboardCatalogue");
		if (folder == null)
			return entries;
		try
		{
			List<String> lines = Files.readAllLines(new File(folder, "catalogue.tsv").toPath());
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			for (String line : lines.subList(1, lines.size()))
			{
				String[] column = line.split("\t", -1);
				Entry entry = new Entry();
				entry.id = Integer.parseInt(column[0]);
				entry.title = column[1];
				entry.date = dateFormat.parse(column[2]).getTime();
				entry.rating = Float.parseFloat(column[3]);
				entry.downloads = Integer.parseInt(column[4]);
				entry.views = Integer.parseInt(column[5]);
				entry.author = column[6];
				entry.skinset = column[7];
				entry.tags = column[8];
				entry.version = column[9];
				entry.description = column[10];
				entry.file = new File(folder, column[11]);
				entry.imageUrl = column[12].equals("") ? "" : new File(folder, column[12]).toURI().toString();
				entries.add(entry);
			}
		}
		catch (Exception e)
		{
			Engine.log("Cannot read the dashboard catalogue in " + folder + ": " + e);
		}
		return entries;
	}

	static Entry find(int id)
	{
		for (Entry entry : catalogue())
		{
			if (entry.id == id)
				return entry;
		}
		return null;
	}

	/** Whether every word of the words given stands in one of the texts, ignoring case. */
	private static boolean contains(String words, String... texts)
	{
		for (String word : words.trim().toLowerCase(Locale.US).split("\\s+"))
		{
			boolean found = false;
			for (String text : texts)
				found |= text.toLowerCase(Locale.US).contains(word);
			if (!found)
				return false;
		}
		return true;
	}

	/**
	 * One page of the catalogue (code 300): the entries that match every filter given, sorted as
	 * asked, from the start index on. The minimum rating is the number the spinner text starts with.
	 */
	static PListItem[] search(int start, String keywords, String tags, String creator, String minRating, String sortBy)
	{
		float minimum = minRating.matches("\\d.*") ? Float.parseFloat(minRating.substring(0, 1)) : 0;
		List<Entry> found = new ArrayList<Entry>();
		for (Entry entry : catalogue())
		{
			if (contains(keywords, entry.title, entry.description) && contains(tags, entry.tags) && contains(creator, entry.author) && entry.rating >= minimum)
				found.add(entry);
		}
		Comparator<Entry> order = Comparator.comparingLong(e -> -e.date);
		if (sortBy.equals("Highest Rated"))
			order = Comparator.comparingDouble(e -> -e.rating);
		else if (sortBy.equals("Most Downloads"))
			order = Comparator.comparingInt(e -> -e.downloads);
		else if (sortBy.equals("Most Views"))
			order = Comparator.comparingInt(e -> -e.views);
		found.sort(order);
		List<PListItem> page = new ArrayList<PListItem>();
		for (int i = start; i < found.size() && i < start + PAGE_SIZE; i++)
		{
			Entry e = found.get(i);
			page.add(new PListItem(PListAdapter.ITEM_TYPE_VIEW_DASHBOARD, e.title, e.date, e.rating, Engine.fileSizeString((int)e.file.length()),
				String.valueOf(e.downloads), String.valueOf(e.views), e.imageUrl, e.author, e.skinset, e.id));
		}
		return page.toArray(new PListItem[0]);
	}

	static void details(int id, DashboardStruct dashboard)
	{
		Entry entry = find(id);
		if (entry != null)
			dashboard.SetExtraFields(entry.id, entry.description, entry.imageUrl, entry.file.getName(), entry.version);
	}

	/** Copies a catalogue dashboard into the config dir's dashxl folder, and installs it when asked (code 302). */
	static void download(int id, String userFilename, String skinsetName, String title, boolean install)
	{
		Entry entry = find(id);
		File target = new File(MainActivity.GetConfigDirPath() + "/dashxl/" + userFilename);
		try
		{
			if (entry == null)
				throw new IOException("no dashboard " + id);
			target.getParentFile().mkdirs();
			Files.copy(entry.file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException e)
		{
			Engine.log("Download failed: " + e.getMessage());
			Engine.s_root.ShowAlertCallback("Download Failed", "The dashboard could not be downloaded.");
			return;
		}
		if (install)
			install(target.getPath(), skinsetName, title);
		Engine.s_root.ShowAlertCallback("Download Complete", "\"" + title + "\" was downloaded" + (install ? " and installed." : "."));
	}
}
