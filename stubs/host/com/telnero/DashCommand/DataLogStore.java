/*
 * Part of the engine stand-in (see Engine): data logging. It samples the logged PIDs from the
 * simulated vehicle, keeps their statistics, records frames into logs saved as files in the
 * config dir, exports them and plays them back.
 */
package com.telnero.DashCommand;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataLogStore
{
	static final int MONITORING = 1;
	static final int RECORDING = 2;
	static final int PLAYBACK = 3;
	static final int PLAYBACK_PAUSED = 4;
	static final int RESET = 5;
	/** How often the logged PIDs are sampled, and how far apart a log's frames are. */
	static final long FRAME_MS = 100;

	static class Log
	{
		int vehicleKey;
		String name;
		long date;
		String[] pids;
		final List<double[]> frames = new ArrayList<double[]>();
		File file;
	}

	static final Map<Integer, Log> s_logs = new LinkedHashMap<Integer, Log>();
	static int s_nextKey = 1;
	static final List<String> s_pids = new ArrayList<String>();
	static final List<Integer> s_units = new ArrayList<Integer>();
	static double[][] s_stats;
	static int s_state = MONITORING;
	static boolean s_requireUpdates;
	static Log s_recording;
	static Log s_playback;
	static int s_frame;
	static long s_lastSample;

	static synchronized void reset()
	{
		s_logs.clear();
		s_nextKey = 1;
		s_pids.clear();
		s_units.clear();
		s_pids.addAll(Arrays.asList("SAE.RPM", "SAE.VSS"));
		s_units.addAll(Arrays.asList(1, 1));
		s_stats = null;
		s_state = MONITORING;
		s_requireUpdates = false;
		s_recording = null;
		s_playback = null;
		s_frame = 0;
	}

	/** Stores a recorded log for a vehicle and returns its key. */
	public static synchronized int add(int vehicleKey, String name)
	{
		Log log = new Log();
		log.vehicleKey = vehicleKey;
		log.name = name;
		log.date = System.currentTimeMillis();
		log.pids = new String[0];
		s_logs.put(s_nextKey, log);
		return s_nextKey++;
	}

	/** The keys of a vehicle's logs, or of every log for key -1, oldest first. */
	static synchronized int[] keys(int vehicleKey)
	{
		return s_logs.entrySet().stream().filter(e -> vehicleKey == -1 || e.getValue().vehicleKey == vehicleKey).mapToInt(e -> e.getKey()).toArray();
	}

	/** A deleted vehicle takes its logs along when asked; kept logs stay under its key. */
	static synchronized void vehicleDeleted(int vehicleKey, boolean deleteLogs)
	{
		if (deleteLogs)
			s_logs.values().removeIf(log -> log.vehicleKey == vehicleKey);
	}

	static synchronized Object[] pidList()
	{
		return new Object[] { s_pids.toArray(new String[0]), s_units.stream().mapToInt(Integer::intValue).toArray() };
	}

	static synchronized void setPidList(String[] pids, int[] units)
	{
		s_pids.clear();
		s_units.clear();
		for (int i = 0; i < pids.length; i++)
		{
			s_pids.add(pids[i]);
			s_units.add(units[i]);
		}
		s_stats = null;
	}

	static synchronized void removePids(int[] positions)
	{
		for (int i = positions.length - 1; i >= 0; i--)
		{
			s_pids.remove(positions[i]);
			s_units.remove(positions[i]);
		}
		s_stats = null;
	}

	private static String number(double value)
	{
		return Double.isNaN(value) ? "-" : String.format("%.1f", value);
	}

	/** The twelve strings of a PID: id, name, then units, value, min, average and max in English and in metric. */
	static synchronized String[] record(String id)
	{
		PidCatalogue.Pid pid = PidCatalogue.find(id);
		int index = s_pids.indexOf(id);
		double[] stats = s_stats != null && index >= 0 ? s_stats[index] : newStats();
		double[] metric = { stats[0], stats[1], average(stats), stats[2] };
		String[] record = new String[12];
		record[0] = id;
		record[1] = pid != null ? pid.name : id;
		record[2] = pid != null ? pid.englishUnits : "";
		record[7] = pid != null ? pid.metricUnits : "";
		for (int i = 0; i < 4; i++)
		{
			record[3 + i] = number(pid != null ? pid.english(metric[i]) : metric[i]);
			record[8 + i] = number(metric[i]);
		}
		return record;
	}

	/** Current, min, max, sum and count of each logged PID; values in metric. */
	private static void addToStats(double[] values)
	{
		if (s_stats == null || s_stats.length != s_pids.size())
		{
			s_stats = new double[s_pids.size()][];
			for (int i = 0; i < s_stats.length; i++)
				s_stats[i] = newStats();
		}
		for (int i = 0; i < values.length && i < s_stats.length; i++)
			addToStats(s_stats[i], values[i]);
	}

	static double[] newStats()
	{
		return new double[] { Double.NaN, Double.NaN, Double.NaN, 0, 0 };
	}

	/** Adds a value received to {current, min, max, sum, count}; NaN, no value, only clears the current one. */
	static void addToStats(double[] stats, double value)
	{
		stats[0] = value;
		if (Double.isNaN(value))
			return;
		stats[1] = Double.isNaN(stats[1]) ? value : Math.min(stats[1], value);
		stats[2] = Double.isNaN(stats[2]) ? value : Math.max(stats[2], value);
		stats[3] += value;
		stats[4]++;
	}

	static double average(double[] stats)
	{
		return stats[4] > 0 ? stats[3] / stats[4] : Double.NaN;
	}

	/** One turn of the worker: samples or plays back a frame every FRAME_MS. */
	static void update()
	{
		long now = System.currentTimeMillis();
		String[] received = null;
		boolean progressed = false;
		boolean ended = false;
		int frame;
		int total;
		synchronized (DataLogStore.class)
		{
			if (now - s_lastSample < FRAME_MS)
				return;
			s_lastSample = now;
			double[] values = new double[s_pids.size()];
			if (s_state == PLAYBACK || s_state == PLAYBACK_PAUSED)
			{
				if (s_state == PLAYBACK && s_frame < s_playback.frames.size())
				{
					s_frame++;
					progressed = true;
				}
				if (s_state == PLAYBACK && s_frame >= s_playback.frames.size())
				{
					if (EngineSettings.flag("LoopPlayback"))
						s_frame = 0;
					else
					{
						s_state = PLAYBACK_PAUSED;
						ended = true;
					}
				}
				double[] logged = s_frame > 0 ? s_playback.frames.get(s_frame - 1) : new double[0];
				for (int i = 0; i < values.length; i++)
				{
					int column = Arrays.asList(s_playback.pids).indexOf(s_pids.get(i));
					values[i] = column >= 0 && column < logged.length ? logged[column] : Double.NaN;
				}
			}
			else if (Connection.s_connected)
			{
				for (int i = 0; i < values.length; i++)
				{
					Double value = SimulatedVehicle.value(s_pids.get(i));
					values[i] = value != null ? value : Double.NaN;
				}
				if (s_state == RECORDING && s_recording != null)
					s_recording.frames.add(values);
			}
			else
				return;
			addToStats(values);
			if (s_requireUpdates)
			{
				List<String> records = new ArrayList<String>();
				for (String pid : s_pids)
					records.addAll(Arrays.asList(record(pid)));
				received = records.toArray(new String[0]);
			}
			frame = s_frame;
			total = s_playback != null ? s_playback.frames.size() : 0;
		}
		if (received != null)
			Engine.s_root.onPidReceived(received);
		if (progressed)
			onUiThread(() -> Engine.s_root.DataLoggingProgressCallback(frame, total));
		if (ended)
		{
			setState(PLAYBACK_PAUSED);
			onUiThread(() -> Engine.s_root.onDataLoggingPlaybackEnded());
		}
	}

	static void onUiThread(Runnable runnable)
	{
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	static void setState(int state)
	{
		synchronized (DataLogStore.class)
		{
			s_state = state;
		}
		Engine.s_root.onLoggingStateChanged(state);
	}

	/** Logging_SetLoggingState: 2 records, 1 stops (saving what was recorded), 5 resets the statistics. */
	static void setLoggingState(int state)
	{
		synchronized (DataLogStore.class)
		{
			if (state == RECORDING)
			{
				s_recording = new Log();
				s_recording.vehicleKey = VehicleStore.s_currentKey;
				s_recording.pids = s_pids.toArray(new String[0]);
			}
			else if (state == RESET)
				s_stats = null;
		}
		if (state == MONITORING)
			saveRecording();
		setState(state == RESET ? MONITORING : state);
	}

	/** Saves the recording as a log of the current vehicle, in the config dir (code 378). */
	static void saveRecording()
	{
		Log log;
		synchronized (DataLogStore.class)
		{
			log = s_recording;
			s_recording = null;
			if (log == null)
				return;
			log.date = System.currentTimeMillis();
			log.name = "Log " + DateFormat.getDateTimeInstance().format(new Date(log.date));
			log.file = new File(MainActivity.GetConfigDirPath(), "datalog-" + s_nextKey + ".lgf");
			s_logs.put(s_nextKey++, log);
		}
		write(log, log.file, false);
		Engine.log("Saved " + log.name + " with " + log.frames.size() + " frames");
	}

	/** Writes a log as CSV (time and one column per PID) or in the stand-in's own log format. */
	static boolean write(Log log, File file, boolean csv)
	{
		StringBuilder text = new StringBuilder();
		if (csv)
		{
			text.append("Time (s)");
			for (String id : log.pids)
			{
				PidCatalogue.Pid pid = PidCatalogue.find(id);
				text.append(',').append(pid != null ? pid.name + " (" + pid.metricUnits + ")" : id);
			}
		}
		else
			text.append("pids=").append(String.join(",", log.pids));
		text.append('\n');
		for (int frame = 0; frame < log.frames.size(); frame++)
		{
			text.append(String.format("%.1f", frame * FRAME_MS / 1000.0));
			for (double value : log.frames.get(frame))
				text.append(',').append(Double.isNaN(value) ? "" : number(value));
			text.append('\n');
		}
		try
		{
			FileOutputStream out = new FileOutputStream(file);
			out.write(text.toString().getBytes("UTF-8"));
			out.close();
			return true;
		}
		catch (IOException e)
		{
			Engine.log("Cannot write " + file + ": " + e.getMessage());
			return false;
		}
	}

	static synchronized Log get(int key)
	{
		return s_logs.get(key);
	}

	static String[] information(int key)
	{
		Log log = get(key);
		if (log == null)
			return new String[] { "", "", "" };
		long size = log.file != null ? log.file.length() : 0;
		return new String[] { log.name, DateFormat.getDateTimeInstance().format(new Date(log.date)), Engine.fileSizeString((int)size) };
	}

	static byte[] fileData(int key)
	{
		Log log = get(key);
		try
		{
			return log != null && log.file != null ? Files.readAllBytes(log.file.toPath()) : null;
		}
		catch (IOException e)
		{
			return null;
		}
	}

	static boolean export(int key, String path, boolean csv)
	{
		Log log = get(key);
		return log != null && write(log, new File(path), csv);
	}

	static void delete(int[] keys)
	{
		synchronized (DataLogStore.class)
		{
			for (int key : keys)
			{
				Log log = s_logs.remove(key);
				if (log != null && log.file != null)
					log.file.delete();
			}
		}
	}

	/** Loads a log for playback, paused at its start (code 150). */
	static void load(int key)
	{
		synchronized (DataLogStore.class)
		{
			s_playback = get(key);
			s_frame = 0;
			if (s_playback == null)
				return;
		}
		setState(PLAYBACK_PAUSED);
	}

	/** Moves playback to a frame, kept within the log. */
	static synchronized void seek(int frame)
	{
		if (s_playback != null)
			s_frame = Math.max(0, Math.min(frame, s_playback.frames.size()));
	}

	static synchronized int frameCount()
	{
		return s_playback != null ? s_playback.frames.size() : 0;
	}
}
