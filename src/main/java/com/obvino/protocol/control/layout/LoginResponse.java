package com.obvino.protocol.control.layout;

import com.obvino.protocol.ProtocolType;
import com.obvino.protocol.control.BaseControl;

import org.json.JSONObject;

/**
 * A JSON reply of the login, register, password and SMS code requests. Its "message" starts with
 * the three-digit status ("100" is success).
 */
public class LoginResponse implements BaseControl {

	private JSONObject json;
	private ProtocolType type;

	public LoginResponse(JSONObject json, ProtocolType type) {
		this.json = json;
		this.type = type;
	}

	@Override
	public int getType() {
		return 0;
	}

	/**
	 * The empty string when the reply was no JSON object or had no message.
	 */
	public String getMessage() {
		return json == null ? "" : json.optString("message");
	}
}
