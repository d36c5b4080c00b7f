package com.jb.auth;

import android.os.Bundle;

import com.obvino.DialogHost;
import com.obvino.protocol.ProtocolHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.tencent.tauth.c_2;

import java.net.URLDecoder;

/**
 * Receives the auth client's callbacks. onComplete uses the host and url stored by the latest
 * login or loginAlternate call.
 */
public class QqAuthHelper implements IUiListener {
    private c_2 authClient = new c_2();
    private DialogHost activity;
    private String url;

    public static QqAuthHelper getInstance() {
        if (instance == null) {
            instance = new QqAuthHelper();
        }
        return instance;
    }

    private static QqAuthHelper instance;

 
    /**
     * The host and url are stored before the request starts, so onComplete can read them when the
     * callback arrives.
     */
    public  void login(DialogHost activity, Bundle params, String url) {
        this.activity = activity;
        this.url = url;
        authClient.a(activity.getActivity(), params, this);
    }

    public void loginAlternate(DialogHost activity, Bundle params, String url) {
        this.activity = activity;
        this.url = url;
        authClient.b(activity.getActivity(), params, this);
    }

    @Override
    public void onComplete(Object o) {
        // A completion is ignored unless a host and a non-empty url have been stored.
        if (activity == null || url == null || url.length() <= 0) {
            return;
        }
        // The field is overwritten with its decoded form, so the same url is not decoded again
        // unless a new login stores it.
        url = URLDecoder.decode(url);
        ProtocolHandler.handleUrlSimple(activity, null, url, 0);
    }

    @Override
    public void onError(UiError error) {

    }

    @Override
    public void onCancel() {

    }
 

}
