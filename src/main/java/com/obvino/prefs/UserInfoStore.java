/*
 * Keeps the signed-in user's account fields and the login URL in the "UserInfo" preference file,
 * copying them between the file and GlobalVar and ServerConfig. init must run first. loadUserInfo
 * reads all nine stored fields and then restores UserModel and AppModel. saveUserInfo writes the
 * same nine keys back in one commit.
 */
package com.obvino.prefs;

import android.content.Context;

import com.obvino.GlobalVar;
import com.obvino.ServerConfig;

import jb.activity.mbook.UserModel;
import jb.activity.mbook.dao.AppModel;

public class UserInfoStore extends PrefsBase {

	private static UserInfoStore instance = null;

	public static UserInfoStore getInstance() {
		if (instance == null)
			instance = new UserInfoStore();

		return instance;
	}

	@Override
	public void init(Context context) {
		super.init(context);

		prefs = appContext.getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
	}

	public void loadUserInfo() {
		// Missing string keys read as empty strings, except loginUrl and RememberPW, which have
		// their own defaults below.
		GlobalVar.setGGNum(prefs.getString("UserID", ""));
		GlobalVar.password = prefs.getString("UserPW", "");
		GlobalVar.phoneNum = prefs.getString("phoneNum", "");
		GlobalVar.SID = prefs.getString("SID", "");
		// Defaults to the current ServerConfig.loginUrl, so the value stays unchanged when nothing
		// is stored.
		ServerConfig.loginUrl = prefs.getString("loginUrl", ServerConfig.loginUrl);
		GlobalVar.rememberPW = prefs.getString("RememberPW", "0");
		GlobalVar.showAccount = prefs.getString("showAccount", "");
		GlobalVar.nickName = prefs.getString("nickname", "");
		GlobalVar.ggToken = prefs.getString("ggToken", "");

        UserModel.restore();
        AppModel.get().restore();
	}

	public void saveUserInfo() {
		prefs.edit().putString("UserID", GlobalVar.getGGNum())
				.putString("UserPW", GlobalVar.password)
				.putString("phoneNum", GlobalVar.phoneNum)
				.putString("SID", GlobalVar.SID)
				.putString("loginUrl", ServerConfig.loginUrl)
				.putString("RememberPW", GlobalVar.rememberPW)
				.putString("showAccount", GlobalVar.showAccount)
				.putString("nickname", GlobalVar.nickName)
				.putString("ggToken", GlobalVar.ggToken)
				.commit();

	}

	/**
	 * Only the stored token changes; GlobalVar.ggToken is left as is, so a later saveUserInfo
	 * writes the global value back over it.
	 */
	public void setGgToken(String token) {
		prefs.edit().putString("ggToken", token).commit();
	}
}
