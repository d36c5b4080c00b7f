/*
 * Hosts a recharge web page in a WebView and connects it to native screens, sharing, SMS sending
 * and payment results. onCreate wires the view client, three JavaScript objects, download and
 * progress handling, then chooses the URL. With no "url" extra it builds one from the start data's
 * pay URL plus optional query parameters; otherwise it passes the given URL through the builder
 * unless the "custom" flag is set. The view client reports page finish, load errors and close
 * requests back here, and the back key either closes the screen or steps back through WebView
 * history. Bridge calls arrive off the UI thread and are posted to it before touching views.
 */
package com.obvino.recharge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.obvino.BaseActivity;
import com.obvino.GlobalVar;
import com.obvino.protocol.WebUrls;
import com.obvino.view.NetFailShowView;
import com.obvino.view.TopView;
import com.tortetix.gomopay.GomoPayApi;
import com.tortetix.gomopay.googlepay.core.PayException;

import jb.activity.mbook.R;
import jb.activity.mbook.UserModel;
import jb.activity.mbook.bean.rxbus.IntegralEvent;
import jb.activity.mbook.business.setting.skin.SkinResourceLoader;
import jb.activity.mbook.net.Api;
import jb.activity.mbook.rx.EventBus;
import jb.activity.mbook.ui.activity.BindMobileActivity;
import jb.activity.mbook.ui.dialog.ShareDialog;
import jb.activity.mbook.utils.ObviNoContact;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.log.Logger;
import jb.activity.mbook.utils.share.ShareHelper;
import jb.activity.mbook.utils.web.WebBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements RechargeWebViewClient.PageListener, NetFailShowView.OnTryAgainClickListener {
    /**
     * Intent extra key for the caller's original URL, read into originalUrl in onCreate.
     */
    public static String originUrlKey = "adfb";
    /**
     * URL loaded in onCreate, reloaded by the retry button and matched by updateTitleBar; it is
     * not updated as the page navigates.
     */
    private String url;
    /**
     * When true the supplied URL skips the builder, and onDestroy posts an IntegralEvent.
     */
    private boolean isCustom = false;
    public TopView topView;
    public WebView webView = null;
    public RechargeWebViewClient webClient = null;
    /**
     * Always this instance; FreeJsBridge.isCoinWebView reaches the top bar through it.
     */
    private Activity activity = null;
    private ProgressBar progressBar = null;
    private NetFailShowView netFailView;
    private boolean started = false;
    private View maskView;

    private String originalUrl = null;

    /**
     * 顶部标题
     */
    private String centerText = null;

    /**
     * 右侧文字
     */
    private String rightText = null;

    /**
     * Sets only the "url" extra, so title texts, pay type and the custom flag take their defaults
     * in onCreate.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, RechargeActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_book_recharge);
        activity = this;
        centerText = getIntent().getStringExtra("centerText");
        rightText = getIntent().getStringExtra("rightText");
        topView = (TopView) findViewById(R.id.topview);
        webView = (WebView) findViewById(R.id.recharge_wv_recharge);
        netFailView = (NetFailShowView) findViewById(R.id.net_fail);
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        // The client gets this activity as its page listener before it is attached, so error,
        // finish and close callbacks land here from the first load.
        webClient = new RechargeWebViewClient(this);
        webClient.setPageListener(this);
        webView.setWebViewClient(webClient);
        netFailView.setOnTryAgainClickListener(this);
        topView.setBaseActivity(this);
        webView.setBackgroundColor(getResources().getColor(R.color.sys_view_bg));
        if (!TextUtils.isEmpty(centerText)) {
            topView.setCenterTitle(centerText);
        }

        if (!TextUtils.isEmpty(rightText)) {
            topView.setCustom1String(rightText);
        }

        // 0 is the platform's MIXED_CONTENT_ALWAYS_ALLOW value, letting HTTPS pages load HTTP
        // resources; the setter exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setMixedContentMode(0);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        // Every load goes to the network, so a retry fetches the page again instead of a cached
        // copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.requestFocusFromTouch();
        // The second argument is the global name page scripts use, such as window.ggbookcontact;
        // renaming any of these three breaks the pages that call them.
        webView.addJavascriptInterface(new ObviNoContact(this, webClient, new WebBridge(webView, topView)), "ggbookcontact");
        webView.addJavascriptInterface(new ZhangYueJS(), "ZhangYueJS");
        webView.addJavascriptInterface(new FreeJsBridge(), "free");
        // Taking focus on touch lets text fields in the page receive the keyboard; returning false
        // leaves the touch for the WebView to handle normally.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                webView.requestFocus();
                return false;
            }
        });

        // Downloads are handed to any app that views the URL; if none exists the exception is only
        // logged and nothing is shown.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar becomes GONE. The bar is made visible again only when it is
                // INVISIBLE, so after a GONE state later updates only change the value.
                if (newProgress == 100) {   //加载完毕进度条消失
                    progressBar.setVisibility(View.GONE);
                } else {
                    //更新进度
                    if (View.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title2) {
            }
        });
        Intent intent = getIntent();
        // 0 means no pay type was passed and nothing is appended.
        int paytype = intent.getIntExtra("p_paytype", 0);
        url = getIntent().getStringExtra("url");
        originalUrl = getIntent().getStringExtra(originUrlKey);
        isCustom = getIntent().getBooleanExtra("custom", false);
        // No URL given: the top bar is hidden and the default pay page is built. The extra
        // parameters are joined with "&" after the builder's query; for pay type 3, orderFrom "x"
        // and amount 0 the URL ends "&p_paytype=3&orderFrom=x", since the amount is added only
        // when above 0.
        if (null == url || url.equals("")) {
            topView.setVisibility(View.GONE);
            url = RechargeUrlBuilder.buildRechargeUrl(GlobalVar.startData.getPayUrl(), null, null, this);
            if (paytype != 0) {
                url += "&p_paytype=" + paytype;
            }
            String orderFrom = intent.getStringExtra("orderFrom");
            if (!TextUtils.isEmpty(orderFrom)) {
                url += "&orderFrom=" + orderFrom;
            }
            int gameOrderAmount = intent.getIntExtra("gameOrderAmount", 0);
            if (gameOrderAmount > 0) {
                url += "&gameOrderAmount=" + gameOrderAmount;
            }
            // Every ":8021" in the built URL is removed, so that host is reached on the scheme's
            // default port.
            url = url.replace(":8021", "");
        } else {
            // Custom URLs load unchanged with the top bar kept. Others go through the builder, and
            // pages on one specific host also hide the top bar.
            if (!isCustom) {
                if (url.contains("ac.qq.com")) {
                    topView.setVisibility(View.GONE);
                }
                url = RechargeUrlBuilder.buildRechargeUrl(url, null, null, this);
            }
        }
        // Loading is shown before the first load and hidden in onPageFinished.
        showLoading();
        webView.loadUrl(url);
        onSkinUpdated();
        // Dark overlay view; it is passed to OverlayUtils with false here and with true from
        // onNightModeUpdated.
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this, maskView, false);
        Logger.debug("url:" + url);
    }

    /**
     * Tests the url field, the starting URL, not the page's current URL, so links followed inside
     * the page never change the title. The first matching branch wins; the sign-in page also gets
     * a right-hand button opening another instance of this screen on the coin list page.
     */
    private void updateTitleBar() {
        if (url.contains(Api.signInWelfareUrl)) {
            topView.setBackTitleVisibility(View.VISIBLE);
            topView.setBacktTitle("任务中心");
            topView.setCustom1String("金币明细");
            topView.getViewCustom1().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(RechargeActivity.this, RechargeActivity.class);
                    if (!url.endsWith("?")) {
                        url = url + "?";
                    }
                    // The new instance gets no custom flag, so its URL still passes through the
                    // builder.
                    intent.putExtra("url", WebUrls.moneyListUrl);
                    startActivity(intent);
                }
            });
        } else if (url.contains(WebUrls.moneyListUrl)) {
            topView.setBackTitleVisibility(View.VISIBLE);
            topView.setBacktTitle("金币明细");
        } else if (url.contains(WebUrls.payUrl)) {
            topView.setBackTitleVisibility(View.VISIBLE);
            topView.setBacktTitle("Google Play");
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the base teardown runs.
        webView.destroy();
        super.onDestroy();
        // The event is posted only for custom pages and only if something is subscribed to the
        // bus.
        if (isCustom && EventBus.getInstance().hasObservers()) {
            EventBus.getInstance().post(new IntegralEvent());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按后按钮
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A blank current URL or either of the two index pages closes the screen at once
            // instead of going back through history.
            if (TextUtils.isEmpty(webView.getUrl())) {
                finish();
                return true;
            } else if (-1 < webView.getUrl().indexOf("/newfeeserver/webcontent/html2/indexnew.jsp") ||
                    -1 < webView.getUrl().indexOf("/newfeeserver/webcontent/html2/index.jsp")) {
                finish();
                return true;
            } else if (handleBackNavigation()) {
                return true;
            }
        }
        // Keys not handled above, and back presses on pages that block history navigation, go to
        // the base class.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void tryAgainClickListener(View v) {
        // Retries the starting URL, not the one that failed; with no URL the fail view stays up.
        if (!TextUtils.isEmpty(url)) {
            netFailView.setVisibility(View.GONE);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The top bar is shown so the user can leave even if onCreate hid it; loading about:blank
        // replaces the WebView's own error page behind the fail view.
        netFailView.setVisibility(View.VISIBLE);
        topView.setVisibility(View.VISIBLE);
        webView.loadUrl("about:blank");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!TextUtils.isEmpty(originalUrl)) {
        }
        Logger.debug(url);
        // Runs on every finished load, including redirects and about:blank after an error.
        updateTitleBar();
        hideLoading();
    }

    @Override
    public void onCloseRequested() {
        finish();
    }

    /**
     * Goes back only when history exists and the current URL contains none of the listed payment,
     * validation, end-of-payment or main page markers; on those pages it returns false so
     * onKeyDown leaves the key to the base class.
     */
    private boolean handleBackNavigation() {
        if (webView.canGoBack()) {
            String url = webView.getUrl();
            if (-1 == url.indexOf("http://wappaygw.alipay.com")
                    && -1 == url.indexOf("validator.jsp")
                    && -1 == url.indexOf("cmcccard/req.jsp")
                    && -1 == url.indexOf("ggbook_android_pay_end.jsp")
                    && -1 == url.indexOf("main.jsp") && -1 == url.indexOf("http://221.179.9.18:8080/bpss/index.jsp"))
            {
                webView.goBack();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onSkinUpdated() {
        super.onSkinUpdated();
        // Also called at the end of onCreate, so the top bar starts with the current skin.
        topView.applySkin(SkinResourceLoader.getToolbarBackground(this), SkinResourceLoader.getSearchDrawable(this));
    }

    @Override
    protected void onNightModeUpdated() {
        super.onNightModeUpdated();
        OverlayUtils.updateOverlay(this, maskView, true);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Payment results returned to this activity are passed to the payment library; a
            // PayException is only logged.
            GomoPayApi.payResultHandler(requestCode, resultCode, data);
        } catch (PayException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getPageType() {
        return 4022;
    }

    /**
     * Bridge exposed as "ZhangYueJS". do_command expects JSON such as
     * {"Data":{"Charging":{"SmsAddress":"a","SmsContent":"b"}}} and sends content b to address a
     * via the view client; a missing key or object throws JSONException, which is logged, and
     * nothing is sent.
     */
    public final class ZhangYueJS extends CommandJsInterface {

        @Override
        public void do_command(String parm) {
            try {
                JSONObject jobj = new JSONObject(parm).getJSONObject("Data").getJSONObject("Charging");
                final String SmsAddress = (String) jobj.get("SmsAddress");
                final String SmsContent = (String) jobj.get("SmsContent");
                // JavaScript interface calls run on a WebView background thread, so the send is
                // posted to the UI thread.
                RechargeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webClient.sendSmsForJs(SmsAddress, SmsContent);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Exposed to pages as "free". Each method is annotated so page scripts can call it, and each
     * defers view work to the UI thread.
     */
    public class FreeJsBridge {

        @JavascriptInterface
        public void repostShareInfo(final String specialtitle, final String detail, final String ggicon, final String url) {
            RechargeActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    Logger.debug("repostShareInfo specialTitle=>" + specialtitle);
                    Logger.debug("repostShareInfo Detail=>" + detail);
                    Logger.debug("repostShareInfo ImgUrl=>" + ggicon);
                    Logger.debug("repostShareInfo Url=>" + url);
                    findViewById(R.id.iv_share).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShareDialog shareDialog = new ShareDialog.Builder()
                                    .setUrl(url)
                                    .setDetail(detail)
                                    .setImageId(ggicon)
                                    .setTitle(specialtitle)
                                    .build();
                            shareDialog.show(getFragmentManager(), "share_detail");
                        }
                    });

                }
            });
        }

        @JavascriptInterface
        public void shareWechat(final String specialtitle, final String detail, final String ggicon, final String url) {
            RechargeActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    // Channel 0; shareWechatMoments and shareBook both pass channel 1 with the
                    // same arguments.
                    ShareHelper.share(0, RechargeActivity.this, url, specialtitle, detail, ggicon);
                }
            });
        }

        @JavascriptInterface
        public void shareWechatMoments(final String specialtitle, final String detail, final String ggicon, final String url) {
            RechargeActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    ShareHelper.share(1, RechargeActivity.this, url, specialtitle, detail, ggicon);
                }
            });
        }

        @JavascriptInterface
        public void shareBook(final String specialtitle, final String detail, final String ggicon, final String url) {
            RechargeActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    ShareHelper.share(1, RechargeActivity.this, url, specialtitle, detail, ggicon);
                }
            });
        }

        @JavascriptInterface
        public void toUserDetail() {
            RechargeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Opens the mobile-binding screen on top of this page.
                    startActivity(new Intent(RechargeActivity.this, BindMobileActivity.class));
                }
            });
        }

        @JavascriptInterface
        public void toMainIndex() {
            RechargeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RechargeActivity.this.goHome();
                }
            });
        }

        @JavascriptInterface
        public void isCoinWebView() {
            // Hides the search and selector views and sets the second custom icon. Both custom
            // views get click listeners that do nothing, which drops any action set earlier, such
            // as the coin-list opener from updateTitleBar.
            if (activity instanceof RechargeActivity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((RechargeActivity) activity).topView.setSearchVisibility(View.GONE);
                        ((RechargeActivity) activity).topView.setSelcetorVisibility(View.GONE);
                        ((RechargeActivity) activity).topView.setCustom2Resource(R.drawable.ico_topview_info);
                        ((RechargeActivity) activity).topView.getViewCustom1().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        ((RechargeActivity) activity).topView.getViewCustom2().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    }
                });
            }
        }

        @JavascriptInterface
        public void getUserInfo() {
            // Builds a JSON object from UserModel's static fields and calls the page's
            // getUserInfoCallback with it as an object literal, for example
            // getUserInfoCallback({"ggid":"1","nickName":"a"}). org.json drops keys whose value is
            // null. loadUrl must run on the UI thread, hence the post.
            RechargeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("loginType", UserModel.logintype).put("avatar", UserModel.avatarurl).put("ggid", UserModel.ggid).put("nickName", UserModel.nickname);
                        webView.loadUrl("javascript:getUserInfoCallback(" + jsonObject.toString() + ")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
