package jb.activity.mbook.utils.web;

import android.webkit.WebView;

import com.tencent.b.a.SessionClient;

/**
 * The client of a web cache session, bound to the web view that shows the session's page.
 */
public class WebCacheLoader extends SessionClient {

    private WebView webView;

    public void bindWebView(WebView webView) {
        this.webView = webView;
    }

    /** The screen is ready for the session's data; the stand-in session sends none. */
    public void clientReady() {
    }
}
