package com.tencent.connect;

import android.content.Context;

import com.tencent.tauth.IUiListener;

/**
 * Stand-in for the QQ SDK's user-info request (served by no registry): with no QQ session there
 * is no user, so the request is cancelled.
 */
public class UserInfo {

    public UserInfo(Context context, Object token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onCancel();
    }
}
