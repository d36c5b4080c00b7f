/*
 * Holds one advertisement read from a JSON object. The constructor copies the id, the start and
 * end time text, the image source, the link and the show count, then calls parseTimes to turn the
 * two time texts into Calendar values. A null object leaves every field at its default. A
 * JSONException is printed and skips every read after the key that failed.
 */
package com.obvino.protocol.data;

import com.obvino.GlobalVar;
import com.obvino.protocol.control.dataControl.JsonHelper;
import com.obvino.util.AppUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告
 * 
 */
public class AdInfo {

	/**
	 * The prefix is built once, at class load, by joining fixed text, GlobalVar.version and an
	 * underscore.
	 */
	public static final String DISPLAY_TIME_KEY_PREFIX = "startDisplayTime_"
			+ GlobalVar.version + "_";

	/** 广告ID */
	private int id;

	private String startTimeText;
	private Calendar startTime;

	private String endTimeText;
	private Calendar endTime;

	private String imgSrc;

	/** 链接地址 */
	private String url;

	private int showCount;

	public AdInfo(JSONObject jObj) {
		if (null == jObj)
			return;
		try {
			this.id = JsonHelper.getInt("id", jObj);

			this.startTimeText = JsonHelper
					.getString("starttime", jObj);

			this.endTimeText = JsonHelper.getString("endtime", jObj);

			this.imgSrc = JsonHelper.getString("imgsrc", jObj);

			this.url = JsonHelper.getString("url", jObj);

			this.showCount = JsonHelper.getInt("showcount", jObj);
			// This runs last, so that both time texts are already set when it reads them.
			parseTimes();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseTimes() {
		// If either text is null or empty, neither Calendar is parsed, and both stay null.
		if (null == startTimeText || null == endTimeText
				|| 0 >= startTimeText.length() || 0 >= endTimeText.length())
			return;

		// Both texts use one pattern: year-month-day, then hour:minute:second.
		this.startTime = AppUtils.parseDate(this.startTimeText,
				"yyyy-MM-dd HH:mm:ss");

		this.endTime = AppUtils.parseDate(this.endTimeText,
				"yyyy-MM-dd HH:mm:ss");
	}

}
