/*
 * Parses only the "href" field from a JSON response and rethrows any JSONException with a fixed
 * message.
 */
package com.obvino.protocol.control.dataControl;

import com.obvino.protocol.control.BaseControl;

import org.json.JSONException;
import org.json.JSONObject;

public class BookSummary implements BaseControl {

	
	public BookSummary(byte[] data) throws JSONException {
		
		String jsonData = new String(data);
		
		try {
			JSONObject json = new JSONObject(jsonData);
			this.href = JsonHelper.getString("href", json);
			
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCBookSummary解释JSON数据异常!!!!!");
		}
		
	}
	
	
	/**
	 * Declared after the constructor, which makes no difference to the constructor's assignment.
	 */
	private String href;

	@Override
	public int getType() {
		return 20006;
	}
	
}
