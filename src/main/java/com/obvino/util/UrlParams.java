package com.obvino.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.SmsManager;

import com.obvino.DialogHost;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and edits the parameters of a link: "?funid=4009&bookid=12" or "local://sms?to=1&content=hi".
 * The parameters are the text after "?" when there is one, else the whole text, as key=value
 * pairs joined by "&".
 */
public class UrlParams {

	/** A link for the given function id, in the form ApiRequest reads ("?funid=..."). */
	public static String newUrl(int funid) {
		return "?funid=" + funid;
	}

	/** The server page of an activity, opened from a deep link. */
	public static String buildParamUrl(int id) {
		return setParam(newUrl(4001), "id", id);
	}

	/** The raw value of key, or null when the link has no such parameter. */
	public static String getString(String url, String key) {
		if (url == null)
			return null;
		String query = query(url);
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			if (name.equals(key))
				return eq < 0 ? "" : pair.substring(eq + 1);
		}
		return null;
	}

	/** The URL-decoded value of key, or null. */
	public static String getDecodedString(String url, String key) {
		String value = getString(url, key);
		try {
			return value == null ? null : URLDecoder.decode(value, "utf-8");
		} catch (Exception e) {
			return value;
		}
	}

	public static int getInt(String url, String key) {
		return getInt(url, key, 0);
	}

	/** The value of key as a number, or defaultValue when it is missing or not a number. */
	public static int getInt(String url, String key, int defaultValue) {
		return parseInt(getString(url, key), defaultValue);
	}

	public static float getFloat(String url, String key, float defaultValue) {
		try {
			return Float.parseFloat(getString(url, key));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static int parseInt(String text, int defaultValue) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/** The names of the parameters, in order. */
	public static List<String> getParamNames(String url) {
		List<String> names = new ArrayList<String>();
		if (url == null)
			return names;
		for (String pair : query(url).split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			if (name.length() > 0)
				names.add(name);
		}
		return names;
	}

	/** Sets key to value: an existing parameter keeps its place, a new one is appended. */
	public static String setParam(String url, String key, Object value) {
		if (url == null)
			url = "";
		String pair = key + "=" + value;
		String query = query(url);
		String head = url.substring(0, url.length() - query.length());
		StringBuilder out = new StringBuilder();
		boolean found = false;
		for (String item : query.split("&")) {
			if (item.length() == 0)
				continue;
			int eq = item.indexOf('=');
			String name = eq < 0 ? item : item.substring(0, eq);
			if (out.length() > 0)
				out.append('&');
			if (name.equals(key) && !found) {
				out.append(pair);
				found = true;
			} else {
				out.append(item);
			}
		}
		if (!found)
			out.append(out.length() > 0 ? "&" : "").append(pair);
		return head + out;
	}

	/** Adds key only when the link does not have it. */
	public static String ensureParam(String url, String key, Object value) {
		return getString(url, key) == null ? setParam(url, key, value) : url;
	}

	public static String removeParam(String url, String key) {
		if (url == null)
			return null;
		String query = query(url);
		String head = url.substring(0, url.length() - query.length());
		StringBuilder out = new StringBuilder();
		for (String item : query.split("&")) {
			int eq = item.indexOf('=');
			String name = eq < 0 ? item : item.substring(0, eq);
			if (item.length() == 0 || name.equals(key))
				continue;
			out.append(out.length() > 0 ? "&" : "").append(item);
		}
		return head + out;
	}

	public static boolean hasPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** Opens a web address in the browser. */
	public static void openUrl(Context context, String url) {
		if (url == null || url.length() == 0)
			return;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void sendSms(DialogHost host, String to, String content, android.app.PendingIntent sent) {
		SmsManager.getDefault().sendTextMessage(to, null, content, sent, null);
	}

	private static String query(String url) {
		int q = url.indexOf('?');
		return q < 0 ? url : url.substring(q + 1);
	}
}
