package com.cs.bd.dyload.solib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.cs.bd.commerce.util.Logger;
import com.cs.bd.dyload.core.PluginClassLoader;

/**
 * Reads a plugin file (an APK) and makes its class loader and resources.
 */
public class ApkUtils {

    /**
     * @return the plugin file's package info with its meta-data, or null when it is no valid APK
     */
    public static PackageInfo getPackageInfo(Context context, String apkPath) {
        try {
            return context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_META_DATA);
        } catch (Throwable e) {
            Logger.i("dy0load", "[ApkUtils#getPackageInfo] failed: " + apkPath, e);
        }
        return null;
    }

    public static ClassLoader createClassLoader(Context context, String dataDir, String apkPath) {
        try {
            return new PluginClassLoader(apkPath, dataDir, null, context.getClassLoader());
        } catch (Throwable e) {
            Logger.i("dy0load", "[ApkUtils#createClassLoader] failed: " + apkPath, e);
        }
        return null;
    }

    public static Resources createResources(Context context, String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
            if (info == null || info.applicationInfo == null) {
                return null;
            }
            info.applicationInfo.sourceDir = apkPath;
            info.applicationInfo.publicSourceDir = apkPath;
            return pm.getResourcesForApplication(info.applicationInfo);
        } catch (Throwable e) {
            Logger.i("dy0load", "[ApkUtils#createResources] failed: " + apkPath, e);
        }
        return null;
    }
}
