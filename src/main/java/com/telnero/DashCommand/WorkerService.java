/*
 * Hosts a background Looper thread on which MainActivity's WorkerHandler runs, so work posted to
 * that handler leaves the main thread. Each start builds a new thread and handler, and
 * START_STICKY asks the system to restart the service if it is killed. onDestroy stops the loop.
 */
package com.telnero.DashCommand;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

public class WorkerService extends Service {
	private WorkerThread workerThread = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command makes a new thread. Only the latest one is kept for onDestroy to
		// stop.
		workerThread = new WorkerThread();
		workerThread.start();
		
		return Service.START_STICKY;
	}
	@Override
	public void onDestroy() {
		// The worker thread's loop ends once its current message is done.
		if ( workerThread != null && workerThread.looper != null ) {
			workerThread.looper.quit();
		}
    }
	private class WorkerThread extends Thread {
		/**
		 * Written on the worker thread and read in onDestroy on the main thread, hence volatile.
		 */
		private volatile Looper looper = null;

		@Override
		public void run() {

			// With no main activity, run returns at once and no handler is installed.
			if ( MainActivity.globalMainActivity != null ) {
				Looper.prepare();
				looper = Looper.myLooper();
								
				// Built after Looper.prepare, so the new handler is bound to this thread's queue.
				MainActivity.globalMainActivity.workerHandler = MainActivity.globalMainActivity.new WorkerHandler();
				
				Looper.loop();
			}
		}
	}
}
