/*
 * Full-screen view that loads the payment page named by the launching intent's redirect_url extra
 * into a WebView with JavaScript enabled. The page reports the end of a transaction through the
 * gomopay JavaScript interface, which sets the activity result and finishes the activity.
 * Meanwhile the WebViewClient times the span from the first page start to the provider's landing
 * page. It also copies load errors into the PaymentInfo of the order shared through GomoPayHelper.
 * Which URLs count as the landing page depends on CommonConfig's client id and on how often some
 * pages have loaded.
 */
package com.tortetix.gomopay.thirdpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.tortetix.sdk.GomoLogger;
import com.tortetix.gomopay.CommonConfig;
import com.tortetix.gomopay.GomoPayApi;
import com.tortetix.gomopay.bean.OrderInfo;
import com.tortetix.gomopay.bean.PaymentInfo;
import com.tortetix.gomopay.thirdpay.webview.JavaScriptInterface;
import com.tortetix.gomopay.thirdpay.webview.SafeWebView;

/**
 * 描述： 用于第三方支付 页面渲染
 */
public class GomoPayWebview extends FrameLayout {
    private static final String TAG = "GomoThirdPay";
    private SafeWebView mWebView;
    private Activity activity;
    private OrderInfo mOrderInfo;
    /**
     * Result code set on every transaction finish. Whether the payment succeeded travels
     * separately in the is_pay_success extra.
     */
    private static final int PAY_SUCCESS = 0x11;
    private static final String IS_PAY_SUCCESS = "is_pay_success";

    public GomoPayWebview(Activity activity) {
        super(activity);
        initView();
    }

    private void initView() {
        // Everything here needs the hosting activity; with any other context the view stays empty.
        if (!(getContext() instanceof Activity)) {
            return;
        }
        activity = (Activity) getContext();
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView = new GomoPayWebview.InnerWebView(getContext());
        mWebView.setId(mWebView.hashCode());
        mWebView.setLayoutParams(params);
        addView(mWebView);
        Intent intent = activity.getIntent();
        if (intent != null) {
            String url = intent.getStringExtra("redirect_url");
            // A load failure is only logged, leaving an empty WebView rather than ending the
            // screen.
            try {
                mWebView.loadUrl(url);
            } catch (Exception e) {
                GomoLogger.logError(e.getMessage());
            }
        }

        // loadUrl works asynchronously, so page callbacks run after this assignment and see the
        // order that GomoPayHelper.go stored before launching.
        mOrderInfo = GomoPayHelper.getInstance().getOrderInfo();

    }


    /**
     * Must be called from the hosting activity's onDestroy to release the WebView.
     */
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
    }


    private class InnerWebView extends SafeWebView {

        public InnerWebView(Context context) {
            super(context);
            WebSettings settings = getSettings();
            fixedAccessibilityInjectorException();
            settings.setJavaScriptEnabled(true);
            // Exposed to page scripts as window.gomopay. A call to onTranFinish is how the page
            // ends the payment flow.
            addJavascriptInterface(new JavaScriptInterface(new JavaScriptInterface.JSCallback() {
                @Override
                public void onTranFinish(String tranId, String status, boolean paySuccess) {
                    // The launching intent is reused as result data with is_pay_success added. The
                    // result code is PAY_SUCCESS (17) whatever the value of paySuccess.
                    activity.setResult(PAY_SUCCESS, activity.getIntent().putExtra(IS_PAY_SUCCESS, paySuccess));
                    activity.finish();
                }
            }),
                    "gomopay");
            settings.setBuiltInZoomControls(false);
            setWebChromeClient(new InnerWebChromeClient());
            setWebViewClient(new InnerWebViewClient());
        }


        private class InnerWebViewClient extends WebViewClient {
            private static final String MOL_3 = "/Api/molpoints_v2/Web/Mobile";
            private static final String MOL_1 = "/api/login/u_module/ChooseMOLRazer.aspx";
            private static final String CODA_221 = "/airtime/epc-checkout";
            private static final String CODA_1 = "/airtime/checkout";
            private static final String CODA_220 = "/airtime/epc-checkout";
            private static final String CODA_223 = "/airtime/epc-msisdn";
            private static final String UNIPIN = "/v2/unibox/index";
            private static final String UNIPIN_UNIEXPRESS = "/v2/uniexpress/index";
            private static final String UNIPIN_TELKOMSEL = "/v2/telkomsel/index";
            private static final String UNIPIN_XL2 = "/v2/xlnew/index";

            /**
             * beginTime stays 0 until the first page starts and then marks the start of the whole
             * flow. isFinish keeps the timing from being stored twice.
             */
            private long beginTime;
            private long endTime;
            private boolean isFinish = false;
            /**
             * Load counters for pages that count as the landing page only on their Nth load.
             */
            int count = 0;
            int mol3Count = 0;
            int coda223Count = 0;

            public InnerWebViewClient() {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Always returns true, so this handler decides every navigation. In test mode with
                // coda sub-provider 223 the link is handed to another app via ACTION_VIEW;
                // otherwise it loads in this WebView.
                if (openWithWebClient()) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    getContext().startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Only the first page start is timed and checked for rewriting; later starts,
                // including the rewritten load, are skipped.
                if (beginTime == 0) {
                    beginTime = System.currentTimeMillis();
                    GomoLogger.logDebug(TAG, "beginUrl = " + url);
                    // For client id glive, a unibox URL is loaded again as its uniexpress form,
                    // which isUnipinFinish then treats as the landing page.
                    if (CommonConfig.isIsInit() && "glive".equals(CommonConfig.getClientId())) {  // uniexpress
                        if (url.contains(UNIPIN)) {
                            view.loadUrl(url.replace("unibox", "uniexpress"));
                        }
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                GomoLogger.logDebug(TAG, "finishedUrl = " + url);
                // Example: a first start at 1000 ms and a landing page finished at 3500 ms give a
                // responseTime of 2500, which is stored together with setNeedStatic(true).
                if (!isFinish && isIndexPageFinish(url)) {
                    if (beginTime != 0) {
                        endTime = System.currentTimeMillis();
                        int responseTime = (int) (endTime - beginTime);
                        GomoLogger.logDebug(TAG, "responseTime = " + responseTime);
                        if (mOrderInfo != null) {
                            PaymentInfo paymentInfo = mOrderInfo.getPaymentInfo();
                            paymentInfo.setResponseTime(responseTime);
                            paymentInfo.setNeedStatic(true);
                            // isFinish is set only when an order exists, so without an order a
                            // later landing page is timed and logged again.
                            isFinish = true;
                        }
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The WebResourceError accessors need API 23, hence the guard; the int-code
                // overload below covers the older callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (mOrderInfo != null) {
                        PaymentInfo paymentInfo = mOrderInfo.getPaymentInfo();
                        // The WebView error code is stored both as the error code and as the HTTP
                        // code.
                        paymentInfo.setErrorCode(error.getErrorCode());
                        paymentInfo.setHttpCode(error.getErrorCode());
                        paymentInfo.setErrorMsg(error.getDescription().toString());
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (mOrderInfo != null) {
                    PaymentInfo paymentInfo = mOrderInfo.getPaymentInfo();
                    paymentInfo.setErrorCode(errorCode);
                    paymentInfo.setHttpCode(errorCode);
                    paymentInfo.setErrorMsg(description);
                }
            }

            /**
             * Because || short-circuits, the counting checks run, and so count, only for URLs that
             * the plain path checks before them did not match.
             */
            private boolean isIndexPageFinish(String url) {
                return url.contains(CODA_1) || url.contains(CODA_220) || url.contains(CODA_221)
                        || isCoda223Finish(url) || isMol1Finish(url) || isMol3Finish(url) || isUnipinFinish(url)
                        || url.contains(UNIPIN_XL2) || url.contains(UNIPIN_TELKOMSEL);
            }

            /**
             * True only on the second MOL_1 load; later loads push count past 2 and no longer
             * match.
             */
            private boolean isMol1Finish(String url) {
                if (url.contains(MOL_1)) {
                    count++;
                }
                return count == 2;
            }

            /**
             * Same scheme as isMol1Finish, but true only on the third MOL_3 load.
             */
            private boolean isMol3Finish(String url) {
                if (url.contains(MOL_3)) {
                    mol3Count++;
                }
                return mol3Count == 3;
            }

            /**
             * True only on the second CODA_223 load.
             */
            private boolean isCoda223Finish(String url) {
                if (url.contains(CODA_223)) {
                    coda223Count++;
                }
                return coda223Count == 2;
            }

            /**
             * The landing path depends on the client id, in line with the rewrite done in
             * onPageStarted.
             */
            private boolean isUnipinFinish(String url) {
                if (CommonConfig.isIsInit() && "glive".equals(CommonConfig.getClientId())) {
                    return url.contains(UNIPIN_UNIEXPRESS);
                } else {
                    return url.contains(UNIPIN);
                }
            }

            /**
             * True only in test mode for provider coda with sub-provider 223; a missing order
             * gives false.
             */
            private boolean openWithWebClient() {
                boolean flag = false;
                if (GomoPayApi.isTest() && mOrderInfo != null) {
                    PaymentInfo paymentInfo = mOrderInfo.getPaymentInfo();
                    String tranProvider = paymentInfo.getTranProvider();
                    String subTranProvider = paymentInfo.getSubTranProvider();
                    if ("coda".equals(tranProvider) && "223".equals(subTranProvider)) {
                        flag = true;
                    }
                }
                return flag;
            }
        }

        /**
         * Adds nothing to SafeWebChromeClient; both overrides only call the parent.
         */
        public class InnerWebChromeClient extends SafeWebChromeClient {

            public InnerWebChromeClient() {
                super();
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
            }


            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        }


    }
}
