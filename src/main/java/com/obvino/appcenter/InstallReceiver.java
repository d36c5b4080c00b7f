package com.obvino.appcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Follows the installs of apps downloaded from the slide menu: a package added with
 * addPendingPackage leaves the pending list when the system reports it added or replaced.
 */
public class InstallReceiver extends BroadcastReceiver {

	private static final Map<String, String> pendingPackages = new HashMap<String, String>();

	/** Remembers a package whose download was started from url. */
	public static synchronized void addPendingPackage(String packageName, String url) {
		pendingPackages.put(packageName, url);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getData() == null)
			return;
		synchronized (InstallReceiver.class) {
			pendingPackages.remove(intent.getData().getSchemeSpecificPart());
		}
	}
}
