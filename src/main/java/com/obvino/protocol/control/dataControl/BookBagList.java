/*
 * Decodes a JSON response into a paged list of BookRecord items plus paging counters. The
 * constructor reads funid, calls loadBooks for the "datalist" array, then reads total and the page
 * fields. Any JSONException raised during these steps is replaced by one with a fixed message.
 */
package com.obvino.protocol.control.dataControl;

import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.data.BookRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookBagList implements BaseControl {


	private int funId;
	
	
	private int total;
	
	private int totalPage;
	
	private int currentPage;
	
	
	
	
	private List<BookRecord> bookBags;
	
	public BookBagList(byte[] data) throws JSONException {
		
		
		// Bytes are decoded with the platform default charset, so how non-ASCII text comes out
		// depends on the runtime's setting.
		String jsonData = new String(data);
		
		try {
			JSONObject json = new JSONObject(jsonData);
			this.funId = JsonHelper.getInt("funid", json);
			
			this.loadBooks(json);
			
			this.total = JsonHelper.getInt("total", json);
			
			this.totalPage = JsonHelper.getInt("totalpage", json);
			
			this.currentPage = JsonHelper.getInt("currentpage", json);
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCBookBagList解释JSON数据异常!!!!!");
		}
		
	}


	public void loadBooks(JSONObject json) throws JSONException {
		// A missing or JSON-null "datalist" leaves bookBags null rather than empty. A present
		// array is built fully in a local list before it is assigned.
		if(!json.isNull("datalist")){
			
			JSONArray itemsJson = json.getJSONArray("datalist");
			List<BookRecord> books = new ArrayList<BookRecord>();
			int length  = itemsJson.length();
			for (int i = 0; i < length; i++) {
				JSONObject item = itemsJson.getJSONObject(i);
				books.add(new BookRecord(item));
			}
			this.setBookBags(books);
		}
	}


	public void setBookBags(List<BookRecord> bookBags) {
		this.bookBags = bookBags;
	}

	@Override
	public int getType(){
		return 20017;
	}


	
	
}
