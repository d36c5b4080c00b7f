/*
 * Parses a JSON reply string into an int code, a message and a long key read from the lowercase
 * "commendkey" field. Any JSONException from parsing or from a field read is replaced by a new one
 * with a fixed message, and the caught exception is not attached as its cause.
 */
package com.obvino.protocol.data;

import com.obvino.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CommendResult {

	private int code;
	private String msg;
	private long commendKey;

	public CommendResult(String jsonData) throws JSONException {
		JSONObject json;
		try {
			json = new JSONObject(jsonData);
			code = JsonHelper.getInt("code", json);
			msg = JsonHelper.getString("msg", json);
			commendKey = JsonHelper.getLong("commendkey", json);

		} catch (JSONException e) {
			throw new JSONException("!!!!!DCSendComment解释JSON数据异常!!!!!");
		} finally {
			json = null;
		}

	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public long getCommendKey() {
		return commendKey;
	}

}
