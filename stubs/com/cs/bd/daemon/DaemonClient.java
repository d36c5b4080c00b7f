package com.cs.bd.daemon;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the process-guard SDK's client, which no registry serves. Once the application
 * that attached its context is up, it starts the guard service of each process the config names
 * and sends each named receiver a broadcast, as the SDK does on start; there is no second native
 * process watching the first, so nothing is restarted later.
 */
public class DaemonClient {

    private static final DaemonClient INSTANCE = new DaemonClient();

    private DaemonConfig config;

    public static DaemonClient getInstance() {
        return INSTANCE;
    }

    public void init(DaemonConfig config) {
        this.config = config;
    }

    public void onAttachBaseContext(final Context base) {
        if (config == null) {
            return;
        }
        // Once the application is up (its receivers registered), on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (DaemonConfig.ProcessConfig process : new DaemonConfig.ProcessConfig[] { config.first, config.second }) {
                    base.startService(new Intent().setClassName(base.getPackageName(), process.serviceName));
                    base.sendBroadcast(new Intent().setClassName(base.getPackageName(), process.receiverName));
                }
            }
        });
    }
}
