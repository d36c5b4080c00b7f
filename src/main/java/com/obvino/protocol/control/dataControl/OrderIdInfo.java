/*
 * Parses a JSON response for its "udata" string only and rethrows a JSONException with a fixed
 * message.
 */
package com.obvino.protocol.control.dataControl;

import com.obvino.protocol.control.BaseControl;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderIdInfo implements BaseControl {

	
	
	private String userData;//用户数据

	
	public OrderIdInfo(byte[] data) throws JSONException {
		
		
		// Bytes are decoded with the platform default charset.
		String jsonData = new String(data);
		
		try {
			JSONObject json = new JSONObject(jsonData);
			this.userData = JsonHelper.getString("udata", json);
			
		} catch (JSONException e) {
			throw new JSONException("!!!!!OrderIdInfo解释JSON数据异常!!!!!");
		}
		
	}


	
	@Override
	public int getType(){
		return 20013;
	}


	
	
}
