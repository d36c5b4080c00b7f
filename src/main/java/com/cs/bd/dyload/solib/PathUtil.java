package com.cs.bd.dyload.solib;

import android.content.Context;

/**
 * Folders of the plugin loader, in the app's private storage.
 */
public class PathUtil {

    /** Holds a folder per loaded plugin (its native libraries). */
    public static String getBaseDir(Context context) {
        return context.getDir("dyload", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /** Holds the plugin files (*.jar). */
    public static String getPluginDir(Context context) {
        return context.getDir("dyplugins", Context.MODE_PRIVATE).getAbsolutePath();
    }
}
