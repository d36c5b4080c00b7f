/*
 * Hosts a search page in a WebView under a text box. Typing loads a fuzzy-search URL built from
 * the keyword, clearing the box reloads the search home page, and the search button or IME action
 * loads a search URL with a book_name parameter. Every URL loaded here, including in-page
 * navigations, goes through rememberTag first, while http links that WebUrls.isOwnPage rejects are
 * handed to UrlParams.openUrl instead. Page JavaScript calls back through two bridge objects, one
 * of which opens a detail screen or registers the book in BookManager and starts the reader. The
 * WebViewClient and WebChromeClient share the loadFailed flag and drive the failure view and
 * progress bar.
 */
package jb.activity.mbook.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvino.BaseActivity;
import com.obvino.GlobalVar;
import com.obvino.database.BookManager;
import com.obvino.database.BookRecord;
import com.obvino.protocol.WebUrls;
import com.obvino.readpage.BookReadActivity;
import com.obvino.util.UrlParams;

import jb.activity.mbook.R;
import jb.activity.mbook.bar.StatusBarBuilder;
import jb.activity.mbook.ui.widget.MWebView;
import jb.activity.mbook.utils.ObviNoContact;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.log.Logger;
import jb.activity.mbook.utils.web.WebBridge;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private MWebView webView;
    private String homeUrl;
    private EditText searchInput;
    private ProgressBar progressBar;
    /**
     * One-shot flag: while true, the next non-empty text change skips the fuzzy search and clears
     * the flag instead; it is set before a programmatic setText so the shown text does not trigger
     * another load.
     */
    private boolean skipNextTextChange;
    private View loadFailView;
    /**
     * Set by either onReceivedError override and reset in onPageStarted; onPageFinished hides
     * loadFailView only while it is false, so an error during a load keeps the failure view up.
     */
    private boolean loadFailed = false;
    /**
     * Plain view colored from R.color._B5000000, passed to OverlayUtils.updateOverlay with false
     * at creation and with true on night-mode changes.
     */
    private View maskView;

    /**
     * Message 1001 carries title and url in its Bundle; every other what value is ignored.
     * Returning false lets the Handler's own handleMessage run afterwards as well.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 1001: {
                    Bundle bundle = msg.getData();
                    String title = bundle.getString("title");
                    // Set before setText so the TextWatcher does not follow the text change with a
                    // fuzzy-search load that would replace the url loaded next.
                    skipNextTextChange = true;
                    searchInput.setText(title);
                    String url = bundle.getString("url");
                    webView.loadUrl(url);
                    break;
                }
            }

            return false;
        }
    });

    /**
     * Hides the keyboard attached to editText's window; flag 0 applies neither HIDE_IMPLICIT_ONLY
     * nor HIDE_NOT_ALWAYS.
     */
    public void hideKeyboard(Context context, EditText editText) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Asks the input method to show the keyboard for editText, with no show flags.
     */
    public void showKeyboard(Context context, EditText editText) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android throws if a window feature is requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search);
        setupStatusBar();
        webView = (MWebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        searchInput = (EditText) findViewById(R.id.ed_book_search);
        loadFailView = findViewById(R.id.rl_loading_fail);
        View btnBack = findViewById(R.id.iv_back);
        View btnSearch = findViewById(R.id.ibt_book_search);
        btnSearch.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        // homeUrl is both the first page the WebView loads and the page an emptied search box
        // returns to.
        homeUrl = WebUrls.searchUrl;

        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null for IME actions, hence the null check; since && binds tighter than
                // ||, the key test only qualifies the Enter-key case, which fires on key down.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || event != null
                        && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    search();
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty box reloads the home page; this check runs before the skip flag is
                // consulted, so an empty programmatic setText leaves the flag set for the next
                // change.
                if (TextUtils.isEmpty(charSequence)) {
                    webView.loadUrl(rememberTag(homeUrl));
                    return;
                }

                if (!skipNextTextChange) {
                    String u = WebUrls.fuzzySearchUrl;
                    // The keyword is URL-encoded and one load is issued per text change; for
                    // example typing "a" then "b" loads the fuzzy URL with keyword=a and then
                    // keyword=ab.
                    String url = rememberTag(u) + "&keyword=" + Uri.encode(charSequence.toString());
                    Log.e("search", "url1:" + url + ",u:" + u);
                    webView.loadUrl(url);
                } else {
                    skipNextTextChange = false;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Also issues the first loadUrl of homeUrl.
        configureWebView();
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this,maskView,false);


        // 监听WebView的滚动事件
        webView.setScrollListener(new MWebView.ScrollListener() {
            // Any scroll reported by MWebView hides the keyboard.
            @Override
            public void onScrolled() {
                // 滚动时收起输入法
                hideKeyboard(SearchActivity.this,searchInput);
            }
        });

        // Shows the keyboard once, 1000 ms after onCreate, on the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(SearchActivity.this, searchInput);
            }
        }, 1000);
    }

    private void setupStatusBar() {
        StatusBarBuilder.with(this)
                .statusBarColor(R.color.white)
                .darkFont(true)
                .init();
    }

    @Override
    protected void onNightModeUpdated() {
        super.onNightModeUpdated();
        OverlayUtils.updateOverlay(this,maskView,true);
    }

    protected void onResume() {
        super.onResume();
        com.d.a.b_2.b(this);
    }

    /**
     * Hides the keyboard before closing, for the back button in onClick and any other finish()
     * call.
     */
    @Override
    public void finish() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        super.finish();
    }

    public void onPause() {
        super.onPause();
        com.d.a.b_2.a(this);
    }

    /**
     * Turns on JavaScript and DOM storage, disables the HTTP cache so pages come from the network,
     * loads homeUrl, then installs the two clients and the JavaScript bridges.
     */
    @SuppressLint("JavascriptInterface")
    private void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.supportMultipleWindows();
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);


        webView.loadUrl(rememberTag(homeUrl));

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The "http" prefix also matches https. External pages leave through
                // UrlParams.openUrl; own pages and non-http schemes are reloaded here after
                // rememberTag. Returning true in both branches stops the WebView's default
                // navigation.
                if (url.startsWith("http") && !WebUrls.isOwnPage(url)) {
                    UrlParams.openUrl(SearchActivity.this, url);
                    return true;
                }
                String taggedUrl = rememberTag(url);
                view.loadUrl(taggedUrl);
                Log.e("ShowGirl", "url:" + taggedUrl);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.log("onReceivedError=>" + description);
                loadFailed = true;
                checkNetwork(true);
                loadFailView.setVisibility(View.VISIBLE);
                loadFailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        webView.loadUrl(tag);
                    }
                });
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Logger.log("onReceivedError=>" + error.toString());
                checkNetwork(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request.isForMainFrame())
                    {
                        Logger.log("isForMainFrame=>" + request.isForMainFrame());
                        loadFailed = true;
                        loadFailView.setVisibility(View.VISIBLE);
                        loadFailView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                webView.loadUrl(tag);
                            }
                        });
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the load on any certificate error rather than continuing.
                handler.cancel();
                Logger.log("onReceivedSslError=>");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Cleared for each new page so a retry that succeeds lets onPageFinished hide the
                // failure view.
                loadFailed = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!loadFailed) {
                    loadFailView.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; below that it is shown again if hidden and set to the
                // value, so 40 fills 40 of the bar's max.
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

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        SearchJsInterface jsInterface = new SearchJsInterface();
        // Page scripts reach SearchJsInterface as the global object item and the ObviNoContact
        // bridge as ggbookcontact.
        webView.addJavascriptInterface(jsInterface, "item");
        webView.addJavascriptInterface(new ObviNoContact(this, null, new WebBridge(webView, null)), "ggbookcontact");

        webView.setHorizontalScrollBarEnabled(false); //水平不显示小方块

        webView.setVerticalScrollBarEnabled(false); //垂直不显示小方块
    }

    /**
     * Hides the keyboard, then loads the fuzzy-search URL with the box's text, URL-encoded, as
     * book_name; an empty box loads nothing.
     */
    private void search() {
        hideInputMethod();

        String text = searchInput.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            String u = rememberTag(WebUrls.fuzzySearchUrl);
            String url = u + "&book_name=" + Uri.encode(text);
            Log.e("SearchActivity", "url:" + url);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_book_search:
                search();
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    protected void onDestroy() {

        // super.onDestroy runs first, then the WebView is torn down.
        super.onDestroy();
        releaseWebView();
    }

    /**
     * Detaches the WebView from its parent before destroy and nulls the field, so a second call
     * does nothing. The cast requires the WebView to still have a ViewGroup parent.
     */
    public void releaseWebView() {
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
    protected boolean shouldCheckNetwork() {
        return true;
    }

    public class SearchJsInterface {

        @JavascriptInterface
        public void clickItem(String title, String url) {
            Log.e("SearchActivity", "title:" + title);
            Intent intent = new Intent(SearchActivity.this, DetailActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            startActivity(intent);
            Log.e("Detail", "JsInteration,url:" + url);
        }

        @JavascriptInterface
        public void clickMenu(int bookId) {
            if (bookId == 0) return;
            //如果该书本在数据库中已存在，则获取对应本书在数据库中的bookrawid
            BookRecord bookRecord=BookManager.getInstance().findBook(bookId);
            long bookRawId;
            if(bookRecord!=null){
                bookRawId=bookRecord.id;
            }else{
                String imageSrc=GlobalVar.removeCurBookCoverImgSrc();
                bookRawId=BookManager.getInstance().addBook(bookId,"",imageSrc, 8);
            }
            BookReadActivity.startReadActivity(SearchActivity.this,4009,bookId,bookRawId,"",1,0);
        }

        @JavascriptInterface
        public void clickRead(int bookId, int copyCode, String bookName) {
            if (bookId == 0) return;
            //如果该书本在数据库中已存在，则获取对应本书在数据库中的bookrawid
            BookRecord bookRecord=BookManager.getInstance().findBook(bookId);
            long bookRawId;
            if(bookRecord!=null){
                bookRawId=bookRecord.id;
            }else{
                String imageSrc=GlobalVar.removeCurBookCoverImgSrc();
                bookRawId=BookManager.getInstance().addBook(bookId,"",imageSrc, 8);
            }
            BookReadActivity.startReadActivity(SearchActivity.this,4009,bookId,bookRawId,"",1,0);

        }
    }
}
