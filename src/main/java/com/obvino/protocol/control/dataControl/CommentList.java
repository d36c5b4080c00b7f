/*
 * Decodes a JSON comment page for a book into header fields, paging counters and a list of
 * SimpleComment items taken from "commentlist". The constructor reads the scalar fields and then
 * calls loadComments. A JSONException at any step is rethrown with a fixed message.
 */
package com.obvino.protocol.control.dataControl;

import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.data.SimpleComment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentList implements BaseControl {

	
	
	private String href;
	
	
	private int bookId;
	
	
	private String bookName;
	
	
	private String title;
	
	private int total;
	
	private int totalPage;
	
	private int currentPage;
	
	
	
	
	private List<SimpleComment> comments;
	
	public CommentList(byte[] data) throws JSONException {
		
		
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
			
			
			this.loadComments(json);
			
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCCommentList解释JSON数据异常!!!!!");
		}
		
	}


	public void loadComments(JSONObject json) throws JSONException {
		// A missing or JSON-null "commentlist" leaves comments unchanged, which is null on a fresh
		// object. Otherwise a new list replaces the old one, so repeated calls do not accumulate
		// items.
		if(!json.isNull("commentlist")){
			
			JSONArray itemsJson = json.getJSONArray("commentlist");
			// This local variable shadows the field of the same name; setComments below is what
			// stores it.
			List<SimpleComment> comments = new ArrayList<SimpleComment>();
			int length  = itemsJson.length();
			for (int i = 0; i < length; i++) {
				JSONObject item = itemsJson.getJSONObject(i);
				comments.add(new SimpleComment(item));
			}
			this.setComments(comments);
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
	 * Returns null when no comment list was parsed.
	 */
	public List<SimpleComment> getComments() {
		return comments;
	}


	public void setComments(List<SimpleComment> comments) {
		this.comments = comments;
	}
	
	@Override
	public int getType(){
		return 20003;
	}

	
	
}
