package com.cs.bd.daemon;

import android.content.Context;

/**
 * Stand-in for the process-guard SDK's client, which no registry serves. It starts nothing:
 * no second process watches the first.
 */
public class DaemonClient {

    private static final DaemonClient INSTANCE = new DaemonClient();

    public static DaemonClient getInstance() {
        return INSTANCE;
    }

    public void init(DaemonConfig config) {
    }

    public void onAttachBaseContext(Context base) {
    }
}
