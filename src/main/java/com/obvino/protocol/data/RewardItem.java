/*
 * Parses one reward entry from a flat JSON object into private fields, and the class exposes no
 * accessors for them. A null object leaves every field at zero or null.
 */
package com.obvino.protocol.data;

import com.obvino.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardItem {

	private String gg;
	private int levelId;
	private int rId; // 推荐id
	private int status;
	private int rType; // 业务类型
	private int amount; // 书豆数
	private String detail; // 简介

	public RewardItem(JSONObject json) {

		if (json == null)
			return;

		// A JSONException is printed and swallowed, leaving the failing field and all later ones
		// unset.
		try {

			gg = JsonHelper.getString("gg", json);
			levelId = JsonHelper.getInt("levelid", json);
			rId = JsonHelper.getInt("rid", json);
			status = JsonHelper.getInt("status", json);
			rType = JsonHelper.getInt("rtype", json);
			amount = JsonHelper.getInt("amount", json);
			detail = JsonHelper.getString("detail", json);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
