/*
 * Decodes a book's chapter index from JSON: the book id, its name, a download flag and an
 * "indexes" array of start/end pairs stored as Pagination objects. Unlike the optional lists in
 * similar parsers, "indexes" is required, because a missing key makes getJSONArray throw. Every
 * exception is rethrown as a JSONException with a fixed message.
 */
package com.obvino.protocol.control.dataControl;

import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.layout.Pagination;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterIndex extends JsonHelper implements BaseControl {

	private int bookId = 0;

	private String bookName = "";

	private boolean isDown = false;

	private List<Pagination> indexes = new ArrayList<Pagination>();

	public ChapterIndex(byte[] data) throws JSONException {

		String jsonData = new String(data);

		try {
			JSONObject json = new JSONObject(jsonData);
			bookId = getInt("bookid", json);
			bookName = getString("bookname", json);
			isDown = getBoolean("isdown", json);

			JSONArray indexesArray = json.getJSONArray("indexes");
			for (int i = 0; i < indexesArray.length(); i++) {
				JSONObject item = indexesArray.getJSONObject(i);
				Pagination pagination = new Pagination();
				// The "start" value goes into page and "end" goes into size, so size holds an end
				// value, not a count.
				pagination.page = getInt("start", item);
				pagination.size = getInt("end", item);
				this.indexes.add(pagination);
			}
		} catch (Exception e) {
			throw new JSONException("!!!!!DCDirList解释JSON数据异常!!!!!");
		}

	}

	public int getBookId() {
		return bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public boolean isDown() {
		return isDown;
	}

	public List<Pagination> getIndexes() {
		return indexes;
	}

	/**
	 * For entries (1,20) and (21,40) this produces "1-20;21-40;" with a trailing semicolon. With
	 * no entries it produces an empty string.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Pagination pagination : indexes) {
			sb.append(pagination.page);
			sb.append('-');
			sb.append(pagination.size);
			sb.append(';');
		}

		return sb.toString();
	}

	@Override
	public int getType() {
		return 20033;
	}
}
