/*
 * Shows one web page inside a pager fragment and lets that page drive native screens. The url and
 * index come from newInstance through the arguments bundle. onCreateView inflates and binds the
 * views once and caches them in rootView; only index 0 starts loading at once, and other pages
 * wait for loadOnce. The WebViewClient keeps own http pages in this view, hands other links to the
 * system and shows failView when the main frame fails. Three JavaScript objects ("ggbookcontact",
 * "item", "free") let the page open details, start reading, share and fetch user info; most bridge
 * calls are posted to the UI thread.
 */
package jb.activity.mbook.ui.account;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obvino.GlobalVar;
import com.obvino.database.BookManager;
import com.obvino.database.BookRecord;
import com.obvino.protocol.WebUrls;
import com.obvino.readpage.BookReadActivity;
import com.obvino.util.ToastUtils;

import jb.activity.mbook.R;
import jb.activity.mbook.UserModel;
import jb.activity.mbook.ui.activity.DetailActivity;
import jb.activity.mbook.ui.activity.UserInfoActivity;
import jb.activity.mbook.ui.activity.ViewPagerActivity;
import jb.activity.mbook.utils.ObviNoContact;
import jb.activity.mbook.utils.log.Logger;
import jb.activity.mbook.utils.share.ShareHelper;
import jb.activity.mbook.utils.web.WebBridge;

import org.json.JSONException;
import org.json.JSONObject;

import ren.yale.android.cachewebviewlib.CacheWebView;

public class DetailWebFragment extends Fragment{
    private CacheWebView webView;
    private ProgressBar progressBar;
    private String url;
  io.reactivex.disposables.CompositeDisposable controller;
  private int index;
    private View failView;
    /**
     * Set by main-frame errors and cleared in onPageStarted; onPageFinished reads it so that
     * failView stays up after a failed load, because onPageFinished still fires after an error.
     */
    private boolean loadFailed = false;
    /**
     * May be null; requestEvent checks it before passing the page's touch request on.
     */
    private ViewPagerActivity.OnLoadStateListener pagerListener;
    /**
     * These statics are shared by every instance; isShowing is cleared in onDestroy and in
     * clickRead.
     */
    public static int pageIndex;
    public static boolean isPendingLoad = false;
    public static boolean isShowing = false;
  /**
   * Cached so that a later onCreateView returns the same view tree and WebView instead of
   * inflating again, which keeps the page that is already loaded.
   */
  private View rootView;
  /**
   * Guards loadOnce so that a second call does not set up and reload the page again.
   */
  private boolean inited=false;

  /**
   * The arguments bundle is the only place url and index are stored until bindViews reads them, so
   * the fragment must be created through this method.
   */
  public static DetailWebFragment newInstance(String url, int index) {
      DetailWebFragment fragment = new DetailWebFragment();
      Bundle bundle = new Bundle();
      bundle.putString("url", url);
      bundle.putInt("index",index);
      fragment.setArguments(bundle);
      return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // Only the first call inflates; later calls skip binding and setup and just return the cached
    // tree.
    if (rootView == null){
      rootView = inflater.inflate(R.layout.mvp_layout_pure_web,null);
      bindViews();
      // Index 0 is loaded eagerly because it is visible first; other indexes load only when
      // loadOnce is called.
      if (index==0){
        initWebView();
      }
    }
    return rootView;
  }

  /**
   * Does nothing until onCreateView has bound webView, and nothing after releaseWebView has
   * cleared it; inited is set only when setup actually ran, so an early call can be repeated
   * later.
   */
  public void loadOnce(){
    if (!inited){
      if (webView != null){
        initWebView();
        inited = true;
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    Logger.log("onResume");
  }
  private void bindViews() {
    // getArguments() is used without a null check, so a fragment built without newInstance fails
    // here.
    url  = getArguments().getString("url");
    index = getArguments().getInt("index");
      progressBar = (ProgressBar) rootView.findViewById(R.id.myProgressBar);
      webView = (CacheWebView) rootView.findViewById(R.id.webview);
      failView = rootView.findViewById(R.id.rl_loading_fail);
  }

    /**
     * Listeners and JavaScript objects are installed before the final loadUrl, so the first
     * navigation already goes through them.
     */
    private void initWebView() {
        webView.setLayerType(View.LAYER_TYPE_HARDWARE,null);
        showLoadingView();
      // Downloads are not handled inside the WebView: the link is handed to the system as
      // ACTION_VIEW, and a short toast is shown when no app can open it.
      webView.setDownloadListener(new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
          Uri uri = Uri.parse(url);
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          try {
            startActivity(intent);
          } catch (ActivityNotFoundException e) {
            ToastUtils.showShortToast(getActivity(), "您没有安装客户端");
          }
        }
      });
    webView.setWebViewClient(new WebViewClient() {

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
          // Returning true stops the WebView from navigating on its own. For example, an own-page
          // http url is loaded here explicitly, while "tel:123" or an http link to another site
          // goes to openExternal.
          if (url.startsWith("http") && WebUrls.isOwnPage(url)){
              view.loadUrl(url);
          }else {
              openExternal(url);
          }
            Log.e("Detail", "url:" + url);
        return true;
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.log("onReceivedError=>" + description);
            loadFailed = true;
            failView.setVisibility(View.VISIBLE);
            failView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailWebFragment.this.showLoadingView();
                    webView.loadUrl(url);
                }
            });
      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Logger.log("onReceivedError=>" + error.toString());

            // The version check guards isForMainFrame, which needs API 21. Failed sub-resources
            // such as images or scripts are only logged and do not show failView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.isForMainFrame()) {
                Logger.log("isForMainFrame=>" + request.isForMainFrame());
                loadFailed = true;
                failView.setVisibility(View.VISIBLE);
                failView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DetailWebFragment.this.showLoadingView();
                        webView.loadUrl(url);
                    }
                });
            }
      }

      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // cancel() makes the WebView drop any load that has a certificate error instead of going
        // on with it.
        handler.cancel();
        Logger.log("onReceivedSslError=>");
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
          // Network images are allowed again once a page finishes.
          webView.getSettings().setBlockNetworkImage(false);
        if (!loadFailed) {
          failView.setVisibility(View.GONE);
        }
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Reset at the start of each navigation, so a retry that succeeds hides failView when it
        // finishes.
        loadFailed = false;
      }
    });
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
          // At 100 the bar is hidden; the next load below 100 makes it visible again before
          // setting the progress.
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
    // The page reaches these objects as window.ggbookcontact, window.item and window.free; only
    // methods marked @JavascriptInterface can be called from script.
    webView.addJavascriptInterface(new ObviNoContact(getActivity(), null,new WebBridge(webView,null)), "ggbookcontact");
    webView.addJavascriptInterface(new DetailJsInterface(),"item");
    webView.addJavascriptInterface(new ShareJsInterface(),"free");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
        webView.getSettings().setMixedContentMode(0);
    }
      webView.loadUrl(url);
  }
    /**
     * A null or empty url is ignored; any other url is offered to the system, with a toast when
     * nothing can open it.
     */
    private void openExternal(String url){
        if (TextUtils.isEmpty(url)) return;
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
        } catch (ActivityNotFoundException e){
            ToastUtils.showShortToast(getActivity(),"您没有安装客户端");
        }
    }
    public void setPagerListener(ViewPagerActivity.OnLoadStateListener onLoadStateListener){
        pagerListener = onLoadStateListener ;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        isShowing = false;
        releaseWebView();
        if (controller != null)
        controller.dispose();
    }

    /**
     * The WebView is detached from its parent before destroy(). The cast assumes it still has a
     * ViewGroup parent; clearing the field makes a second call a no-op.
     */
    public void releaseWebView(){
        if (webView != null){
            webView.removeAllViews();
            ((ViewGroup)(webView.getParent())).removeView(webView);
            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }
    public void showLoadingView(){

    }
    public void hideLoadingView(){
    }
  /**
   * Exposed to the page as "item". Bridge methods run on a WebView background thread, so most of
   * them post their work to the UI thread through getActivity().
   */
  public class DetailJsInterface{
      @JavascriptInterface
      public void clickItem(String name, String url){
          Logger.log("clickItem>>");
          Intent intent = new Intent(getContext(), DetailActivity.class);
          intent.putExtra("url",url);
          intent.putExtra("title",name);
          startActivity(intent);
          Log.e("Detail","JsInteration,url:" + url);
      }
      @JavascriptInterface
      public void hideLoading(){
          getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                  Logger.log("hideLoading");
                  hideLoadingView();
              }
          });


      }
      @JavascriptInterface
      public void payForAlipaySDK(String account,String userid){
          Logger.log("payForAlipaySDK>>");
      }
      @JavascriptInterface
      public void payForWechartSDK(String content){
          Logger.log("payForWechartSDK>>");
      }
      @JavascriptInterface
      public void clickMenu(final int bookId,String bookTitle){
          getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // A bookId of 0 is ignored. A book already on the shelf opens at its saved
                // chapterId. Otherwise it is added with the cover from GlobalVar and opens at
                // chapter 1.
                if (bookId == 0)return;
                int menuIdCopy = 1;
                int allChapter = 0;
                BookRecord book = BookManager.getInstance().findBook(bookId);
                long recordId = 0;
                if (book != null){
                  recordId = book.id;
                  menuIdCopy = book.chapterId;
                }else{//不在书架
                  // addBook's return value becomes the record id passed to the reader, the same
                  // way an existing book's id is.
                  recordId = BookManager.getInstance().addBook(bookId,"", GlobalVar.removeCurBookCoverImgSrc(),8);
                }
                // Unlike clickRead, this uses startReadActivityWithIndex and adds a trailing 0
                // argument.
                BookReadActivity.startReadActivityWithIndex(getContext(),4009,Integer.valueOf(bookId),recordId,"",menuIdCopy,allChapter,0);
              }
          });
      }
      @JavascriptInterface
      public void clickRead(final int bookId,final int menuId,String chapterId){
          getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                  // Cleared before the bookId check, so a call with bookId 0 still clears
                  // isShowing.
                  isShowing = false;
                  int menuIdCopy = menuId;
                  int allChapter = 0;
                  Logger.log("clickRead>>bookId:" + bookId + ">>menuId:" + menuId + ">>readUrl:" + chapterId);
                  if (bookId == 0)return;
                  long recordId = 0;
                  BookRecord book = BookManager.getInstance().findBook(bookId);
                  if (book != null){
                      recordId = book.id;
                      if (menuIdCopy == 1){
                        menuIdCopy = book.chapterId;
                      }
                  }else{//不在书架
                      // A book not on the shelf is added with the cover url saved earlier by
                      // getImgUrl, and any menuId is used unchanged.
                      recordId = BookManager.getInstance().addBook(bookId,"", GlobalVar.removeCurBookCoverImgSrc(),8);
                  }

                  BookReadActivity.startReadActivity(getContext(),4009,Integer.valueOf(bookId),recordId,"",menuIdCopy,allChapter);
              }
          });

      }
      @JavascriptInterface
      public void addBookShelf(final int bookId, final String bookTitle, final String bookImg){

          getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {

              }
          });
      }
      @JavascriptInterface
      public void getName(String name){
          Log.e("DetailAcitity", "name:" + name);
      }
      @JavascriptInterface
      public void getImgUrl(String url){
          Log.e("DetailAcitity", "url:" + url);
          GlobalVar.setCurBookCoverImgSrc(url);
      }
  }
  /**
   * Exposed to the page as "free"; it handles touch hand-off, sharing and user info.
   */
  public class ShareJsInterface{
      @JavascriptInterface
      public void requestEvent(final boolean disallow){
          if (pagerListener != null){
              pagerListener.onLoadStateChanged(disallow);
          }
          getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                  webView.requestDisallowInterceptTouchEvent(disallow);
              }
          });
      }
      @JavascriptInterface
      public void repostShareInfo(String specialTitle, String detail, String ImgUrl, String Url, String mBookId){
          Logger.log("repostShareInfo>>specialTitle:" + specialTitle + ">>Detail:" + detail + ">>ImgUrl:" + ImgUrl + ">>Url:" + Url + ">>mBookId:" + mBookId);
      }
      /**
       * Passes 0 as the first share argument, while shareWechatMoments and shareBook both pass 1.
       */
      @JavascriptInterface
      public void shareWechat(final String title, final String detail, final String ImgUrl, final String Url){
          getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                  ShareHelper.share(0,getActivity(),Url,title,detail,ImgUrl);
              }
          });
      }
      @JavascriptInterface
      public void shareWechatMoments(final String title, final String detail, final String ImgUrl, final String Url){
          getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                  ShareHelper.share(1,getActivity(),Url,title,detail,ImgUrl);
              }
          });
      }

      @JavascriptInterface
      public void shareBook(final String title, final String detail, final String ImgUrl, final String Url){
          getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                 ShareHelper.share(1,getActivity(),Url,title,detail,ImgUrl);
              }
          });
      }

      @JavascriptInterface
      public void toUserDetail(){
          getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                  startActivity(new Intent(getActivity(), UserInfoActivity.class));
              }
          });
      }
      @JavascriptInterface
      public void toMainIndex(){
          getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
              }
          });
      }
      /**
       * Builds a JSON object from the static UserModel fields and hands it back by calling the
       * page's global getUserInfoCallback. A JSON object is also a valid JavaScript literal, so it
       * is pasted into the javascript: url as it is. A field that is null is left out, because
       * JSONObject.put removes the key for a null value.
       */
      @JavascriptInterface
      public void getUserInfo(){
          getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                  try {
                      JSONObject jsonObject = new JSONObject();
                      jsonObject.put("loginType", UserModel.logintype)
                              .put("avatar", UserModel.avatarurl)
                              .put("ggid", UserModel.ggid)
                              .put("nickName",UserModel.nickname);

                      String url = "javascript:" + "getUserInfoCallback(" + jsonObject.toString() + ")";
                      webView.loadUrl(url);

                  } catch (JSONException e) {
                      e.printStackTrace();
                  }
              }
          });
      }
  }
}
