package jb.activity.mbook.utils.log;

import android.util.Log;

/**
 * The app's log, written to the Android log under the tag "mbook" or the caller's tag.
 */
public class Logger {

	private static final String TAG = "mbook";

	public static void log(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void log(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void debug(Object msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void debugWithTag(String tag, String msg) {
		debug(tag, msg);
	}

	public static void info(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void logInfo(String msg) {
		info(msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void logError(String msg) {
		error(msg);
	}

	public static void print(Object value) {
		debug(String.valueOf(value));
	}

	public static void printError(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}
}
