package com.cs.statistic.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cs.statistic.StatisticsManager;

/**
 * Stand-in for the statistics SDK's device facts, which no registry serves.
 */
public class DeviceInfo {

    public static String getUserId(Context context) {
        return StatisticsManager.getUserId(context);
    }

    /**
     * The active network's type name ("WIFI", "MOBILE", ...), or "UNKNOWN" with none.
     */
    public static String getNetworkType(Context context, boolean detailed) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null ? info.getTypeName() : "UNKNOWN";
    }
}
