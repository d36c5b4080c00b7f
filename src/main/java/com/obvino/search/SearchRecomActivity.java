/*
 * Search screen that switches between an index container, which hosts a RecomFragment, and a
 * result container, which holds a SyncListener for one keyword and search type. Intents arrive
 * through a main-looper handler, both the launch intent (after a 500 ms delay) and later ones from
 * onNewIntent. The handler reads "search_key_word" and "search_st" and shows either the index or
 * the results. Typing fills a suggestion list from KeywordSuggestHelper. A recommended entry taken
 * from the loaded pages is placed in the empty input, stored as the input's tag and drawn in
 * pureColor. The search button then searches either by that tagged RecInfo or by the typed text.
 * Back leaves the results for the index unless the results came from the launch intent.
 */
package com.obvino.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obvino.BaseActivity;
import com.obvino.protocol.control.dataControl.RecItem;
import com.obvino.protocol.data.RecInfo;
import com.obvino.recom.RecomFragment;
import com.obvino.recom.RecomListListener;
import com.obvino.util.AppUtils;
import jb.activity.mbook.utils.log.Logger;
import com.obvino.util.ToastUtils;
import com.obvino.view.TopView;
import com.obvino.webView.X5WebViewActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinResourceLoader;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class SearchRecomActivity extends BaseActivity implements View.OnClickListener,
RecomListListener
{
	public static String KEY_UPDATE_TIME = "updatetime";
	public static String KEY_KEYWORD = "key";
	public static String KEY_INPUT_DATE = "inputdate";
	public static String KEY_KEYS_DATE = "keysdate";
	public static String KEY_LIST_DATE = "listdate";
	/**
	 * 顶部搜索栏
	 */
	private TopView topView;
	/**
	 * 容器
	 */
	private FrameLayout indexContainer;
	private LinearLayout resultContainer;
	/**
	 * 联想数组
	 */
	private ListView keywordList;
	/**
	 * 遮罩
	 */
	private View maskView;
	/**
	 * 当前Activity
	 */
	private SearchRecomActivity self = this;
	/**
	 * 空帧
	 */
	FrameLayout emptyFrame = null;
	/**
	 * 推荐列表
	 */
	private RecomFragment recomFragment = null;
	/**
	 * lightColor is used for type 0 input text (typed or searched) and pureColor for type 1 (the
	 * recommended entry).
	 */
	private int lightColor = 0xFF666666;
	private int pureColor = 0xFFC2C2C2;
	private SharedPreferences preferences = null;
	private KeywordAdapter keywordAdapter = null;
	private SyncListener resultView = null;
	/**
	 * 关键字
	 */
	private String keyword = "";
	/**
	 * 搜索类型
	 */
	private int searchType = 0;
	/**
	 * True when the launch intent carried a keyword; handleBack then closes the screen instead of
	 * returning to the index. Only the launch message (arg1 1) changes this flag.
	 */
	private boolean fromStartIntent = false;
	/**
	 * Name of the recommended entry last placed in the input; the focus listener and the text
	 * watcher compare the current text against it.
	 */
	private String lastSelectedKeyword = "";
	/**
	 * An empty or missing keyword shows the index and calls recomFragment.onVisible, which loads
	 * only while its list is empty. Any other keyword goes straight to showResult with the
	 * intent's search type, which defaults to 0.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message message)
		{
			super.handleMessage(message);
			if (message.obj == null) 
				return;
			
			if (message.obj instanceof Intent)
			{
				Intent intent = (Intent) message.obj;
				keyword = intent.getStringExtra("search_key_word"); //在这里接收搜索页面传过来的值
				searchType = intent.getIntExtra("search_st", 0);

				if (keyword == null || keyword.equals(""))
				{
					if(message.arg1==1)
						fromStartIntent = false;
					resultContainer.setVisibility(View.GONE);
					indexContainer.setVisibility(View.VISIBLE);
					recomFragment.onVisible();
				} else
				{
					if(message.arg1==1)
						fromStartIntent = true;

					showResult(keyword, searchType);
					
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_search_recom_layout);
		TopViewUtil.setup(self, findViewById(R.id.topview));
		topView = (TopView) findViewById(R.id.topview);
		topView.setBackTitleVisibility(View.GONE);
		topView.getBackView().setOnClickListener(this);
		topView.getSearchView().setOnClickListener(this);
		topView.getClearImg().setOnClickListener(this);
		topView.setSelcetorVisibility(View.GONE);
		topView.setInputViewVisibility(View.VISIBLE);
		preferences = getSharedPreferences("search_date_uptime",
				Context.MODE_PRIVATE);
		indexContainer = (FrameLayout) findViewById(R.id.search_index);
		resultContainer = (LinearLayout) findViewById(R.id.search_resultly);
		keywordList = (ListView) findViewById(R.id.keyword_listview);
		// The fragment attaches its own root view to indexContainer; 4637 is also the value
		// getPageType returns.
		recomFragment = new RecomFragment(this, indexContainer, 4637, this);

		// The activity's own top bar carries the search input, so the fragment's bar is hidden.
		recomFragment.getTopView().setVisibility(View.GONE);
		
		keywordAdapter = new KeywordAdapter(self);

		keywordList.setOnItemClickListener(keywordAdapter);
		keywordList.setAdapter(keywordAdapter);

		recomFragment.getListView().setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// A drag on the list hides the keyboard and the suggestions. Returning false lets
				// the list still scroll.
				if (event.getAction() == MotionEvent.ACTION_MOVE)
				{
					AppUtils.hideKeyboard(self);
					clearKeywordList();
				}

				return false;
			}
		});
		// Removing the watcher first keeps it from being registered twice on the same input.
		topView.getInputView().removeTextChangedListener(textWatcher);
		topView.getInputView().addTextChangedListener(textWatcher);
		topView.getInputView().setOnFocusChangeListener(new View.OnFocusChangeListener()	{
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText view=(EditText) v;
				Object obj=view.getTag();
				if(obj!=null&&obj instanceof RecInfo){
					RecInfo recInfo=(RecInfo) obj;
					if(hasFocus) {
						// When the input still shows the recommended entry, gaining focus empties
						// it so the user starts typing fresh.
						if (recInfo!=null&&view.getText().toString().equals(lastSelectedKeyword)){
							setInputText("", 0);
						}
					}
				}
			}
		});
		restartIfSessionInvalid();
		onSkinUpdated();
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		OverlayUtils.updateOverlay(this, maskView, false);
		
		Message msg = new Message();
		msg.obj = getIntent();
		// arg1 1 marks this as the launch intent, so the handler updates fromStartIntent; messages
		// from onNewIntent leave it at 0.
		msg.arg1 = 1;
		handler.sendMessageDelayed(msg, 500);
	}

	/**
	 * 文字改变时的监听器，为键盘提示
	 */
	private TextWatcher textWatcher = new TextWatcher()
	{

		// Runs on every edit, including edits made by setInputText. It asks for up to 5
		// suggestions for the full text and shows the clear button only for non-empty text. If the
		// input is tagged with a RecInfo and the text no longer matches its name, for example the
		// grey entry "X" edited to "Xa", the text switches to lightColor. If the text still
		// matches lastSelectedKeyword, the clear button stays hidden.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			String text = topView.getInputView().getText().toString();
			List<KeywordItem> list = KeywordSuggestHelper.getInstance().search(text,5);
			// The cast requires the helper to return an ArrayList.
			keywordAdapter.setItems((ArrayList<KeywordItem>) list);
			if (text == null || text.equals(""))
			{
				topView.getClearImg().setVisibility(View.GONE);
			} else
			{
				topView.getClearImg().setVisibility(View.VISIBLE);
			}
			if (keywordAdapter.getCount() > 0)
			{
				keywordList.setVisibility(View.VISIBLE);
			} else
			{
				keywordList.setVisibility(View.GONE);
			}

			Object object = topView.getInputView().getTag();
			if (object != null && object instanceof RecInfo)
			{
				RecInfo recInfo = (RecInfo) object;
				if (recInfo == null || !text.equals(recInfo.getName()))
				{
					// A null text only changes the colour; the typed content is left as it is.
					setInputText(null, 0);
				} else
				{
					if (topView.getInputView().getText().toString().equals(lastSelectedKeyword))
					{
						topView.getClearImg().setVisibility(View.GONE);
					}
				}
			} else 
			{
				// 当输入框中有内容的时候并且tag时null的时，tag的推荐词信息肯定是空的
				if(text!=null&&!text.equals(""))
				{
					setInputText(null, 0);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			topView.getInputView().getText().toString();
		}
	};

	/**
	 * 清除推荐词界面
	 */
	public void clearKeywordList()
	{
		if (keywordAdapter != null)
		{
			if (keywordAdapter.getCount() > 0)
			{
				// Clears the adapter's item list directly and refreshes it only when it had
				// entries; the list view is hidden in either case.
				keywordAdapter.items.clear();
				keywordAdapter.notifyDataSetChanged();
			}
			keywordList.setVisibility(View.GONE);
		}
	}

	/**
	 * type 0 selects lightColor and type 1 selects pureColor; any other type keeps the current
	 * colour. A null text changes only the colour. A non-null text replaces the content, which
	 * fires textWatcher, and then the cursor moves to the end.
	 */
	public void setInputText(String text, int type)
	{
		if (topView.getInputView() != null)
		{
			if (type == 0)
			{
				topView.getInputView().setTextColor(lightColor);
			} else if (type == 1)
			{
				topView.getInputView().setTextColor(pureColor);
			}
			if (text != null)
			{
				topView.getInputView().setText(text);
				moveCursorToEnd();
			}

		}
	}
	@Override
	protected void onSkinUpdated() {
		super.onSkinUpdated();
		topView.applySkin(SkinResourceLoader.getToolbarBackground(self), SkinResourceLoader.getSearchDrawable(self));
	}
	@Override
	protected void onNightModeUpdated() {
		super.onNightModeUpdated();
		OverlayUtils.updateOverlay(this, maskView, true);
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		KeywordSuggestHelper.getInstance().release();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// arg1 stays 0 here, so a later intent never changes fromStartIntent.
		Message message = new Message();
		message.obj = intent;
		handler.sendMessage(message);
	}

	/**
	 * 显示搜索结果
	 * @param key
	 * @param type
	 */
	public void showResult(String key, int type)
	{
		// Each search throws away the previous SyncListener and builds a new one for key and type.
		// setInputText fills the input, which fires the watcher and may show suggestions, so
		// clearKeywordList must run after it to hide them.
		resultContainer.removeAllViews();
        resultView = new SyncListener(self,null,key,type);
        resultView.getShenmaSearchBar().setOnClickListener(this);
		
		resultView.setSearchInfo(key, type);
		
		resultContainer.addView(resultView);
		indexContainer.setVisibility(View.GONE);
		resultContainer.setVisibility(View.VISIBLE);
		resultView.load();
		setInputText(key, 0);
		clearKeywordList();
	}

	private void handleBack() {
		// Results shown from an in-screen search go back to the index; results from the launch
		// intent, or the index itself, close the activity.
		if (resultContainer.getVisibility() == View.VISIBLE && !fromStartIntent) {
			AppUtils.hideKeyboard(self);
			resultContainer.setVisibility(View.GONE);
			indexContainer.setVisibility(View.VISIBLE);
			clearKeywordList();
		} else {
			AppUtils.hideKeyboard(self);
			this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{		  
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            handleBack();
            // The back key is consumed on both down and up, so only handleBack acts on it.
            return true;
        }
        return super.onKeyDown(keyCode,event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// 关心“返回”键
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void finish() {
		super.finish();
		AppUtils.hideKeyboard(self);
	}

	@Override
	public void onClick(View v) {
		if (v == topView.getBackView()) {
			handleBack();
		} else if (v == topView.getSearchView()) {
			// Only space characters are removed, so "a b" is searched as "ab". replaceAll never
			// returns null, so only the empty check matters.
			String key = topView.getInputView().getText().toString().replaceAll(" ", "");
			if (key == null || key.equals("")) {
				ToastUtils.showShortToastResource(self, R.string.searchbookview_1);
			} else {
				Object object = topView.getInputView().getTag();
				// A tag whose name equals the key searches with that RecInfo's name and st and is
				// then cleared; any other key searches with type 0.
				if (object != null && key.equals(((RecInfo) object).getName())) {
					searchByRecInfo((RecInfo) object);
					topView.getInputView().setTag(null);
				} else {
					searchKeyword(key);
				}
				topView.getClearImg().setVisibility(View.VISIBLE);
			}

		} else if (v == topView.getClearImg()) {
			setInputText("", 0);
		}else if (v==resultView.getShenmaSearchBar()){
			// Unlike the search button, this path encodes the raw input, spaces included, into the
			// web search URL opened in X5WebViewActivity.
			String keys = topView.getInputView().getText().toString();
			Intent intent = new Intent(self, X5WebViewActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("url","https://yz.m.sm.cn/s?from=YOUR_PARTNER_ID&q="+Uri.encode(keys));
			intent.putExtra("title",keys);
			Logger.log("Url","https://yz.m.sm.cn/s?from=YOUR_PARTNER_ID&q="+Uri.encode(keys));
			startActivity(intent);
		}
	}

	protected void searchByRecInfo(RecInfo recInfo) {
		AppUtils.hideKeyboard(self);
		showResult(recInfo.getName(), recInfo.getSt());
		clearKeywordList();

	}

	protected void searchKeyword(String key) {
		AppUtils.hideKeyboard(self);
		showResult(key, 0);
		clearKeywordList();
	}

	@Override
	public int getPageType()
	{
		return 4637;
	}

	/**
	 * Applies only while the input is empty and the item has at least one RecInfo, always taking
	 * the first one; returns whether it was applied. The tag and lastSelectedKeyword are set
	 * before the text, so the watcher run by setInputText finds a match, keeps pureColor and hides
	 * the clear button.
	 */
	public boolean applyRecom(RecItem recItem) {
		if (recItem.getRecInfos() != null && recItem.getRecInfos().size() > 0) {
			if (topView.getInputView().getText().toString().equals("")) {
				topView.getInputView().setTag(recItem.getRecInfos().get(0));
				lastSelectedKeyword = recItem.getRecInfos().get(0).getName();
				setInputText(recItem.getRecInfos().get(0).getName(), 1);
				clearKeywordList();
				keywordList.setVisibility(View.GONE);
				moveCursorToEnd();
				return true;
			}
		}
		return false;
	}

	public void moveCursorToEnd()
	{
		CharSequence text = topView.getInputView().getText();
		// The text is moved only when it is Spannable, since Selection works on Spannable text.
		if (text instanceof Spannable)
		{
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	public ListView getKeywordList()
	{
		return keywordList;
	}

	@Override
	public void onRecomLoaded(List<RecItem> items)
	{
		// Style-118 items are taken out of the list that RecomFragment then gives its adapter, so
		// they never show up as rows. When two such items arrive, the first fills the input and
		// the second's applyRecom returns false, because the input is no longer empty.
		Iterator<RecItem> iter = items.iterator();
		while (iter.hasNext())
		{
			RecItem item = iter.next();
			if (item != null && item.getStyle() == 118)
			{
				iter.remove();
				applyRecom(item);
			}
		}


	}
}
