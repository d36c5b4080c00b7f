package com.obvino.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * Picks the image path of a server image.
 */
public class ResourceUtil {

	/** The mid-size image when the server gives one, else the plain source. */
	public static String getImagePath(Context context, String mid, String src) {
		return TextUtils.isEmpty(mid) ? src : mid;
	}
}
