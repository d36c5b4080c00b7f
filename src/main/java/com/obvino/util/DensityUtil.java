package com.obvino.util;

import android.content.Context;

/**
 * Screen size conversions.
 */
public class DensityUtil {

	public static float screenWidth;
	public static float screenHeight;
	private static int statusBarHeight;

	/** Reads the screen size and the status bar height of this screen. */
	public static void init(Context context) {
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		statusBarHeight = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** dp to pixels, rounded to the nearest pixel. */
	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** The height that init read; 0 before init. */
	public static int getStatusBarHeight() {
		return statusBarHeight;
	}

	/** Bounds of the reader's text size (GlobalVar.webFontSize, pixels). */
	public static int minWebFontSize = 12;
	public static int maxWebFontSize = 60;
}
