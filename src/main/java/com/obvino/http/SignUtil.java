/*
 * Builds a signed URL: app credentials, optional user fields, an optional redirect and the current
 * time are sorted by key, and their values are joined and signed. Every pair except the secret is
 * then appended as an encoded query, with the signature last. The URL is assembled in one shared
 * static buffer that each call empties first.
 */
package com.obvino.http;

import android.net.Uri;
import android.text.TextUtils;

import com.obvino.account.UserInfoManager;
import com.obvino.protocol.data.UserInfo;

import jb.activity.mbook.utils.AppConfig;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SignUtil {
	
	private static StringBuffer signBuffer = new StringBuffer();

	/** 建立签名的URL */

	public static String buildSignedUrl(String baseUrl, String redirect) {
		clearSignBuffer();
		// TreeMap orders keys case-sensitively: appKey, appSecret, appType, appUid, nickName,
		// redirect, timestamp.
		Map<String, String> map = new TreeMap<String, String>();//用于排序
		map.put("appKey", AppConfig.getAppKey());
		map.put("appSecret", AppConfig.getAppSecret());
		map.put("appType", AppConfig.getAppType());
		UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
		if (userInfo != null) {
			if (!TextUtils.isEmpty(userInfo.getAd())) {
				map.put("appUid", userInfo.getAd());
			}
			if (!TextUtils.isEmpty(userInfo.getNickname())) {
				map.put("nickName", userInfo.getNickname());
			}
		}


		if (!TextUtils.isEmpty(redirect)) {
			map.put("redirect", redirect);
		}

		map.put("timestamp", String.valueOf(System.currentTimeMillis()));
		Set<Map.Entry<String, String>> entries = map.entrySet();

		StringBuffer keyValue = new StringBuffer();
		StringBuffer url = new StringBuffer();
		for (Map.Entry<String, String> entry : entries) {
			// Values are joined with no separator in that key order, including appSecret, which is
			// signed but never put in the URL.
			keyValue.append(entry.getValue());

			if (!entry.getKey().equalsIgnoreCase("appSecret")) {
				url.append(entry.getKey()).append("=").append(Uri.encode(entry.getValue())).append("&");
			}
		}
		String sign = com.obvino.util.SignUtil.getInstance().sign(keyValue.toString());
		url.append("sign=").append(sign);

		// No "?" is inserted, so baseUrl must end with the separator it needs, for example base?
		// then appKey=k&appType=t&timestamp=1&sign=s.
		signBuffer.append(baseUrl).append(url);
		return signBuffer.toString();
	}

	public static void clearSignBuffer() {
		if (signBuffer != null) {
			signBuffer.delete(0, signBuffer.length());
		}
	}

}
