package jb.activity.mbook.utils.web;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

import com.obvino.view.TopView;

import jb.activity.mbook.utils.webview.WebViewHost;

/**
 * The screen side of the JavaScript bridge: a web view and its title bar (none on screens
 * without one). Page calls arrive on the bridge's thread, so each change is posted to the web
 * view's thread.
 */
public class WebBridge implements WebViewHost {

    private final WebView webView;
    private final TopView topView;

    public WebBridge(WebView webView, TopView topView) {
        this.webView = webView;
        this.topView = topView;
    }

    @Override
    public void setTitleText(final String text) {
        if (topView == null) {
            return;
        }
        topView.post(new Runnable() {
            @Override
            public void run() {
                topView.setCenterTitle(text);
            }
        });
    }

    @Override
    public void setTitleColor(final String color) {
        if (topView == null) {
            return;
        }
        topView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    topView.getCenterTitle().setTextColor(Color.parseColor(color));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setTitleVisible(final int visible) {
        if (topView == null) {
            return;
        }
        topView.post(new Runnable() {
            @Override
            public void run() {
                topView.setVisibility(visible == 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void setTitleViewColor(final String color) {
        if (topView == null) {
            return;
        }
        topView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    topView.setBackgroundColor(Color.parseColor(color));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void evaluateJs(final String script) {
        if (webView == null) {
            return;
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script);
            }
        });
    }
}
