/*
 * Pairs a book id with a menu id, read from the keys bookid and menuid. A null object leaves both
 * at zero.
 */
package com.obvino.protocol.data;

import com.obvino.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BookMenu {

	public BookMenu(JSONObject jObj) {
		if (null == jObj)
			return;
		try {
			this.bookId = JsonHelper.getInt("bookid", jObj);
			this.menuId = JsonHelper.getInt("menuid", jObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private int bookId;
	private int menuId;
}
