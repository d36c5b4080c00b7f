package com.obvino.recharge;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view client of the recharge pages. It tells its screen when a page fails or finishes.
 * The pay channels a page may start from here (SMS and order payments) are not there: those
 * calls do nothing, so nothing is paid through them.
 */
public class RechargeWebViewClient extends WebViewClient {

    /** The screen's side. */
    public interface PageListener {
        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        void onPageFinished(WebView view, String url);

        void onCloseRequested();
    }

    private final Activity activity;
    private PageListener pageListener;
    private String orderServer;
    private String orderNumber;
    private String orderContent;

    public RechargeWebViewClient(Activity activity) {
        this.activity = activity;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (pageListener != null) {
            pageListener.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (pageListener != null) {
            pageListener.onPageFinished(view, url);
        }
    }

    /** The SMS order a page announces before it asks for the SMS. */
    public void setOrderInfo(String server, String number, String content) {
        orderServer = server;
        orderNumber = number;
        orderContent = content;
    }

    /** SMS payment: no SMS pay channel here. */
    public void sendSmsAndNotify(String server, String number, String content, String appId, boolean notify) {
    }

    /** SMS payment asked by a command page: no SMS pay channel here. */
    public void sendSmsForJs(String address, String content) {
    }

    /** An order payment: no order pay channel here. */
    public void requestOrder(String url, String orderNo) {
    }

    /** The state an order payment page reports: no order pay channel here. */
    public void onPayStateChanged(String state) {
    }
}
