/*
 * Registers the configured WeChat app id with the WeChat SDK each time this receiver gets a
 * broadcast, building a new API object on every call.
 */
package com.garbevia.freebook.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import jb.activity.mbook.utils.AppConfig;

public class AppRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null);
		wxApi.registerApp(AppConfig.getWxAppId());
	}
}
