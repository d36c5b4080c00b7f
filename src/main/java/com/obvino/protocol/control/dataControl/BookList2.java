/*
 * Decodes a JSON book-list page, including VIP flags and a discount, into BookInfo entries taken
 * from "blist". It exposes the book covers through CompositeControl, so a caller can walk them by
 * index with getCount and getImage. The list is null when "blist" is missing or JSON-null. Any
 * JSONException raised while parsing is rethrown with a fixed message.
 */
package com.obvino.protocol.control.dataControl;

import com.obvino.protocol.control.CompositeControl;
import com.obvino.protocol.control.element.ImageControl;
import com.obvino.protocol.data.BookInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookList2 implements CompositeControl {

	
	private String href;
	
	private int funId;
	
	
	private String title;
	
	private int total;
	
	private int totalPage;
	
	private int currentPage;
	
	

	
	private int isVipUser;
	private int isVipBook;
	private float vipAllBookDiscount;
	
	
	private List<BookInfo> bookList;
	
	
	
	

	public BookList2(byte[] data) throws JSONException {
		
		
		String jsonData = new String(data);
		
		try {
			JSONObject json = new JSONObject(jsonData);
			this.href = JsonHelper.getString("href", json);
			this.funId = JsonHelper.getInt("funid", json);
			this.title = JsonHelper.getString("title", json);
			this.total = JsonHelper.getInt("total", json);
			this.totalPage = JsonHelper.getInt("totalpage", json);
			this.currentPage = JsonHelper.getInt("currentpage", json);
			

			
			this.isVipUser = JsonHelper.getInt("isVipUser", json);
			this.isVipBook = JsonHelper.getInt("isVipBook", json);
			this.vipAllBookDiscount = JsonHelper.getFloat("vipAllBookDiscount", json);
			
			this.loadBooks(json);
			
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCBookList解释JSON数据异常!!!!!");
		}
		
	}

	public float getVipAllBookDiscount(){
		return this.vipAllBookDiscount;
	}

	public int getIsVipUser(){
		return this.isVipUser;
	}
	public int getIsVipBook(){
		return this.isVipBook;
	}

	public String getHref() {
		return href;
	}

	
	public String getTitle() {
		return title;
	}

	public int getTotal() {
		return totalPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}
	

	public List<BookInfo> getBookList() {
		return bookList;
	}


	public void loadBooks(JSONObject json) throws JSONException {
		// Items are built into a local list that is assigned only after every item has parsed, so
		// a failing item leaves the previous bookList in place.
		if(!json.isNull("blist")){
			
			JSONArray itemsJson = json.getJSONArray("blist");
			List<BookInfo> books = new ArrayList<BookInfo>();
			int length  = itemsJson.length();
			for (int i = 0; i < length; i++) {
				JSONObject item = itemsJson.getJSONObject(i);
				books.add(new BookInfo(item));
			}
			this.setBookList(books);
		}
	}


	public void setBookList(List<BookInfo> bookList) {
		this.bookList = bookList;
	}


	/**
	 * Callers must keep index below getCount(). With no list loaded, getCount() is 0, so no index
	 * is valid. An index of 3 on a two-book list throws IndexOutOfBoundsException.
	 */
	@Override
	public ImageControl getImage(int index) {
		return this.bookList.get(index).getCover();
	}

	@Override
	public int getCount() {
		// Null-safe count that returns 0 when no list was parsed.
		if(bookList!=null)
			return this.bookList.size();
		return 0;
	}

	@Override
	public int getType() {
		return 20002;
	}


	
	
}
