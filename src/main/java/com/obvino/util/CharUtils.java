package com.obvino.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Character and path helpers.
 */
public class CharUtils {

	/** The cover path as given, or "" when there is none, so the view keeps its default cover. */
	public static String getCoverPathOrDefault(String coverPath) {
		return TextUtils.isEmpty(coverPath) ? "" : coverPath;
	}

	/** A mobile number: 11 digits starting with 1. */
	public static boolean isMobile(String text) {
		return text != null && text.matches("1\\d{10}");
	}

	/** An SMS code: 4 to 8 digits. */
	public static boolean isSmsCode(String text) {
		return text != null && text.matches("\\d{4,8}");
	}

	/** One or more digits and nothing else. */
	public static boolean isNumeric(String text) {
		return text != null && text.matches("\\d+");
	}

	public static boolean isEmail(String text) {
		return text != null && text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * The code in an SMS text: the first group (or the whole match) of the pattern when one is
	 * given, else the first run of 4 to 8 digits; "" when there is none.
	 */
	public static String extractCode(String text, String pattern) {
		if (text == null) {
			return "";
		}
		Matcher m = Pattern.compile(TextUtils.isEmpty(pattern) ? "\\d{4,8}" : pattern).matcher(text);
		if (!m.find()) {
			return "";
		}
		return m.groupCount() > 0 ? m.group(1) : m.group();
	}
}
