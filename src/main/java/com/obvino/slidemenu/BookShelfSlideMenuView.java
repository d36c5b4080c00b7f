/*
 * Builds the bookshelf slide menu panel: the user header, reading statistics, a list of menu
 * entries, and the night mode, feedback and version rows. Row taps go to onClick, which starts
 * login, user info, recharge or an update check. Network replies reach onResult, are posted to the
 * UI handler and are routed by cache key: "experience" fills the statistics, "userinfo" updates
 * UserModel and the header, and other replies rewrite the stored menu list and rebuild the
 * entries. The skin drawable setters pass drawables on to the SlideMenuAdapter that drives the
 * list.
 */
package com.obvino.slidemenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvino.GlobalVar;
import com.obvino.http.ApiRequest;
import com.obvino.http.ResultCallback;
import com.obvino.prefs.LocalSettings;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.NamedControl;
import com.obvino.protocol.control.dataControl.BookList;
import com.obvino.recharge.RechargeActivity;
import com.obvino.update.UpdateChecker;
import com.obvino.util.AnimationUtil;
import com.obvino.util.ImageLoader.ImageLoadListener;
import com.obvino.view.CircularImage;
import com.evrotia.animation.params.AnimationParams;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.UserModel;
import jb.activity.mbook.ads.AdManager;
import jb.activity.mbook.bean.new1.NewExperienceBean;
import jb.activity.mbook.bean.new1.NewUserInfo;
import jb.activity.mbook.business.login.UserLoginActivity;
import jb.activity.mbook.business.setting.skin.SkinResourceLoader;
import jb.activity.mbook.net.Api;
import jb.activity.mbook.ui.activity.MyReadExperienceActivity;
import jb.activity.mbook.ui.activity.UserInfoActivity;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.log.Logger;

public class BookShelfSlideMenuView extends BaseBookShelfSlideMenuView implements View.OnClickListener, ResultCallback, ImageLoadListener {

	private View userInfoLayout;
	private CircularImage avatarView;

	private TextView nameView, ggNameView;
	private ListView menuList;
	private View nightModeLayout, shadowView;

	private View feedbackLayout, versionLayout;

	private TextView versionView;
	private TextView todayDurationView, totalDurationView, bookTotalView;

	private SlideMenuAdapter menuAdapter;
	private String channelId;
	private Handler handler = new Handler();
	private Activity activity;
	private TextView nightModeText;

	public BookShelfSlideMenuView(Activity context) {
		this(context, null);
	}

	public BookShelfSlideMenuView(Activity context, AttributeSet attrs) {
		this(context, attrs, null);
	}

	public BookShelfSlideMenuView(Activity context, AttributeSet attrs, int defStyle) {
		this(context, attrs, null, defStyle);
	}

	public BookShelfSlideMenuView(Activity context, AttributeSet attrs, AnimationParams params) {
		this(context, attrs, params, 0);
	}

	/**
	 * Every constructor ends here. The layout is inflated into this view before initViews looks up
	 * its children, and the Activity is kept for starting screens and reading resources.
	 */
	public BookShelfSlideMenuView(Activity context, AttributeSet attrs, AnimationParams params, int defStyle) {
		super(context, attrs);
		activity = context;
		inflate(context, R.layout.mb_bookshelf_slidemenu, this);
		initViews();
	}

	public static boolean isFirstOpen = true;
	public static boolean isOpened = false;
	public static boolean sMenuLocked = false;

	private void initViews() {
		// channelId is the second part of UNION_ID split on "_", so "a_b_c" gives "b". Without an
		// underscore it stays null.
		if (GlobalVar.UNION_ID != null && GlobalVar.UNION_ID.contains("_")) {
			channelId = GlobalVar.UNION_ID.split("_")[1];
		}

		userInfoLayout = findViewById(R.id.user_info_ly);
		avatarView = (CircularImage) findViewById(R.id.head_img);
		nameView = (TextView) findViewById(R.id.user_name);

		ggNameView = (TextView) findViewById(R.id.tv_gg_name);

		menuList = (ListView) findViewById(R.id.sildmenu_lv);
		nightModeLayout = findViewById(R.id.rl_night);
		feedbackLayout = findViewById(R.id.feedback_ly);
		versionLayout = findViewById(R.id.version_ly);
		todayDurationView = (TextView) findViewById(R.id.tv_stat_duration_today);
		totalDurationView = (TextView) findViewById(R.id.tv_stat_duration_total);
		bookTotalView = (TextView) findViewById(R.id.tv_stat_book_total);

		versionView = (TextView) findViewById(R.id.version_tv);

		nightModeLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		userInfoLayout.setOnClickListener(this);
		versionLayout.setOnClickListener(this);

		// The adapter serves as both the list adapter and the item click handler, and it is given
		// this view.
		menuAdapter = new SlideMenuAdapter(activity, this);
		menuList.setAdapter(menuAdapter);

		menuList.setDividerHeight(0);
		menuList.setOnItemClickListener(menuAdapter);

		shadowView = new View(activity);
		shadowView.setBackgroundColor(Color.parseColor("#A5000000"));

		String nightString;
		Drawable nightDrawable;
		// The row offers the opposite mode: in night mode it shows the day label and icon,
		// otherwise the night ones.
		if (OverlayUtils.isNightMode(getContext())) {
			nightString = getContext().getResources().getString(R.string.readmenuviewex_3);
			nightDrawable = getContext().getResources().getDrawable(R.drawable.mb_slidemenu_day);
		} else {
			nightString = getContext().getResources().getString(R.string.readmenuviewex_4);
			nightDrawable = getContext().getResources().getDrawable(R.drawable.mb_slidemenu_night);
		}
		versionView.setText("v" + GlobalVar.versionName);

		nightModeText = (TextView) findViewById(R.id.tv_night);
		nightModeText.setText(nightString);

		// setCompoundDrawables draws nothing without bounds, so the icon is first sized to its
		// minimum width and height.
		nightDrawable.setBounds(0, 0, nightDrawable.getMinimumWidth(), nightDrawable.getMinimumHeight());
		nightModeText.setCompoundDrawables(nightDrawable, null, null, null);
		findViewById(R.id.ll_to_exchange).setOnClickListener(this);// 去兑换

		// An empty bean fills the three statistics rows with its default values until the
		// experience reply arrives.
		setStatisticsInfo(new NewExperienceBean());
	}

	/**
	 * Colors each number in its formatted row. The value is expected to start at index 5; it is
	 * painted dark yellow and the next two characters (one for the book count) white. Example:
	 * today time "12" gets yellow over 5-7 and white over 7-9. A null bean leaves the rows
	 * unchanged.
	 */
	public void setStatisticsInfo(NewExperienceBean exp) {
		if (exp == null) {
			return;
		}
		String todayDurationStr = String.valueOf(exp.getToday_read_time());
		String totalDurationStr = String.valueOf(exp.getTotal_read_time());
		String totalBookStr = String.valueOf(exp.getTotal_read_rook());
		String todayDurationFormat = activity.getString(R.string.statistics_duration_today_format, todayDurationStr);
		String totalDurationFormat = activity.getString(R.string.statistics_duration_total_format, totalDurationStr);
		String totalBookFormat = activity.getString(R.string.statistics_book_total_format, totalBookStr);
		SpannableStringBuilder todayDurationStyleText = new SpannableStringBuilder(todayDurationFormat);
		int dStart = 5;
		int dEnd = dStart + todayDurationStr.length();
		todayDurationStyleText.setSpan(
				new ForegroundColorSpan(activity.getResources().getColor(R.color.txt_yellow_dark)), dStart, dEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		todayDurationStyleText.setSpan(
				new ForegroundColorSpan(activity.getResources().getColor(R.color.text_white)), dEnd,
				dEnd + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableStringBuilder totalDurationStyleText = new SpannableStringBuilder(totalDurationFormat);
		int tdStart = 5;
		int tdEnd = tdStart + totalDurationStr.length();
		totalDurationStyleText.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.txt_yellow_dark)), tdStart, tdEnd,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		totalDurationStyleText.setSpan(
				new ForegroundColorSpan(activity.getResources().getColor(R.color.text_white)), tdEnd,
				tdEnd + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableStringBuilder totalBookStyleText = new SpannableStringBuilder(totalBookFormat);
		int btStart = 5;
		int btEnd = btStart + totalBookStr.length();
		totalBookStyleText.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.txt_yellow_dark)), btStart, btEnd,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		totalBookStyleText.setSpan(
				new ForegroundColorSpan(activity.getResources().getColor(R.color.text_white)), btEnd,
				btEnd + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		todayDurationView.setText(todayDurationStyleText);
		totalDurationView.setText(totalDurationStyleText);
		bookTotalView.setText(totalBookStyleText);
	}

	/**
	 * Applies the skin divider to the experience-level row and makes it open the reading
	 * experience screen for a logged-in user, or the login screen otherwise.
	 */
	@SuppressLint("NewApi")
	private void bindExpLevelNote() {
		((LinearLayout) this.findViewById(R.id.exp_level_note)).setDividerDrawable(SkinResourceLoader.getDividerDrawable(activity));
		findViewById(R.id.exp_level_note).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(UserModel.isLogin()){
					Intent intent = new Intent(activity, MyReadExperienceActivity.class);
					activity.startActivity(intent);
				}else{//未登陆
					Intent intent = new Intent(activity, UserLoginActivity.class);
					activity.startActivity(intent);
				}
			}
		});
	}

	/**
	 * The skin divider from SkinResourceLoader, not d, is applied to the menu divider and the
	 * adapter rows. The level-row setup runs only from Honeycomb on, where
	 * LinearLayout.setDividerDrawable exists.
	 */
	@Override
	public void setDividerDrawable(Drawable d) {
		super.setDividerDrawable(d);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			bindExpLevelNote();
		}
		findViewById(R.id.sildmenu_divider).setBackgroundDrawable(SkinResourceLoader.getDividerDrawable(activity));
		menuAdapter.setDividerDrawable(SkinResourceLoader.getDividerDrawable(activity));
	}

	/**
	 * The dot drawable is passed on to the adapter for its rows.
	 */
	@Override
	public void setDrawableDot(Drawable d) {
		super.setDrawableDot(d);
		menuAdapter.setDotDrawable(d);
	}

	@Override
	public void setDotDrawable(Drawable d) {
		super.setDotDrawable(d);
	}

	/**
	 * 刷新用户个人信息
	 */
	public void refreshUserInfo() {
		// 面板上显示的身份
		if (!UserModel.isLogin()) {//游客
			nameView.setText(R.string.bookshelfslidemenuview_1);
			ggNameView.setText(activity.getString(R.string.string_gg_num));
			avatarView.setImageResource(R.drawable.mb_head_default);
		} else {
			// Glide shows the placeholder until the avatar URL loads into the circular view.
			com.bumptech.glide.Glide.with(activity).load(UserModel.avatarurl).placeholder(R.drawable.first_head_default).into(avatarView);
			nameView.setText(UserModel.nickname);
			ggNameView.setText("ID：" + UserModel.ggid);
		}
	}

	private void loadMenuItems() {
		// Rebuilds the menu from a fixed list, the points entry and then the feedback entry, and
		// gives it to the adapter in place of the previous items.
		List<SlideMenuItem> items = new ArrayList<SlideMenuItem>();
		LocalSettings.getInstance().getString("local_sildmenu_item_list", "");

		//添加内定值
		SlideMenuItem itemCoin = new SlideMenuItem();
		itemCoin.setTitle(getResources().getString(R.string.integral_service));
		itemCoin.setIconUrl(GlobalVar.host + "/bookimage/hadpic/201712/icon_coin_slide.png");
		itemCoin.setItemId(String.valueOf(1000005));
		items.add(itemCoin);

		addFeedbackItem(items);
		menuAdapter.setItems(items);
	}

	/**
	 * 添加反馈item项
	 */
	public void addFeedbackItem(List<SlideMenuItem> items) {
		// Appends the feedback entry, which uses a local mipmap icon rather than a remote URL.
		SlideMenuItem item = new SlideMenuItem();
		item.setTitle("我要反馈");
		item.setIconResId(R.mipmap.ico_slide_feedback);
		item.setItemId(String.valueOf(1000003));
		items.add(item);
	}

	@Override
	public void setNewVersionTip(boolean isNewVersion) {
		refreshItems();
	}

	@Override
	public void refreshItems() {
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, String url) {
		if (avatarView != null) {
			AnimationUtil.showBitmap(avatarView, bitmap);
		}
	}

	/**
	 * Rows are matched by reference to the fields set in initViews, except the exchange row, which
	 * has no field and is matched by id.
	 */
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		if (v.getId() == R.id.ll_to_exchange) {
			// Opens the recharge screen on the sign-in welfare URL.
			Intent intent = new Intent(activity, RechargeActivity.class);
			intent.putExtra("url", Api.signInWelfareUrl);
			activity.startActivity(intent);
		} else if (v == feedbackLayout) {

		} else if (v == versionLayout) {
			if (activity instanceof Activity) {
				UpdateChecker updateChecker = new UpdateChecker(activity, true, true);
				updateChecker.check();
			}
		} else if (v == userInfoLayout) {// 点击用户信息部分
			// A guest is sent to login, and a logged-in user gets the user info screen.
			if (!UserModel.isLogin()) {
				openLogin();
			} else {
				collapseUserPanel();
				Intent intent = new Intent(getContext(), UserInfoActivity.class);
				getContext().startActivity(intent);
			}
		} else if (v == nightModeLayout) {
			AdManager.subscribe(activity, GlobalVar.getGGNum(), "vip_month_1", 1, "testbuy");
		}
	}

	public void openLogin() {
		Intent intent = new Intent(activity, UserLoginActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing login screen in the task to the front and
		// finishes the activities above it, instead of stacking another one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	@Override
	public void onNoNetwork(ApiRequest apiRequest) {
	}

	@Override
	public void onSuccess(ApiRequest apiRequest) {
	}

	@Override
	public void onError(ApiRequest apiRequest) {
	}

	/**
	 * Posts the reply to the handler created with this view, so every UI update below runs on that
	 * thread. Parse failures in each branch are logged and swallowed, and the views stay as they
	 * were.
	 */
	@Override
	public void onResult(final ApiRequest apiRequest, final BaseControl control) {
		handler.post(new Runnable() {
			public void run() {
				if ("experience".equals(apiRequest.getCacheKey())) {
					if (control instanceof NamedControl) {
						String result = ((NamedControl) control).getText();
						Logger.debug("experience>>" + result);
						NewExperienceBean bean;
						try {
							bean = com.alibaba.fastjson.JSON.parseObject(result, NewExperienceBean.class);
							setStatisticsInfo(bean);
						} catch (Exception e) {
							Logger.printError(e);
						}
					}
				} else if ("userinfo".equals(apiRequest.getCacheKey())) {
					if (control instanceof NamedControl) {
						String result = ((NamedControl) control).getText();
						Logger.debug("userinfo>>" + result);
						NewUserInfo info;
						try {
							info = com.alibaba.fastjson.JSON.parseObject(result, NewUserInfo.class);
							String firstname = info.name;
							String lastname = info.last_name;
							String nickname = UserModel.nickname;
							String phone = info.mobile;
							// A missing first name falls back to the current nickname. It falls
							// back to the last name only when the nickname is empty and a last
							// name exists. Example: empty name and nickname with last_name "B"
							// gives "B"; with nickname "A" it gives "A".
							if (TextUtils.isEmpty(firstname)) {
								if (!TextUtils.isEmpty(nickname) || TextUtils.isEmpty(lastname)) {
									firstname = nickname;
								} else {
									firstname = lastname;
								}
							}
							// The resolved name and the phone are saved to UserModel before the
							// header is redrawn, and the points balance goes to the adapter.
							UserModel.nickname = firstname;
							UserModel.phone = phone;
							UserModel.save();
							refreshUserInfo();
							menuAdapter.setCoinCount(info.integral);
						} catch (Exception e) {
							Logger.printError(e);
						}
					}
				} else if (control instanceof BookList) {
					BookList bookList = (BookList) control;
					// The raw text of a non-empty book list is stored as the menu list setting
					// before the menu is rebuilt.
					if (bookList.getSoftList().size() > 0) {
						LocalSettings.getInstance().putString("local_sildmenu_item_list", bookList.getRawText());
						loadMenuItems();
					}
				}

				else if (control instanceof NamedControl) {
					String result = ((NamedControl) control).getText();

					try {
						com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON.parseObject(result);
						String errorCode = json.getString("errorCode");
						// Any other text reply is parsed as JSON. With errorCode "SUCCESS" its
						// errorMsg is stored as the menu list, otherwise the stored list is
						// cleared, and the menu is rebuilt even when parsing fails.
						if ("SUCCESS".equals(errorCode)) {
							LocalSettings.getInstance().putString("local_sildmenu_item_list", json.getString("errorMsg"));
						} else {
							LocalSettings.getInstance().putString("local_sildmenu_item_list", "");
						}
					} catch (Exception e) {
						Logger.debug(e.getMessage());
					}

					loadMenuItems();
				}
			}

		});
	}

	private void collapseUserPanel() {

	}

	/**
	 * Replies are never treated as cancelled by this view.
	 */
	@Override
	public boolean isCancelled() {
		return false;
	}
}
