package com.cs.bd.dyload.solib;

import android.content.Context;

/**
 * Settings of the plugin loader.
 */
public class DyConfig {

    /** Plugin load results are not reported: the app keeps no such statistics. */
    public static boolean isStatEnabled(Context context) {
        return false;
    }

    /** Suffix of a plugin's private data folder, one per plugin package. */
    public static String getDirSuffix(String packageName) {
        return String.valueOf(packageName.hashCode());
    }
}
