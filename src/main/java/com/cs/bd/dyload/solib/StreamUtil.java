package com.cs.bd.dyload.solib;

import java.io.InputStream;

/**
 * Stream helper for the plugin files that ship in the app's assets.
 */
public class StreamUtil {

    /** The files are stored as they are, so there is nothing to prepare. */
    public static void prepareStream(InputStream in) {
    }
}
