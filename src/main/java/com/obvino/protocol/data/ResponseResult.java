/*
 * Reads code and msg from the text of an HTTP response body.
 */
package com.obvino.protocol.data;

import com.obvino.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP REQ结果
 * 
 */
public class ResponseResult {

	private int code;

	private String msg;

	public ResponseResult(String body) throws JSONException {

		try {
			// Any JSONException raised while parsing is replaced by a new one with a fixed
			// message. The original exception is not attached as its cause.
			JSONObject jBody = new JSONObject(body);
			this.code = JsonHelper.getInt("code", jBody);
			this.msg = JsonHelper.getString("msg", jBody);
		} catch (JSONException jse) {
			throw new JSONException("!!!!!DCSendComment解释JSON数据异常!!!!!");
		}
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

}
