/*
 * Keeps the logged-in user's UserInfo, fetched by a GET to the userinfo API, and notifies the
 * listeners inherited from UserInfoObservable. The singleton's constructor sends the first
 * request, and outcomes arrive through the ResultCallback methods. onResult parses the response
 * and clears userInfo when the account number is empty or does not match. onError notifies
 * listeners, while onNoNetwork and onSuccess notify only when the request's mflush parameter is
 * "1".
 */
package com.obvino.account;

import android.content.Context;
import android.content.Intent;

import com.obvino.GlobalVar;
import com.obvino.http.ApiRequest;
import com.obvino.http.HttpRequest;
import com.obvino.http.ResultCallback;
import com.obvino.protocol.ProtocolType;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.NamedControl;
import com.obvino.protocol.control.dataControl.UserInfoControl;
import com.obvino.protocol.data.UserInfo;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.log.Logger;

public class UserInfoManager extends UserInfoObservable implements
        ResultCallback {
    private static UserInfoManager instance;

    public static UserInfoManager getInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    public UserInfoManager() {
        // Every construction sends a request, so getUserInfo returns null until a matching
        // response is stored.
        requestUserInfo(false, null);
    }

    /**
     * Builds a GET with c=Api, m=home and a=userinfo parsed as JSON, with this manager as the
     * callback that receives the outcome.
     */
    public void requestUserInfo(boolean lazy, String flush) {
        HttpRequest request = new HttpRequest();
        request.setMethod(HttpRequest.HttpMethod.GET);
        request.addParam("c", "Api");
        request.addParam("m", "home");
        request.addParam("a", "userinfo");

        request.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
        request.setCallback(this);
        request.start();
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public void onNoNetwork(ApiRequest request) {
        Object flushObj = request.getParam("mflush");
        if (flushObj != null && flushObj instanceof String
                && ((String) flushObj).equals("1")) {// 手动刷新
        	notifyListenersDelayed(R.string.manual_refresh_fail);
        }
    }

    @Override
    public void onSuccess(ApiRequest request) {
        // Handled like onNoNetwork: listeners hear of it only for a manual refresh.
        onNoNetwork(request);
    }

    @Override
    public void onResult(ApiRequest request, BaseControl bc) {
        // 清理账号信息
        if (bc == null || GlobalVar.getGGNum().length() <= 0) {
            // A null control or an empty account number drops the stored user without notifying
            // listeners.
            this.userInfo = null;
            return;
        }

        // The request is read as JSON text: the same object that UserInfoControl parses.
        if (bc instanceof NamedControl) {
            try {
                // If conversion throws, the error is logged and bc stays a NamedControl, so the
                // check below skips it and userInfo is unchanged.
                bc = new UserInfoControl(((NamedControl) bc).getText().getBytes("UTF-8"));
            } catch (Exception e) {
                Logger.printError(e);
            }
        }
        if (bc instanceof UserInfoControl) {
            Logger.log("handleData userinfo>>>");
            userInfo = ((UserInfoControl) bc).getUserInfo();
            // A parsed user whose ad value differs from the current account number is discarded,
            // leaving userInfo null.
            if (GlobalVar.getGGNum().equals(((UserInfo) userInfo).getAd()) == false)
                this.userInfo = null;

            Object flushObj = request.getParam("mflush");
            if (flushObj != null && flushObj instanceof String
                    && ((String) flushObj).equals("1")) {// 手动刷新
            	notifyListenersDelayed(R.string.manual_refresh_successfully);
            }
        }
    }

    @Override
    public void onError(ApiRequest request) {
        // Listeners are notified on error, but each is skipped while userInfo is null.
        notifyListeners();
    }

    public synchronized UserInfo getUserInfo() {
        // Returns null both before a matching response arrives and after userInfo was cleared.
        if (userInfo instanceof UserInfo)
            return (UserInfo) userInfo;
        else
            return null;
    }

    public static void sendChangeBroadcast(Context context, boolean isLazyLoad) {
        // Sends action_userinfo_ischange carrying extra_lazyload, for receivers registered on that
        // action.
        Intent intent = new Intent();
        intent.setAction("action_userinfo_ischange");
        intent.putExtra("extra_lazyload", isLazyLoad);
        context.sendBroadcast(intent);
    }
}
