/*
 * Runs the app's main screen, where a bottom tab bar picks one of five content fragments: a
 * bookshelf, three web pages and an account page. They share one container view and are switched
 * by toggling their root visibility. onCreate builds the tab bar and acts on start intents: a
 * stored ad jump, deep links to reading, info, topic or activity pages, or a local book file. It
 * then picks the first tab from shelf contents, registers broadcast receivers and sets up ads.
 * While started, the activity follows an event bus, and broadcasts set a needRefresh flag that
 * onResume consumes. The back key ends in a two-press confirmation that finishes the activity and,
 * unless embedded, kills the process.
 */
package com.obvino.fragment;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obvino.BaseActivity;
import com.obvino.GlobalVar;
import com.obvino.account.UserInfoManager;
import com.obvino.appcenter.InstallReceiver;
import com.obvino.bookshelf.BookShelfBook;
import com.obvino.bookshelf.BookShelfSync;
import com.obvino.database.BookManager;
import com.obvino.database.BookRecord;
import com.obvino.download.DownloadManager;
import com.obvino.download.AppDownloadTask;
import com.obvino.fullscreenad.FullscreenAdManager;
import com.obvino.help.HelpActivity;
import com.obvino.http.ApiRequest;
import com.obvino.http.HttpRequest;
import com.obvino.http.ResultCallback;
import com.obvino.init.AppInitializer;
import com.obvino.introduction.BookIntroductionActivity;
import com.obvino.prefs.UserInfoStore;
import com.obvino.protocol.ProtocolHandler;
import com.obvino.protocol.ProtocolType;
import com.obvino.protocol.WebUrls;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.NamedControl;
import com.obvino.protocol.control.dataControl.DirList;
import com.obvino.protocol.control.dataControl.RecItem;
import com.obvino.readpage.BookReadActivity;
import com.obvino.recharge.RechargeActivity;
import com.obvino.recom.RecomListListener;
import com.obvino.task.TaskManager;
import com.obvino.topic.BookTopicItemActivity;
import com.obvino.update.UpdateChecker;
import com.obvino.util.AppUtils;
import com.obvino.util.DensityUtil;
import com.obvino.util.ImageLoader;
import com.obvino.util.StatsRecorder;
import com.obvino.util.ToastUtils;
import com.obvino.util.UrlParams;
import com.obvino.view.HorizonScrollLayout;
import com.tortetix.gomopay.GomoPayApi;
import com.tortetix.gomopay.googlepay.core.PayException;
import com.jb.chapter.ChapterManager;
import com.jb.page.MeasureTool;
import com.jb.text.reader.Book;
import com.evrotia.animation.view.AnimationHelper;

import ads.widget.core.AdListener;
import ads.widget.AdPlaceholder;
import ads.widget.ClickAdHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jb.activity.mbook.R;
import jb.activity.mbook.UserModel;
import jb.activity.mbook.ViewFactory.CacheCheck;
import jb.activity.mbook.bar.StatusBarBuilder;
import jb.activity.mbook.bean.ApiReBean;
import jb.activity.mbook.bean.rxbus.AdEvent;
import jb.activity.mbook.bean.rxbus.AdWallEvent;
import jb.activity.mbook.bean.rxbus.IntegralEvent;
import jb.activity.mbook.bean.rxbus.ShelfSwitchEvent;
import jb.activity.mbook.bean.rxbus.SignedEvent;
import jb.activity.mbook.business.tab.TabBar;
import jb.activity.mbook.dao.AppModel;
import jb.activity.mbook.net.ResponseCallback;
import jb.activity.mbook.rx.EventBus;
import jb.activity.mbook.ui.account.AccountFragment;
import jb.activity.mbook.ui.account.WebPageFragment;
import jb.activity.mbook.ui.guide.VipGuideActivity;
import jb.activity.mbook.utils.ContextUtils;
import jb.activity.mbook.utils.FeedbackUtils;
import jb.activity.mbook.utils.IntentRouter;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.PreferenceUtils;
import jb.activity.mbook.utils.TopViewUtil;
import jb.activity.mbook.utils.log.Logger;

/**
 * Main activity of the application:
 * 1. This activity use a bottom Tab, and each position of Tab has a specific fragment
 * 2. All fragments are inherited from BaseFragment
 */

public class BookFragmentActivity extends BaseActivity implements RecomListListener,
                                                                        HorizonScrollLayout.ScrollListener, HorizonScrollLayout.OnScreenChangeListener,
                                                                        AnimationHelper.AnimationListener, AdListener, TabBar.OnTabItemClickListener {

    /**
     * Starts at 0, so the first back press always shows the exit toast, because the current time
     * minus 0 is far above 2000 ms.
     */
    private long lastBackPressTime;				//Time of the last back press; pressing back twice within 2 seconds exits
    private ClickAdHandler adLayout;
    private AdPlaceholder exitAd;
    /**
     * Set by initAdBanner, which onCreate always calls; while true, the back key goes straight to
     * the two-press exit confirmation.
     */
    private boolean adBannerInitialized;
    private ApiReBean exitAdBean;
    private TabBar tabBar;
    /**
     * Full-screen tint view handed to OverlayUtils; onNightModeUpdated refreshes it when the day
     * or night mode changes.
     */
    private View maskView;

    /**
     * Created anew in each onStart and cleared in onStop, so bus events are only handled between
     * those two callbacks.
     */
    private CompositeDisposable disposables;
    private ImageView foundDot;
    private ImageView accountDot;

    private CacheCheck viewFactory;

    //fragments
    private BookFragmentActivity activityRef = this;
	/**
	 * Created eagerly by initData, unlike the other fragments; key and scroll handling treat a
	 * missing or edit-locked shelf as a reason to block input.
	 */
	private BookShelfFragment shelfFragment = null;
	/**
	 * The fragment now shown. switchFragment replaces it only when the index maps to a fragment,
	 * and onResume, onScreenChange, onCreateDialog and the key handlers delegate to it.
	 */
	private BaseFragment currentFragment = null;
	private WebPageFragment cityFragment = null;
	private WebPageFragment discoverFragment = null;
	private WebPageFragment personalFragment = null;
	private AccountFragment mineFragment = null;

    /**
     * Kept in creation order, with the shelf first. switchFragment adds a fragment only when its
     * field was still null, so each appears at most once, and showFragment walks this list to hide
     * all but one.
     */
    private List<BaseFragment> fragments = new ArrayList<>();		//All fragments are stored in here

	private BroadcastReceiver actionReceiver;						// For receiving action broadcasts
	private UpdateChecker navigator;				// Processing upgrade detection
	private InstallReceiver installReceiver = null;
	/**
	 * Created during field initialisation on the main thread, so it is bound to the main looper;
	 * handleVersionUpdate passes it to download tasks.
	 */
	private Handler handler = new Handler();

	/**
	 * When true, later back presses are swallowed with no toast and no exit.
	 */
	protected boolean exiting = false;
    /**
     * Set by the purchase and lazy user-info broadcasts. onResume clears it and runs
     * refreshUserData once, so that work waits until the screen is back in front.
     */
    private boolean needRefresh = false;

    StatusBarBuilder statusBar;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.mb_book_fragment_activity);
        // status bar init
        statusBar = StatusBarBuilder.with(this);
        initStatusBar();
        // The tab bar has to exist before initData, which selects tab 0 and may switch tabs
        // through loadBookData.
        tabBar = new TabBar(findViewById(R.id.bookstore_llyt_tabbar));
        tabBar.setOnTabItemClickListener(activityRef);
        finishAnimEnabled = false;
        restartIfSessionInvalid();
        // Start extras and deep links are acted on before the tabs are built; the returned flag is
        // not used here.
        handleStartIntent();
        handleIntent(getIntent());
        foundDot = (ImageView)findViewById(R.id.bookstore_iv_found_dot);
        accountDot = (ImageView)findViewById(R.id.bookstore_iv_account_dot);
        initData();
        // This check runs once at creation and again on every onNewIntent.
        navigator = new UpdateChecker(this, false);
        navigator.check();

        LinearLayout container = (LinearLayout)findViewById(R.id.container_);
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this, maskView, false);
        // Wraps the root container; a second handler is built only to test availability when back
        // is pressed.
        adLayout = new ClickAdHandler(BookFragmentActivity.this, container);
        initAdBanner();
        initTaskManager();
        // Any value other than 1 counts as non-VIP; the guide still opens only when the remote
        // config's startShow allows it.
        if(UserModel.isVipUser != 1) {
            showVipGuide();
        }
    }

    private void initStatusBar() {
        statusBar
                .statusBarColor(R.color.white)
                .darkFont(true)
                .init();
    }

    private void showVipGuide() {
        if(AppModel.get().getConfigBean().startShow()) {
            // Request code 102 comes back through onActivityResult, which forwards every result to
            // the payment handler.
            VipGuideActivity.start(this, 102);
        }
    }

    private void initTaskManager(){
        // Also called each time the shelf tab is switched to, not only at creation.
        TaskManager.getInstance().init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        disposables = new CompositeDisposable();
        // With onBackpressureLatest, events that pile up faster than the main thread takes them
        // are dropped, and only the newest one is kept.
        Flowable<Object> as = EventBus.getInstance().toObservable().onBackpressureLatest();
        // observeOn moves every handler below onto the main thread, where the fragments' views are
        // touched.
        disposables.add(as.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                Logger.debug("i am on the way ++++++++++++" + o);
                if(o instanceof DirList || o instanceof ShelfSwitchEvent) {
                } else if(o instanceof SignedEvent) {
                    // After a sign event the shelf is told to show its banner, but only once the
                    // shelf exists.
                    if(shelfFragment != null) shelfFragment.setBannerShowing(true);
                } else if(o instanceof AdWallEvent) {
                    ContextUtils.init(BookFragmentActivity.this);
                } else if(o instanceof  IntegralEvent) {
                    onIntegralEvent();
                } else if(o instanceof AdEvent) {
                    // An AdEvent only changes the shelf header while the shelf is the visible
                    // fragment; onResume posts AdEvent(false) for VIP users.
                    if(currentFragment instanceof BookShelfFragment)
                    ((BookShelfFragment) currentFragment).setHeaderVisible(((AdEvent) o).show);
                }
            }
        }));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disposing here stops bus handling while the activity is stopped; onStart subscribes
        // again.
        disposables.clear();
    }

    /**
     * Initialize application data
     */
    private void initData() {
        viewFactory = CacheCheck.getInstance();
        // On a fresh create the shelf is built, becomes the first list entry and the current
        // fragment, so currentFragment is non-null from here on.
        if (shelfFragment == null) {
            initBookShelf((ViewGroup) findViewById(R.id.lyBookCity));
            fragments.add(shelfFragment);
            currentFragment = shelfFragment;
        }
        //Modify skin
        onSkinUpdated();
        // Tab 0 is marked first, and loadBookData may then move to the book city tab when the
        // shelf is empty.
        tabBar.selectTab(0);
        loadBookData();
		registerReceivers();				//Corresponding to onDestroy();unregisterReceiver
        registerInstallReceiver();

        Logger.debug("login is Logined:" + UserModel.isLogin());
        Logger.debug("login ggid:" + UserModel.ggid);
        // Without a login, an anonymous login request fetches and stores an id.
        if(!UserModel.isLogin()) {
            requestLoginAndSaveUser();
        }
    }

    /**
     * Sends a GET with c=Api, m=home, a=login and a JSON parser. onResult moves to the UI thread,
     * reads ggid, name, last_name and isVipUser from the response text, and passes them to
     * saveLoginUser. The other callbacks only log.
     */
    private void requestLoginAndSaveUser() {
        HttpRequest request = new HttpRequest();

        request.setMethod(HttpRequest.HttpMethod.GET);
        request.addParam("c", "Api");
        request.addParam("m", "home");
        request.addParam("a", "login");
        request.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
        request.setCallback(new ResultCallback() {

            @Override
            public void onNoNetwork(ApiRequest request) {

            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void onResult(ApiRequest request, final BaseControl control) {
                Logger.debug("login:"+control);
                // onResult may arrive off the main thread, so the parsing and the global updates
                // in saveLoginUser are posted to the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if(control instanceof NamedControl) {
                            String text = ((NamedControl) control).getText();
                            Logger.debug(text);
                            com.alibaba.fastjson.JSONObject jo = com.alibaba.fastjson.JSONObject.parseObject(text);
                            // An unparsable body gives no object, and the callback ends without
                            // saving anything.
                            if (jo == null)
                                return;
                            String ggid = jo.getString("ggid");
                            String userName = jo.getString("name");
                            String lastName = jo.getString("last_name");
                            // With fastjson, getIntValue yields 0 for a missing key, so a response
                            // without isVipUser stores a non-VIP user.
                            int vip = jo.getIntValue("isVipUser");
                            // The name falls back in order. If name is empty and last_name is not,
                            // last_name is used; if both are empty, the stored name is the empty
                            // string, never null.
                            if (TextUtils.isEmpty(userName)) {
                                if(!TextUtils.isEmpty(lastName)) {
                                    userName = lastName;
                                } else {
                                    userName = "";
                                }
                            }
                            saveLoginUser(ggid, userName, vip);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(ApiRequest request) {
                Logger.debug("login error:" + request.getResponse());
            }


            @Override
            public void onError(ApiRequest request) {
                Logger.debug("login finish:"+request.getResponse());
            }
        }, true);
        request.start();
    }

    /**
     * An empty ggid leaves all state untouched. Otherwise the global number, UserModel and stored
     * user info are updated before the broadcast goes out. This activity's own receiver then
     * resyncs the shelf, cancels chapter downloads and refreshes user data.
     */
    private void saveLoginUser(String ggid,String userName, int vip) {
        if(TextUtils.isEmpty(ggid)) {
            return;
        }
        GlobalVar.setGGNum(ggid);
        UserModel.ggid = ggid;
        UserModel.nickname = userName;
        UserModel.isVipUser = vip;
        UserModel.save();

        UserInfoStore.getInstance().saveUserInfo();
        //send change ggnum broadcast
        Intent intent = new Intent();
        intent.setAction("action_ggnum_chg");
        // The extra keyed oldggnum holds the ggid that was just saved.
        intent.putExtra("oldggnum", ggid);
        sendBroadcast(intent);
    }

    /**
     * Routes the data uri of the start intent
     * @param intent
     */
    protected void handleIntent(Intent intent) {
       if(intent == null) {
           return ;
       }
       Uri uri = intent.getData();
       // The data uri is passed to the router as it is, which includes a null uri when the intent
       // has no data.
       IntentRouter.getInstance().route(this, uri);
    }

    @Override
    protected void onSkinUpdated() {
        super.onSkinUpdated();
        // Only the tab bar and the shelf are reskinned here; the web and account fragments get no
        // call.
        tabBar.refreshSkin();
        if (null != shelfFragment) {
        	shelfFragment.refreshSkin();
        }
    }

    /**
     * Response for switching mode
     */
    @Override
    protected void onNightModeUpdated() {
        super.onNightModeUpdated();
        OverlayUtils.refreshOverlay(this, maskView);
    }

    /**
     * Initialize bookshelf
     */
    private void initBookShelf(ViewGroup parent) {
        // The shelf inflates into the given parent, then its top view is wired and its skin
        // applied right away.
        shelfFragment = new BookShelfFragment(activityRef, parent);
        TopViewUtil.setup(activityRef, shelfFragment.getRootView().findViewById(R.id.topview));
        shelfFragment.refreshSkin();
    }

    /**
     * Create Web page 1, loading the index page
     */
    private void initCityFragment(ViewGroup group) {
    	cityFragment = new WebPageFragment(activityRef, group);
    	// The three web fragments load page numbers 1, 2 and 3 with the index, category and
    	// category-list URLs.
    	cityFragment.loadPage(1, WebUrls.indexUrl);
    }

    /**
     * Create Web Page 2, loading the category page
     */
    private void initDiscoverFragment(ViewGroup group) {
    	discoverFragment = new WebPageFragment(activityRef, group);
		discoverFragment.loadPage(2, WebUrls.categoryUrl);
    }

    private void initPersonalFragment(ViewGroup group){
        personalFragment = new WebPageFragment(activityRef,group);
        personalFragment.loadPage(3, WebUrls.categoryListUrl);
    }

    private void initMineFragment(ViewGroup group){
        mineFragment = new AccountFragment(activityRef,group);
        TopViewUtil.setup(activityRef,shelfFragment.getRootView().findViewById(R.id.topview));
        shelfFragment.refreshSkin();
    }
    /**
     * Parse the startup parameters
     */
    private boolean handleStartIntent() {
        Intent intent = getIntent();
        if (intent != null ) {
            String gotoUrl = intent.getStringExtra("start_intent_href");
            // When this extra is present, every path returns inside the block, so the data uri and
            // single-book checks are skipped.
            if (gotoUrl != null && gotoUrl.length() > 0) {
            	// The ad bean is read from preferences as JSON; no stored value, bad JSON, or an
            	// empty click_url or gotourl all return false.
            	String stringPref = PreferenceUtils.getStringPref(this, "api_screen_newcontent");
            	if (!TextUtils.isEmpty(stringPref)) {

            		ApiReBean apiBean = null;
            		try {
            			apiBean = com.alibaba.fastjson.JSON.parseObject(stringPref, ApiReBean.class);
            		} catch (Exception e) {
            			Logger.debug(e.getMessage());
            			return false;
            		}
            		if (apiBean == null || TextUtils.isEmpty(apiBean.click_url) || TextUtils.isEmpty(apiBean.gotourl)) {
            			return false;
            		}
            		final String href = gotoUrl;
                    final ApiReBean _apiReBean = apiBean;
            		// Waits one second and then runs on the main thread, so the jump starts after
            		// onCreate has finished building the screen.
            		Observable.timer(1L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            			@Override
            			public void accept(Long o) throws Exception {
                            a(o);
                        }
                        // Sends click feedback first, then chooses the target. click_url was
                        // checked non-empty above, so only its content decides. Without "adinall",
                        // href opens through ACTION_VIEW; with it, RechargeActivity opens with
                        // href and the bean's count_url.
                        public void a(Long aLong) throws Exception {
                            // 反馈统计
                            FeedbackUtils.sendFeedback(_apiReBean.click_url);
                            // 跳转
                            if (_apiReBean.click_url != null && !_apiReBean.click_url.contains("adinall")) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(href));
                                startActivity(intent);
                            } else { // 去充值
                                Intent intent = new Intent(BookFragmentActivity.this, RechargeActivity.class);
                                intent.putExtra("url", href);
                                intent.putExtra(RechargeActivity.originUrlKey, _apiReBean.count_url);
                                startActivity(intent);
                                Logger.debug("handleStartedIntent>>ha??");
                            }
                        }
            		});
            		return true;
				} else {
					return false;
				}
            }
        }
        // Each parse returns 0 unless the uri string contains its path. For example,
        // <scheme>://store/book/read/57 gives bid_read 57 and 0 for the other three ids.
        if (intent != null && intent.getData() != null) {
            try {
                Uri data = intent.getData();
                int bid_read = parseBookIdFromUri(data, "://store/book/read");

                int bid_info = parseBookIdFromUri(data, "://store/book/info");

                int spr = parseBookIdFromUri(data, "://store/book/special");

                int act = parseBookIdFromUri(data, "://store/activity");

                // The uri path is also tried as a local file; this gives null when the file is
                // missing, is a directory or has an unknown format.
                BookRecord localBook = parseBookFromUri(intent.getData());

                return openByTarget(bid_read, bid_info, spr, act, localBook);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if ("sgl".equals(GlobalVar.getProductType())) {
            BookShelfSync bookSync = BookShelfSync.getInstance();
            bookSync.refreshShelf(true);
            // The shelf is refreshed first, so the count reflects current contents; exactly one
            // book opens it straight away.
            if (bookSync.getShelfBookCount() == 1) {
                List<BookShelfBook> books = bookSync.getShelfBooks();
                bookSync.openBook(activityRef, books.get(0));
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The launch ad, slot 1, is tried only while the shelf has not set stateChecked and is not
        // in edit mode.
        if (null != shelfFragment && false == shelfFragment.stateChecked && shelfFragment.isEditMode() == false) {
            //show launch ad
            FullscreenAdManager.getInstance().tryShow(activityRef, 1);
        }
        if (null != currentFragment) {
            // Re-showing the current fragment calls its onVisible and onResume on every activity
            // resume.
            showFragment(currentFragment);
            if (0 == tabBar.getSelectedIndex()) {
                // The shelf tab gets ad slot 2 on each resume.
                FullscreenAdManager.getInstance().tryShow(activityRef, 2);
            }
        }
        if(tabBar!=null){
            tabBar.refresh();
        }
        // Clearing the flag first makes each deferred refresh run once.
        if (needRefresh) {
            needRefresh = false;
            refreshUserData();
        }
        if(UserModel.isVipUser == 1) {
            // onStart has already subscribed, so this event reaches the bus handler and hides the
            // shelf header when the shelf is current.
            EventBus.getInstance().post(new AdEvent(false));
        }
    }

    /**
     * Handles a new intent delivered to the running activity: exit, tab switch or start parameters
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // book_exit is checked first. After it, side 1, 2, 4 and 5 pick the shelf, book city,
        // discover and personal tabs, side 3 does nothing, and any other value, including the
        // default 0, reprocesses the intent as a start intent.
        int side = intent.getIntExtra("bookFragment_side", 0); // 1 shelf, 2 bookcity
        final boolean bookExit = intent.getBooleanExtra("book_exit", false);
        if (bookExit) {
            finish();
            // onNewIntent runs on the main thread, so runOnUiThread runs this body at once, right
            // after finish() is requested.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StatsRecorder.getInstance().flush();
                    if (!GlobalVar.isEmbedded()) {
                        try {
                            // The screen-off timeout is re-applied from the system setting; if
                            // that setting is missing, the exception is printed and the process is
                            // still killed.
                            AppUtils.setScreenOffTimeout(BookFragmentActivity.this,
                                    Settings.System.getInt(getContentResolver(), "screen_off_timeout"));
                        } catch (Settings.SettingNotFoundException e) {
                            e.printStackTrace();
                        }
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            });
        }else if (side == 1) {
            showShelfTab();
        } else if (side == 2) {
            showCityTab();
        } else if (side == 4){
            showDiscoverTab();
        } else if(side == 5){
            showPersonalTab();
        }
        else if (side == 3){

        } else {
            // setIntent comes first because handleStartIntent reads getIntent() rather than its
            // argument.
            setIntent(intent);
            handleStartIntent();
            handleIntent(intent);
        }
        if (null != navigator) {
        	navigator.check();
        }
    }

    /**
     * Switches to the fragment of the given tab, creating it on first use
     */
    @Override
    public void switchFragment(int index) {

        BaseFragment currentFragment = this.currentFragment;
        ViewGroup group = (ViewGroup) findViewById(R.id.lyBookCity);
        switch (index) {
        case 0:
            if (null == shelfFragment) {
                // Creating the shelf here only happens when initData did not; the stats record
                // notes the thread that did it.
                StatsRecorder.getInstance().record(toString(), "tid: " + Thread.currentThread().getId() + " new mBookShelfFragment");
                initBookShelf(group);
                fragments.add(shelfFragment);
            }
            currentFragment = shelfFragment;
            initTaskManager();
            break;
        case 1:
            if (null == cityFragment) {
                initCityFragment(group);
                fragments.add(cityFragment);
            }
            currentFragment = cityFragment;
            break;
        case 2:
            if (null == discoverFragment) {
                initDiscoverFragment(group);
                fragments.add(discoverFragment);
            }
            currentFragment = discoverFragment;
        	break;
        case 3:
            if(null == personalFragment){
                initPersonalFragment(group);
                fragments.add(personalFragment);
            }
            currentFragment = personalFragment;
            break;
        case 4:
            if(null == mineFragment){
                initMineFragment(group);
                fragments.add(mineFragment);
            }
            currentFragment = mineFragment;
            break;
        default:
            currentFragment = null;
            break;
        }
        if (null != currentFragment) {
            this.currentFragment = currentFragment;
            showFragment(currentFragment);
        }


    }

    /**
     * Shows the target fragment and hides all others
     * @param targetFragment
     */
    private void showFragment(BaseFragment targetFragment) {

        for (BaseFragment fragment : fragments) {
            if (fragment.equals(targetFragment)) {
                fragment.setRootVisibility(View.VISIBLE);
                fragment.onVisible();
                fragment.onResume();
            } else {
                fragment.setRootVisibility(View.GONE);
            }
        }
    }



	/**
	 * Switch to the bookshelf tab
	 */
    public void showShelfTab() {
        switchTab(0);
    }

    public void showCityTab() {
        switchTab(1);
    }

    public void showDiscoverTab(){
        switchTab(2);
    }

    public void showPersonalTab(){
        switchTab(3);
    }

    public void onIntegralEvent() {
        // An integral event from the bus only reloads user info.
        refreshUserData();
    }

    public void refreshUserData(){
        // Nothing is requested until the user has a non-empty ggid; the comment-notify preference
        // is passed along with the request.
        if (!TextUtils.isEmpty(GlobalVar.getGGNum()) && GlobalVar.getGGNum().length() > 0) {
            UserInfoManager.getInstance().requestUserInfo(false, PreferenceUtils.getCommentNotify(BookFragmentActivity.this));
        }
    }

    /**
     * The content is switched before the tab highlight, so the bar marks the tab even when the
     * index maps to no fragment.
     */
    protected void switchTab(int tabIndex) {
        switchFragment(tabIndex);
        tabBar.setSelected(tabIndex);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The current fragment gets the first chance to build the dialog; a null from it falls
        // back to the platform's handling.
        Dialog dialog = null;
        if (null != currentFragment) {
            dialog = currentFragment.createDialog(id);
        }
        if (null != dialog) {
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    /**
     * All keyup are intercepted here
     *
     * @return True while the shelf is missing or edit-locked
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key release is swallowed while the shelf is missing or edit-locked.
        if (null == shelfFragment || shelfFragment.isEditLocked()) {
            return true;
        }

        boolean result = false;
        if (null != currentFragment) {
            result = currentFragment.onKeyUp(keyCode, event);
        }
        // A fragment that handles the key stops it here; otherwise the platform default runs.
        if (result) {
            return result;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // As with key release, all key presses are consumed while the shelf is missing or
        // edit-locked, before any fragment sees them.
        if (null == shelfFragment || shelfFragment.isEditLocked()) {
            return true;
        }
        boolean result = false;
        if (null != currentFragment) {
            result = currentFragment.onKeyDown(keyCode, event);
        }
        if (result) {
            return result;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (shelfFragment == null) {
                showShelfTab();		// Return shelf
            } else {
                if (keyCode == KeyEvent.KEYCODE_BACK && exiting) {					// If you have already exited the exit operation
                    return true;
                }

            	if (adBannerInitialized || !new ClickAdHandler(BookFragmentActivity.this).isAvailable() || !showExitAdDialog()) {
            		// For example, a press at 10000 ms shows the toast and stores 10000. A press
            		// at 11500 ms is 1500 ms later, within 2000, and exits. A press at 12500 ms
            		// instead is 2500 ms later and shows the toast again.
            		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
	                    Toast.makeText(this, R.string.confirm_exit, Toast.LENGTH_SHORT).show();
	                    lastBackPressTime = System.currentTimeMillis();
	                } else {				// Pressed twice within 2 seconds: exit
	                    exitApp();
	                }
            	}
            }
            // The back key is always consumed here, so the platform never finishes the activity on
            // its own.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Builds the exit dialog, then fills the poster from the placeholder ad if one is available,
     * otherwise from exitAdBean. With neither, it returns false without showing anything, so the
     * caller falls back to the toast flow. Confirm dismisses and exits the app; cancel only
     * dismisses.
     */
    private boolean showExitAdDialog() {
		final Dialog dialog = new Dialog(BookFragmentActivity.this, R.style.select_dialog);
		View view2 = LayoutInflater.from(BookFragmentActivity.this).inflate(R.layout.dialog_exit, null);
        dialog.setContentView(view2);
        dialog.setCanceledOnTouchOutside(true);

        ImageView localImageView = (ImageView)dialog.findViewById(R.id.img_poster);

        if (exitAd.isAvailable()) {
            exitAd.notifyShown(view2);
            // The placeholder's poster is read from a file under the cover path named by the ad
            // label; when that load fails, the image stays blank and has no click handler.
            Bitmap bitmap = ImageLoader.getInstance().loadFromFile(GlobalVar.bookCoverPath, exitAd.getLabel());
            if (bitmap != null) {
            	localImageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                localImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitAd.bindView(v);
                    }
                });
            }
		} else if (exitAdBean != null) {
			com.bumptech.glide.Glide.with(this).load(exitAdBean.imgurl).into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(localImageView) {

				@Override
				public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable bitmap,
						com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {
					super.onResourceReady(bitmap, transition);
                    // Impression feedback is sent to count_url only once Glide has delivered the
                    // image.
                    FeedbackUtils.sendFeedbackWith(exitAdBean.count_url, new ResponseCallback() {
                        @Override
                        public void onSuccess(Object o, int id) {
                            Logger.debug("feedback:" + o.toString());
                        }

                        @Override
                        public void onError(okhttp3.Call call, Exception e, int id) {
                            Logger.debug("feedback:" + e.getMessage());
                        }
                    });
				}
			});
            localImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A poster click sends click feedback, then opens gotourl with ACTION_VIEW.
					FeedbackUtils.sendFeedback(exitAdBean.click_url);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(exitAdBean.gotourl));
					startActivity(intent);
				}
			});
		} else {
            return false;
        }

        Button dialog_btn_confirm = ((Button)dialog.findViewById(R.id.bt_dialog3_confirm));
        dialog_btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                exitApp();
            }
        });
        Button dialog_btn_cancel = (Button)dialog.findViewById(R.id.bt_dialog3_canel);
        dialog_btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return true;
	}

    /**
     * Creates the exit-ad placeholder, reserves 50.5 of bottom space in page measuring, and stores
     * adBanner=true with commit, which writes synchronously before returning.
     */
    public void initAdBanner() {
        exitAd = new AdPlaceholder(this);
        adBannerInitialized = true;
        MeasureTool.getInstance().setAdBottomSpace(50.5f);
        PreferenceUtils.getPrefs(this).edit().putBoolean("adBanner", true).commit();
    }

    protected void exitApp() {
        // finish comes before the runnable; when called on the main thread, stats are flushed and,
        // unless embedded, the process is killed right after.
        finish();
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                StatsRecorder.getInstance().flush();
                // 返回桌面是否直接自杀
                if (!GlobalVar.isEmbedded()) {
                    try {
                        AppUtils.setScreenOffTimeout(BookFragmentActivity.this,
                                Settings.System.getInt(getContentResolver(), "screen_off_timeout"));
                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers registered from initData are removed here. A receiver registered for
		// several filters is removed for all of them by one call.
		if (null != actionReceiver) {
			unregisterReceiver(actionReceiver);
		}
		if(installReceiver != null){
            unregisterReceiver(installReceiver);
        }

		if (null != shelfFragment) {
			shelfFragment.refreshAdapter();
		}
	}

    @Override
	public void onPause() {
        // Hash params are built before the superclass pause runs.
        AppUtils.buildHashParams(this);
		super.onPause();
	}

    @Override
	public void onRecomLoaded(List<RecItem> list) {
		Iterator<RecItem> iterator = list.iterator();
		while (iterator.hasNext()) {
			RecItem item = iterator.next();
			if (null != item && 123 == item.getStyle()) {
				iterator.remove();
			}
		}
	}

	/**
	 * The uri path is used as a file path, and a format of -1 means the file is not a readable
	 * book. A new record takes the file name minus its last extension, so novel.txt becomes novel.
	 * It is inserted and then read back by the new id.
	 */
	private BookRecord parseBookFromUri(Uri fileUri) throws Exception {
		String filePath = fileUri.getPath();
		int fmt = Book.getFormat(filePath);
		File file = new File(filePath);
		BookRecord bookRecord = null;
		if (file.exists() && !file.isDirectory() && fmt != -1) {
			// a file opened before keeps its record, and with it the saved place
			for (BookRecord record : BookManager.getInstance().getShelfBooks())
				if (filePath.equals(record.filePath))
					return record;
			String fileName = file.getName();
			// A file name without a dot makes substring throw; the exception reaches
			// handleStartIntent's catch.
			String name = fileName.substring(0, fileName.lastIndexOf("."));
			BookRecord newBook = BookManager.getInstance().createRecord(name, filePath, fmt);
            long id = BookManager.getInstance().insertBook(newBook);
            bookRecord = BookManager.getInstance().findBookById(id);
        }
        return bookRecord;
    }

    /**
     * Matches on the whole uri string and reads the numeric last path segment, cast to int; a uri
     * that does not contain the path gives 0.
     */
    private int parseBookIdFromUri(Uri fileUri, String path) throws Exception {
    	int bid = 0;
    	
        if (fileUri.toString().contains(path)) {
            bid = (int) ContentUris.parseId(fileUri);
        }
        return bid;
    }

	/**
	 * Targets are tried in priority order: reading a server book, then a local book, the info
	 * page, a topic, an activity id, and finally the last reader's URL. The static reader instance
	 * is saved and cleared first, so the recursive calls below see no reader and cannot recurse
	 * again.
	 */
	private boolean openByTarget(int bookid, int bookid_info, int spr, int bookid_url, BookRecord localBook) {
	    BookReadActivity currentReading = BookReadActivity.getInstance();
	    BookReadActivity.setInstance((BookReadActivity) null);
	    if (bookid > 0) {// read book
            long book_id = 0;
            // The starting chapter of -11 is replaced in both branches: a known book resumes its
            // saved chapter and offset, and a newly added one starts at chapter 1, offset 0.
            int chapter = -11;
            int offset = 0;
            BookRecord record = BookManager.getInstance().findBook(bookid);
            if (record != null) {// have book in db
                book_id = record.id;
                chapter = record.chapterId;
                offset = record.charIndex;
            } else {
                book_id = BookManager.getInstance().addBook(bookid, "", GlobalVar.removeCurBookCoverImgSrc(), 8);
                chapter = 1;
            }
            BookReadActivity.startReadActivityByBook(this, bookid/*serverId*/, book_id/*shelfid*/, "", chapter, offset);
            return true;
        } else if (localBook != null) {// open local book
            int id = localBook.id;
            String info = localBook.filePath;
            int type = localBook.type;
            int tid = localBook.chapterId;
            int offset = localBook.charIndex;
            int idx = 0;
            BookReadActivity.startReadActivityWithPercent(this, id, info, type, tid, localBook.segmentId, idx, offset, -2);
            return true;
        } else if (bookid_info > 0) {// open book info page
            Intent intent = new Intent(this, BookIntroductionActivity.class);
            intent.putExtra("bookid", bookid_info);
            startActivity(intent);
            return true;
        } else if (spr > 0) {
            BookTopicItemActivity.start(this, spr);
            return true;
        } else if (bookid_url > 0) {
            ProtocolHandler.handleUrlSimple(this, null, UrlParams.buildParamUrl(bookid_url), 0);
            return true;
        } else if (currentReading != null) {
            String url = currentReading.getUrl();
            int funid = UrlParams.getInt(url, "funid");
            if (WebUrls.isErrorCode(funid)) {
                int bid = UrlParams.getInt(url, "bookid");
                openByTarget(bid, 0, 0, 0, null);
                return true;
            } else if (funid == -8) {
                int bid = UrlParams.getInt(url, "bookid");
                BookRecord foundBook = BookManager.getInstance().findBookById((long) bid);
                openByTarget(0, 0, 0, 0, foundBook);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onScreenChange(int index,int flag) {

        // Index 0 refreshes the shelf and its guide state; index 1 re-shows whichever fragment is
        // current.
        if (index == 0 && null != shelfFragment) {
            shelfFragment.onVisible();
            shelfFragment.checkGuideState();
        } else if (index == 1 && null != currentFragment) {
            showFragment(currentFragment);
        }
    }

    private BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public int getPageType() {
    
    	BaseFragment currentFragment = getCurrentFragment();
    	if (null != currentFragment) {
    		// The page id comes from the current fragment, and 0 when there is none.
    		return currentFragment.getPageId();
    	}
    	return 0;
    }

    // Scrolling is not allowed while the bookshelf is edit-locked or in edit mode
    @Override
    public boolean onScrollCheck(float x, float y, int direction, int flag) {
        if (null != shelfFragment) {
            return !(shelfFragment.isEditLocked() || shelfFragment.isEditMode());
        }
        // With no shelf, scrolling is allowed.
        return true;
    }

    @Override
    public boolean isScrollEnabled() {
        return (shelfFragment == null || !shelfFragment.isEditLocked()) && !shelfFragment.isEditMode();
    }

    /**
     * Registers the receiver for the application's broadcast actions
     */
    protected void registerReceivers() {
    	IntentFilter filterMsgcount = new IntentFilter();
    	filterMsgcount.addAction("action_msgcount");
		IntentFilter filterAPPUpdate = new IntentFilter();
        filterAPPUpdate.addAction("action_version_update");
		IntentFilter filterGGNumchg = new IntentFilter();
        filterGGNumchg.addAction("action_ggnum_chg");
        //Listening network
        IntentFilter filterNetReceiver = new IntentFilter();
        filterNetReceiver.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        //Message center
        IntentFilter filterMsgChage =  new IntentFilter();
        filterMsgChage.addAction("action_slidemeu_msg_change");
        IntentFilter filterMsgChageReget =  new IntentFilter();
        filterMsgChageReget.addAction("action_slidemeu_msg_change_reget");
        //Page refresh
        IntentFilter filterBook =  new IntentFilter();
        filterBook.addAction("broadcast_buy");
        //Version upgrade
        IntentFilter filterUpdate =  new IntentFilter();
        filterUpdate.addAction("action_slidemeu_update_app");
        IntentFilter filterSign =  new IntentFilter();
        filterSign.addAction("action_slidemeu_sign_ischang");
        //Login users credit change
        IntentFilter filterUserGold = new IntentFilter();
        filterUserGold.addAction("action_userinfo_ischange");


        actionReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				//1. Refresh dot
				if ("action_msgcount".equals(action)) {
					// The message dot is refreshed only when both the shelf and its top view
					// exist.
					if (null != shelfFragment && null != shelfFragment.topView) {
						shelfFragment.topView.refreshMsgDot();
					}
				} else if ("action_version_update".equals(action)) {
				} else if ("action_ggnum_chg".equals(action)) {//3. Change user
        			//Modify user
        			BookShelfSync.setSyncFlag(true);
        			//Cancel download
                	ChapterManager.getInstance().cancelDownload();
                	//the new user's information
                	refreshUserData();
                	//refresh bookshelf
                	if (null != shelfFragment) {
                		shelfFragment.onVisible();
                	}
        		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {//Network reconnection
					ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					// Connectivity broadcasts also fire on loss, so the three refreshes run only
					// when mobile or Wi-Fi reports connected.
					if((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
						
						// network reconnect: refresh app data
						AppInitializer.getInstance(BookFragmentActivity.this).refresh(false);
						
						// network reconnect: resume download
						ChapterManager.getInstance().resumeDownload();
						
						// network reconnect: request user information
						UserInfoManager.getInstance().requestUserInfo(false, PreferenceUtils.getCommentNotify(activityRef));
					} 
					
				}  else if ("action_slidemeu_msg_change".equals(action)) {
					if (null != shelfFragment && null != shelfFragment.topView) {
						// When the extra is absent, the dot is set as not new.
						boolean isNew = intent.getBooleanExtra("isNew", false);
						shelfFragment.topView.setMsgDotNew(isNew);
					}
		    	} else if ("action_slidemeu_msg_change_reget".equals(action)) {
        		} else if ("action_slidemeu_sign_ischang".equals(action)) {
        		} else if ("action_slidemeu_update_app".equals(action)) {
        			if (null != shelfFragment && null != shelfFragment.topView) {
        				// The update URL acts as the download task key, and it is used only while
        				// the shelf's top view exists.
        				handleVersionUpdate(intent.getStringExtra("update_url"));
        			}
        		} else if ("broadcast_buy".equals(action)) {
                    // A purchase only marks the data stale; onResume performs the refresh.
                    needRefresh = true;
        		} else if ("action_userinfo_ischange".equals(action)) {// Credit change
        			boolean lazyload = intent.getBooleanExtra("extra_lazyload", false);
        			// Without lazy load, user info is requested at once; with it, the request
        			// waits for the next onResume.
        			if (!lazyload) {
        				UserInfoManager.getInstance().requestUserInfo(false, PreferenceUtils.getCommentNotify(activityRef));
					} else {
                        needRefresh = true;
                    }
				}
			}
		};
		
		registerReceiver(actionReceiver, filterMsgcount);
		registerReceiver(actionReceiver, filterAPPUpdate);
		registerReceiver(actionReceiver, filterGGNumchg);
		registerReceiver(actionReceiver, filterNetReceiver);
		registerReceiver(actionReceiver, filterMsgChage);
		registerReceiver(actionReceiver, filterMsgChageReget);
		registerReceiver(actionReceiver, filterBook);
		registerReceiver(actionReceiver, filterUpdate);
		registerReceiver(actionReceiver, filterSign);
        registerReceiver(actionReceiver, filterUserGold);
	}

    private void registerInstallReceiver(){
        // install receiver
        installReceiver = new InstallReceiver();
        IntentFilter ifReplace = new IntentFilter();
        ifReplace.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data uri, so without the scheme these filters would
        // not match them.
        ifReplace.addDataScheme("package");

        IntentFilter ifAdd = new IntentFilter();
        ifAdd.addAction(Intent.ACTION_PACKAGE_ADDED);
        ifAdd.addDataScheme("package");
        registerReceiver(installReceiver, ifReplace);
        registerReceiver(installReceiver, ifAdd);
    }

    /**
     * Opens the shelf tab when there are books, otherwise the book city tab
     */
    public void loadBookData() {
        // && binds tighter than ||, so the shelf tab is chosen when the user is not new or has a
        // non-empty ggid, and the shelf also holds books. A new user without a ggid always lands
        // on the book city tab and starts a shelf sync.
        if (!GlobalVar.bNewUser || GlobalVar.getGGNum() != null && GlobalVar.getGGNum().length() > 0) {
            List<BookRecord> books = BookManager.getInstance().getShelfBooks();
            if (books != null && books.size() > 0) {
                showShelfTab();
                return;
            }
        }
        showCityTab();
        BookShelfSync.getInstance().startSync(this, false);
    }
    
    public void handleVersionUpdate(String key) {
        // An existing task for this key is restarted; otherwise a new one is created with the
        // main-thread handler and added. Both paths clear the listener, hand the task to
        // HelpActivity and show a toast.
        AppDownloadTask task = (AppDownloadTask) DownloadManager.getInstance().getTask(key);
        if (task == null) {
            task = new AppDownloadTask(this.getApplicationContext(), handler,key, getString(R.string.bookfragmentactivity_2));
            task.setListener((AppDownloadTask.DownloadListener2) null);
            DownloadManager.getInstance().addTask(task.getKey(), task);
        } else {
            task.setListener((AppDownloadTask.DownloadListener2) null);
            DownloadManager.getInstance().startTask(task.getKey());
        }

        HelpActivity.setDownloadManager(task);
        ToastUtils.showToast(getApplicationContext(), getString(R.string.bookfragmentactivity_3), 1);
    }

    public int getFragmentType() {
        // Any fragment other than the shelf, including none, reports 1.
        return currentFragment instanceof BookShelfFragment ? 0 : 1;
    }

    @Override
    protected boolean shouldCheckNetwork() {
        return true;
    }

    @Override
    protected void onLanguageChanged() {
        super.onLanguageChanged();
        // The sync flag is set before startSync, so the shelf is synced again for the new
        // language.
        BookShelfSync.setSyncFlag(true);
        BookShelfSync.getInstance().startSync(activityRef, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Every result, including the VIP guide's request 102, goes to the payment result
            // handler; a PayException is only printed.
            GomoPayApi.payResultHandler(requestCode, resultCode, data);
        } catch (PayException e) {
            e.printStackTrace();
        }
    }

}
