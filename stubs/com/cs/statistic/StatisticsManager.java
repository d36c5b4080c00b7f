package com.cs.statistic;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the statistics SDK's manager, which no registry serves. It gives the device id that
 * the SDK would hand out (a stable id made from the device's build fields) and the user id that
 * DeviceIdHelper keeps. There is no statistics server: the records handed in for upload are only
 * logged in debug mode.
 */
public class StatisticsManager {

    public static final String deviceId = UUID.nameUUIDFromBytes(
            (Build.BRAND + "/" + Build.DEVICE + "/" + Build.MODEL + "/" + Build.FINGERPRINT).getBytes()).toString();

    /**
     * Read by StaticDataContentProvider. The stand-in records no current process name.
     */
    static String currentProcessName;
    static String mainProcessName;

    private static StatisticsManager instance;

    private boolean debugMode;

    public static void initBasicInfo(String packageName, String mainProcessName, String authority) {
        StatisticsManager.mainProcessName = mainProcessName;
        StaticDataContentProvider.setAuthority(authority);
    }

    public static synchronized StatisticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void uploadProtocol19(String productId, String channel, boolean flag1, boolean flag2, String extra,
                                 boolean isNewUser, String extra2) {
        if (debugMode) {
            Log.d("StatisticsManager", "19: " + productId + "," + channel + "," + flag1 + "," + flag2 + ","
                    + extra + "," + isNewUser + "," + extra2);
        }
    }

    public void upload(int logId, int funId, String data) {
        if (debugMode) {
            Log.d("StatisticsManager", logId + "/" + funId + ": " + data);
        }
    }

    /**
     * The SIM operator code (no permission needed), or "" without a SIM.
     */
    public static String getImsi(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm != null ? tm.getSimOperator() : null;
        return operator != null ? operator : "";
    }

    public static String getUserId(Context context) {
        return DeviceIdHelper.getGoId(context);
    }
}
