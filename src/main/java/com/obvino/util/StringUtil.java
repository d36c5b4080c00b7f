package com.obvino.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text in the server's form "yyyy-MM-dd HH:mm:ss", and a check for Chinese text.
 */
public class StringUtil {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** "" for a null date. */
	public static String formatDate(Date date) {
		if (date == null)
			return "";
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
	}

	/** null when the text is not in the server's form. */
	public static Date parseDate(String text) {
		try {
			return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/** True when every character is a CJK ideograph; false for null or empty text. */
	public static boolean isChinese(String text) {
		if (text == null || text.length() == 0)
			return false;
		for (int i = 0; i < text.length(); i++) {
			if (Character.UnicodeScript.of(text.charAt(i)) != Character.UnicodeScript.HAN)
				return false;
		}
		return true;
	}

	/** Writes the bitmap as a JPEG file; false when it cannot be written. */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			return false;
		}
	}
}
