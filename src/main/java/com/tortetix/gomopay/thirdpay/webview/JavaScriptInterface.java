package com.tortetix.gomopay.thirdpay.webview;

import android.webkit.JavascriptInterface;

/**
 * The script object of the third-party pay pages: the page reports that its transaction has
 * ended, with its id, its status and whether it was paid.
 */
public class JavaScriptInterface {

    public interface JSCallback {
        void onTranFinish(String tranId, String status, boolean paySuccess);
    }

    private final JSCallback mCallback;

    public JavaScriptInterface(JSCallback callback) {
        mCallback = callback;
    }

    @JavascriptInterface
    public void onTranFinish(String tranId, String status, boolean paySuccess) {
        mCallback.onTranFinish(tranId, status, paySuccess);
    }
}
