package com.obvino.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the WeChat client is installed, which sharing needs. check looks once, at start.
 */
public class ClientChecker {

	private static boolean clientInstalled = false;

	public static void check(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			clientInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			clientInstalled = false;
		}
	}

	public static boolean isClientInstalled() {
		return clientInstalled;
	}
}
