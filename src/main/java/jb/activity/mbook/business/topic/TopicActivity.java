/*
 * Shows a topic page: the topic's header items first, then paged comments, with posting, replying
 * and praising. onCreate reads the topic id and name, builds the views and calls loadTopic. Every
 * request reports back to this activity, and onResult, onNoNetwork and onSuccess tell the requests
 * apart by their cache key. A topic-page response builds the list header and then starts the first
 * comment request, and each comment response advances pageIndex. Posting and praising need a sign
 * from buildSign, while replyCommentId and praisePosition carry the chosen comment from
 * onCommentAction to the request and its response.
 */
package jb.activity.mbook.business.topic;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.obvino.BaseActivity;
import com.obvino.account.UserInfoManager;
import com.obvino.http.ApiRequest;
import com.obvino.http.HttpRequest;
import com.obvino.http.HttpRequest.HttpMethod;
import com.obvino.http.ResultCallback;
import com.obvino.list.RetryClickListener;
import com.obvino.protocol.ProtocolType;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.NamedControl;
import com.obvino.protocol.control.dataControl.JsonHelper;
import com.obvino.protocol.control.dataControl.RecItem;
import com.obvino.protocol.data.UserInfo;
import com.obvino.util.AppUtils;
import jb.activity.mbook.utils.log.Logger;
import com.obvino.util.SignUtil;
import com.obvino.util.ToastUtils;
import com.obvino.view.ListViewBottom;
import com.obvino.view.ListViewExt;
import com.obvino.view.ListViewExt.OnEdgeListener;
import com.obvino.view.LoadingView;
import com.obvino.view.NetFailShowView;
import com.obvino.view.NetFailShowView.OnTryAgainClickListener;
import com.obvino.view.TopView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.ViewFactory.RecViewFactory;
import jb.activity.mbook.business.login.UserLoginActivity;
import jb.activity.mbook.business.setting.skin.SkinResourceLoader;
import jb.activity.mbook.business.topic.CommentListAdapter.OnCommentActionListener;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题详情页
 * 
 */
public class TopicActivity extends BaseActivity implements OnClickListener,
		OnScrollListener, RetryClickListener, TextWatcher, ResultCallback,
		OnTryAgainClickListener, OnCommentActionListener {

	private static final String TAG = "TopicActivity";

	private View statusBarOverlay;

	private TopView topView;

	private NetFailShowView netFailView;

	private ListViewExt commentList;

	private LoadingView loadingView;

	private ListViewBottom footerBottom;

	private EditText commentInput;

	private Button publishButton;

	private CommentListAdapter commentAdapter;

	private RecViewFactory commentViewFactory;

	private TopicPage topicPage;

	/**
	 * Zero means no topic: loadTopic and loadComments then return without sending a request.
	 */
	private int topicId = 0;

	private TopicComments topicComments;

	/**
	 * -1 means a new top-level comment; any other value is sent as the reply target and is cleared
	 * by emptying the input or by the back key.
	 */
	private int replyCommentId = -1;

	/**
	 * Index into the adapter's latest list, stored when praise is tapped and read again in
	 * handlePraiseResponse, since the response carries no position.
	 */
	private int praisePosition = -1;

	private int pageSize = 10;

	/**
	 * Zero-based page sent with each comment request and incremented after every comment response;
	 * at 0 the adapter data is replaced, later pages are appended.
	 */
	private int pageIndex = 0;

	/**
	 * Created only when a request ends with status 204, and removed again when the first comment
	 * is posted while there are no hot comments.
	 */
	private ImageView emptyHeader;

	private String topicName;

	private boolean isPraised = false;

	private int praiseNum = 0;

	@Override
	public int getPageType() {
		return 55559;
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_book_topic);
		Intent intent = getIntent();
		// A missing extra gives 0, so loadTopic sends nothing.
		topicId = intent.getIntExtra("topicId", 0);
		topicName = intent.getStringExtra("topicName");
		initViews();
		// Must follow initViews, because loadTopic shows loadingView.
		loadTopic(topicId);
		statusBarOverlay = new View(this);
		statusBarOverlay.setBackgroundColor(getResources().getColor(R.color._B5000000));
		OverlayUtils.updateOverlay(this, statusBarOverlay, false);
	}

	@Override
	protected void onSkinUpdated() {
		super.onSkinUpdated();
		topView.applySkin(SkinResourceLoader.getToolbarBackground(topView.getContext()),
				SkinResourceLoader.getSearchDrawable(topView.getContext()));
	}

	@Override
	protected void onNightModeUpdated() {
		super.onNightModeUpdated();
		OverlayUtils.updateOverlay(this, statusBarOverlay, true);
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		commentList = (ListViewExt) findViewById(R.id.lsv);
		footerBottom = new ListViewBottom(this);
		footerBottom.setOnClickReuqest(this);
		footerBottom.setFooterState(0);
		commentList.addFooterView(footerBottom);
		// Reaching an edge of the list is passed on as a click on the footer, which was given this
		// activity as its request listener; onRequestClick then loads the next comment page.
		commentList.setOnEdgeListener(new OnEdgeListener() {

			@Override
			public void onEdge(int direction) {
				footerBottom.onClick(footerBottom);
			}
		});

		commentList.setOnScrollListener(this);

		commentAdapter = new CommentListAdapter(this);
		commentAdapter.setActionListener(this);

		topView = (TopView) findViewById(R.id.topview);
		if (TextUtils.isEmpty(topicName)) {
			topView.setBacktTitle(R.string.topic);
		} else {
			topView.setBacktTitle(topicName);
		}
		topView.setBaseActivity(this);

		netFailView = (NetFailShowView) findViewById(R.id.netFailView);
		netFailView.setOnTryAgainClickListener(this);

		loadingView = (LoadingView) findViewById(R.id.loadingView);
		commentInput = (EditText) findViewById(R.id.topic_comment_content);
		publishButton = (Button) findViewById(R.id.topic_comment_publish);
		publishButton.setOnClickListener(this);
		commentInput.addTextChangedListener(this);
		TopViewUtil.setup(this, topView);
		// Called here so the skin is applied once at start, not only when it later changes.
		onSkinUpdated();
	}

	/**
	 * 请求话题页面数据
	 */
	private void loadTopic(int topicId) {
		if (topicId == 0) {
			return;
		}
		HttpRequest mHttpRequest = new HttpRequest();
		mHttpRequest.setContentType("application/json;charset=utf-8");
		mHttpRequest.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
		// The cache key set below is the only thing the result handlers use to recognise this
		// response.
		mHttpRequest.setPathSuffix("/v1/topic/android/" + topicId + "?");
		mHttpRequest.setCacheKey("topic_page_data");
		mHttpRequest.setCallback(this);
		mHttpRequest.start();
		// Hidden again by showHeaderComments or by the no-network handler.
		loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * 请求评论列表
	 * 
	 * @param topicId
	 */
	private void loadComments(int topicId) {
		if (topicId == 0) {
			return;
		}
		HttpRequest mHttpRequest = new HttpRequest();
		mHttpRequest.setMethod(HttpMethod.GET);
		mHttpRequest.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
		mHttpRequest.setContentType("application/json;charset=utf-8");
		mHttpRequest.setPathSuffix("/v1/topic/" + topicId + "/comment?");
		// The page comes from pageIndex, so with pageIndex 2 the query asks for page=2&size=10.
		mHttpRequest.addParam("page", pageIndex);
		mHttpRequest.addParam("size", pageSize);
		mHttpRequest.setCacheKey("topic_comment_data");
		Logger.log(TAG, mHttpRequest.buildUrl());
		mHttpRequest.setCallback(this);
		mHttpRequest.start();
		// Posted to the UI thread because this method is also called from onResult.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				footerBottom.setFooterState(3);
			}
		});
	}

	/**
	 * 发表评论
	 * 
	 * @param topicId
	 * @param content
	 */
	private void deliverComment(int topicId, String content) {
		// An empty sign means no logged-in user; buildSign has then already opened the login
		// screen and no request is sent.
		String sign = buildSign("topic_deliver_comment", topicId, replyCommentId);
		if (!TextUtils.isEmpty(sign)) {
			HttpRequest mHttpRequest = new HttpRequest();
			mHttpRequest.setMethod(HttpMethod.POST);
			mHttpRequest.setContentType("application/json;charset=utf-8");
			mHttpRequest.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
			mHttpRequest.setPathSuffix("/v1/topic/" + topicId + "/comment?");
			mHttpRequest.addDataParam("content", content);
			mHttpRequest.addDataParam("sign", sign);
			// The reply target is added only when the user chose a comment to reply to.
			if (replyCommentId != -1) {
				mHttpRequest.addDataParam("replyCommentId", "" + replyCommentId);
			}
			mHttpRequest.setCacheKey("topic_deliver_comment");

			mHttpRequest.setCallback(this);
			mHttpRequest.start();
		}
		// Disabled whether or not a request was sent; typing again re-enables it through
		// afterTextChanged, and the failure handlers for this cache key re-enable it too.
		publishButton.setEnabled(false);
	}

	/**
	 * 点赞
	 * 
	 * @param topicId
	 * @param commentId
	 */
	private void praiseComment(int topicId, int commentId) {
		String sign = buildSign("topic_praise_comment", topicId, commentId);
		if (!TextUtils.isEmpty(sign)) {
			HttpRequest mHttpRequest = new HttpRequest();
			mHttpRequest.setMethod(HttpMethod.POST);
			mHttpRequest.setContentType("application/json;charset=utf-8");
			mHttpRequest.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
			mHttpRequest.setPathSuffix("/v1/topic/" + topicId + "/comment/praise/" + commentId
					+ "?");
			// The sign is sent as the body parameter "data".
			mHttpRequest.addBodyParam("data", sign);
			mHttpRequest.setCacheKey("topic_praise_comment");
			mHttpRequest.setCallback(this);
			mHttpRequest.start();
		}
	}

	/**
	 * 生成签名
	 * 
	 * @param state
	 * @param topicId
	 * @param commentId
	 * @return
	 */
	private String buildSign(String state, int topicId, int commentId) {
		UserInfoManager mUserInfoManager = UserInfoManager.getInstance();
		String ad = null;
		if (mUserInfoManager != null) {
			UserInfo userInfo = mUserInfoManager.getUserInfo();
			// With no user or no ad value the user is sent to login and the method returns null.
			if (userInfo == null || TextUtils.isEmpty(userInfo.getAd())) {
				ToastUtils.showShortToast(this, "请登录后再进行评论~~");
				Intent intent = new Intent(this, UserLoginActivity.class);
				this.startActivity(intent);
			} else {
				ad = userInfo.getAd();
			}
		}
		if (!TextUtils.isEmpty(ad)) {
			// The signed text is "android", the user's ad value and the topic id, plus the comment
			// id for a praise, then a fixed suffix. For ad "x", topic 12 and comment 7 a praise
			// signs "androidx127" followed by the suffix. An unknown state or an encoding error
			// yields null.
			StringBuffer buffer = new StringBuffer();
			buffer.append("android");
			if (!TextUtils.isEmpty(state)) {
				if (state.equals("topic_deliver_comment")) {
					buffer.append(ad).append(topicId).append("TOPIC_COMMENT_SALT");
				} else if (state.equals("topic_praise_comment")) {
					buffer.append(ad).append(topicId).append(commentId)
							.append("TOPIC_COMMENT_PRAISE_SALT");
				} else {
					return null;
				}
				try {
					return SignUtil.sign(buffer.toString(), false);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 显示话题页头部视图
	 */
	private void showHeaderComments(final ArrayList<RecItem> boldlsit) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LinearLayout headerComment = new LinearLayout(TopicActivity.this);
				headerComment.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
				headerComment.setOrientation(LinearLayout.VERTICAL);
				commentViewFactory = RecViewFactory.getInstance();
				// Each RecItem becomes a view from RecViewFactory, and all are stacked vertically
				// in one list header.
				for (RecItem item : boldlsit) {
					View view = commentViewFactory.createView(TopicActivity.this, item);
					headerComment.addView(view);
				}

				commentList.addHeaderView(headerComment);
				commentList.setAdapter(commentAdapter);
				netFailView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 显示评论列表
	 * 
	 * @param comments
	 */
	private void showCommentPage(final TopicComments comments) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (comments != null) {
					// Replaces the adapter's hot and latest lists; a null argument leaves the list
					// unchanged.
					commentAdapter.setData(comments.getHotComments(), comments.getLatestComments());
					commentAdapter.notifyDataSetChanged();
					loadingView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 处理评论发表结果
	 * 
	 * @param result
	 */
	private void handleDeliverResponse(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			final JSONObject errorObject = jsonObject.getJSONObject("error");
			if (errorObject != null) {
				String errorCode = JsonHelper.getString("errorCode", errorObject);
				String errorMsg = JsonHelper.getString("errorMsg", errorObject);
				// On "SUCCESS" the returned comment is built from "data" as a latest comment (type
				// 2) and flagged as the first one.
				if (errorCode.equals("SUCCESS")) {
					JSONObject dataObject = jsonObject.getJSONObject("data");
					if (dataObject != null) {
						TopicComment comment = new TopicComment(dataObject);
						comment.setType(2);
						comment.setFirst(true);
						// With no hot comments the empty-state header is removed; otherwise the
						// first hot comment loses its first flag.
						if (commentAdapter.getHotList() == null
								|| commentAdapter.getHotList().size() <= 0) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									commentList.removeHeaderView(emptyHeader);
								}
							});
						} else {
							commentAdapter.getHotList().get(0).setFirst(false);
						}
						commentAdapter.insertComment(comment);

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Clearing the text fires afterTextChanged, which disables the
								// button and resets replyCommentId to -1.
								commentInput.setText(null);
								commentAdapter.notifyDataSetChanged();
								loadingView.setVisibility(View.GONE);
								ToastUtils.showShortToast(TopicActivity.this, "发表成功!!");
							}
						});
					}
				} else {
					// Any other code shows the server's errorMsg.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loadingView.setVisibility(View.GONE);
							ToastUtils.showShortToast(TopicActivity.this, errorMsg);
						}
					});
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void handlePraiseResponse(String result) {
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONObject errorObject = jsonObject.getJSONObject("error");
				if (errorObject != null) {
					String errorCode = JsonHelper.getString("errorCode", errorObject);
					if (!TextUtils.isEmpty(errorCode) && errorCode.equals("SUCCESS")) {
						if (commentAdapter != null && commentAdapter.getLatestList() != null) {
							// The comment is looked up by the position saved when praise was
							// tapped.
							TopicComment comment = commentAdapter.getLatestList().get(
									praisePosition);
							comment.setPraised(true);
							comment.addPraise();
							// The new count is stored in the adapter's praise states under the
							// comment id.
							commentAdapter.getPraiseStates().put(comment.getId(),
									comment.getPraiseCount());

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									commentAdapter.notifyDataSetChanged();
									loadingView.setVisibility(View.GONE);
								}
							});
						}
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								loadingView.setVisibility(View.GONE);
								ToastUtils.showShortToast(TopicActivity.this, "点赞失败, 请稍后重试!!");
							}
						});
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 号码掩码
	 * 
	 * @param nickname
	 * @return
	 */
	public String maskMiddle(String nickname) {
		String masked = "********";
		if (!TextUtils.isEmpty(nickname)) {
			// Keeps the first 4 and last 3 characters and puts "**" in place of the middle. For
			// example, "13812345678" becomes "1381**678". String.replace swaps every occurrence of
			// the middle part. Null, empty or of seven or fewer characters gives "********".
			if (nickname.length() <= 7) {
				return masked;
			}
			String temp = nickname.substring(4, nickname.length() - 3);
			nickname = nickname.replace(temp, "**");
			return nickname;
		}
		return masked;
	}

	/**
	 * 处理请求返回结果
	 */
	@Override
	public void onResult(ApiRequest request, BaseControl control) {
		if (control instanceof NamedControl) {
			String result = ((NamedControl) control).getText();
			Logger.log(TAG, result);
			if (TextUtils.isEmpty(result)) {
				return;
			}
			// The topic-page response builds the header and only then requests comments, so
			// comments always follow the header.
			if (request.getCacheKey().equals("topic_page_data")) {
				topicPage = new TopicPage(result);
				showHeaderComments((ArrayList<RecItem>) topicPage.getData().getItems());
				loadComments(topicId);
			} else if (request.getCacheKey().equals("topic_comment_data")) {
				topicComments = new TopicComments(result);
				// Only a response with at least one hot or latest comment changes the adapter;
				// later pages append only their latest comments.
				if (topicComments.getHotComments() != null
						&& topicComments.getHotComments().size() > 0
						|| (topicComments.getLatestComments() != null && topicComments
								.getLatestComments().size() > 0)) {

					if (pageIndex == 0) {
						showCommentPage(topicComments);
					} else {
						commentAdapter.appendComments(topicComments.getLatestComments());
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// When more pages remain, footer state 1 is set; otherwise the footer is
						// removed from the list.
						if (pageIndex < topicComments.getTotalPages()) {
							footerBottom.setFooterState(1);
						} else {
							commentList.removeFooterView(footerBottom);
						}
					}
				});
				pageIndex++;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						commentAdapter.notifyDataSetChanged();
					}
				});

			} else if (request.getCacheKey().equals("topic_deliver_comment")) {
				handleDeliverResponse(result);

				// The keyboard is hidden after any posting response, successful or not.
				AppUtils.hideKeyboard(this);
			} else if (request.getCacheKey().equals("topic_praise_comment")) {
				handlePraiseResponse(result);
			}
		}
	}

	/** The request has ended (ApiRequest calls this after every request). */
	@Override
	public void onError(ApiRequest request) {
	}

	/** No network. */
	@Override
	public void onNoNetwork(ApiRequest request) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Logger.log(TAG, "" + request.getStatusCode());
				loadingView.setVisibility(View.GONE);
				// Each request type fails differently: comments set footer state 2, the topic page
				// shows the retry view (tryAgainClickListener reloads it), and posting shows a
				// toast and re-enables the button.
				if (request.getCacheKey().equals("topic_comment_data")) {
					footerBottom.setFooterState(2);
				} else if (request.getCacheKey().equals("topic_page_data")) {
					netFailView.setVisibility(View.VISIBLE);
				} else if (request.getCacheKey().equals(
						"topic_deliver_comment")) {
					ToastUtils.showShortToastResource(TopicActivity.this, R.string.net_error_tip);
					publishButton.setEnabled(true);
				} else {
					ToastUtils.showShortToastResource(TopicActivity.this, R.string.net_error_tip);
				}
			}
		});
	}

	@Override
	public void onSuccess(ApiRequest request) {
		Logger.log(TAG, "" + request.getStatusCode());
		// 204 (No Content) adds an empty-state image as a list header; for the comment request the
		// footer goes to state 0, and for any other request a network-error toast is shown.
		if (request.getStatusCode() == 204) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					emptyHeader = new ImageView(TopicActivity.this);
					emptyHeader.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					emptyHeader.setPadding(0, 100, 0, 100);
					emptyHeader.setScaleType(ScaleType.FIT_XY);
					emptyHeader.setAdjustViewBounds(true);
					emptyHeader.setImageDrawable(getResources().getDrawable(R.drawable.emry_reply));
					commentList.addHeaderView(emptyHeader);
					if (request.getCacheKey().equals("topic_comment_data")) {
						footerBottom.setFooterState(0);
					} else {
						ToastUtils.showShortToastResource(TopicActivity.this, R.string.net_error_tip);
					}
				}
			});
		} else {
			// Any other status code is treated like a failure for the request's cache key.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (request.getCacheKey().equals("topic_comment_data")) {
						footerBottom.setFooterState(2);
					} else if (request.getCacheKey().equals(
							"topic_deliver_comment")) {
						ToastUtils.showShortToastResource(TopicActivity.this,
								R.string.net_error_tip);
						publishButton.setEnabled(true);
					} else {
						ToastUtils.showShortToastResource(TopicActivity.this, R.string.net_error_tip);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		if (v == publishButton) {
			String commentContent = commentInput.getText().toString().trim();
			Logger.log(TAG, commentContent);
			String reallyContent = commentContent;
			// Text holding both "@" and ":" loses everything up to and including the first ":", so
			// "@Ann:hi there" is sent as "hi there".
			if (commentContent.contains("@") && commentContent.contains(":")) {
				reallyContent = commentContent.substring(commentContent.indexOf(":") + 1);
			}
			deliverComment(topicId, reallyContent);
		}
	}

	@Override
	public void onRequestClick(View v) {
		loadComments(topicId);
	}

	/**
	 * 滚动监听
	 */
	@Override
	public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	/**
	 * 滚动变换状态监听
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any change of scroll state hides the keyboard.
		AppUtils.hideKeyboard(TopicActivity.this);
	}

	/**
	 * Snapshot of the text and the change start taken before each edit, used to undo a rejected
	 * insertion; suppressWatcher skips the callbacks caused by that undo.
	 */
	private int changeStart;
	private String pendingText;
	private boolean suppressWatcher;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (!suppressWatcher) {
			changeStart = start;
			pendingText = s.toString();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!suppressWatcher) {
			// Only insertions of two or more characters, such as a paste, are checked; a rejected
			// one restores the previous text and moves the caret to the end.
			if (count >= 2) {
				CharSequence newText = s.subSequence(changeStart, changeStart + count);
				if (hasInvalidChars(newText.toString())) {
					suppressWatcher = true;
					commentInput.setText(pendingText);
					CharSequence inputText = commentInput.getText();
					if (inputText instanceof Spannable) {
						Selection.setSelection((Spannable) inputText,inputText.length());
					}
				}
			}
		} else {
			// The restoring setText fires this callback again, and this branch ends the
			// suppression.
			suppressWatcher = false;
		}
	}


	private boolean hasInvalidChars(String text) {
		int len = text.length();
		for (int i = 0; i < len; i++) {
			if (!isValidChar(text.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	private boolean isValidChar(char ch) {
		// Accepts tab, line feed, carriage return, 0x0000, 0x20–0xD7FF and 0xE000–0xFFFD.
		// Surrogate halves fail, so a pasted emoji, stored as a surrogate pair, is rejected.
		return (ch == 0x0000 || ch == 0x0009 || ch == 0x000A
				|| ch == 0x000D || (ch >= 0x0020 && ch <= 0xD7FF)
				|| (ch >= 0xE000 && ch <= 0xFFFD) || (ch >= 0x10000 && ch <= 0x10FFFF));
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Trimmed empty text disables publishing and drops the reply target, so whitespace alone
		// cannot be posted.
		if (s == null || (TextUtils.isEmpty(commentInput.getText().toString().trim())
				&& publishButton != null)) {
			publishButton.setEnabled(false);
			replyCommentId = -1;
		} else if (s != null && !TextUtils.isEmpty(commentInput.getText().toString().trim())
				&& publishButton != null) {
			publishButton.setEnabled(true);
		}
	}

	/**
	 * 评论的回复和点赞操作
	 */
	@Override
	public void onCommentAction(int actionId, int position) {
		List<TopicComment> commentList = commentAdapter.getLatestList();
		switch (actionId) {
		case 2105376:
			if (commentList != null && commentList.size() >= position) {
				// A reply sets the hint to "@name:", using the reply nickname if present and
				// otherwise the masked nickname, so "13812345678" gives "@1381**678:"; it then
				// records the reply target and opens the keyboard.
				TopicComment item = commentList.get(position);
				String nickname = "";
				if (!TextUtils.isEmpty(item.getReplyNickname())) {
					nickname = "@" + item.getReplyNickname() + ":";
				} else {
					nickname = "@" + maskMiddle(item.getNickName()) + ":";
				}
				commentInput.setHint(nickname);
				this.replyCommentId = commentList.get(position).getId();
				AppUtils.showSoftInput(this, commentInput);
			}
			break;
		case 1052688:
			// Stored before the request so handlePraiseResponse can find the comment.
			praisePosition = position;
			if (commentList != null && commentList.size() >= position) {
				praiseComment(topicId, commentAdapter.getLatestList().get(position).getId());
			}
			break;
		}
	}

	/**
	 * 按键事件监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// While replying, back cancels the reply (id, text and hint reset) and consumes the
			// key; otherwise back acts as usual.
			if (replyCommentId != -1) {
				replyCommentId = -1;
				commentInput.setText(null);
				commentInput.setHint(getResources().getString(R.string.reply_author));
				return true;
			}
			return super.onKeyDown(keyCode, event);
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void tryAgainClickListener(View view) {
		loadTopic(topicId);
	}
}
