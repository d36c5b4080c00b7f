package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the QQ SDK's (name-obfuscated) authorising client, served by no registry: both
 * ways of asking for authorisation are cancelled, as QQ is not installed.
 */
public class c_2 {

    public void a(Activity activity, Bundle params, IUiListener listener) {
        listener.onCancel();
    }

    public void b(Activity activity, Bundle params, IUiListener listener) {
        listener.onCancel();
    }
}
