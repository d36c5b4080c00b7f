package com.analytics.agent;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics SDK, which no registry serves: events and page visits are only
 * written to the Android log.
 */
public class AnalyticsUtils {

    private static final String TAG = "analytics";

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void sendEvent(Context context, String event) {
        Log.d(TAG, event);
    }

    public static void sendEvent(Context context, String event, Map<String, String> values) {
        Log.d(TAG, event + " " + values);
    }

    public static void logEvent(Context context, String event, String value) {
        Log.d(TAG, event + " " + value);
    }
}
