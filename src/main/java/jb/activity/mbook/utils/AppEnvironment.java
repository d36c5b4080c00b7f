package jb.activity.mbook.utils;

import android.content.Context;

/**
 * Keeps the application context, given once at start.
 */
public class AppEnvironment {

	private static Context appContext;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}
}
