/*
 * Wraps the QQ SDK's Tencent object in a lazily created singleton for login, token injection and
 * profile loading. login creates the Tencent instance on first use, so logout and loadUserInfo
 * expect login to have run first. loggedIn is set when a login is started, not when it succeeds,
 * and a later login logs out before trying again.
 */
package com.garbevia.freebook.wxapi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import jb.activity.mbook.utils.AppConfig;
import jb.activity.mbook.utils.log.Logger;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QqLoginManager {
	private Tencent tencent;
	private UserInfo userInfo;
	private boolean loggedIn = false;
	private static QqLoginManager instance;

	private QqLoginManager() {

	}

	public static QqLoginManager getInstance() {
		if (instance == null) {
			instance = new QqLoginManager();
		}
		return instance;
	}

	/**
	 * 获取登陆结果
	 */
	public void login(Activity context, IUiListener listener) {
		if (tencent == null) {
			tencent = Tencent.createInstance(AppConfig.getQqAppId(), context.getApplicationContext());
		}
		if (loggedIn) {
			logout(context);
		}
		// If the session is still valid at this point, no login is started and loggedIn keeps the
		// value it had after the logout step.
		if (!tencent.isSessionValid()) {
			tencent.login(context, "all", listener);
			loggedIn = true;
			Logger.log("UserLogin", "QQ登录");
		}
	}

	/**
	 * 退出登陆
	 */
	public void logout(Context context) {
		tencent.logout(context);
		loggedIn = false;
	}

	/**
	 * 设置授权信息
	 */
	public void setAuthInfo(String openId, String accessToken, String expiresIn) {
		// The call does nothing unless login already created tencent and all three values are
		// non-empty.
		if (tencent != null && !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expiresIn)) {
			tencent.setOpenId(openId);
			tencent.setAccessToken(accessToken, expiresIn);
		}
	}

	public void loadUserInfo(Context context, IUiListener listener) {
		// Builds the profile request from the current QQ token, so it needs a session from login
		// or setAuthInfo.
		userInfo = new UserInfo(context, tencent.getQQToken());
		userInfo.getUserInfo(listener);
	}
}
