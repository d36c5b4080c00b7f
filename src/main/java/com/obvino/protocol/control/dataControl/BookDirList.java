/*
 * Decodes a JSON directory page for a book into header fields and a list of PayCategory entries
 * taken from "dirlist". The constructor reads all scalar fields before it calls loadDirList. Any
 * exception raised along the way, not only a JSONException, comes out as a JSONException with a
 * fixed message. The no-argument constructor leaves everything unset, with dirList null until
 * setDirList or loadDirList supplies one.
 */
package com.obvino.protocol.control.dataControl;

import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.data.PayCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookDirList implements BaseControl {

	
	
	private String href;
	
	
	private int bookId;
	
	
	private String bookName;
	
	
	private String title;
	
	private int total;
	
	private int totalPage;
	
	private int currentPage;
	
	private String updateTime;
	
	
	private List<PayCategory> dirList;
	
	public BookDirList(byte[] data) throws JSONException {
		
		
		String jsonData = new String(data);
		
		try {
			JSONObject json = new JSONObject(jsonData);
			this.href = JsonHelper.getString("href", json);
			
			this.bookId = JsonHelper.getInt("bookid", json);
			
			this.bookName = JsonHelper.getString("bookname", json);
			
			this.title = JsonHelper.getString("title", json);
			
			this.total = JsonHelper.getInt("total", json);
			
			this.totalPage = JsonHelper.getInt("totalpage", json);
			
			this.currentPage = JsonHelper.getInt("currentpage", json);
			this.updateTime=JsonHelper.getString("updatetime", json);
			
			this.loadDirList(json);
			
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCDirList解释JSON数据异常!!!!!");
		} catch (Exception e) {
			throw new JSONException("!!!!!DCDirList解释JSON数据异常!!!!!");
		}
		
	}


	public BookDirList (){
		
	}
	
	public void loadDirList(JSONObject json) throws JSONException {
		// A missing or JSON-null "dirlist" keeps the current dirList, which is null on a freshly
		// parsed page. A present array, even an empty one, replaces it with a new list.
		if(!json.isNull("dirlist")){
			
			
			JSONArray itemsJson = json.getJSONArray("dirlist");
			List<PayCategory> itemList = new ArrayList<PayCategory>();
			int length  = itemsJson.length();
			for (int i = 0; i < length; i++) {
				JSONObject item = itemsJson.getJSONObject(i);
				itemList.add(new PayCategory(item));
			}
			this.setDirList(itemList);
		}
	}


	public int getTotal() {
		return total;
	}


	public int getTotalPage() {
		return totalPage;
	}


	public int getCurrentPage() {
		return currentPage;
	}
	

	/**
	 * May return null, so check the result before iterating.
	 */
	public List<PayCategory> getDirList() {
		return dirList;
	}


	public void setDirList(List<PayCategory> dirList) {
		this.dirList = dirList;
	}
	public String getUpdateTime(){
		return this.updateTime;
	}
	
	@Override
	public int getType(){
		return 20004;
	}

	
	
}
