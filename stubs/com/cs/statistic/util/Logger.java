package com.cs.statistic.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the statistics SDK's logger, which no registry serves: debug log lines and the
 * time format of statistics records.
 */
public class Logger {

    private static final String TAG = "StatisticsManager";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String msg, boolean flag) {
        Log.d(TAG, msg);
    }

    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
