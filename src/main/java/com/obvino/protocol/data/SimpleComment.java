/*
 * Holds a short comment with a user name, a publish time and content, read from a JSON object.
 */
package com.obvino.protocol.data;

import com.obvino.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简单的评论.
 * 
 */
public class SimpleComment {
	// 默认用户名
	private String username = "3G网友";

	private String pubTime;

	private String content;

	public SimpleComment(JSONObject jObj) {
		if (null == jObj)
			return;
		try {
			// The default user name survives only if jObj is null or this read throws. Otherwise
			// it is overwritten with whatever getString returns.
			this.username = JsonHelper.getString("username", jObj);
			this.pubTime = JsonHelper.getString("pubtime", jObj);
			this.content = JsonHelper.getString("content", jObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getUsername() {
		return username;
	}

	public String getPubTime() {
		return pubTime;
	}

	public String getContent() {
		return content;
	}
}
