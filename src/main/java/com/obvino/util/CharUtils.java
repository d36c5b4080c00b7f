package com.obvino.util;

import android.text.TextUtils;

/**
 * Character and path helpers.
 */
public class CharUtils {

	/** The cover path as given, or "" when there is none, so the view keeps its default cover. */
	public static String getCoverPathOrDefault(String coverPath) {
		return TextUtils.isEmpty(coverPath) ? "" : coverPath;
	}
}
