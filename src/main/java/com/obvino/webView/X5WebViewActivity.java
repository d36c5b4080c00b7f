package com.obvino.webView;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvino.BaseActivity;
import com.obvino.view.TopView;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.TopViewUtil;

/**
 * A web page: the intent's "url" in a web view, under the intent's "title" or else the page's
 * own. Links open in the same view and the back key goes back through them. The intent's "type"
 * (0 a page, 1 a comic's first chapter, 3 an outside page) shows them all alike.
 */
public class X5WebViewActivity extends BaseActivity {

    private TopView topView;
    private WebView webView;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_web_page);
        topView = (TopView) findViewById(R.id.topview);
        TopViewUtil.setup(this, topView);
        topView.setBaseActivity(this);
        title = getIntent().getStringExtra("title");
        topView.setBacktTitle(title == null ? "" : title);

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if ((title == null || title.length() == 0) && view.getTitle() != null) {
                    topView.setBacktTitle(view.getTitle());
                }
            }
        });
        String url = getIntent().getStringExtra("url");
        if (url != null && url.length() > 0) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
