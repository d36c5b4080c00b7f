package com.cs.bd.daemon;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the process-guard SDK's client, which no registry serves. When the application
 * attaches its context, it starts the guard service of each process the config names and sends
 * each named receiver a broadcast, as the SDK does on start; there is no second native process
 * watching the first, so nothing is restarted later.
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

    public void onAttachBaseContext(Context base) {
        if (config == null) {
            return;
        }
        for (DaemonConfig.ProcessConfig process : new DaemonConfig.ProcessConfig[] { config.first, config.second }) {
            base.startService(new Intent().setClassName(base.getPackageName(), process.serviceName));
            base.sendBroadcast(new Intent().setClassName(base.getPackageName(), process.receiverName));
        }
    }
}
