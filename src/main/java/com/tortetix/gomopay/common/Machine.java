package com.tortetix.gomopay.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Device facts sent with pay requests. The getters may throw, for example without the network
 * state permission; DeviceBase64 then drops the whole device object.
 */
public class Machine {
    private static String sChannel = "";

    public static void setChannel(String channel) {
        sChannel = channel;
    }

    /** The channel that the app set through GomoPayApi.setChannel, "" until then. */
    public static String getChannel(Context context) {
        return sChannel;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceType() {
        return "android";
    }

    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage();
    }

    /** Upper-case ISO country of the SIM, "" without one. */
    public static String getCountryFromSim(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getSimCountryIso();
        return country == null ? "" : country.toUpperCase(Locale.US);
    }

    /** The active network's type name, such as "WIFI" or "MOBILE", or "NONE". */
    public static String getNetworkTypeString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? "NONE" : info.getTypeName();
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static int getAppVersion(Context context) throws PackageManager.NameNotFoundException {
        return getPackageInfo(context).versionCode;
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return getPackageInfo(context).versionName;
    }

    public static String getSystemVersionName() {
        return Build.VERSION.RELEASE;
    }

    private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }
}
