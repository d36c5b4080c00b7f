/*
 * Holds one column issue read from a JSON object, with getters for some of its fields. A null
 * object leaves all fields unset. A JSONException is printed and leaves unset the fields after the
 * key that failed.
 */
package com.obvino.protocol.data;

import com.obvino.protocol.control.dataControl.JsonHelper;
import com.obvino.protocol.control.element.ImageControl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 栏目
 */
public class ArticleInfo {

	/** 专栏ID */
	private int id;
	/** 专栏名称 */
	private String title;

	/** 副标题 */
	private String subtitle;

	/** 专栏期数 */
	private int number;

	private String pubTime;

	/** 专栏简介 */
	private String summary;

	/** 编辑 */
	private String editor;

	private ImageControl cover;

	private ImageControl thumbnail;

	public ArticleInfo(JSONObject jObj) {
		if (null == jObj)
			return;
		try {
			this.id = JsonHelper.getInt("id", jObj);

			this.title = JsonHelper.getString("title", jObj);

			this.subtitle = JsonHelper.getString("subtitle", jObj);

			this.number = JsonHelper.getInt("number", jObj);

			this.pubTime = JsonHelper.getString("pubtime", jObj);

			this.summary = JsonHelper.getString("summary", jObj);

			this.editor = JsonHelper.getString("editor", jObj);

			// The image is read from the whole object, not from a named key.
			this.cover = JsonHelper.getBCImage(jObj);

			// This is the same call as the one used for cover, with the same argument.
			this.thumbnail = JsonHelper.getBCImage(jObj);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public int getNumber() {
		return number;
	}

	/**
	 * 格式化提交时间的日期，去掉后面的小时分钟
	 */
	public String getPubDate() {
		// Keeps the text before the first space, so "A B" gives "A". A null pubTime throws
		// NullPointerException. With no space, indexOf returns -1, and substring throws
		// StringIndexOutOfBoundsException.
		String subDate = pubTime.substring(0, pubTime.indexOf(" "));
		return subDate;
	}

	public String getSummary() {
		return summary;
	}

	public ImageControl getCover() {
		return cover;
	}

}
