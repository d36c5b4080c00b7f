/*
 * Holds a channel's id, name and count of new items, read from the keys id, name and newnum. A
 * null object leaves all three unset.
 */
package com.obvino.protocol.data;

import com.obvino.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道统计
 * 
 * 
 */
public class CategoryStat {

	private int id;

	private String name;

	private int newNum;

	public CategoryStat(JSONObject jObj) {
		if (null == jObj)
			return;
		try {
			this.id = JsonHelper.getInt("id", jObj);

			this.name = JsonHelper.getString("name", jObj);

			this.newNum = JsonHelper.getInt("newnum", jObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

}
