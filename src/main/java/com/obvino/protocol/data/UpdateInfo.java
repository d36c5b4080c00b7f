/*
 * Builds update details from one JSON object. It keeps the raw JSON text, reads the title, the
 * version (key "ver"), size, links, cover image and counters, and makes sure href starts with an
 * http or https scheme. A JSONException is printed and swallowed, so fields after the failing key
 * keep their defaults. A null object leaves rawJson empty and everything else null or 0.
 */
package com.obvino.protocol.data;

import com.obvino.protocol.control.dataControl.JsonHelper;
import com.obvino.protocol.control.element.ImageControl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新数据
 */
public class UpdateInfo  {
	
	private String title;
	private String version;
	private String time;
	private String size;
	private String href;
	private ImageControl cover;
	private String info;
	private String url;
	private int grains;
	private int sent;
	private String packageName;
	/**
	 * Starts empty, so it only holds text when a non-null object was passed in.
	 */
	private String rawJson = "";
	

	public UpdateInfo(JSONObject json) {
		
		if (json == null)
			return;
		
		try {	
			
			// Captured before any field read, so the raw text is kept even when a later read
			// fails.
			rawJson = json.toString();
			
			title = JsonHelper.getString("title", json);
			version = JsonHelper.getString("ver", json);
			time = JsonHelper.getString("time", json);
			size = JsonHelper.getString("size", json);
			href = JsonHelper.getString("href", json);
			String trimmedHref = href.trim();
			if(!trimmedHref.regionMatches(true, 0, "http://", 0, 7)
					&& !trimmedHref.regionMatches(true, 0, "https://", 0, 8)){
				href = "http://"+href;
			}
			cover = JsonHelper.getBCImage(json);
			info = JsonHelper.getString("info", json);
			url = JsonHelper.getString("url", json);
			grains = JsonHelper.getInt("grains", json);
			sent = JsonHelper.getInt("sent", json);
			packageName = JsonHelper.getString("packagename", json);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getTitle() {
		return title;
	}

	public String getVersion() {
		return version;
	}

	public String getTime() {
		return time;
	}

	public String getSize() {
		return size;
	}

	public String getHref() {
		return href;
	}

	public ImageControl getCover() {
		return cover;
	}

	public String getInfo() {
		return info;
	}

	public String getUrl() {
		return url;
	}
	
	public int getGrains() {
		return grains;
	}

	public int getSent() {
		return sent;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
}
