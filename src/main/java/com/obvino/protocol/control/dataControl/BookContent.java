/*
 * Holds one chapter's text and metadata parsed from JSON, or empty defaults when built with the
 * no-argument constructor. Of the parsed fields, only content and pName have getters.
 */
package com.obvino.protocol.control.dataControl;

import com.obvino.protocol.control.BaseControl;

import org.json.JSONException;
import org.json.JSONObject;

public class BookContent implements BaseControl {

	
	public int state = -1;
	
	/**
	 * Leaves every field at its default: content and pName are null, isHtml is 0 and state is -1.
	 */
	public BookContent(){
		
	}
	
	public BookContent(byte[] data) throws JSONException {
		
		String jsonData = new String(data);
		
		try {
			JSONObject json = new JSONObject(jsonData);
			this.href = JsonHelper.getString("href", json);
			this.bookId = JsonHelper.getInt("bookid", json);
			this.bookName = JsonHelper.getString("bookname", json);
			this.author = JsonHelper.getString("author", json);
			this.pid = JsonHelper.getInt("pid", json);
			this.pName = JsonHelper.getString("pname", json);
			this.newest = JsonHelper.getInt("newest", json);
			this.content = JsonHelper.getString("content", json);
			this.isHtml = JsonHelper.getInt("ishtml", json);
			
			
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCBookContent解释JSON数据异常!!!!!");
		}
		
	}
	

	/**
	 * These fields are declared after the constructor, but field initializers such as isHtml=0 run
	 * before the constructor body, so the parsed values are not overwritten.
	 */
	private	String href;
	private int bookId;
	private String bookName;
	private String author;
	private int pid;
	private String pName;
	private int newest;
	private String content;
	private int isHtml=0;
	
	
	private int extraFlag = 0;
	
	
	
	public String getContent() {
		return content;
	}

	public String getPName() {
		return pName;
	}

	@Override
	public int getType() {
		return 20007;
	}  
}
