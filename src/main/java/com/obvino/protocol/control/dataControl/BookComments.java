/*
 * Decodes a JSON comment page for one book. Scalar paging fields are read first, then the
 * "hotcommentlist" and "commentlist" arrays, with each element turned into a CommentInfo. Both
 * lists start empty and are only appended to, so the getters never return null, and a missing
 * array just leaves its list empty. A JSONException anywhere in parsing is rethrown with a fixed
 * message.
 */
package com.obvino.protocol.control.dataControl;

import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.data.CommentInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookComments implements BaseControl {

	
	private String href;
	
	
	private int bookId;
	
	private List<CommentInfo> hotComments =new ArrayList<CommentInfo>();
	
	
	private List<CommentInfo> comments =new ArrayList<CommentInfo>();
	
	
	private int total;
	private int currentPage;
	private long lcommentKey;
	private int commentNewList;
	public BookComments(byte[] data) throws JSONException {
		
		
		String jsonData = new String(data);
		
		try {
			JSONObject json = new JSONObject(jsonData);
			this.href = JsonHelper.getString("href", json);
			this.bookId=JsonHelper.getInt("bookid", json);
			this.total=JsonHelper.getInt("total", json);
			this.currentPage=JsonHelper.getInt("currentpage", json);
			this.lcommentKey=JsonHelper.getLong("lcommentkey", json);
			this.commentNewList=JsonHelper.getInt("commentnewlist", json);
			
			this.loadHotComments(json);
			
			this.loadComments(json);
			
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCCommentList解释JSON数据异常!!!!!");
		}
		
	}



	private void loadHotComments(JSONObject json) throws JSONException {
		if(!json.isNull("hotcommentlist")){
			
			JSONArray itemsJson = json.getJSONArray("hotcommentlist");
			
			int length  = itemsJson.length();
			for (int i = 0; i < length; i++) {
				JSONObject item = itemsJson.getJSONObject(i);
				CommentInfo comment = new CommentInfo(item);
				hotComments.add(comment);
			}
			
		}
	}
	/**
	 * Public and additive: each call appends the array's items to the existing list, so calling it
	 * again on the same JSON adds them a second time.
	 */
	public void loadComments(JSONObject json) throws JSONException {
	if(!json.isNull("commentlist")){
	
	JSONArray itemsJson = json.getJSONArray("commentlist");
	
	int length  = itemsJson.length();
	for (int i = 0; i < length; i++) {
		JSONObject item = itemsJson.getJSONObject(i);
		CommentInfo comment=new CommentInfo(item);
		this.comments.add(comment);
	}
	
	}
}
public int getTotal(){
	return this.total;
	}
public int getCurrentPage(){
	return this.currentPage;
	}
public long getLcommentKey(){
	return this.lcommentKey;
	}
/**
 * Returns the live list, so changes a caller makes show up in this object.
 */
public List<CommentInfo> getHotComments(){
	return this.hotComments;
	}
	public List<CommentInfo> getComments(){
	return this.comments;
	}
	@Override
	public int getType(){
		return 20038;
	}

	
	
}
