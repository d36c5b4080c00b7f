/*
 * Decodes a JSON monthly page into a title, paging counters, a MonthlyData list from "datalist",
 * an image source and an intro text. Any exception in the constructor, not only a JSONException,
 * is rethrown as a JSONException with a fixed message.
 */
package com.obvino.protocol.control.dataControl;

import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.data.MonthlyData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthlyDataPage implements BaseControl {
	private int funId;
	private String title;
	private int total;
	private int totalPage;
	private int currentPage;
	private List<MonthlyData> dataList;
	private String imgSrc;
	private String intro;

	public MonthlyDataPage(byte[] data) throws JSONException {
		String jsonData = new String(data);
		try {
			JSONObject json = new JSONObject(jsonData);
			this.funId = JsonHelper.getInt("funid", json);
			this.title = JsonHelper.getString("title", json);
			this.total = JsonHelper.getInt("total", json);
			this.totalPage = JsonHelper.getInt("totalpage", json);
			this.currentPage = JsonHelper.getInt("currentpage", json);

			// Runs between the paging fields and imgsrc/intro. An exception from any item aborts
			// the constructor, so no partly built object is returned.
			this.loadDataList(json);
			this.imgSrc = JsonHelper.getString("imgsrc", json);
			this.intro = JsonHelper.getString("intro", json);
		} catch (Exception e) {
			throw new JSONException("!!!!!DCDirList解释JSON数据异常!!!!!");
		}

	}

	public void loadDataList(JSONObject json) throws JSONException {
		// When "datalist" is missing or JSON-null, dataList stays null and getDataList returns
		// null. Otherwise a fresh list is assigned, which is empty for an empty array.
		if (!json.isNull("datalist")) {

			JSONArray itemsJson = json.getJSONArray("datalist");
			List<MonthlyData> dataList = new ArrayList<MonthlyData>();
			int length = itemsJson.length();
			for (int i = 0; i < length; i++) {
				JSONObject item = itemsJson.getJSONObject(i);
				dataList.add(new MonthlyData(item));
			}
			this.dataList = dataList;
		}
	}

	public String getTitle() {
		return title;
	}

	public List<MonthlyData> getDataList() {
		return dataList;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public String getImgSrc() {
		return imgSrc;
	}

	public String getIntro() {
		return intro;
	}

	@Override
	public int getType() {
		return 20021;
	}

}
