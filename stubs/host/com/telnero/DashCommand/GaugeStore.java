/*
 * Part of the engine stand-in (see Engine): quick gauges. Each gauge has a handle, a style and
 * type from a small table, PID slots and colours per style, limits, warnings and alerts. The
 * engine draws each gauge as a plain dial, saves and restores the pages, exports a page to an XML
 * file and imports one, and draws the gauge menu (Edit, Close, Main menu).
 */
package com.telnero.DashCommand;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Xml;

import com.telnero.QuickGaugeView;
import com.telnero.QuickGaugesView;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GaugeStore
{
	static final int ROUND = 1;
	static final int BAR = 2;
	static final int AUTOMETER = 3;
	static final int[] STYLES = { ROUND, BAR, AUTOMETER };
	static final String[] STYLE_NAMES = { "Round dial", "Bar", "AutoMeter" };
	static final String[] MENU_ITEMS = { "Edit", "Close", "Main Menu" };

	static class Gauge implements Cloneable
	{
		int style = ROUND;
		int type;
		String label = "";
		double lowLimit;
		double highLimit = 8000;
		double multiplier = 1;
		double lowWarning;
		double highWarning = 6500;
		int warningDisplay = 1;
		double lowAlert;
		double highAlert = 7000;
		int alertDisplay = 1;
		String[] pids;
		String[] units;
		int[] valueTypes;
		int[] colors;
		/** Where it stands on its page: relative size, width fraction and centre. */
		String relativeSize = "Medium";
		double sizeWidth = 0.45;
		double centerX = 0.5;
		double centerY = 0.5;

		Gauge copy()
		{
			try
			{
				Gauge copy = (Gauge)clone();
				copy.pids = pids.clone();
				copy.units = units.clone();
				copy.valueTypes = valueTypes.clone();
				copy.colors = colors.clone();
				return copy;
			}
			catch (CloneNotSupportedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	static final Map<Integer, Gauge> s_gauges = new HashMap<Integer, Gauge>();
	static int s_nextHandle = 1;
	static List<List<Gauge>> s_savedPages = new ArrayList<List<Gauge>>();
	static String s_background = "";
	static int s_currentPage;
	static String[] s_polledPids = new String[0];
	/** What the polled PIDs have given so far, each as data logging keeps it: {current, min, max, sum, count}, in metric. */
	static final Map<String, double[]> s_received = new HashMap<String, double[]>();

	static synchronized void reset()
	{
		s_gauges.clear();
		s_nextHandle = 1;
		s_savedPages = new ArrayList<List<Gauge>>();
		s_background = "";
		s_currentPage = 0;
		s_polledPids = new String[0];
		s_received.clear();
	}

	static int pidSlots(int style)
	{
		return style == AUTOMETER ? 2 : 1;
	}

	static String[] colorNames(int style)
	{
		return style == BAR ? new String[] { "Bar", "Text" } : style == AUTOMETER ? new String[] { "Face", "Needle" } : new String[] { "Face", "Needle", "Text" };
	}

	/** Sets the style and type, and gives the gauge that style's PID slots and colours. */
	static void applyStyle(Gauge gauge, int style, int type)
	{
		String firstPid = gauge.pids != null && gauge.pids.length > 0 ? gauge.pids[0] : "SAE.RPM";
		String firstUnits = gauge.units != null && gauge.units.length > 0 ? gauge.units[0] : "rpm";
		gauge.style = style;
		gauge.type = type;
		int slots = pidSlots(style);
		gauge.pids = new String[slots];
		gauge.units = new String[slots];
		gauge.valueTypes = new int[slots];
		for (int i = 0; i < slots; i++)
		{
			gauge.pids[i] = i == 0 ? firstPid : "";
			gauge.units[i] = i == 0 ? firstUnits : "";
			gauge.valueTypes[i] = 4;
		}
		gauge.colors = style == BAR ? new int[] { 0xff2e7d32, 0xffffffff } : style == AUTOMETER ? new int[] { 0xff000000, 0xffff0000 } : new int[] { 0xff263238, 0xffff5722, 0xffffffff };
	}

	static synchronized int create(Gauge from)
	{
		Gauge gauge = from;
		if (gauge == null)
		{
			gauge = new Gauge();
			applyStyle(gauge, ROUND, 0);
		}
		s_gauges.put(s_nextHandle, gauge);
		return s_nextHandle++;
	}

	static synchronized Gauge get(int handle)
	{
		Gauge gauge = s_gauges.get(handle);
		if (gauge == null)
			throw new IllegalArgumentException("No gauge " + handle);
		return gauge;
	}

	static Object[] typeList(int style)
	{
		if (style == AUTOMETER)
			return new Object[] { new int[] { 0, 50 }, new String[] { "Tachometer", "Custom" } };
		if (style == BAR)
			return new Object[] { new int[] { 0, 1 }, new String[] { "Horizontal", "Vertical" } };
		return new Object[] { new int[] { 0, 1 }, new String[] { "Standard", "Sport" } };
	}

	static String[] unitChoices(String pidId)
	{
		PidCatalogue.Pid pid = PidCatalogue.find(pidId);
		if (pid == null)
			return new String[0];
		return pid.englishUnits.equals(pid.metricUnits) ? new String[] { pid.englishUnits } : new String[] { pid.englishUnits, pid.metricUnits };
	}

	/** Takes in the values of the polled PIDs, while quick gauges are in view. */
	static void receive()
	{
		String[] pids;
		synchronized (GaugeStore.class)
		{
			pids = s_polledPids.clone();
		}
		for (String pid : pids)
		{
			Double value = Connection.s_connected ? SimulatedVehicle.value(pid) : null;
			synchronized (GaugeStore.class)
			{
				DataLogStore.addToStats(s_received.computeIfAbsent(pid, key -> DataLogStore.newStats()), value != null ? value : Double.NaN);
			}
		}
	}

	/**
	 * The value a gauge's first PID shows, in its units and divided by the multiplier: the current
	 * one, or the minimum, maximum or average (value types 5, 6, 7) of those received; NaN when
	 * there is none.
	 */
	static double value(Gauge gauge)
	{
		PidCatalogue.Pid pid = PidCatalogue.find(gauge.pids[0]);
		int type = gauge.valueTypes[0];
		Double metric;
		if (type >= 5 && type <= 7)
		{
			synchronized (GaugeStore.class)
			{
				double[] stats = s_received.get(gauge.pids[0]);
				metric = stats == null ? null : type == 5 ? stats[1] : type == 6 ? stats[2] : DataLogStore.average(stats);
			}
		}
		else
			metric = Connection.s_connected ? SimulatedVehicle.value(gauge.pids[0]) : null;
		if (pid == null || metric == null || Double.isNaN(metric))
			return Double.NaN;
		return (gauge.units[0].equals(pid.metricUnits) ? metric : pid.english(metric)) / gauge.multiplier;
	}

	/** A plain dial (nothing for a destroyed gauge): the face, the needle at the value between the limits, the label and the value. */
	static void draw(int handle, int[] pixels, int width, int height)
	{
		Gauge gauge;
		synchronized (GaugeStore.class)
		{
			gauge = s_gauges.get(handle);
			if (gauge == null)
				return;
			gauge = gauge.copy();
		}
		double value = value(gauge);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(gauge.colors[0]);
		RectF face = new RectF(2, 2, width - 2, height - 2);
		if (gauge.style == BAR)
			canvas.drawRect(face, paint);
		else
			canvas.drawOval(face, paint);
		double span = gauge.highLimit - gauge.lowLimit;
		double share = Double.isNaN(value) || span <= 0 ? 0 : Math.max(0, Math.min(1, (value - gauge.lowLimit) / span));
		paint.setColor(gauge.colors[1]);
		paint.setStrokeWidth(Math.max(2, width / 40f));
		double angle = Math.toRadians(225 - 270 * share);
		canvas.drawLine(width / 2f, height / 2f, (float)(width / 2f + Math.cos(angle) * width * 0.4), (float)(height / 2f - Math.sin(angle) * height * 0.4), paint);
		paint.setColor(gauge.colors[gauge.colors.length - 1] == gauge.colors[0] ? 0xffffffff : gauge.colors[gauge.colors.length - 1]);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(Math.max(8, height / 8f));
		PidCatalogue.Pid pid = PidCatalogue.find(gauge.pids[0]);
		canvas.drawText(gauge.label.equals("") && pid != null ? pid.name : gauge.label, width / 2f, height * 0.75f, paint);
		canvas.drawText(Double.isNaN(value) ? "--" : String.format("%.0f %s", value, gauge.units[0]), width / 2f, height * 0.9f, paint);
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		bitmap.recycle();
	}

	/** The gauge menu over the page: a column of rows, transparent below them. */
	static void drawMenu(int[] pixels, int width, int height)
	{
		java.util.Arrays.fill(pixels, 0);
		if (!Engine.isOptionsMenuShown())
			return;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float rowHeight = height / (float)MENU_ITEMS.length;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(Math.max(10, rowHeight / 3));
		for (int row = 0; row < MENU_ITEMS.length; row++)
		{
			paint.setColor(row % 2 == 0 ? 0xe0212121 : 0xe0424242);
			canvas.drawRect(0, row * rowHeight, width, (row + 1) * rowHeight, paint);
			paint.setColor(0xffffffff);
			canvas.drawText(MENU_ITEMS[row], width / 2f, row * rowHeight + rowHeight / 2, paint);
		}
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		bitmap.recycle();
	}

	/** A touch on the gauge menu: Edit toggles edit mode, Close hides the menu, Main Menu leaves. */
	static void menuTouched(int height, int y)
	{
		int row = y * MENU_ITEMS.length / height;
		synchronized (Engine.class)
		{
			Engine.s_optionsMenuShown = false;
		}
		if (row == 0)
			Engine.s_root.QuickGaugeEditModeCallback();
		if (row == 2)
			Engine.switchView(0);
		else
			Engine.s_root.SwitchView(12, 12);
	}

	/** The gauges of a page as the engine keeps them, with where each stands; destroyed ones are left out. */
	static List<Gauge> page(QuickGaugesView view)
	{
		List<Gauge> gauges = new ArrayList<Gauge>();
		for (QuickGaugeView gaugeView : view.getGaugeViews())
		{
			Gauge gauge;
			synchronized (GaugeStore.class)
			{
				gauge = s_gauges.get(gaugeView.getQuickObjectHandle());
				if (gauge == null)
					continue;
				gauge = gauge.copy();
			}
			gauge.relativeSize = gaugeView.getRelativeSize();
			gauge.sizeWidth = gaugeView.getSizeWidth();
			gauge.centerX = gaugeView.getCenterX();
			gauge.centerY = gaugeView.getCenterY();
			gauges.add(gauge);
		}
		return gauges;
	}

	/** Adds a page of new gauges made from saved ones to the activity. */
	static void addPage(QuickGaugesActivity activity, List<Gauge> gauges)
	{
		QuickGaugesView view = activity.addQuickGaugePage(false);
		for (Gauge saved : gauges)
		{
			int handle = create(saved.copy());
			QuickGaugeView gaugeView = new QuickGaugeView(activity, handle);
			gaugeView.setRelativeSize(saved.relativeSize);
			gaugeView.setSizeWidth(saved.sizeWidth);
			gaugeView.setCenter(saved.centerX, saved.centerY);
			view.addGaugeView(gaugeView);
		}
	}

	static double aspectRatio(int style)
	{
		return style == BAR ? 3.0 : 1.0;
	}

	static void save(Object[] pages)
	{
		List<List<Gauge>> saved = new ArrayList<List<Gauge>>();
		for (Object page : pages)
			saved.add(page((QuickGaugesView)page));
		synchronized (GaugeStore.class)
		{
			s_savedPages = saved;
		}
	}

	static void load(QuickGaugesActivity activity)
	{
		List<List<Gauge>> pages;
		synchronized (GaugeStore.class)
		{
			pages = s_savedPages;
		}
		for (List<Gauge> page : pages)
			addPage(activity, page);
	}

	static void setPolledPids(QuickGaugesView view)
	{
		List<String> pids = new ArrayList<String>();
		for (Gauge gauge : page(view))
		{
			for (String pid : gauge.pids)
			{
				if (!pid.equals("") && !pids.contains(pid))
					pids.add(pid);
			}
		}
		synchronized (GaugeStore.class)
		{
			s_polledPids = pids.toArray(new String[0]);
		}
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	/** Writes a page as XML: a gauge element per gauge with a pid element per slot. */
	static void export(String filename, QuickGaugesView view)
	{
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<quickgauges>\n\t<page>\n");
		for (Gauge g : page(view))
		{
			xml.append(String.format(java.util.Locale.US, "\t\t<gauge style=\"%d\" type=\"%d\" label=\"%s\" lowLimit=\"%s\" highLimit=\"%s\" multiplier=\"%s\" lowWarning=\"%s\" highWarning=\"%s\" warningDisplay=\"%d\" lowAlert=\"%s\" highAlert=\"%s\" alertDisplay=\"%d\" relativeSize=\"%s\" sizeWidth=\"%s\" centerX=\"%s\" centerY=\"%s\" colors=\"%s\">\n",
				g.style, g.type, escape(g.label), g.lowLimit, g.highLimit, g.multiplier, g.lowWarning, g.highWarning, g.warningDisplay, g.lowAlert, g.highAlert, g.alertDisplay,
				g.relativeSize, g.sizeWidth, g.centerX, g.centerY, java.util.Arrays.toString(g.colors).replaceAll("[\\[\\] ]", "")));
			for (int i = 0; i < g.pids.length; i++)
				xml.append(String.format("\t\t\t<pid id=\"%s\" units=\"%s\" valueType=\"%d\" />\n", escape(g.pids[i]), escape(g.units[i]), g.valueTypes[i]));
			xml.append("\t\t</gauge>\n");
		}
		xml.append("\t</page>\n</quickgauges>\n");
		try
		{
			FileWriter writer = new FileWriter(filename);
			writer.write(xml.toString());
			writer.close();
			Engine.log("Exported a page to " + filename);
		}
		catch (java.io.IOException e)
		{
			Engine.s_root.ShowAlertCallback("Export Page", "The page could not be written to " + filename + ".");
		}
	}

	/** Reads a page written by export and adds it to the activity. */
	static void importPage(String filename, QuickGaugesActivity activity)
	{
		List<Gauge> gauges = new ArrayList<Gauge>();
		try
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new FileReader(filename));
			Gauge gauge = null;
			int slot = 0;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				if (event != XmlPullParser.START_TAG)
					continue;
				if (parser.getName().equals("gauge"))
				{
					gauge = new Gauge();
					applyStyle(gauge, Integer.parseInt(parser.getAttributeValue(null, "style")), Integer.parseInt(parser.getAttributeValue(null, "type")));
					gauge.label = parser.getAttributeValue(null, "label");
					gauge.lowLimit = Double.parseDouble(parser.getAttributeValue(null, "lowLimit"));
					gauge.highLimit = Double.parseDouble(parser.getAttributeValue(null, "highLimit"));
					gauge.multiplier = Double.parseDouble(parser.getAttributeValue(null, "multiplier"));
					gauge.lowWarning = Double.parseDouble(parser.getAttributeValue(null, "lowWarning"));
					gauge.highWarning = Double.parseDouble(parser.getAttributeValue(null, "highWarning"));
					gauge.warningDisplay = Integer.parseInt(parser.getAttributeValue(null, "warningDisplay"));
					gauge.lowAlert = Double.parseDouble(parser.getAttributeValue(null, "lowAlert"));
					gauge.highAlert = Double.parseDouble(parser.getAttributeValue(null, "highAlert"));
					gauge.alertDisplay = Integer.parseInt(parser.getAttributeValue(null, "alertDisplay"));
					gauge.relativeSize = parser.getAttributeValue(null, "relativeSize");
					gauge.sizeWidth = Double.parseDouble(parser.getAttributeValue(null, "sizeWidth"));
					gauge.centerX = Double.parseDouble(parser.getAttributeValue(null, "centerX"));
					gauge.centerY = Double.parseDouble(parser.getAttributeValue(null, "centerY"));
					String[] colors = parser.getAttributeValue(null, "colors").split(",");
					for (int i = 0; i < colors.length && i < gauge.colors.length; i++)
						gauge.colors[i] = Integer.parseInt(colors[i]);
					gauges.add(gauge);
					slot = 0;
				}
				else if (parser.getName().equals("pid") && gauge != null && slot < gauge.pids.length)
				{
					gauge.pids[slot] = parser.getAttributeValue(null, "id");
					gauge.units[slot] = parser.getAttributeValue(null, "units");
					gauge.valueTypes[slot++] = Integer.parseInt(parser.getAttributeValue(null, "valueType"));
				}
			}
		}
		catch (Exception e)
		{
			Engine.log("Cannot import " + filename + ": " + e);
			Engine.s_root.ShowAlertCallback("Import Page", "The page could not be read from " + filename + ".");
			return;
		}
		addPage(activity, gauges);
		Engine.log("Imported a page from " + filename);
	}

	/** The getters and setters 456-507 of a gauge. */
	static Object call(int method, Object[] p)
	{
		synchronized (GaugeStore.class)
		{
			Gauge g = get((Integer)p[0]);
			switch (method)
			{
				case 456: return g.style;
				case 457: return g.type;
				case 458: applyStyle(g, (Integer)p[1], (Integer)p[2]); return null;
				case 459: return g.pids.length;
				case 460: return g.colors.length;
				case 461: return g.pids[(Integer)p[1]];
				case 462:
				{
					PidCatalogue.Pid pid = PidCatalogue.find(g.pids[(Integer)p[1]]);
					return pid != null ? pid.name : "Not used";
				}
				case 463: return g.units[(Integer)p[1]];
				case 464:
				{
					PidCatalogue.Pid pid = PidCatalogue.find(g.pids[(Integer)p[1]]);
					return pid != null && g.units[(Integer)p[1]].equals(pid.englishUnits) ? 1 : 0;
				}
				case 465: return g.valueTypes[(Integer)p[1]];
				case 466: return g.label;
				case 467: return g.lowLimit;
				case 468: return g.highLimit;
				case 469: return g.multiplier;
				case 470: return g.lowWarning;
				case 471: return g.highWarning;
				case 472: return g.colors[(Integer)p[1]];
				case 473: return colorNames(g.style)[(Integer)p[1]];
				case 474: g.lowLimit = (Double)p[1]; return null;
				case 475: g.highLimit = (Double)p[1]; return null;
				case 476: g.multiplier = (Double)p[1]; return null;
				case 477: g.lowWarning = (Double)p[1]; return null;
				case 478: g.highWarning = (Double)p[1]; return null;
				case 479: return aspectRatio(g.style);
				case 480:
				{
					int slot = (Integer)p[1];
					g.pids[slot] = (String)p[2];
					String[] units = unitChoices(g.pids[slot]);
					g.units[slot] = units.length > 0 ? units[0] : "";
					return null;
				}
				case 481: return unitChoices(g.pids[(Integer)p[1]]);
				case 482: g.units[(Integer)p[1]] = (String)p[2]; return null;
				case 483: g.valueTypes[(Integer)p[1]] = (Integer)p[2]; return null;
				case 484: g.label = (String)p[1]; return null;
				case 490: g.colors[(Integer)p[1]] = (Integer)p[2]; return null;
				case 497: return create(g.copy());
				case 499: return g.style == AUTOMETER;
				case 500: return g.warningDisplay;
				case 501: return g.lowAlert;
				case 502: return g.highAlert;
				case 503: return g.alertDisplay;
				case 504: g.warningDisplay = (Integer)p[1]; return null;
				case 505: g.lowAlert = (Double)p[1]; return null;
				case 506: g.highAlert = (Double)p[1]; return null;
				case 507: g.alertDisplay = (Integer)p[1]; return null;
				default: throw new UnsupportedOperationException("Engine stand-in: no code " + method);
			}
		}
	}
}
