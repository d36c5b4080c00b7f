/*
 * Holds the share fields returned by the server. The String constructor expects a wrapper object
 * with a "shareInfo" child, while the JSONObject constructor reads the fields from the object it
 * is given. Both read the same seven string keys through JsonHelper.getString. A JSONException is
 * printed, and every field not yet read stays null, so callers can receive a partly filled object.
 */
package jb.activity.mbook.business.share;

import com.obvino.protocol.control.dataControl.JsonHelper;
import jb.activity.mbook.utils.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareInfo {
	private String url;
	private String bookName;
	private String bookImage;
	private String bookImgSrc;
	private String bookImgMid;
	private String bookDetail;
	private String specialTitle;

	public ShareInfo(String data) {
		try {
			Logger.info("ShareInfo", data);
			JSONObject wrapObj = new JSONObject(data);
			// Throws when "shareInfo" is missing or is not an object, which leaves all seven
			// fields null.
			JSONObject dataObj = wrapObj.getJSONObject("shareInfo");

			url = JsonHelper.getString("url", dataObj);
			bookName = JsonHelper.getString("bookName", dataObj);
			bookImage = JsonHelper.getString("bookImage", dataObj);
			// The JSON keys are "bookImgsrc" and "bookImgmid" in lowercase, which differ from the
			// field names.
			bookImgSrc = JsonHelper.getString("bookImgsrc", dataObj);
			bookImgMid = JsonHelper.getString("bookImgmid", dataObj);
			bookDetail = JsonHelper.getString("bookDetail", dataObj);
			specialTitle = JsonHelper.getString("specialTitle", dataObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the fields directly from data with no "shareInfo" wrapper. A throw partway through
	 * keeps the fields already read and leaves the rest null.
	 */
	public ShareInfo(JSONObject data) {
		try {
			url = JsonHelper.getString("url", data);
			bookName = JsonHelper.getString("bookName", data);
			bookImage = JsonHelper.getString("bookImage", data);
			bookImgSrc = JsonHelper.getString("bookImgsrc", data);
			bookImgMid = JsonHelper.getString("bookImgmid", data);
			bookDetail = JsonHelper.getString("bookDetail", data);
			specialTitle = JsonHelper.getString("specialTitle", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getUrl() {
		return url;
	}

	public String getBookImgMid() {
		return bookImgMid;
	}

	public String getBookDetail() {
		return bookDetail;
	}

	public String getSpecialTitle() {
		return specialTitle;
	}

	@Override
	public String toString() {
		// Prints all seven fields, nulls included; ShareDialog logs this after parsing.
		return "ShareInfo{" +
				"url='" + url + '\'' +
				", bookName='" + bookName + '\'' +
				", bookImage='" + bookImage + '\'' +
				", bookImgsrc='" + bookImgSrc + '\'' +
				", bookImgmid='" + bookImgMid + '\'' +
				", bookDetail='" + bookDetail + '\'' +
				", specialTitle='" + specialTitle + '\'' +
				'}';
	}
}
