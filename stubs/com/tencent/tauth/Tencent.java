package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the QQ SDK's sign-in entry (served by no registry). QQ sign-in is not rebuilt:
 * there is never a session, and a login reports at once that QQ is not installed.
 */
public class Tencent {

    /** The error code a login reports: no QQ app to sign in with. */
    public static final int NOT_INSTALLED = -1;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(NOT_INSTALLED, "QQ is not installed"));
        }
        return NOT_INSTALLED;
    }

    public void logout(Context context) {
    }

    public void setOpenId(String openId) {
    }

    public void setAccessToken(String accessToken, String expiresIn) {
    }

    /** No session, so no token. */
    public Object getQQToken() {
        return null;
    }

    /** No sign-in is ever under way, so a result is a cancel. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
        return false;
    }
}
