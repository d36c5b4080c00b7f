/*
 * Builds a login user from a JSON object, reading three strings and two ints, and exposes the
 * number, mobile and nickname through getters; loginClass and loginFlag are set but have no getter
 * here.
 */
package com.obvino.protocol.data;

import com.obvino.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUser {

	private String ggNum;
	private String nickname;
	private String mobile;
	private int loginClass;
	private int loginFlag;

	public LoginUser(JSONObject _obj) {
		if (_obj == null)
			return;

		// On a JSONException the fields read before it keep their values; with a null object every
		// getter returns null.
		try {
			ggNum = JsonHelper.getString("ggnum", _obj);

			nickname = JsonHelper.getString("nickname", _obj);

			mobile = JsonHelper.getString("mobile", _obj);

			loginClass = JsonHelper.getInt("loginclass", _obj);

			loginFlag = JsonHelper.getInt("iflogin", _obj);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getGgNum() {
		return ggNum;
	}
	
	public String getMobile(){
		return mobile;
	}

	public String getNickname() {
		return nickname;
	}
}
