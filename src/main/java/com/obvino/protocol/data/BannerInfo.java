/*
 * Holds one banner's id, name, image source, description, url and reUrl as public strings that
 * start out empty. The JSON constructor overwrites them in the order shown. After a JSONException,
 * the fields not yet read keep their empty defaults.
 */
package com.obvino.protocol.data;

import com.obvino.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BANNER
 * 
 * 
 */
public class BannerInfo {

	/** BANNER名称 */
	public String name = "";

	public String imgSrc = "";

	public String description = "";

	public String url = "";
	public String reUrl = "";

	public String id = "";

	/**
	 * Leaves every field as an empty string, for callers to assign directly.
	 */
	public BannerInfo() {
	}

	public BannerInfo(JSONObject jObj) {
		try {
			this.id = JsonHelper.getString("id", jObj);
			this.name = JsonHelper.getString("name", jObj);
			this.imgSrc = JsonHelper.getString("imgsrc", jObj);
			this.description = JsonHelper.getString("description", jObj);
			this.url = JsonHelper.getString("url", jObj);
			this.reUrl = JsonHelper.getString("reurl", jObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
