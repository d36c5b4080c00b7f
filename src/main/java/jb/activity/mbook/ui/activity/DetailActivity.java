/*
 * Shows a web page in a CacheWebView, taking its URL and title from the intent extras, and lets
 * that page drive native actions through three JavaScript interfaces named "ggbookcontact", "item"
 * and "free". Through them the page can open more pages in new instances of this activity, start
 * the reader, put a book on the shelf, share, and read user data. Native code answers by loading
 * "javascript:" URLs that call page functions such as addBookShelfCallback, getUserInfoCallback
 * and nativeShareSuccessCallback. The fields bookId, bookShelfAdded and hasShareInfo are shared by
 * the WebView callbacks, the JS interface methods (which mostly switch to the UI thread with
 * runOnUiThread) and the lifecycle methods. An EventBus subscription made in onCreate and disposed
 * in onDestroy reacts to share results.
 */
package jb.activity.mbook.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvino.BaseActivity;
import com.obvino.GlobalVar;
import com.obvino.bookshelf.BookShelfSync;
import com.obvino.database.BookManager;
import com.obvino.database.BookRecord;
import com.obvino.protocol.WebUrls;
import com.obvino.readpage.BookReadActivity;
import com.obvino.util.ToastUtils;
import com.obvino.util.UrlParams;

import jb.activity.mbook.R;
import jb.activity.mbook.UserModel;
import jb.activity.mbook.bar.StatusBarBuilder;
import jb.activity.mbook.bean.rxbus.ShareResult;
import jb.activity.mbook.net.Api;
import jb.activity.mbook.net.BaseHttp;
import jb.activity.mbook.net.ResponseCallback;
import jb.activity.mbook.rx.EventBus;
import jb.activity.mbook.ui.dialog.ShareDialog;
import jb.activity.mbook.utils.ObviNoContact;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.PreferenceUtils;
import jb.activity.mbook.utils.log.Logger;
import jb.activity.mbook.utils.share.ShareHelper;
import jb.activity.mbook.utils.web.WebBridge;

import org.json.JSONException;
import org.json.JSONObject;

import ren.yale.android.cachewebviewlib.CacheWebView;

public class DetailActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Holds the EventBus subscription made in onCreate; onDestroy disposes it so the consumer
     * stops running once the activity is gone.
     */
    io.reactivex.disposables.CompositeDisposable disposables;
    private ProgressBar progressBar;
    private CacheWebView webView;
    private TextView titleView;
    private View loadFailView;
    private String url;
    private String title;
    private String from;
    /**
     * Zero means no book is known. It is set from the URL's bookid parameter in onCreate or from
     * repostShareInfo, and refreshShelfState does nothing while it is 0 or below.
     */
    private int bookId;
    /**
     * Set by onReceivedError, reset in onPageStarted and read in onPageFinished, so the failure
     * view is hidden only after a load that had no error since it started.
     */
    private boolean loadFailed = false;
    StatusBarBuilder statusBarConfig;
    private View statusBarView;
    /**
     * Static, so the value is shared by every instance; clickRead and onDestroy both set it to
     * false.
     */
    public static boolean isReading;
    public static boolean extraFlag;
    /**
     * Guards addBookShelf so that only the first call in this activity shelves the book.
     * refreshShelfState also sets it, so the page cannot shelve a book that is already on the
     * shelf.
     */
    private boolean bookShelfAdded;
    /**
     * Puts in the "url" and "title" extras that onCreate reads; "from" is not set here, so it
     * stays null.
     */
    public static void start(Context context, String url, String title){
        Intent intent = new Intent(context,DetailActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title",title);
        context.startActivity(intent);
    }

    /**
     * statusBarConfig must already be set, which is why onCreate assigns it just before calling
     * this.
     */
    private void initStatusBar() {
        statusBarConfig.statusBarColor(R.color.white)
                .darkFont(true)
                .init();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android does not accept window features after
        // the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_detail);
        statusBarConfig = StatusBarBuilder.with(this);
        initStatusBar();
        loadFailView = findViewById(R.id.rl_loading_fail);
        progressBar = (ProgressBar)findViewById(R.id.myProgressBar);
        webView = (CacheWebView)findViewById(R.id.webview);
        titleView = (TextView) findViewById(R.id.tv_title);
        ImageView backView = (ImageView)findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        ImageView view = (ImageView)findViewById(R.id.iv_search);
        view.setOnClickListener(this);
        // The url extra is required: the contains calls below would throw on null.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        from = getIntent().getStringExtra("from");
        titleView.setText(title);
        // Runs before the URL checks below, so the first load has already started when the VIP
        // styling and bookId are applied.
        initWebView();
        // Pages under WebUrls.vipUrl get the VIP back and search icons and a gold title colour.
        if(url.contains(WebUrls.vipUrl)){
            view.setImageResource(R.drawable.icon_search_vip);
            backView.setImageResource(R.drawable.icon_back_vip);
            titleView.setTextColor(Color.parseColor("#F3C67F"));
        }
        // The "bookid" query parameter is read only when the URL text contains it; otherwise
        // bookId stays 0 until the page reports one through repostShareInfo.
        if(url.contains("bookid")){
            bookId = UrlParams.getInt(url, "bookid");
        }
        statusBarView = new View(this);
        statusBarView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        // The same overlay view is applied again with true in onNightModeUpdated.
        OverlayUtils.updateOverlay(this, statusBarView, false);

        disposables = new io.reactivex.disposables.CompositeDisposable();
        //接收分享结果
        io.reactivex.Flowable<Object> flowable = EventBus.getInstance().toObservable()
                .onBackpressureBuffer();
        // observeOn the main thread lets the consumer touch views and the WebView, and new
        // Handler() below binds to the main looper. onBackpressureBuffer queues events instead of
        // dropping them.
        disposables.add(flowable.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Only successful ShareResult events trigger anything; all other event types and
                // failed shares are ignored.
                if (o instanceof ShareResult) {
                    if (((ShareResult) o).result) {
                        Logger.log("分享成功了->");
                        // After a 1000 ms delay there are two cases. If the page had sent share
                        // info, a logged-in user (non-empty ggid) gets a task-info request whose
                        // result is only logged. Otherwise the page's nativeShareSuccessCallback
                        // is called, unless destroyWebView has already cleared webView.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(hasShareInfo){
                                    if (TextUtils.isEmpty(UserModel.ggid)) {
                                        //未登录，不执行相关任务
                                    }else {
                                        Api apiService = new BaseHttp().create(Api.class, new ResponseCallback() {
                                            @Override
                                            public void onSuccess(Object result, int code) {
                                                Logger.log(String.valueOf(result));
                                            }
                                        });
                                        apiService.getTaskInfo(UserModel.ggid);
                                    }
                                }else if (webView != null)
                                    webView.loadUrl("javascript:nativeShareSuccessCallback();");
                            }
                        },1000);
                    }
                }
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.d.a.b_2.b(this);
        // JavaScript is switched on here and off in onPause, so page scripts run only while the
        // activity is in the foreground. It has to be on before the javascript: calls below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("javascript:redBagRain();");
        refreshShelfState();
        // The book/shelf int preference is a one-shot flag: when it reads 1 it is reset to 0
        // first, so changetext is called once per time the flag is raised.
        if(PreferenceUtils.getIntPref(this,"book","shelf",0) == 1){
            PreferenceUtils.setIntPref(this,"book","shelf",0);
            webView.loadUrl("javascript:changetext();");
        }
    }
    @Override
    protected boolean shouldCheckNetwork() {
        return true;
    }
    @Override
    protected void onPause() {
        super.onPause();
        com.d.a.b_2.a(this);
        webView.getSettings().setJavaScriptEnabled(false);
    }

    @Override
    protected void onNightModeUpdated() {
        super.onNightModeUpdated();
        OverlayUtils.updateOverlay(this, statusBarView, true);
    }
    private void initWebView(){
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Downloads are passed to another app through ACTION_VIEW on the download URL, with a
        // toast when no app can handle it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showShortToast(DetailActivity.this, "您没有安装客户端");
                }
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String loadUrl) {
                if (loadUrl.startsWith("http") && WebUrls.isOwnPage(loadUrl)) {
                    view.loadUrl(loadUrl);
                } else {
                    openExternalUrl(loadUrl);
                }
                Log.e("Detail", "url:" + loadUrl);
                return true;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
                Logger.log("onReceivedError=>"+description);
                loadFailed = true;
                checkNetwork(true);
                loadFailView.setVisibility(View.VISIBLE);
                loadFailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry reloads the URL the activity was opened with, not failingUrl, so a
                        // failed in-page navigation retries from the first page.
                        webView.loadUrl(rememberTag(url));
                    }
                });
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Logger.log("onReceivedError=>"+error.toString());
                checkNetwork(true);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    // Only main-frame failures show the failure view; subresource errors such as a
                    // missing image only log and run the network check.
                    if (request.isForMainFrame()) {
                        Logger.log("isForMainFrame=>"+request.isForMainFrame());
                        loadFailed = true;
                        loadFailView.setVisibility(View.VISIBLE);
                        loadFailView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                webView.loadUrl(rememberTag(url));
                            }
                        });
                    }
                }
            }
            /**
             * 证书校验失败时停止加载页面。
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
                Logger.log("onReceivedSslError=>");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Lets network images load once the page has finished.
                webView.getSettings().setBlockNetworkImage(false);
                if(!loadFailed)
                    loadFailView.setVisibility(View.GONE);
                // Runs after every page finish, so each newly loaded page receives
                // addBookShelfCallback when the book is already shelved.
                refreshShelfState();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Clearing the flag at the start of each load lets a successful retry hide the
                // failure view in onPageFinished.
                loadFailed = false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again, so a later navigation
                // brings it back after an earlier load finished.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // The page calls these objects under the names ggbookcontact, item and free. Their methods
        // run on a WebView thread, which is why most of them post their work with runOnUiThread.
        webView.addJavascriptInterface(new ObviNoContact(this,null,new WebBridge(webView,null)),"ggbookcontact");
        webView.addJavascriptInterface(new ItemJsInterface(),"item");
        webView.addJavascriptInterface(new FreeJsInterface(),"free");
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            webView.getSettings().setMixedContentMode(0);
        }
        webView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        webView.setVerticalScrollBarEnabled(false); //垂直不显示小方块
        webView.loadUrl(rememberTag(url));
    }
    /**
     * Null or empty URLs are ignored; other URLs go to whichever app handles ACTION_VIEW, with a
     * toast when none does.
     */
    private void openExternalUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShortToast(this, "您没有安装客户端");
        }
    }


    @Override
    public void onClick(View v) {
        // Back closes this page; search opens SearchActivity on top of it.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
        }
    }

    /**
     * If there is no record, the book is added with the cover taken from GlobalVar. An existing
     * record whose type is not 6 is changed to type 6. The toast appears only when one of these
     * changes happened, but the shelf sync runs every time.
     */
    protected void addToShelf(int bookId, String bookName, String imgUrl) {
        GlobalVar.setCurBookCoverImgSrc(imgUrl);
        boolean addToShelf = false;

        BookRecord record = BookManager.getInstance().findBook(bookId);
        if (record == null) {
            String cvsrc = GlobalVar.removeCurBookCoverImgSrc();
            BookManager.getInstance().addBook(bookId, bookName, cvsrc);
            addToShelf = true;
        } else {
            if (record.type == 6) {
                //book has shelved
            } else {
                BookManager.getInstance().updateBookType(record.id, 6);
                addToShelf = true;
            }
        }

        if (addToShelf) {
            String msg = getResources().getString(R.string.bookintroductionview_17);
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }

        // The sync and the state refresh run even when the book was already on the shelf.
        BookShelfSync.getInstance().setNetBooksUploaded(true);
        BookShelfSync.setSyncFlag(true);
        BookShelfSync.getInstance().startSync(this, false);
        refreshShelfState();
    }
    /**
     * Tells the page the book is on the shelf. This needs bookId > 0 and a local record whose type
     * is not 8. Example: a type-6 record gets the callback; a type-8 record, as clickMenu and
     * clickRead create, or no record at all, gets nothing.
     */
    public void refreshShelfState() {
        if (bookId > 0) {
            BookRecord record = BookManager.getInstance().findBook(bookId);
            if (record != null) {
                if (record.type == 8) {
                    return;
                }
            } else {
                return;
            }

            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // destroyWebView may have nulled the field during the 100 ms delay.
                    if (webView == null) {
                        return;
                    }

                    webView.loadUrl("javascript:addBookShelfCallback();");
                    bookShelfAdded = true;
                }
            }, 100);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the static flag, tears down the WebView, then disposes the subscription so no
        // queued share event reaches a destroyed view.
        isReading = false;
        destroyWebView();
        disposables.dispose();
    }
    /**
     * Detaches the WebView from its parent before destroy(), which requires it to still have a
     * parent. Setting the field to null afterwards is what the delayed tasks and the share handler
     * check for.
     */
    public void destroyWebView() {
        if (webView != null) {
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Methods the page calls as window.item.*; they arrive on a WebView thread, not the UI thread.
     */
    public class ItemJsInterface{
        @JavascriptInterface
        public void clickItem(String cName,String jumpUrl){
            Logger.log("clickItem>>");
            Intent intent = new Intent(DetailActivity.this,DetailActivity.class);
            intent.putExtra("url",jumpUrl);
            intent.putExtra("title",cName);
            startActivity(intent);
            Log.e("Detail", "JsInteration,url:" + jumpUrl);
        }
        @JavascriptInterface
        public void payForAlipaySDK(String s,String ss){
            Logger.log("payForAlipaySDK>>");
        }
        @JavascriptInterface
        public void payForWechartSDK(String ss){
            Logger.log("payForWechartSDK>>");

        }
        @JavascriptInterface
        public void clickMenu(final int bidx, final String bname){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Integer bookId = Integer.valueOf(bidx);
                    int curpage = 1;
                    if (bidx == 0) {
                        return;
                    }

                    BookRecord record = BookManager.getInstance().findBook(bidx);
                    long recordId = 0;
                    if (record != null) {
                        recordId = record.id;
                        curpage = record.chapterId;
                    } else {
                        String cvsrc = "";
                        recordId = BookManager.getInstance().addBook(bidx, cvsrc, GlobalVar.removeCurBookCoverImgSrc(), 8);
                    }

                    BookReadActivity.startReadActivityWithIndex(DetailActivity.this,4009, bookId, recordId, "", curpage, 0,0);
                }
            });
        }
        @JavascriptInterface
        public void clickRead(final int bidx, final int mnum, final String purl) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isReading = false;
                    Logger.log("clickRead>>bookId:" + bidx + ">>menuId:" + mnum + ">>readUrl:" + purl);
                    Integer bookId = Integer.valueOf(bidx);
                    int menuIndex = mnum;
                    if (bidx == 0) {
                        return;
                    }

                    BookRecord record =BookManager.getInstance().findBook(bidx);
                    long recordId;
                    if(record != null) {
                        recordId = record.id;
                        if(menuIndex == 1) menuIndex = record.chapterId;
                    }else {
                        String cvsrc = "";
                        recordId = BookManager.getInstance().addBook(bidx, cvsrc, GlobalVar.removeCurBookCoverImgSrc(), 8);
                    }

                    BookReadActivity.startReadActivity(DetailActivity.this,4009,bookId, recordId, "", menuIndex, 0);
                }
            });

        }
        @JavascriptInterface
        public void addBookShelf(int bookId,String bookName,String imgUrl){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!bookShelfAdded) {
                        bookShelfAdded = true;
                        addToShelf(bookId, bookName, imgUrl);
                        webView.loadUrl("javascript:addBookShelfCallback();");
                    }
                }
            });
        }
        @JavascriptInterface
        public void getName(String name){
            Log.e("DetailAcitity","name:"+name);
        }
        @JavascriptInterface
        public void getImgUrl(String url){
            Log.e("DetailAcitity","url:"+url);
            GlobalVar.setCurBookCoverImgSrc(url);
        }
    }
    /**
     * Becomes true once the page has sent share info. A later successful share then requests task
     * info instead of calling the page's JS callback.
     */
    private boolean hasShareInfo = false;
    private ShareInfo shareInfo = null;
    public class FreeJsInterface{
        @JavascriptInterface
        public void repostShareInfo(final String specialTitle, final String detail, final String imgUrl, final String url, final String mBookId){
            Logger.log("repostShareInfo>>specialTitle:"+specialTitle+">>Detail:"+detail+">>ImgUrl:"+imgUrl+">>Url:"+url+">>mBookId:"+mBookId);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareInfo = new ShareInfo(specialTitle,detail,imgUrl,url);
                    findViewById(R.id.iv_share).setVisibility(View.VISIBLE);
                    hasShareInfo=true;
                    findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new ShareDialog.Builder().setUrl(url).setDetail(detail).setImageId(imgUrl).setTitle(specialTitle).build().show(getFragmentManager(),"share_detail");
                        }
                    });
                    if (TextUtils.isEmpty(mBookId) || mBookId.equals("-1")) {

                    } else {
                        try {
                            bookId = Integer.parseInt(mBookId);
                            refreshShelfState();
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }
            });
        }
        @JavascriptInterface
        public void shareWechat(final String specialTitle, final String detail, final String imgUrl, final String url){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareHelper.share(0,DetailActivity.this,url,specialTitle,detail,imgUrl);
                }
            });
        }
        @JavascriptInterface
        public void shareWechatMoments(final String specialTitle, final String detail, final String imgUrl, final String url){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareHelper.share(1,DetailActivity.this,url,specialTitle,detail,imgUrl);
                }
            });
        }
        @JavascriptInterface
        public void shareBook(final String specialTitle, final String detail, final String imgUrl, final String url){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareHelper.share(1,DetailActivity.this,url,specialTitle,detail,imgUrl);
                }
            });
        }
        @JavascriptInterface
        public void toUserDetail(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(DetailActivity.this, UserInfoActivity.class));
                }
            });
        }
        @JavascriptInterface
        public void toMainIndex(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    goHome();
                }
            });
        }
        @JavascriptInterface
        public void getUserInfo(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("loginType", UserModel.logintype).put("avatar",UserModel.avatarurl).put("ggid", UserModel.ggid).put("nickName", UserModel.nickname);
                        webView.loadUrl("javascript:getUserInfoCallback(" + obj.toString() + ")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }
    /**
     * Holds the four share fields that repostShareInfo receives.
     */
    class ShareInfo{
        public String specialTitle;
        public String detail;
        public String imgUrl;
        public String url;
        ShareInfo(String specialTitle, String detail, String imgUrl, String url){
            this.specialTitle = specialTitle;
            this.detail = detail;
            this.imgUrl = imgUrl;
            this.url = url;
        }
    }
}
