package com.cs.bd.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程工具类
 */
public class ThreadHelper {

	private static Handler mainHandler;
	private static ExecutorService executor;

	public static void initMainHandler() {
		if (mainHandler != null) {
			return;
		}
		// Posts always go to the main looper, whatever the calling thread.
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Counts below 1 are ignored. An earlier pool is shut down: its queued tasks still run, and
	 * new tasks go to the new pool.
	 */
	public static void setThreadCount(int count) {
		if (count < 1) {
			return;
		}
		if (executor != null) {
			executor.shutdown();
		}
		executor = Executors.newFixedThreadPool(count);
	}
	
	/**
	 * Returns false without running anything when no pool is set or run is null.
	 */
	public static boolean executeBackground(Runnable run) {
		if (executor == null || run == null) {
			return false;
		}
		executor.execute(run);
		return true;
	}

	public static void runOnMain(Runnable run) {
		if (mainHandler == null) {
			initMainHandler();
		}
		mainHandler.post(run);
	}
	
	public static void runOnMainDelayed(Runnable run, long delayMills) {
		if (mainHandler == null) {
			initMainHandler();
		}
		mainHandler.postDelayed(run, delayMills);
	}
}
