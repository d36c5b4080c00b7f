package com.cs.bd.dyload.solib;

import android.content.Context;

/**
 * Which plugin server address the app uses.
 */
public class UrlChecker {

    /** The app has one address only, so it is never the new one. */
    public static boolean isNewUrl(Context context) {
        return false;
    }
}
