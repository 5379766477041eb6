/*
 * Plays the system for the app under Robolectric, which launches only what a test builds: it
 * starts MainActivity, runs the main looper, launches each activity and service the app starts
 * (with its extras and request code), hands results back to the caller, draws the window as a
 * display would and waits for conditions. Intents for other apps are kept in externalIntents. A
 * launch starts the account server stand-in and answers the app's Play billing bind with the
 * billing stand-in.
 */
package com.telnero.DashCommand;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.android.vending.billing.IInAppBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class Host
{
	private static final long TIMEOUT_MS = 10000;

	private static class Task
	{
		ActivityController<? extends Activity> controller;
		Intent intent;
		int requestCode;
	}

	private final List<Task> m_stack = new ArrayList<Task>();
	private final Map<String, ServiceController<? extends Service>> m_services = new HashMap<String, ServiceController<? extends Service>>();
	public final List<Intent> externalIntents = new ArrayList<Intent>();
	private Bitmap m_screen;
	private Activity m_launched;
	private Bundle m_savedState;

	/** The Play billing service the app binds; it sells nothing unless a test says otherwise. */
	public static IInAppBillingService.Stub billing;

	/**
	 * Starts the app in a new process, as the launcher does, and waits for its first frame. The
	 * account server stand-in runs with no accounts, and Play billing answers the app's bind.
	 */
	public static Host launch()
	{
		Engine.reset();
		try
		{
			AccountServer.start();
			InnovaServer.start();
		}
		catch (IOException e)
		{
			throw new AssertionError(e);
		}
		billing = new IInAppBillingService.Stub();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
			new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
			new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
		Host host = new Host();
		host.relaunch();
		return host;
	}

	/** Launches the app again in the same process and waits for its first frame. */
	public void relaunch()
	{
		MainActivity main = launchMain();
		waitFor(() -> Engine.s_initialized && main.width != 0);
	}

	/**
	 * Launches the app and walks the start-up its label shows as a first-time user does, answering
	 * each start-up dialog as it appears, in whatever order, until none has shown for half a
	 * second: the start then rests on the main menu or on a screen of the label's own.
	 */
	public static Host launchToMainMenu()
	{
		Host host = launch();
		long[] lastDialog = { System.currentTimeMillis() };
		host.waitFor(() ->
		{
			List<String> titles = host.shownDialogTitles();
			if (titles.isEmpty())
				return System.currentTimeMillis() - lastDialog[0] > 500;
			String title = titles.get(titles.size() - 1);
			AlertDialog dialog = host.findDialog(title);
			if (title.equals("License Agreement"))
				host.click(dialog, DialogInterface.BUTTON_POSITIVE);
			else if (title.equals("Select hardware interface"))
			{
				ListView rows = find(dialog.getWindow().getDecorView(), ListView.class);
				host.pickRow(rows, ((PListAdapter)rows.getAdapter()).GetSelectedRadioPosition());
				host.click(dialog, DialogInterface.BUTTON_POSITIVE);
			}
			else if (title.equals("Add Your Vehicle") || title.equals("Evaluation Mode"))
				host.click(dialog, DialogInterface.BUTTON_NEGATIVE);
			lastDialog[0] = System.currentTimeMillis();
			return false;
		});
		return host;
	}

	/** Launches the app from the state it saved, as the system does after its process was killed. */
	public void restore(Bundle savedState)
	{
		m_savedState = savedState;
		relaunch();
	}

	/** Launches MainActivity again, into the task when one is running. */
	public MainActivity launchMain()
	{
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		start(intent, -1);
		pump();
		return (MainActivity)m_launched;
	}

	public MainActivity main()
	{
		return MainActivity.globalMainActivity;
	}

	public Activity top()
	{
		return m_stack.isEmpty() ? null : m_stack.get(m_stack.size() - 1).controller.get();
	}

	public boolean isRunning(Class<? extends Activity> activityClass)
	{
		for (Task task : m_stack)
		{
			if (task.controller.get().getClass() == activityClass)
				return true;
		}
		return false;
	}

	/** Runs the system until the condition holds; fails after ten seconds. */
	public void waitFor(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (true)
		{
			pump();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("Timed out; activities " + m_stack.stream().map(task -> task.controller.get().getClass().getSimpleName()).collect(java.util.stream.Collectors.toList())
					+ ", view " + Engine.getCurrentView() + ", dialogs " + shownDialogTitles());
			Engine.pause(2);
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T waitForActivity(Class<T> activityClass)
	{
		waitFor(() -> top() != null && top().getClass() == activityClass);
		return (T)top();
	}

	/** Lets the app run for a while of its own clock. */
	public void run(long milliseconds)
	{
		for (long i = 0; i < milliseconds; i += 10)
		{
			pump();
			Engine.pause(1);
		}
	}

	/** The newest dialog on screen whose title is the one given. */
	public AlertDialog waitForDialog(String title)
	{
		AlertDialog[] found = new AlertDialog[1];
		waitFor(() -> (found[0] = findDialog(title)) != null);
		return found[0];
	}

	public AlertDialog findDialog(String title)
	{
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--)
		{
			Dialog dialog = dialogs.get(i);
			if (dialog.isShowing() && dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog)dialog).getTitle())))
				return (AlertDialog)dialog;
		}
		return null;
	}

	public List<String> shownDialogTitles()
	{
		List<String> titles = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
		{
			if (dialog.isShowing() && dialog instanceof AlertDialog)
				titles.add(String.valueOf(shadowOf((AlertDialog)dialog).getTitle()));
		}
		return titles;
	}

	/** The first view of a class in a tree, such as a list a dialog holds. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View root, Class<T> viewClass)
	{
		if (viewClass.isInstance(root))
			return (T)root;
		if (root instanceof android.view.ViewGroup)
		{
			android.view.ViewGroup group = (android.view.ViewGroup)root;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				T found = find(group.getChildAt(i), viewClass);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Picks a row of a list as a tap on it does. */
	public void pickRow(ListView list, int position)
	{
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row == null)
			row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		pump();
	}

	/** Picks the row of a PListAdapter list whose label is the one given, passing over headers. */
	public void pickRow(ListView list, String label)
	{
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			Object item = list.getAdapter().getItem(i);
			if (item instanceof PListItem && label.equals(((PListItem)item).labelText) && list.getAdapter().isEnabled(i))
			{
				pickRow(list, i);
				return;
			}
		}
		throw new AssertionError("No row " + label);
	}

	/** Answers an intent the app sent to another app for a result, as that app would. */
	public void answer(Intent external, int resultCode, Intent data)
	{
		shadowOf(top()).receiveResult(external, resultCode, data);
		pump();
	}

	public void click(AlertDialog dialog, int whichButton)
	{
		dialog.getButton(whichButton).performClick();
		pump();
	}

	public void pressBack()
	{
		top().onBackPressed();
		pump();
	}

	public void pressMenu()
	{
		View decor = top().getWindow().getDecorView();
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		pump();
	}

	/** Taps MainActivity's frame at a point given as fractions of its size. */
	public void tap(float xFraction, float yFraction)
	{
		View view = main().gView;
		float x = view.getWidth() * xFraction;
		float y = view.getHeight() * yFraction;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		pump();
	}

	/** Taps a main-menu cell, which opens that view. */
	public void tapMenu(int view)
	{
		int rows = (Engine.VIEW_NAMES.length - 2) / 4 + 1;
		tap(((view - 1) % 4 + 0.5f) / 4, ((view - 1) / 4 + 0.5f) / rows);
		waitFor(() -> Engine.getCurrentView() == view);
		run(50);
	}

	/** Taps a row of the options overlay. */
	public void tapOption(int row)
	{
		tap(0.5f, (row + 0.5f) / Engine.OPTION_NAMES.length);
	}

	/** Finishes every activity and waits until the engine has shut down. */
	public void close()
	{
		for (int i = m_stack.size() - 1; i >= 0; i--)
			m_stack.get(i).controller.get().finish();
		waitFor(() -> m_stack.isEmpty() && !Engine.s_initialized && !Engine.s_workerRunning);
	}

	/** The top activity's window as a display shows it. */
	public Bitmap screen()
	{
		pump();
		return m_screen;
	}

	public void writeScreen(String path) throws IOException
	{
		FileOutputStream out = new FileOutputStream(path);
		screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** One turn of the system: the main looper, started components, finished activities, a frame. */
	public void pump()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
		Intent service;
		while ((service = application.getNextStartedService()) != null)
			startService(service);
		while ((service = application.getNextStoppedService()) != null)
		{
			ServiceController<? extends Service> controller = m_services.remove(service.getComponent().getClassName());
			if (controller != null)
				controller.destroy();
		}
		// Robolectric hands the started activities back newest first; they launch in the order started.
		List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
		ShadowActivity.IntentForResult next;
		while (!m_stack.isEmpty() && (next = shadowOf(top()).getNextStartedActivityForResult()) != null)
		{
			application.getNextStartedActivity();
			started.add(0, next);
		}
		for (ShadowActivity.IntentForResult intent : started)
			start(intent.intent, intent.requestCode);
		finishActivities();
		SimulatedVehicle.answerScans();
		draw();
	}

	private void startService(Intent intent)
	{
		if (intent.getComponent() == null)
			return;
		try
		{
			@SuppressWarnings("unchecked")
			Class<? extends Service> serviceClass = (Class<? extends Service>)Class.forName(intent.getComponent().getClassName());
			ServiceController<? extends Service> controller = m_services.get(serviceClass.getName());
			if (controller == null)
			{
				controller = Robolectric.buildService(serviceClass, intent).create();
				m_services.put(serviceClass.getName(), controller);
			}
			controller.withIntent(intent).startCommand(0, m_services.size());
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}

	private void start(Intent intent, int requestCode)
	{
		Class<? extends Activity> activityClass = appActivity(intent);
		if (activityClass == null)
		{
			externalIntents.add(intent);
			return;
		}
		Task task = new Task();
		task.controller = Robolectric.buildActivity(activityClass, intent);
		task.intent = intent;
		task.requestCode = requestCode;
		shadowOf(task.controller.get()).setIsTaskRoot(m_stack.isEmpty());
		Task below = m_stack.isEmpty() ? null : m_stack.get(m_stack.size() - 1);
		if (below != null)
			below.controller.pause();
		m_launched = task.controller.get();
		task.controller.create(m_savedState);
		m_savedState = null;
		if (m_launched.isFinishing())
		{
			// An activity that finishes in onCreate goes straight to onDestroy.
			task.controller.destroy();
			if (below != null)
				below.controller.resume();
			return;
		}
		m_stack.add(task);
		task.controller.start().postCreate(null).resume().visible();
		if (below != null)
			below.controller.stop();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> appActivity(Intent intent)
	{
		if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()))
			return null;
		try
		{
			return (Class<? extends Activity>)Class.forName(intent.getComponent().getClassName());
		}
		catch (ClassNotFoundException e)
		{
			return null;
		}
	}

	private void finishActivities()
	{
		for (int i = m_stack.size() - 1; i >= 0; i--)
		{
			Task task = m_stack.get(i);
			if (!task.controller.get().isFinishing())
				continue;
			boolean wasTop = i == m_stack.size() - 1;
			m_stack.remove(i);
			if (wasTop)
			{
				task.controller.pause();
				if (!m_stack.isEmpty())
				{
					Task below = m_stack.get(m_stack.size() - 1);
					below.controller.restart();
					if (task.requestCode >= 0)
					{
						ShadowActivity finished = shadowOf(task.controller.get());
						shadowOf(below.controller.get()).receiveResult(task.intent, finished.getResultCode(), finished.getResultIntent());
					}
					below.controller.resume();
				}
			}
			task.controller.stop().destroy();
		}
	}

	private void draw()
	{
		Activity activity = top();
		if (activity == null)
			return;
		View decor = activity.getWindow().getDecorView();
		if (decor.getWidth() == 0 || decor.getHeight() == 0)
			return;
		if (m_screen == null || m_screen.getWidth() != decor.getWidth() || m_screen.getHeight() != decor.getHeight())
			m_screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(m_screen));
	}
}
