/*
 * Holds one channel category read from a JSON object, including its nested book list, which
 * parseBooks turns into BookInfo objects. The books are parsed before midId, largeId, color, css
 * and imgSrc. A JSONException inside the book list therefore leaves those later fields unset.
 */
package com.obvino.protocol.data;

import java.util.ArrayList;
import java.util.List;

import com.obvino.protocol.control.dataControl.JsonHelper;
import com.obvino.protocol.control.element.ImageControl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道(类目).
 * 
 */
public class BookCategory {

	private int id;

	private String name;

	private ImageControl image;

	// 中分类ID
	private int midId;
	// 大分类ID
	private int largeId;
	// 背景色
	private long color;

	private int css;

	private String imgSrc;

	private List<BookInfo> books;

	public BookCategory(JSONObject jObj) {
		if (null == jObj)
			return;
		try {
			this.id = JsonHelper.getInt("id", jObj);
			this.name = JsonHelper.getString("name", jObj);
			this.image = JsonHelper.getBCImage(jObj);
			parseBooks(jObj);
			this.midId = JsonHelper.getInt("midid", jObj);
			this.largeId = JsonHelper.getInt("largeid", jObj);
			this.color = JsonHelper.getLong("color", jObj);
			// A color read as -1 is replaced by the fixed value 1249329. Any other value is kept
			// as read.
			if (color == -1) {
				this.color = 1249329L;
			}
			this.css = JsonHelper.getInt("css", jObj);
			this.imgSrc = JsonHelper.getString("imgsrc", jObj);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void parseBooks(JSONObject jObj) throws JSONException {
		// If booklist is absent or JSON null, books keeps its current value, which is null for a
		// new object.
		if (!jObj.isNull("booklist")) {
			JSONArray ja = jObj.getJSONArray("booklist");
			// Builds a new list and hands it to setBooks only after every entry has parsed. An
			// element that fails throws before setBooks runs, so books is left unchanged.
			List<BookInfo> tmpList = new ArrayList<BookInfo>();
			int len = ja.length();
			for (int i = 0; i < len; i++) {
				JSONObject jo = ja.getJSONObject(i);
				BookInfo model = new BookInfo(jo);
				tmpList.add(model);
			}
			setBooks(tmpList);
		}
	}

	public ImageControl getImage() {
		return image;
	}

	public void setBooks(List<BookInfo> books) {
		this.books = books;
	}
}
