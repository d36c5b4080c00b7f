package com.obvino.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The type of the active network connection, as ConnectivityManager numbers it (TYPE_MOBILE 0,
 * TYPE_WIFI 1, ...), or -1 when no connection is up.
 */
public class NetworkType {

	/**
	 * A null context cannot be asked (a loader made before init): it answers TYPE_MOBILE, so the
	 * caller tries its request.
	 */
	public static int getType(Context context) {
		if (context == null) {
			return ConnectivityManager.TYPE_MOBILE;
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}
}
