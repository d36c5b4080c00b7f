/*
 * Builds the account tab: the constructor inflates the layout, attaches it to the parent and wires
 * every row to one click handler that opens other screens. Each time the page becomes visible it
 * shows cached user data and asks the presenter in data to reload the user info and reading stats.
 * The presenter answers through showUserInfo and showExperience. showUserInfo stores the userInfo
 * field, which later decides whether the experience and VIP rows open their pages. requestLogin
 * fetches login JSON and saves the user's identity, and onResult handles button presses from
 * dialogs raised elsewhere.
 */
package jb.activity.mbook.ui.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvino.BaseActivity;
import com.obvino.GlobalVar;
import com.obvino.prefs.LocalSettings;
import com.obvino.prefs.UserInfoStore;
import com.obvino.fragment.BaseFragment;
import com.obvino.help.HelpAboutActivity;
import com.obvino.help.HelpActivity;
import com.obvino.http.ApiRequest;
import com.obvino.http.HttpRequest;
import com.obvino.http.ResultCallback;
import com.obvino.protocol.ProtocolHandler;
import com.obvino.protocol.ProtocolType;
import com.obvino.protocol.WebUrls;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.NamedControl;
import com.obvino.recharge.RechargeActivity;
import com.obvino.util.ToastUtils;
import com.obvino.util.UrlParams;
import com.obvino.view.CircularImage;
import com.obvino.view.TopView;
import com.obvino.view.dialog.DialogCallback;
import com.obvino.view.dialog.ModifyPasswordDialog;
import com.garbevia.obvino.vip.BurnAccountActivity;

import jb.activity.mbook.R;
import jb.activity.mbook.UserModel;
import jb.activity.mbook.bean.new1.NewExperienceBean;
import jb.activity.mbook.bean.new1.NewUserInfo;
import jb.activity.mbook.bean.rxbus.BusVipDotEvent;
import jb.activity.mbook.business.login.UserLoginActivity;
import jb.activity.mbook.business.setting.feedback.FeedBackActivity;
import jb.activity.mbook.business.setting.skin.SkinResourceLoader;
import jb.activity.mbook.presenter.HomeContract;
import jb.activity.mbook.presenter.HomePagePresenter;
import jb.activity.mbook.rx.EventBus;
import jb.activity.mbook.ui.activity.MyReadExperienceActivity;
import jb.activity.mbook.ui.activity.UserInfoActivity;
import jb.activity.mbook.ui.dialog.FeedDialog;
import jb.activity.mbook.ui.guide.VipGuideActivity;
import jb.activity.mbook.utils.log.Logger;

/**
 * Account page fragment; it acts as the presenter's view, the click listener for its rows and the
 * callback for its dialogs.
 */
public class AccountFragment extends BaseFragment<HomeContract.Presenter>
        implements View.OnClickListener, DialogCallback, HomeContract.View {
    private TopView topView;
    private TextView displayNameView;
    private TextView ggNameView;
    private ImageView vipIconView;
    private CircularImage avatarView;
    private TextView todayDurationView;
    private TextView totalDurationView;
    private TextView bookTotalView;
    private TextView readDurationView;
    private TextView vipTipView;
    private TextView accountTipView;
    /**
     * Small indicator on the VIP row; updateVipDot shows or hides it from data.isDailyDue.
     */
    private View vipDotView;
    private View vipLayout;
    private RelativeLayout vipRow;
    private RelativeLayout orderRow;
    private RelativeLayout couponRow;
    private RelativeLayout consumeRecordRow;
    private RelativeLayout feedbackRow;
    private RelativeLayout aboutUsRow;
    private RelativeLayout markRow;
    /**
     * Created on the first tap of the mark row and reused after that.
     */
    private FeedDialog markDialog;
    private EventBus eventBus;
    /**
     * Last user info given to showUserInfo; null means no user data has arrived yet.
     */
    private NewUserInfo userInfo;

    /**
     * initViews needs the inflated layout to look up its views, so it runs after rootView is set
     * and attached to the parent.
     */
    public AccountFragment(BaseActivity activity, ViewGroup parent) {
        super(activity, parent);
        rootView = createView(activity);
        parent.addView(rootView);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the teaching-book account flag whenever the page resumes, if it was set.
        if (LocalSettings.getInstance().isTeachingBookAccount()) {
            LocalSettings.getInstance().setTeachingBookAccount(false);
        }
    }

    @Override
    protected View createView(Activity activity) {
        super.createView(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflates with a null root and attachToRoot false, so layout params from the XML root are
        // ignored; the constructor adds the view to the parent itself.
        return inflater.inflate(R.layout.layout_book_user_account, null, false);
    }

    private void initViews() {
        topView = (TopView) findViewById(R.id.topview);
        displayNameView = (TextView) findViewById(R.id.tv_displayName);
        ggNameView = (TextView) findViewById(R.id.tv_gg_name);
        vipIconView = (ImageView) findViewById(R.id.iv_user_vip);
        vipLayout = findViewById(R.id.ll_my_vip);
        avatarView = (CircularImage) findViewById(R.id.civ_user_avatar);
        todayDurationView = (TextView) findViewById(R.id.tv_stat_duration_today);
        totalDurationView = (TextView) findViewById(R.id.tv_stat_duration_total);
        bookTotalView = (TextView) findViewById(R.id.tv_stat_book_total);
        readDurationView = (TextView) findViewById(R.id.tv_read_duration_for_g);
        vipTipView = (TextView) findViewById(R.id.tv_vip_tip);
        accountTipView = (TextView) findViewById(R.id.tv_account_tip);
        vipDotView = findViewById(R.id.view_vip_dot);
        vipRow = (RelativeLayout) findViewById(R.id.rl_vip);
        orderRow = (RelativeLayout) findViewById(R.id.rl_order);
        couponRow = (RelativeLayout) findViewById(R.id.rl_coupon);
        consumeRecordRow = (RelativeLayout) findViewById(R.id.rl_consume_record);
        feedbackRow = (RelativeLayout) findViewById(R.id.rl_feedback);
        aboutUsRow = (RelativeLayout) findViewById(R.id.rl_about_us);
        markRow = (RelativeLayout) findViewById(R.id.rl_mark);

        // The user panel, experience, account and recharge rows are looked up only to set their
        // listeners, so they get no fields.
        findViewById(R.id.rl_user_pannel).setOnClickListener(this);
        findViewById(R.id.rl_experience).setOnClickListener(this);
        findViewById(R.id.rl_user_account).setOnClickListener(this);
        findViewById(R.id.rl_user_recharge).setOnClickListener(this);
        readDurationView.setOnClickListener(this);
        orderRow.setOnClickListener(this);
        couponRow.setOnClickListener(this);
        consumeRecordRow.setOnClickListener(this);
        feedbackRow.setOnClickListener(this);
        aboutUsRow.setOnClickListener(this);
        markRow.setOnClickListener(this);

        // When GlobalVar.isUserBuy is false, the VIP layout, the VIP icon and the left toolbar
        // button all start hidden; showUserInfo applies the same rule again later.
        final boolean isUserBuy = GlobalVar.isUserBuy();
        vipLayout.setVisibility(isUserBuy ? View.VISIBLE : View.GONE);
        vipIconView.setVisibility(isUserBuy ? View.VISIBLE : View.GONE);

        topView.setCenterTitle(R.string.mb_tab_bottom_view_5);
        topView.setCenterTitleVisibility(View.VISIBLE);
        topView.setBaseActivity(activity);
        topView.setSearchVisibility(View.GONE);
        topView.setSelcetorVisibility(View.GONE);
        // The left custom toolbar view is the VIP entry that onClick handles as fl_left_custom.
        topView.getViewLeftCustom().setVisibility(isUserBuy ? View.VISIBLE : View.GONE);
        topView.getViewLeftCustom().setOnClickListener(this);
        findViewById(R.id.fl_custom_2).setOnClickListener(this);
        topView.setBackIconVisibility(View.GONE);

        eventBus = EventBus.getInstance();

        // The presenter is not stored in a field; later calls go through the inherited data field.
        new HomePagePresenter(this);
        // Fills the three stat rows from a fresh bean so they have formatted, colored text before
        // loadExperience answers.
        fillExperienceStats(new NewExperienceBean());
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Each time the page becomes visible it refreshes the same way a slide menu click does.
        onSlideMenuClick();
    }

    /**
     * Shows cached user info at once, then asks for fresh data. The user info reload runs only
     * when GlobalVar.getKA() is non-null, but the avatar load and loadExperience run every time.
     */
    public void onSlideMenuClick() {
        if (UserModel.getUserInfo() != null) {
            showUserInfo(UserModel.getUserInfo());
        }
        if (GlobalVar.getKA() != null) {
            data.loadUserInfo();
        }
        // Loads the avatar from UserModel.avatarurl, with the default head image as placeholder.
        Glide.with(activity)
                .load(UserModel.avatarurl)
                .placeholder(R.drawable.first_head_default)
                .into(avatarView);

        data.loadExperience();
    }

    @Override
    public int getPageId() {
        // The page id is the presenter's request code.
        return data.getRequestCode();
    }

    @Override
    public void onClick(View v) {
        // One Intent is shared by the cases that set a class on it; cases that start their own
        // screen leave it unused.
        Intent toActivity = new Intent();
        switch (v.getId()) {
            case R.id.fl_left_custom://VIP
                // The number passed to VipGuideActivity.start differs between this toolbar entry
                // and the VIP row.
                VipGuideActivity.start(activity, 107);
                break;
            case R.id.fl_custom_2:
                toActivity.setClass(activity, HelpActivity.class);
                activity.startActivity(toActivity);
                break;
            case R.id.rl_experience:
                // Without user info from the presenter, this opens the login screen instead of the
                // experience page.
                if (userInfo != null) {
                    toActivity.setClass(activity, MyReadExperienceActivity.class);
                    activity.startActivity(toActivity);
                } else {
                    toActivity.setClass(activity, UserLoginActivity.class);
                    activity.startActivity(toActivity);
                }
                break;
            case R.id.rl_user_pannel://用户信息
                // When the user is not logged in, a login request is sent; the user info screen
                // opens in both cases.
                if (!UserModel.isLogin()) {
                    requestLogin();
                }
                activity.startActivity(new Intent(activity, UserInfoActivity.class));
                break;
            case R.id.rl_user_account:
                activity.openActivity(BurnAccountActivity.class);
                break;
            case R.id.rl_user_recharge://充值
                toActivity.setClass(activity, RechargeActivity.class);
                toActivity.putExtra("url", WebUrls.payUrl);
                // Started for a result with request code 274, so the result returns to the host
                // activity.
                activity.startActivityForResult(toActivity, 274);
                break;
            case R.id.rl_vip://VIP
                // This row only has a listener when showUserInfo saw a non-VIP user; the null
                // check returns early without opening anything.
                if (userInfo == null) {
                    return;
                }
                VipGuideActivity.start(activity, 106);
                // Passes true to updateVipDot, which forwards it to data.isDailyDue.
                updateVipDot(true);
                break;
            case R.id.rl_order:
                // The order, coupon and read-duration rows all open RechargeActivity and differ
                // only in the "url" extra taken from WebUrls.
                toActivity.setClass(activity, RechargeActivity.class);
                toActivity.putExtra("url", WebUrls.signInWelfareUrl);
                activity.startActivity(toActivity);
                break;
            case R.id.rl_coupon:
                toActivity.setClass(activity, RechargeActivity.class);
                toActivity.putExtra("url", WebUrls.coinCityUrl);
                activity.startActivity(toActivity);
                break;
            case R.id.rl_consume_record://恢复购买
                // Only shows a short toast; no other action is taken.
                ToastUtils.showShortToast(activity, "sdk恢复购买");
                break;
            case R.id.tv_read_duration_for_g://阅读时长G币兑换
                toActivity.setClass(activity, RechargeActivity.class);
                toActivity.putExtra("url", WebUrls.freeExchangeUrl);
                activity.startActivity(toActivity);
                break;
            case R.id.rl_feedback://意见反馈
                toActivity.setClass(activity, FeedBackActivity.class);
                activity.startActivity(toActivity);
                break;
            case R.id.rl_about_us://关于我们
                toActivity.setClass(activity, HelpAboutActivity.class);
                activity.startActivity(toActivity);
                break;
            case R.id.rl_mark:
                // Creates the dialog lazily on the first tap so it is built once.
                if (markDialog == null) {
                    markDialog = new FeedDialog(activity);
                }
                markDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Sends a GET request with c=Api, m=home and a=login, parsed as JSON. Only onResult reads the
     * response; the other callbacks just log it.
     */
    public void requestLogin() {
        HttpRequest request = new HttpRequest();
        request.setMethod(HttpRequest.HttpMethod.GET);
        request.addParam("c", "Api");
        request.addParam("m", "home");
        request.addParam("a", "login");
        request.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
        request.setCallback(new ResultCallback() {
            @Override
            public void onResult(ApiRequest request, final BaseControl result) {
                Logger.log("login:" + result);
                // The callback may run off the main thread, so parsing and saving are moved to the
                // UI thread.
                AccountFragment.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a NamedControl result carries the text; any other result type is
                        // ignored.
                        if (result instanceof NamedControl) {
                            String json = ((NamedControl) result).getText();
                            Logger.log(json);
                            com.alibaba.fastjson.JSONObject userJson;
                            // fastjson throws a RuntimeException on bad JSON, and it can also
                            // return null, so both cases end silently without saving.
                            try {
                                userJson = com.alibaba.fastjson.JSONObject.parseObject(json);
                            } catch (RuntimeException e) {
                                return;
                            }
                            if (userJson == null) {
                                return;
                            }
                            String ggid = userJson.getString("ggid");
                            String name = userJson.getString("name");
                            String nickname = userJson.getString("last_name");
                            // The nickname is "name" when non-empty, otherwise "last_name",
                            // otherwise "". For example, an empty name with last_name "reader"
                            // gives "reader".
                            nickname = TextUtils.isEmpty(name) ? (TextUtils.isEmpty(nickname) ? "" : nickname) : name;
                            // The id is written to GlobalVar and UserModel, then UserModel.save
                            // and UserInfoStore.saveUserInfo store the result.
                            GlobalVar.setGGNum(ggid);
                            UserModel.ggid = ggid;
                            UserModel.nickname = nickname;
                            UserModel.save();
                            UserInfoStore.getInstance().saveUserInfo();
                        }
                    }
                });
            }

            @Override
            public void onNoNetwork(ApiRequest request) {
                Logger.log("login notNetConnection:" + request.getResponse());
            }

            @Override
            public void onSuccess(ApiRequest request) {
                Logger.log("login error:" + request.getResponse());
            }

            @Override
            public void onError(ApiRequest request) {
                Logger.log("login finish:" + request.getResponse());
            }

            @Override
            public boolean isCancelled() {
                // Always false, so the request is never treated as cancelled.
                return false;
            }
        }, true);
        request.start();
    }

    @Override
    public void refreshSkin() {
        super.refreshSkin();

        // Re-applies the toolbar background and search icon from the current skin after the base
        // class refresh.
        topView.applySkin(SkinResourceLoader.getToolbarBackground(topView.getContext()),
                SkinResourceLoader.getSearchDrawable(topView.getContext()));
    }

    @Override
    public void showUserInfo(NewUserInfo userInfo) {
        // The argument is stored before the null check, so a null clears the user info and
        // disables the experience and VIP actions in onClick.
        this.userInfo = userInfo;
        if (userInfo != null) {
            final boolean isUserBuy = GlobalVar.isUserBuy();
            vipIconView.setVisibility(isUserBuy ? View.VISIBLE : View.GONE);
            vipLayout.setVisibility(isUserBuy ? View.VISIBLE : View.GONE);

            // For a VIP, the row shows the expiry text and stops responding to taps. A non-VIP
            // gets a listener so the tap opens the VIP guide.
            if (userInfo.isVipUser == 1) {
                vipTipView.setText(userInfo.vipExpireTime);
                vipRow.setOnClickListener(null);
                vipIconView.setImageResource(R.drawable.ico_user_vip_light);
            } else {
                vipRow.setOnClickListener(this);
                vipIconView.setImageResource(R.drawable.ico_user_vip_dark);
            }
            // The toolbar VIP button checks UserModel.isVipUser, not the isVipUser on the userInfo
            // argument. It is hidden for a VIP or when purchases are disabled.
            if (UserModel.isVipUser == 1 || !isUserBuy) {
                topView.getViewLeftCustom().setVisibility(View.GONE);
            } else {
                topView.getViewLeftCustom().setVisibility(View.VISIBLE);
            }
            displayNameView.setText(userInfo.name);
            displayNameView.setClickable(false);
            // Fills the account id into a format string; the balance line adds the coin text after
            // userInfo.money.
            ggNameView.setText(activity.getString(R.string.string_gg_num_format, userInfo.ggid));
            accountTipView.setText(userInfo.money + activity.getString(R.string.vip_account_coin));
            Glide.with(activity)
                    .load(UserModel.avatarurl)
                    .placeholder(R.drawable.first_head_default)
                    .into(avatarView);
        } else {
            // With no user info, the name view shows a fixed string and becomes clickable, and the
            // avatar falls back to the default person icon.
            displayNameView.setText(activity.getResources().getString(R.string.bookaccountfragment_20));
            displayNameView.setClickable(true);
            avatarView.setImageResource(R.drawable.mb_person_icon);
        }
    }

    /**
     * Formats today's time, total time and total books into their format strings. In each string,
     * the number is colored orange and the unit after it gray.
     */
    private void fillExperienceStats(NewExperienceBean mNewExperienceBean) {
        String todayDuration = String.valueOf(mNewExperienceBean.getToday_read_time());
        String totalDuration = String.valueOf(mNewExperienceBean.getTotal_read_time());
        String bookTotal = String.valueOf(mNewExperienceBean.getTotal_read_rook());
        String todayTxt = activity.getString(R.string.statistics_duration_today_format, todayDuration);
        String totalTxt = activity.getString(R.string.statistics_duration_total_format, totalDuration);
        String bookTxt = activity.getString(R.string.statistics_book_total_format, bookTotal);
        SpannableStringBuilder grayTodaySp = new SpannableStringBuilder(todayTxt);
        SpannableStringBuilder grayTotleSp = new SpannableStringBuilder(totalTxt);
        SpannableStringBuilder grayBookSp = new SpannableStringBuilder(bookTxt);
        // the value starts after a five-character prefix; it is colored orange and the unit after it gray
        int todayLen = 5 + todayDuration.length(), totalLen = 5 + totalDuration.length(), bookLen = 5 + bookTotal.length();
        grayTodaySp.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.txt_orange)), 5, todayLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        grayTodaySp.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.txt_gray_default)),
                todayLen, todayLen + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        grayTotleSp.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.txt_orange)), 5, totalLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        grayTotleSp.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.txt_gray_default)),
                totalLen, totalLen + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        grayBookSp.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.txt_orange)), 5, bookLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The book count's gray span covers one character after the number, where the two time
        // rows cover two.
        grayBookSp.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.txt_gray_default)),
                bookLen, bookLen + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        todayDurationView.setText(grayTodaySp);
        totalDurationView.setText(grayTotleSp);
        bookTotalView.setText(grayBookSp);
    }

    @Override
    public void showResponse(ApiRequest request, BaseControl response) {
        // Passes the request and response to ProtocolHandler.showResult with this activity.
        ProtocolHandler.showResult(activity, request, response);
    }

    @Override
    public void showExperience(NewExperienceBean mNewExperienceBean) {
        // A null bean is ignored, so the stats from before stay on screen.
        if (mNewExperienceBean != null) {
            fillExperienceStats(mNewExperienceBean);
        }
    }

    private void updateVipDot(boolean delay) {
        // Shows the dot when data.isDailyDue says so, and posts the same state on the bus only if
        // something is subscribed.
        boolean isDue = data.isDailyDue(delay);
        vipDotView.setVisibility(isDue ? View.VISIBLE : View.GONE);
        if (eventBus.hasObservers()) {
            eventBus.post(new BusVipDotEvent(isDue));
        }
    }

    @Override
    public void onResult(DialogInterface dialog, int type, int btn_type, String msg) {
        // Each branch needs both the dialog type and the button number. One sends a request built
        // by UrlParams.newUrl and opens another dialog, one opens the change-password dialog, and
        // one opens the login screen.
        if (type == -2025 && btn_type == 1) {
            String params = UrlParams.newUrl(4493);
            data.sendRequest(params);
            showDialogById(69905);
        } else if (type == -2023 && btn_type == 2) {
            ModifyPasswordDialog mDialog = new ModifyPasswordDialog(activity);
            mDialog.show();
        } else if (type == -2042 && btn_type == 1) {
            Intent intent = new Intent(activity, UserLoginActivity.class);
            activity.startActivity(intent);
        }
        // The dialog is cancelled after every result, whether or not a branch matched.
        dialog.cancel();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false leaves key events to the dialog's default handling.
        return false;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public Object lookup(String name) {
        // Always returns null.
        return null;
    }

}
