package com.tortetix.gomopay.thirdpay.webview;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The WebView of the third-party pay pages.
 */
public class SafeWebView extends WebView {

    public SafeWebView(Context context) {
        super(context);
    }

    /**
     * Takes away the objects that the platform's accessibility injector puts into pages, which
     * pages can reach from script and which fail on some releases.
     */
    public void fixedAccessibilityInjectorException() {
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
    }

    public static class SafeWebChromeClient extends WebChromeClient {
    }
}
