package com.obvino.search;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvino.GlobalVar;

import jb.activity.mbook.R;

/** The search result view: a web search bar above the web host's search page for the key. */
public class SyncListener extends LinearLayout {
	private TextView searchBar;
	private WebView webView;
	private String key;
	private int type;

	public SyncListener(Context context, AttributeSet attrs, String key, int type) {
		super(context, attrs);
		setOrientation(VERTICAL);
		inflate(context, R.layout.layout_search_result_store2, this);
		searchBar = (TextView) findViewById(R.id.search_web_bar_store2);
		webView = (WebView) findViewById(R.id.search_result_web_store2);
		webView.setWebViewClient(new WebViewClient());
		setSearchInfo(key, type);
	}

	public TextView getShenmaSearchBar() {
		return searchBar;
	}

	public void setSearchInfo(String key, int type) {
		this.key = key;
		this.type = type;
	}

	public void load() {
		if (key == null) {
			return;
		}
		KeywordSuggestHelper.getInstance().add(key);
		webView.loadUrl(GlobalVar.host + "/webApp/volcano/search.html?key=" + Uri.encode(key));
	}
}
