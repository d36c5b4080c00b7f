package com.obvino.appcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvino.http.ApiRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Rewards for recommended apps: when an app that the user chose from the list gets installed,
 * its reward link is sent to the server once.
 */
public class InstallReceiver extends BroadcastReceiver {

    private static final Map<String, String> pending = new HashMap<String, String>();

    public static synchronized void addPendingPackage(String packageName, String url) {
        pending.put(packageName, url);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null) {
            return;
        }
        String url;
        synchronized (InstallReceiver.class) {
            url = pending.remove(intent.getData().getSchemeSpecificPart());
        }
        if (url != null && url.length() > 0) {
            new ApiRequest(url).start();
        }
    }
}
