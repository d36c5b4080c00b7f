/*
 * Holds one category's id, name and image source, read from a JSON object. A null object leaves
 * them unset, and a JSONException is printed.
 */
package com.obvino.protocol.data;

import com.obvino.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类目
 * 
 * 
 */
public class CategoryItem {

	/** 分类ID */
	private int id;

	private String name;

	private String imgSrc;

	public CategoryItem(JSONObject jObj) {
		if (null == jObj)
			return;
		try {
			this.id = JsonHelper.getInt("id", jObj);
			this.name = JsonHelper.getString("name", jObj);
			this.imgSrc = JsonHelper.getString("imgsrc", jObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

}
