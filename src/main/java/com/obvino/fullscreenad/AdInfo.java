/*
 * Holds one full-screen ad parsed from JSON bytes: its id, show limits, display seconds, image and
 * cover URLs, link, and a start/end window. The manager builds it from stored JSON and reads it in
 * canShow and tryShow, and the dialog reads it as well.
 */
package com.obvino.fullscreenad;

import com.obvino.protocol.control.dataControl.JsonHelper;
import com.obvino.util.AppUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AdInfo {
	private int id = 0;
	private int adType;
	private int position = 0;
	/**
	 * This is the maximum number of times this ad id may be shown, counted against a local setting
	 * keyed by id.
	 */
	private int showCount = 0;
	/**
	 * This is the number of seconds the dialog stays open before closing itself.
	 */
	private int showTime = 0;

	// 实时资源封面地址
	private String imageUrl = "";
	private String coverUrl = "";

	private String linkUrl;
	private String buttonText;

	private String startTimeText;
	private String endTimeText;

	private Calendar startTime;
	private Calendar endTime;

	private String content;
	
	private String rawJson;

	public AdInfo(byte[] data) throws JSONException {
		// The bytes are decoded with the platform default charset.
		String jsonText = new String(data);
		try {
			JSONObject json = new JSONObject(jsonText);

			id = JsonHelper.getInt("id", json);
			adType = JsonHelper.getInt("type", json);
			position = JsonHelper.getInt("position", json);
			showCount = JsonHelper.getInt("showcount", json);
			showTime = JsonHelper.getInt("showtime", json);

			startTimeText = JsonHelper.getString("starttime", json);
			endTimeText = JsonHelper.getString("endtime", json);
			coverUrl = JsonHelper.getString("cimg", json);
			imageUrl = JsonHelper.getString("rimg", json);
			content = JsonHelper.getString("content", json);
			linkUrl = JsonHelper.getString("url", json);
			buttonText = JsonHelper.getString("bt_text", json);
			// The times are parsed only after both strings are read, so startTime and endTime
			// reflect this JSON.
			parseTimes();
			
			rawJson = jsonText;
		} catch (JSONException e) {
			// Any parse error is rethrown with a fixed message, so the original exception's detail
			// is dropped.
			throw new JSONException("!!!!!DCRecList解释JSON数据异常!!!!!");
		}
	}
	
	private void parseTimes() {
		// If either text is null or empty, both Calendars stay null, and canShow then refuses the
		// ad.
		if (startTimeText != null && endTimeText != null) {
			if (startTimeText.length() > 0 && endTimeText.length() > 0) {
				startTime = AppUtils.parseDate(startTimeText, "yyyy-MM-dd HH:mm:ss");
				endTime = AppUtils.parseDate(endTimeText, "yyyy-MM-dd HH:mm:ss");
			}
		}
	}

	public int getId() {
		return id;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getShowCount() {
		return showCount;
	}

	public int getShowTime() {
		return showTime;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public String getCoverUrl() {
		return coverUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public Calendar getStartTime() {
		return startTime;
	}

	public Calendar getEndTime() {
		return endTime;
	}
	

}
