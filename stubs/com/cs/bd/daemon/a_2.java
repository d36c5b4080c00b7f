package com.cs.bd.daemon;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;

/**
 * Stand-in for the process-guard SDK's (name-obfuscated) helper that the guard services and
 * receivers hand their start intents to; no registry serves it. It does nothing with them.
 */
public class a_2 {

    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    public void a(Service service, Intent intent) {
    }

    public void a(BroadcastReceiver receiver, Intent intent) {
    }
}
