package com.obvino.util;

import android.content.Context;

/**
 * Screen size conversions.
 */
public class DensityUtil {

	private static int statusBarHeight;

	/** Screen size in pixels and display density, as read by init. */
	public static float screenWidth, screenHeight, density;

	/** Reads the status bar height and the size of this screen. */
	public static void init(Context context) {
		android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;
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
