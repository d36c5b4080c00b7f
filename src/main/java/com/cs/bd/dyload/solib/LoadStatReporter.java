package com.cs.bd.dyload.solib;

import android.content.Context;

import com.cs.bd.commerce.util.Logger;

/**
 * Reports plugin load results; they are only logged.
 */
public class LoadStatReporter {

    public static void reportLoadError(Context context, String pluginPkgName, int versionCode, int errorType) {
        Logger.i("dy0load", "plugin load error: " + pluginPkgName + " " + versionCode + " " + errorType);
    }

    public static void reportLoadSuccess(Context context, String pluginPkgName, int versionCode) {
        Logger.i("dy0load", "plugin loaded: " + pluginPkgName + " " + versionCode);
    }
}
