package com.obvino.launcher;

import android.content.Context;
import android.content.Intent;

/** Opens the app's start page (a recommendation of rType -1). */
public class PageLauncher {
	public void open(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent != null) {
			context.startActivity(intent);
		}
	}
}
