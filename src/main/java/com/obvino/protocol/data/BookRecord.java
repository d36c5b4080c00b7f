/*
 * Holds one book record read from a JSON object: the ids, the book name, the icon id and the
 * update time. A null object leaves all fields at their defaults.
 */
package com.obvino.protocol.data;

import com.obvino.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍记录类.
 */
public class BookRecord {

	private int bookId;
	// 书名
	private String bookName;
	// 图标Id
	private String imgId;
	// 更新时间
	private String updateTime;

	private int pid;

	private int fwi;

	public BookRecord(JSONObject jObj) {
		if (null == jObj)
			return;
		try {
			this.bookId = JsonHelper.getInt("bookid", jObj);
			this.bookName = JsonHelper.getString("bookname", jObj);
			this.imgId = JsonHelper.getString("imgid", jObj);
			this.updateTime = JsonHelper.getString("updatetime", jObj);
			// Unlike the other keys, pid and fwi pass a third argument to getInt: 1 for pid and 0
			// for fwi.
			this.pid = JsonHelper.getInt("pid", jObj, 1);
			this.fwi = JsonHelper.getInt("fwi", jObj, 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
