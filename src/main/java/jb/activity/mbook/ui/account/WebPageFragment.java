/*
 * Hosts a tab's web page in a BaseFragment that the constructor builds, attaches to the given
 * ViewGroup and sets up without loading. loadPage stores the tab index and url, then loads either
 * through a WebCacheLoader bound to a cache session or with plain loadUrl. onVisible loads the url
 * with images blocked on first show, sets the title for the tab, and on every show decides whether
 * the VIP entry on the top bar is visible. Links are never followed in place: external http links
 * go to UrlParams.openUrl and the rest open a DetailActivity. While a session exists, requests and
 * page completion are routed through it.
 */
package jb.activity.mbook.ui.account;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obvino.BaseActivity;
import com.obvino.GlobalVar;
import com.obvino.fragment.BaseFragment;
import com.obvino.fragment.BookFragmentActivity;
import com.obvino.protocol.WebUrls;
import com.obvino.util.UrlParams;
import com.obvino.view.TopView;
import com.tencent.b.a.g;
import com.tencent.b.a.l;
import com.tencent.b.a.o;

import jb.activity.mbook.BurnApp;
import jb.activity.mbook.R;
import jb.activity.mbook.UserModel;
import jb.activity.mbook.rx.EventBus;
import jb.activity.mbook.ui.activity.DetailActivity;
import jb.activity.mbook.ui.guide.VipGuideActivity;
import jb.activity.mbook.utils.ObviNoContact;
import jb.activity.mbook.utils.log.Logger;
import jb.activity.mbook.utils.web.WebBridge;
import jb.activity.mbook.utils.web.WebCacheLoader;
import jb.activity.mbook.utils.web.WxEventListener;

import ren.yale.android.cachewebviewlib.CacheWebView;

public class WebPageFragment extends BaseFragment implements View.OnClickListener {
    private TopView topView = null;
    private ProgressBar progressBar;
    private CacheWebView webView;
    private View rootView2;
    private View failView;
    /**
     * Set by main-frame errors and cleared in onPageStarted; it keeps failView up through the
     * onPageFinished that follows a failed load.
     */
    private boolean loadFailed = false;
    private String url;
    private int index;
    /**
     * Null until loadPage gets a session; when set, shouldInterceptRequest and onPageFinished go
     * through it.
     */
    private l cacheSession;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set on the first onVisible so the initial load and title setup happen only once.
     */
    private boolean inited;
    private EventBus bookManager;
    /**
     * Order matters: createView fills rootView2, onSlideMenuClick then finds the views in it, and
     * initWebView needs the webView found there. No page is loaded yet.
     */
    public WebPageFragment(BookFragmentActivity activity, ViewGroup viewGroup) {
        super(activity, viewGroup);
        rootView = createView(activity);
        viewGroup.addView(rootView);

        onSlideMenuClick();//初始化基本控件
        initWebView();
        bookManager = EventBus.getInstance();
    }
    @Override
    protected View createView(Activity activity) {
        super.createView(activity);
        rootView2 = LayoutInflater.from(activity).inflate(R.layout.fragment_web, null, false);
        return rootView2;
    }
    /**
     * Must be called after construction, since it uses webView. When no session comes back for the
     * url it loads directly. The first onVisible later loads prepareUrl(url) again.
     */
    public void loadPage(int pageIndex, String url){
        index = pageIndex;
        this.url = url;
        if (!g.b()){
            g.a(new WxEventListener(BurnApp.getInstance()), new com.tencent.b.a.c_2.a_2().a());
        }
        WebCacheLoader loader = null ;
        o.a_2 options = new o.a_2();
        options.a(true);
        cacheSession = g.a().a(this.url,options.a());
        // The loader is attached to the session and bound to webView before clientReady is called.
        if (cacheSession != null){
            loader = new WebCacheLoader();
            cacheSession.a(loader);
        }
        if (loader != null){
            loader.bindWebView(webView);
            loader.clientReady();
        }else{
            webView.loadUrl(url);
        }
    }
    @Override
    public void onVisible() {
        super.onVisible();
        if (!inited){
            Log.e("FragmentWeb", "url:" + url);
            onPause();

            webView.loadUrl(prepareUrl(url));
            if (index == 1){
                topView.setCenterTitle(R.string.mb_tab_bottom_view_1);
            }else if (index == 2){
                topView.setCenterTitle(R.string.mb_tab_bottom_view_4);
            }else if (index == 3){
                topView.setCenterTitle(R.string.mb_tab_bottom_view_3);
            }
            inited = true;
        }

        // The left custom view shows only for a non-VIP user when GlobalVar.isUserBuy() is true;
        // for example, isVipUser 1 hides it whatever the purchase flag says.
        boolean hasAliUpdate = GlobalVar.isUserBuy();
        if (UserModel.isVipUser != 1 && hasAliUpdate){
            topView.getViewLeftCustom().setVisibility(View.VISIBLE);
        }else {
            topView.getViewLeftCustom().setVisibility(View.GONE);
        }
        switch (index){
            case 1:
                break;
        }
    }

    /**
     * Binds the top bar, progress bar, WebView, fail view and refresh layout; clicks on the left
     * custom view and the center title go to onClick.
     */
    private void onSlideMenuClick() {
        topView = (TopView) rootView2.findViewById(R.id.topview);
        topView.setCenterTitleVisibility(View.VISIBLE);
        topView.setSettingVisbility(View.GONE);
        topView.setSearchVisibility(View.VISIBLE);
        topView.setBaseActivity(activity);
        topView.getViewLeftCustom().setVisibility(View.VISIBLE);
        topView.getViewLeftCustom().setOnClickListener(this);
        topView.setBackIconVisibility(View.GONE);
        topView.getCenterTitle().setOnClickListener(this);
        progressBar = (ProgressBar) rootView2.findViewById(R.id.myProgressBar);
        webView = (CacheWebView) rootView2.findViewById(R.id.webview);
        failView = rootView2.findViewById(R.id.rl_loading_fail);
        refreshLayout = (SwipeRefreshLayout)rootView2.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads the stored url, not the page currently shown, and
                // blocks images again until the page finishes.
                webView.loadUrl(prepareUrl(url));
                Log.e("show","refresh:" + url);
            }
        });
        refreshLayout.setColorSchemeColors(Color.GRAY);
        refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout p, @Nullable View child) {
                int scrollY = webView.getScrollY();
                child.getScrollY();
                return scrollY > 0;
            }
        });
    }

    private void initWebView() {
        // A fixed 100 percent text zoom keeps page text from scaling with the system font size.
        webView.getSettings().setTextZoom(100);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Always returns true, so this WebView stays on the url it loaded. For example, an
                // http link to another site goes to UrlParams.openUrl, while an own page or a
                // non-http url opens in a new DetailActivity.
                if (url.startsWith("http") && !WebUrls.isOwnPage(url)) {
                    UrlParams.openUrl(activity, url);
                    return true;
                }
                Intent intent = new Intent(activity, DetailActivity.class);
                intent.putExtra("url",url);
                activity.startActivity(intent);
                Log.e("FragmentWeb", "url:" + url);
                return true;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.log("onReceivedError=>" + description);
                WebPageFragment.this.checkNetwork(true);
                    loadFailed = true;
                    failView.setVisibility(View.VISIBLE);
                    failView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            WebPageFragment.this.onPause();
                            webView.loadUrl(url);
                        }
                    });
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Logger.log("onReceivedError=>" + error.toString());
                WebPageFragment.this.checkNetwork(true);
                    // On API 21 and later only main-frame errors show failView; failed
                    // sub-resources are just logged and passed to checkNetwork.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.isForMainFrame()) {
                        Logger.log("isForMainFrame=>" + request.isForMainFrame());
                        loadFailed = true;
                        failView.setVisibility(View.VISIBLE);
                        failView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                WebPageFragment.this.onPause();
                                webView.loadUrl(url);
                            }
                        });
                    }
                }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
                Logger.log("onReceivedSslError=>");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                refreshLayout.setRefreshing(false);
                view.getSettings().setBlockNetworkImage(false);
                if (!loadFailed) {
                    failView.setVisibility(View.GONE);
                }
                if (cacheSession != null){
                    cacheSession.o().b(WebPageFragment.this.url);
                }
            }

            @TargetApi(21)
            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return shouldInterceptRequest(view,request.getUrl().toString());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                // With no session, null lets the WebView fetch the resource from the network.
                if (cacheSession != null){
                    return (WebResourceResponse) cacheSession.o().a(url);
                }
                return null;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadFailed = false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // INVISIBLE rather than GONE keeps the bar's layout space, so the page does not
                // shift when it reappears.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.addJavascriptInterface(new WebJsInterface(), "item");
        webView.addJavascriptInterface(new ObviNoContact(activity,null,new WebBridge(webView,topView)), "ggbookcontact");
        // Every touch asks parent views not to intercept, and returning false still lets the
        // WebView handle the event itself.
        webView.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                ((WebView)v).requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

    }

    @Override
    public void onClick(View v) {
        if (v == topView.getBackView() && activity instanceof BookFragmentActivity){
            ((BookFragmentActivity)activity).showShelfTab();
        }else if(v == topView.getBackView() && activity instanceof BaseActivity){
            activity.finish();
        }else if (v.getId() == R.id.fl_left_custom){
            VipGuideActivity.start(activity,108);
        }
    }

    /**
     * Blocks network images before a load and returns the url unchanged; onPageFinished unblocks
     * them, so text can appear before images load.
     */
    protected String prepareUrl(String url){
        webView.getSettings().setBlockNetworkImage(true);
        return url;
    }

    /**
     * Exposed to the page as "item", the same name DetailWebFragment uses, so pages can call
     * clickItem in either host; clickItem starts DetailActivity straight from the bridge thread.
     */
    public class WebJsInterface{

        @JavascriptInterface
        public void hideLoading(){
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    Logger.log("hideLoading");
                }
            });


        }
        @JavascriptInterface
        public void clickItem(String name,String url){
            Log.e("ShowGirl", "JsInteration:" + url);
            Intent intent = new Intent(activity, DetailActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title",name);
            activity.startActivity(intent);
        }
        @JavascriptInterface
        public void onJsTouchStart(){
            Logger.log("onJsTouchStart");
        }
        @JavascriptInterface
        public void onJsTouchEnd(){
            Logger.log("onJsTouchEnd");
        }
    }
}
