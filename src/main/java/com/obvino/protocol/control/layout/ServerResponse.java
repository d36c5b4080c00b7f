package com.obvino.protocol.control.layout;

import com.obvino.protocol.control.BaseControl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SMS_DOWN_PARSER reply: a JSON object with "success" (a boolean) and "value" (the server's
 * text). A body that is not JSON counts as a failure whose value is the body itself.
 */
public class ServerResponse implements BaseControl {

	public boolean success;
	private String value;

	public ServerResponse(String text) {
		try {
			JSONObject json = new JSONObject(text);
			success = json.optBoolean("success");
			value = json.optString("value");
		} catch (JSONException e) {
			success = false;
			value = text;
		}
	}

	@Override
	public int getType() {
		return 0;
	}

	public String getValue() {
		return value;
	}
}
