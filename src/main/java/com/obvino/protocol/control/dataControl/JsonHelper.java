package com.obvino.protocol.control.dataControl;

import com.obvino.protocol.control.element.ImageControl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the fields of a server block. A missing or null key gives the type's empty value ("" for
 * text, 0, false, null for an array); a value of the wrong type throws JSONException.
 */
public class JsonHelper {

	public static String getString(String key, JSONObject json) throws JSONException {
		return json.isNull(key) ? "" : json.getString(key);
	}

	public static int getInt(String key, JSONObject json) throws JSONException {
		return getInt(key, json, 0);
	}

	public static int getInt(String key, JSONObject json, int defaultValue) throws JSONException {
		return json.isNull(key) ? defaultValue : json.getInt(key);
	}

	public static long getLong(String key, JSONObject json) throws JSONException {
		return json.isNull(key) ? 0L : json.getLong(key);
	}

	public static double getDouble(String key, JSONObject json) throws JSONException {
		return json.isNull(key) ? 0D : json.getDouble(key);
	}

	public static float getFloat(String key, JSONObject json) throws JSONException {
		return (float) getDouble(key, json);
	}

	public static boolean getBoolean(String key, JSONObject json) throws JSONException {
		return !json.isNull(key) && json.getBoolean(key);
	}

	public static JSONArray getJSONArray(String key, JSONObject json) throws JSONException {
		return json.isNull(key) ? null : json.getJSONArray(key);
	}

	/** The image fields (imgid, imgsrc, width, height, ...) stand in the block itself. */
	public static ImageControl getBCImage(JSONObject json) throws JSONException {
		return new ImageControl(json);
	}
}
