/*
 * Decodes a JSON page of messages: funid, total and the paging counters, then MessageInfo items
 * from "datalist" through loadMessages. Any JSONException raised during these steps is rethrown
 * with a fixed message.
 */
package com.obvino.protocol.control.dataControl;

import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.data.MessageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageList implements BaseControl {

	
	private int funId;
	
	
	
	
	private int total;
	
	private int totalPage;
	
	private int currentPage;
	
	
	
	
	private List<MessageInfo> messages;
	
	public MessageList(byte[] data) throws JSONException {
		
		
		String jsonData = new String(data);
		
		try {
			JSONObject json = new JSONObject(jsonData);
			this.funId = JsonHelper.getInt("funid", json);
			this.total = JsonHelper.getInt("total", json);
			
			this.totalPage = JsonHelper.getInt("totalpage", json);
			
			this.currentPage = JsonHelper.getInt("currentpage", json);
			
			
			this.loadMessages(json);
			
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCMessageList解释JSON数据异常!!!!!");
		}
		
	}


	public void loadMessages(JSONObject json) throws JSONException {
		// messages stays null when "datalist" is missing or JSON-null. A present array, even an
		// empty one, yields a new non-null list that replaces any earlier one.
		if(!json.isNull("datalist")){
			
			JSONArray itemsJson = json.getJSONArray("datalist");
			List<MessageInfo> messages = new ArrayList<MessageInfo>();
			int length  = itemsJson.length();
			for (int i = 0; i < length; i++) {
				JSONObject item = itemsJson.getJSONObject(i);
				messages.add(new MessageInfo(item));
			}
			this.setMessages(messages);
		}
	}


	public int getTotalPage() {
		return totalPage;
	}


	public int getCurrentPage() {
		return currentPage;
	}
	

	/**
	 * Null when no "datalist" was parsed; otherwise the same list instance that loadMessages or
	 * setMessages stored.
	 */
	public List<MessageInfo> getMessages() {
		return messages;
	}


	public void setMessages(List<MessageInfo> messages) {
		this.messages = messages;
	}
	
	@Override
	public int getType(){
		return 20018;
	}

	
	
}
