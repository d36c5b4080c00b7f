/*
 * Runs the book reading screen: a two-screen HorizonScrollLayout whose screen 0 is a ReadHelpView
 * and whose screen 1 is a container holding the reading menu, with a ReadController chosen from
 * the launch url's funid. The url arrives in the intent (onCreate, onNewIntent), can be rewritten
 * from saved state, and is read again whenever a controller is built, so url and readController
 * change together. Lifecycle callbacks save the reading position, pause and start a ReadingTimer,
 * and register one broadcast receiver that repaints the page on clock, battery and setting
 * changes. Banner ad results move the shared MeasureTool bottom space between 50.5 and 0.5 and
 * force a page relayout. Static helpers build reading urls, ask for storage permission, then open
 * a loader or launch this activity.
 */
package com.obvino.readpage;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obvino.BaseActivity;
import com.obvino.DialogHost;
import com.obvino.GlobalVar;
import com.obvino.bookshelf.BookshelfManager;
import com.obvino.database.BookManager;
import com.obvino.database.BookRecord;
import com.obvino.http.ApiRequest;
import com.obvino.http.HttpRequest;
import com.obvino.http.ResultCallback;
import com.obvino.protocol.ProtocolType;
import com.obvino.protocol.WebUrls;
import com.obvino.protocol.control.BaseControl;
import com.obvino.prefs.LocalSettings;
import com.obvino.util.AppUtils;
import jb.activity.mbook.utils.log.Logger;
import com.obvino.util.SignUtil;
import com.obvino.util.ToastUtils;
import com.obvino.util.UrlParams;
import com.obvino.view.HorizonScrollLayout;
import com.obvino.view.dialog.ConfirmDialog;
import com.tortetix.gomopay.GomoPayApi;
import com.tortetix.gomopay.googlepay.core.PayException;
import com.jb.book.config.ReaderConfig;
import com.jb.book.theme.ReaderTheme;
import com.jb.page.MeasureTool;
import com.jb.page.RemarkSelector;
import com.jb.reader.ReadController;
import com.jb.reader.ReadPageLoader;
import com.jb.reader.view.PageReadView;
import com.jb.reader.view.ThemeManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.UserModel;
import jb.activity.mbook.ads.AdCallback;
import jb.activity.mbook.ads.AdManager;
import jb.activity.mbook.bean.ApiReBean;
import jb.activity.mbook.business.timerschedule.ReadingTimer;
import jb.activity.mbook.dao.AppModel;
import jb.activity.mbook.dao.FloatVideoModel;
import jb.activity.mbook.ui.activity.DetailActivity;
import jb.activity.mbook.ui.dialog.FeedDialog;
import jb.activity.mbook.ui.guide.VipGuideActivity;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.PreferenceUtils;
import jb.activity.mbook.utils.log.Logger;

/**
 * Receives scroll and screen-change callbacks from its own HorizonScrollLayout and banner results
 * from the AdManager it creates, so all three feed the same menu, selection and banner state.
 */
public class BookReadActivity extends BaseActivity
		implements HorizonScrollLayout.OnScrollListener, HorizonScrollLayout.OnScreenChangeListener, AdCallback {

	/**
	 * Set in onCreate and cleared by exitActivity; getInstance returns null before the first
	 * onCreate and after exitActivity.
	 */
	private static BookReadActivity instance;

	protected ViewGroup adContainer = null;
	private ReadController readController = null;
	private String url = null;
	private ReadMenuViewEx menuView = null;
	private ReadHelpView readView = null;
	private HorizonScrollLayout scrollLayout = null;
	private BroadcastReceiver receiver;
	/**
	 * Set when onKeyDown lets handleBackKey consume a back press; onKey on dialog -2043 then
	 * clears it once instead of exiting.
	 */
	private boolean exitPending = false;
	private boolean isResumed;

	private ImageView bannerCloseView;
	private RelativeLayout bannerLayout;
	private AdManager bannerController;
	private ReadingTimer timerScheduler;
	/**
	 * Passed as the third ReadingTimer argument in onCreate and onNewIntent; 120000 ms is two
	 * minutes.
	 */
	public static long timerDuration = 120000L;
	private int readMinutes;
	private String bookId;

	// get default open index
	private int openIndex = 1;
	/**
	 * The url's p parameter (default 1); restoreReadPosition shows it and the unlock request in
	 * onResult sends it.
	 */
	private int pageIndex = 1;
	/**
	 * Holds the system screen-off timeout read in onResume so onPause can put it back after the
	 * reader's own setting was applied.
	 */
	int screenTimeout = -1; // 没有值的时候为-1
	private int bannerHideTick = 0;
	/**
	 * False from a close tap on the banner until bannerRestoreTask runs; loadBannerAd does nothing
	 * while false.
	 */
	private boolean bannerEnabled = true;
	Handler handler = new Handler();
	/**
	 * Created in onCreate and handed to the AdManager as its queue, cleared in onDestroy.
	 */
	private LinkedList chapterList;

	private LinearLayout bannerContainer;
	private ApiReBean apiBean;
	private String adSource = null;
	/**
	 * Set when an ad result changes the bottom space while the activity is not resumed; onResume
	 * then relayouts the page after 500 ms.
	 */
	private boolean bannerRefreshPending;
	private View rootView;
	private int shelfAddCount;
	private int shelfCancelCount;
	/**
	 * True from a successful request 111 until adRefreshTask runs 60 seconds later.
	 */
	public boolean adPending;

	public static BookReadActivity getInstance() {
		return instance;
	}

	public static void setInstance(BookReadActivity activity) {
		instance = activity;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public int checkPermission(String permission, int pid, int uid) {
		return super.checkPermission(permission, pid, uid);
	}

	public ViewGroup getAdContainer() {
		return adContainer;
	}

	public ReadHelpView getReadView() {
		return readView;
	}

	/**
	 * System bars are shown before the checks, so they appear even when the menu then stays
	 * hidden.
	 */
	public void showReadMenu(boolean exit) {
		showSystemUi();

		// Only screen 1 carries the menu; on screen 0 the call stops here.
		if (scrollLayout != null && scrollLayout.getCurScreen() != 1) {
			return;
		}

		// screenshot mode, don't show menu
		if (readController != null && (!exit) && readController.isAutoReading()) {
			// 不显示菜单
			readController.invalidatePage();
			return;
		}

		// 选字情况下，点菜单取消选字
		if (readController != null && RemarkSelector.getInstance().hasActiveHandle())
			RemarkSelector.getInstance().release(true);

		// Any active text selection is released first so the menu never opens over selection
		// handles.
		menuView.setVisibility(View.VISIBLE);
		menuView.refresh();

		AppUtils.setFullScreen(this, false);
	}

	/**
	 * Depends on menuView, which exists only after onCreate has run.
	 */
	public boolean isMenuVisible() {
		return menuView.getVisibility() == View.VISIBLE;
	}

	public boolean showExitDialog3() {
		return isDialogIgnored(69907);
	}

	/**
	 * Always returns false; the repaint lets the page redraw without the menu overlay.
	 */
	public boolean hideMenu() {
		hideSystemUi();
		menuView.setVisibility(View.GONE);
		AppUtils.setFullScreen(this, true);

		if (readController != null) {
			readController.invalidatePage();
		}

		return false;
	}

	public boolean handleMenuDialog(boolean bSpeaker) {
		closeDialog(69911);
		dismissMenu();
		return false;
	}

	/**
	 * Returns -1 when there is no scroll layout, which handleBackKey treats as neither screen.
	 */
	public int getCurScreen() {
		return scrollLayout == null ? -1 : scrollLayout.getCurScreen();
	}

	public void restoreReadPosition() {
		if (openIndex == 0) {
			showReadPage(pageIndex); // restore the previous
			// page
		}
	}

	/**
	 * Returns true only when the layout really had to move; handleBackKey relies on that to decide
	 * whether the back press was used. Example: already on screen 1, scrollToScreen(1) returns
	 * false and openIndex is left unchanged.
	 */
	public boolean scrollToScreen(int pos) {
		if (scrollLayout != null && scrollLayout.getCurScreen() != pos) {
			openIndex = pos;
			scrollLayout.snapToScreen(pos);
			return true;
		}
		return false;
	}

	/**
	 * 加载新的url
	 */
	public boolean loadUrl(String newUrl) {
		// The funid is read from the url still in use, not from newUrl: when it passes
		// WebUrls.isErrorCode or is -9 the same controller loads the new url, otherwise the
		// controller is rebuilt around newUrl.
		showDialog(69911);
		int funid = UrlParams.getInt(url, "funid");
		if (WebUrls.isErrorCode(funid) || funid == -9) {
			this.url = newUrl;
			readController.loadBook(newUrl);
		} else {
			rebuildController(newUrl);
		}
		return true;
	}

	/**
	 * Expects readController to be non-null. A null newUrl keeps the current url, which is how
	 * reloadReadPage rebuilds the same book; createReadController reads the field, so url must be
	 * set before it runs.
	 */
	boolean rebuildController(String newUrl) {
		readController.close();
		readController = null;
		if (newUrl != null) {
			url = newUrl;
		}

		createReadController();
		// A fresh controller always starts on the reading screen.
		scrollToScreen(1);

		return true;
	}

	@Override
	public void onScrollChanged(int starId, int endId, int oldStarId, int oldEndId, int oldScroll, int newScroll) {
		// Unequal old start and end ids mean the previous frame showed parts of two screens, so a
		// scroll is under way and the menu and selection popup are closed.
		if (oldStarId != oldEndId) {
			if (isMenuVisible()) {
				// 在menu在滚屏时，2屏之外时，先关闭menu
				hideMenu();
			}

			// dismiss selector
			RemarkSelector.dismissPopup();
		}
	}

	@Override
	public void onScreenChange(int whichScreen, int oldScreen) {
		// Repeated callbacks for the same screen, or any change before a controller exists, are
		// ignored.
		if (whichScreen == oldScreen || readController == null) {
			return;
		}
		if (whichScreen == 0) {
			/*
			 * clean old data
			 */
			RemarkSelector.getInstance().release(true);
			// -1 makes showReadPage use the current chapter id instead of a page number.
			showReadPage(-1);
		} else {
			// Coming back to screen 1 schedules e(105) one second later, but only when the
			// activity was not opened on screen 0.
			if (openIndex != 0) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						e(105);
					}
				}, 1000);
			}
		}
	}

	/**
	 * The parameter shadows the pageIndex field. -1 passes the controller's current chapter id to
	 * the helper view, any other value its decimal text, so showReadPage(3) sends "3". Needs
	 * readController whenever readView exists.
	 */
	private void showReadPage(int pageIndex) {
		if (readView != null) {
			String url = readController.getCurrentChapterId();
			String strPageIndex = (pageIndex == -1 ? url : String.valueOf(pageIndex));
			readView.refreshData(this, strPageIndex);
		}
	}

	public void refreshReadPage(int type, int remarkPos) {
		if (readView != null) {
			readView.setDirPosition(type, remarkPos);
		}
	}

	public void showPageItems(String[] items, int itemIdx) {
		if (readView != null) {
			readView.setDirItems(items, itemIdx);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		isResumed = false;
		if (readController != null) {
			RemarkSelector.getInstance().release(true);
			// Only book type 4 announces its current chapter id through the br_pid broadcast.
			if (readController.getBookType() == 4) {
				Intent intent = new Intent();
				intent.setAction("br_pid");
				intent.putExtra("pid", readController.getCurrentChapterId());
				sendBroadcast(intent);
			}

			// save book mark
			PageReadView readView = readController.getCurrentPageView();
			if (readView != null) {
				readView.savePosition();
				readController.addPageOffset(0, false);
			}
		}

		AppUtils.setScreenOffTimeout(this, screenTimeout);
		// onResume resets this preference to 0 after reading it, so a value of 1 skips exactly one
		// pause and the following start of the reading timer.
		int show =PreferenceUtils.getIntPref(this, "show", "ad", 0);
		if(timerScheduler!=null && show!=1){
			timerScheduler.pause();
		}
	}

	public ReadController getReadController() {
		return readController;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		AppUtils.setFullScreen(this, true);
	}

	private void exitActivity() {
		// The static reference is cleared before finish so getInstance stops returning a closing
		// activity.
		instance = null;

		finish();
	}

	/**
	 * Despite the name, only re-enables touch on the menu view; it does not hide it.
	 */
	public void dismissMenu() {
		if (menuView != null)
			menuView.enableTouch();
	}

	public void onPageChanged() {
		if (readController == null) {
			return;
		}

		// Only portrait page turns count toward adRefreshCount, and only the AD_OUPENG source with
		// a ReadPageLoader receives that count.
		int ori = getResources().getConfiguration().orientation;
		if (ori == Configuration.ORIENTATION_PORTRAIT) {
			adRefreshCount++;
			if (!TextUtils.isEmpty(adSource) && adSource.equals("AD_OUPENG") && readController instanceof ReadPageLoader) {
				showOupengAd(((ReadPageLoader)readController).getBookIdStr(), adRefreshCount);
			}
		}
	}
    //显示banner广告
	public void loadBannerAd() {
		Logger.info("loadBannerAd......");
		// Returns early when a banner is already visible and filled, so repeated calls do not
		// request another ad.
		if (bannerLayout.getVisibility() == View.VISIBLE) {
			if (bannerContainer.getChildCount()>0){
				return;
			}
		}

		if (!bannerEnabled) {
			return;
		}
		int vipUserFlag = UserModel.isVipUser;
		//不是VIP用户
		if (vipUserFlag != 1){
			// A non-VIP user gets a banner request only while the controller is not in
			// page-switching mode; while switching, the reserved 50.5 space is given back to the
			// page.
			if (!getReadController().isPageSwitching()){
				bannerLayout.setVisibility(View.VISIBLE);
				bannerController.loadAd(8120, false);
			}else {
				MeasureTool mt = MeasureTool.getInstance();
				if (mt.getAdBottomSpace() > 50 ) {
					mt.setAdBottomSpace(0.5f);
					if(readController != null && readController.getPageView() != null) {
						readController.getPageView().relayout();
					}
				}
			}
		}else {
			MeasureTool mt = MeasureTool.getInstance();
			if (mt.getAdBottomSpace() > 50 ) {
				mt.setAdBottomSpace(0.5f);//有广告的底部间隔为50.5（包含0.5的上横线，且这0.5的横线会被占为广告的背景色），没广告的底部间隔为0.5(只留0.5的上横线)
				if(readController != null){
					readController.getPageView().relayout();
				}
			}
		}
	}

	/**
	 * funid 6 looks the book up with findBook and funid 9 with findBookOfTypes9And16; for any
	 * other funid br stays null and a new record is always added. Integer.parseInt throws
	 * NumberFormatException for a non-numeric bookId. Example: funid 9 with an existing record
	 * only calls updateBookType(br.id, 9) and leaves the shelf unrefreshed.
	 */
	public static void addBookToShelf(Activity activity, String bookId, String sourceid, int funid) {
		BookRecord br = null;
		if (funid == 6) {
			br = BookManager.getInstance().findBook(Integer.parseInt(bookId));
		} else if (funid == 9) {
			br = BookManager.getInstance().findBookOfTypes9And16(Integer.parseInt(bookId));
		}
		if (br == null) {
			BookManager.getInstance().addBook(Integer.parseInt(bookId), sourceid, GlobalVar.removeCurBookCoverImgSrc(), funid);
		} else {
			BookManager.getInstance().updateBookType(br.id, funid);
		}
		// Only funid 6 marks the shelf changed and refreshes it immediately.
		if (funid == 6) {
			BookshelfManager.getInstance().setNeedRefresh(true);
			BookshelfManager.setChanged(true);
			BookshelfManager.getInstance().refresh(activity, false);
		}
	}

	@Override
	public void onResult(DialogInterface dialog, int id, int which, String param) {
		dialog.cancel();

		// For dialog -2043 either button ends the activity; button 1 first adds the book, shows a
		// toast, counts it and stores 1 under book/shelf, any other button is only counted.
		if (id == -2043) {
			if (which == 1) {
				addToBookshelf();
				Toast.makeText(this, getString(R.string.bookreadactivity_1), Toast.LENGTH_SHORT).show();
				shelfAddCount++;
				PreferenceUtils.setIntPref(this, "book", "shelf", 1);
			} else {
				shelfCancelCount++;
			}

			exitActivity();
		} else {
			// other dialogs (a server's popup) open the link of the button tapped, as on every screen
			super.onResult(dialog, id, which, param);
		}
	}

	/**
	 * Only a ReadPageLoader knows the book id, so only it is added, always as funid 6;
	 * setEnabled(true) is what e() later logs as isInBookshelf and requires for type 112.
	 */
	public void addToBookshelf() {
		if (readController instanceof ReadPageLoader) {
			ReadPageLoader loader = (ReadPageLoader) readController;
			addBookToShelf(this, loader.getBookIdStr(), loader.getDisplayName(), 6);
		}

		readController.setEnabled(true);
	}

	@Override
	protected void onDestroy() {
		if (readController != null) {
			if (readController.getPageView() != null) {
				readController.getPageView().clearAd();
			}
			readController.close();
		}

		// When the adBanner preference is set, the shared MeasureTool gets its 50.5 ad space back
		// for the next reading screen.
		if (PreferenceUtils.getPrefs(this).getBoolean("adBanner", false)) {
			MeasureTool mt = MeasureTool.getInstance();
			mt.setAdBottomSpace(50.5f);
		}

		ThemeManager.getInstance(this).releaseUnusedThemes();

		readController = null;
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (readView != null) {
			readView.release();
		}

		AppUtils.setFullScreen(this, false);

		if (chapterList != null) {
			chapterList.clear();
		}

        if (bannerController!=null){
        	bannerController.destroy();
        }

		if (timerScheduler != null) {
			timerScheduler.stop();
		}

		if (apiBean != null) {
			apiBean = null;
		}

		// Both delayed tasks touch views and the controller, so they are removed before the
		// activity is destroyed.
		handler.removeCallbacks(bannerRestoreTask);
		handler.removeCallbacks(adRefreshTask);
		super.onDestroy();

		FloatVideoModel.get(this).destroy();
	}

	public LinkedList getChapterList() {
		return chapterList;
	}

	/**
	 * Maps funid to a controller: an error-code funid gives type 4 (or 8 when the product type is
	 * "go"), -8 gives 7, -9 gives 9, anything else -1. Type 4 makes a ReadPageLoader, type 7 a
	 * plain ReadController, type 9 only shows a toast and leaves readController null, and types 8
	 * and -1 close the activity. Example: funid -8 builds a ReadController and loads the url.
	 */
	private void createReadController() {
		int funid = UrlParams.getInt(url, "funid");
		int type;

		if (WebUrls.isErrorCode(funid)) {
			if (GlobalVar.getProductType().equals("go")) {
				type = 8;
			} else {
				type = 4;
			}
		} else if (-8 == funid) {
			type = 7;
		} else if (-9 == funid) {
			type = 9;
		} else {
			type = -1;
		}

		if (type == 4) {
			readController = new ReadPageLoader(this, this, url);
		} else if (type == 7) {
			readController = new ReadController(this, this, url);
		} else if (type == 9) {
			ToastUtils.showShortToast(this, "该书已下架!!");
		} else {
			exitActivity();
		}

		if (readController != null)
			readController.loadBook(url);
	}

	@Override
	protected void onResume() {
		super.onResume();

		isResumed = true;

		if (MeasureTool.hasNavigationBar(this)) {
			if (menuView.getVisibility() == View.GONE) {
				hideSystemUi();
			}
		}

		registerReceivers();

		// show menu
		AppUtils.setFullScreen(this, !isMenuVisible());

		// With system brightness enabled -1 hands control back to the system; otherwise
		// skinSetting 1 uses the night level and any other value the day level.
		if (GlobalVar.isSystemLight) {
			AppUtils.setScreenBrightness(this, -1.0F); // set by system
		} else {
			if (GlobalVar.skinSetting == 1) {
				AppUtils.setScreenBrightness((Activity) this, (float) GlobalVar.bgLightTypeNight);
			} else {
				AppUtils.setScreenBrightness((Activity) this, (float) GlobalVar.bgLightType);
			}
		}

		if (readController != null) {
			PageReadView pageView = readController.getCurrentPageView();
			if (pageView != null) {
				// An existing controller gets onPurchased and a helper-page refresh so anything
				// bought while away is shown.
				pageView.onPurchased(this, null);
				showReadPage(-1);
			}
		} else {
			createReadController();
		}

		try {
			// The system value is read before the app's own timeout is applied, so onPause
			// restores the user's setting rather than the reader's.
			screenTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		AppUtils.applyScreenTimeoutSetting(this);

		int show =PreferenceUtils.getIntPref(this, "show", "ad", 0);
		if(timerScheduler!=null && show!=1){
			timerScheduler.start();
		}
		// Cleared after use so the skip from onPause/onResume applies once.
		PreferenceUtils.setIntPref(this,"show", "ad", 0);
		checkPendingAd();

		if (DetailActivity.isReading) {
			// The listener removes itself first, so the snap to screen 0 happens once, after the
			// layout has its size.
			ViewTreeObserver vto = scrollLayout.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					scrollLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					scrollLayout.snapToScreen(0);
				}
			});
		}

		if (bannerRefreshPending) {
			bannerRefreshPending = false;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Log.e("BookReadActivity", "MeasureTool_refresh banner111");

					if(readController != null){
						readController.getPageView().relayout();
					}
				}
			}, 500);
		}

		// VIP users never keep a banner: it is hidden and the page gets the 0.5 bottom space back.
		if(UserModel.isVipUser == 1){
			if(bannerLayout.getVisibility() == View.VISIBLE){
				bannerLayout.setVisibility(View.GONE);
			}
			//去广告
			MeasureTool mt = MeasureTool.getInstance();
			if (mt.getAdBottomSpace() > 50) {
				mt.setAdBottomSpace(0.5f);
				if (readController != null) {
					PageReadView readView = readController.getPageView();
					if(readView != null){
						readView.relayout();
					}
				}
			}
		}
	}

	/**
	 * API 12 to 18 only hide the navigation and status bars; API 19 and up also use sticky
	 * immersive mode with stable layout flags; API 11 and below are left as they are.
	 */
	protected void hideSystemUi() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

			getWindow().getDecorView().setSystemUiVisibility(flags);

		}
	}

	/**
	 * The layout flags are kept so content does not shift when the bars come back.
	 */
	private void showSystemUi() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		applySkin();
        setTransparentStatusBar(this);
		setContentView(R.layout.activity_book_read);
		rootView = findViewById(R.id.view_read_root);
		scrollLayout = (HorizonScrollLayout) findViewById(R.id.main_layout);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.readView = new ReadHelpView(this);

		readView.setLayoutParams(lp);
		adContainer = new FrameLayout(this);
		adContainer.setLayoutParams(lp);

		// Adding order defines the screens: readView becomes screen 0 and adContainer, which later
		// holds the menu, screen 1.
		scrollLayout.addView(this.readView);
		scrollLayout.addView(adContainer);

		// set shadow
		scrollLayout.setShadow(getResources().getDrawable(R.drawable.mb_slide_shadow_left));
		scrollLayout.setShadowWidth(getResources().getDimensionPixelSize(R.dimen.shadow_width));
		scrollLayout.setIsShadowRight(false);
		// 滑不动
		scrollLayout.setBounceScroll(false);
		scrollLayout.setTouchScroll(false);

		scrollLayout.setOnScrollListener(this);
		scrollLayout.setOnScrollPositionListenser(this);
		scrollLayout.setDoubleTouchForse2Scroll(true);

		String url = getIntent().getStringExtra("url");
		openIndex = UrlParams.getInt(url, "openIndex", 1);
		pageIndex = UrlParams.getInt(url, "p", 1);
		scrollLayout.setDefaultScreen(openIndex);

		bannerContainer = (LinearLayout) findViewById(R.id.banner_layout);
		bannerLayout = (RelativeLayout) findViewById(R.id.rl_layout);
		bannerCloseView = (ImageView) findViewById(R.id.iv_banner_close);
		// Hides the banner, gives the page the full bottom space and schedules bannerRestoreTask;
		// it returns false so the tap is not consumed. ad_close is only incremented when
		// GlobalVar.adShowAll is non-zero, and adShowTime is set to 3 when it was 0.
		bannerCloseView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				Logger.info("onTouch....");
				int close = PreferenceUtils.getIntPref(BookReadActivity.this, "time", "ad_close", 1);
				int show = PreferenceUtils.getIntPref(BookReadActivity.this, "time", "ad_show", 0);
				if (bannerLayout.getVisibility() == View.VISIBLE) {
					bannerLayout.setVisibility(View.GONE);
					bannerEnabled = false;
					MeasureTool mt = MeasureTool.getInstance();
					mt.setAdBottomSpace(0);
					if (readController != null) {
						readController.getPageView().relayout();
					}
					handler.postDelayed(bannerRestoreTask, 300000);//关闭广告五分钟后再次显示广告
				}

				if (GlobalVar.adShowAll == 0) {
					return false;
				}

				if (GlobalVar.adShowTime == 0) {
					GlobalVar.adShowTime = 3;
				}

				Logger.info("close:" + close + ",show:" + show);
				PreferenceUtils.setIntPref(BookReadActivity.this, "time", "ad_close", close + 1);
				return false;
			}
		});

		bookId = UrlParams.getString(url, "bookid");
		Logger.debug(getClass().getSimpleName(), "bid=" + bookId);
		boolean background = PreferenceUtils.isAppInBackground(this);
		// The per-book show counter is reset only when the app is in the foreground.
		if(!background) {
			PreferenceUtils.setIntPref(this, "show", "bookid_" + bookId, 0);
		}

		// With saved state from a different book the activity closes and returns before url is
		// assigned; for the same book the url is rewritten to the saved reading position.
		if (savedInstanceState != null) {
			String lastReadBookid = savedInstanceState.getString("lastReadBookid");
			if (lastReadBookid != null && lastReadBookid.length() > 0) {
				if (bookId.compareTo(lastReadBookid) != 0) { // 与上次阅读的不是同一本书，退出
					exitActivity();
					return;
				}

				url = restoreUrl(savedInstanceState, url);
			}
		}

		this.url = url;

		ThemeManager.getInstance(this);

		// The menu is created, attached to screen 1 and hidden before the static instance is
		// published.
		this.menuView = new ReadMenuViewEx(this, null);

		adContainer.addView(this.menuView);

		hideMenu();

		instance = this;
		onSkinUpdated();


		// skinSetting 1 is the value onResume uses to pick the night brightness level.
		if (OverlayUtils.isNightMode(this)) {
			GlobalVar.skinSetting = 1;
		} else {
			GlobalVar.skinSetting = 2;
		}

		// A reading timer exists only when the url and the user number are non-empty and the book
		// is not funid -8.
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(GlobalVar.getGGNum()) && UrlParams.getInt(url, "funid") != -8) {
			timerScheduler = new ReadingTimer(this, 1, timerDuration);
			timerScheduler.bookId = bookId;
		}
		chapterList = new LinkedList();
		//初始化banner广告
		bannerController = new AdManager(this, bannerContainer);
		bannerController.setCallback(this);
		bannerController.initSdk(this);
		bannerController.setAdQueue(chapterList);
		bannerController.loadAd(8121, false);
		// A theme colour of 0 leaves the root background unchanged.
		int readPageColor = ThemeManager.loadCurrentTheme(this).getBackgroundColor();
		if (readPageColor != 0) {
			rootView.setBackgroundColor(readPageColor);
		}
		// Mirrors onScreenChange: unless opened on screen 0, e(114) runs one second later.
		if(openIndex!=0) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					e(114);
				}
			}, 1000);
		}
		reportReadDuration();
	}

	/**
	 * Sends one GET with c, m and a parameters, a read_duration of 0, the signature and the book
	 * id; every callback is empty, so the result never reaches the screen. Example: a user number
	 * of 123 signs the text Android1230.
	 */
	private void reportReadDuration() {
		// The signed string ends with "0", the same value sent as read_duration. If signing
		// throws, signedToken stays null.
		String token = "Android" +GlobalVar.getGGNum() + "0" ;
		String signedToken = null;
		try {
			signedToken = SignUtil.sign(token, true);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.setMethod(HttpRequest.HttpMethod.GET);
		httpRequest.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
		httpRequest.addParam("c", "Api");
		httpRequest.addParam("m", "home");
		httpRequest.addParam("a", "experienceup");
		httpRequest.addObjectParam("read_duration", 0);
		httpRequest.addParam("sign", signedToken);
		httpRequest.addParam("bookid", bookId);

		httpRequest.setCallback(new ResultCallback() {
			@Override
			public void onSuccess(ApiRequest request) {
			}

			@Override
			public void onError(ApiRequest request) {

			}

			@Override
			public void onNoNetwork(ApiRequest request) {

			}

			@Override
			public void onResult(ApiRequest request, BaseControl control) {

			}

			@Override
			public boolean isCancelled() {
				return false;
			}

		}, true);
		Log.e("Reading", "一开始进入书库>>>>url : " + httpRequest.buildUrl());
		httpRequest.start();

	}

	/**
	 * Consumes at most one pending flag per activity instance, the exit flag taking priority over
	 * the back flag; once exitAdShown is true later resumes skip both checks.
	 */
	public void checkPendingAd() {
		if (!exitAdShown && LocalSettings.getInstance().shouldShowExitAd()) {
			exitAdShown = true;
			LocalSettings.getInstance().setShowExitAd(false);
		} else if (!exitAdShown && LocalSettings.getInstance().shouldShowBackAd()) {
			exitAdShown = true;
			LocalSettings.getInstance().setShowBackAd(false);
		}
	}


	@Override
	protected void onSkinUpdated() {
		super.onSkinUpdated();
	}

	/**
	 * The scroll layout check guards both backgrounds, and bannerContainer is expected to exist
	 * whenever scrollLayout does.
	 */
	public void applySkin() {
		ReaderTheme theme = ThemeManager.loadCurrentTheme(this);
		Drawable readBg = theme.getBackgroundDrawable();
		if (readBg != null && scrollLayout != null) {
			scrollLayout.setBackgroundDrawable(readBg);
			bannerContainer.setBackgroundDrawable(readBg);
		}

		if (readView != null) {
			readView.applyTheme(theme);
		}
	}

	/**
	 * A missing key gives -1, and when no record matches, the url is returned unchanged;
	 * error-code funids store the position as p and fwi, all others as cid, ciic, seg and percent.
	 */
	private String restoreUrl(Bundle saved, String oldUrl) {
		// restore book read status
		int lastReadBookPK = saved.getInt("lastReadBookPK", -1);
		BookRecord br = BookManager.getInstance().findBookById((long) lastReadBookPK);
		if (br == null) {
			return oldUrl;
		}
		int funid = UrlParams.getInt(oldUrl, "funid");
		String url = null;
		if (WebUrls.isErrorCode(funid)) {
			url = UrlParams.setParam(oldUrl, "p", br.chapterId); // chapterId v
			url = UrlParams.setParam(url, "fwi", br.charIndex); // chapterFileWordIdx
		} else {
			url = UrlParams.setParam(oldUrl, "cid", br.chapterId); // chapterId
			url = UrlParams.setParam(url, "ciic", br.charIndex); // chapterInChapterIdx
			url = UrlParams.setParam(url, "seg", br.segmentId); // bookmark
			url = UrlParams.setParam(url, "percent", br.progress); // chapter v
		}

		return url;
	}

	/**
	 * Registers once per activity because of the null check; the same receiver serves five filters
	 * and onDestroy unregisters it.
	 */
	private void registerReceivers() {
		if (receiver != null) {
			return;
		}

		// Computer time changed
		IntentFilter timeFilter = new IntentFilter();
		timeFilter.addAction(Intent.ACTION_TIME_TICK);

		// Battery information changed
		IntentFilter batteryFilter = new IntentFilter();
		batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

		// receive phone call status changed
		IntentFilter phonFilter = new IntentFilter();
		phonFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

		// receive page turn mode change
		IntentFilter turnFilter = new IntentFilter();
		turnFilter.addAction("broadcast_pagemode_change");

		// receive page read data change
		IntentFilter readDataFilter = new IntentFilter();
		readDataFilter.addAction("broadcast_read_data_chg");

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				boolean delay = false;
				if ("broadcast_pagemode_change".equals(action)) {
					if (readController != null) {
						// A VIP book refuses the vertical slide mode with a toast and keeps its
						// current page view unchanged.
						if (readController.isVipBook() && "上下滑屏".equals(GlobalVar.pageMode)) {
							Toast.makeText(BookReadActivity.this, getString(R.string.bookreadactivity_2) + "上下滑屏", Toast.LENGTH_SHORT).show();
							return;
						}
						PageReadView readView = readController.getCurrentPageView();
						if (readView != null) {
							readView.onPurchased(BookReadActivity.this, null);
						}
					}
				} else if ("broadcast_read_data_chg".equals(action)) {
					if (readController != null) {
						PageReadView readView = readController.getCurrentPageView();
						if (readView != null) {
							readView.refreshCurrentPage();
						}
					}
				} else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
					if (readController != null && readController.getCurrentPageView() != null) {
						readController.getCurrentPageView().savePosition();
					}
				} else {
					if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
						int level = intent.getIntExtra("level", -1);
						int scale = intent.getIntExtra("scale", -1);
						// Only valid readings update the battery percentage: level 45 with scale
						// 50 gives 45 * 100 / 50 = 90.
						if (level >= 0 && scale > 0) {
							ReaderConfig.batteryPercent = level * 100 / scale;
							delay = true;
						}
					} else if (Intent.ACTION_TIME_TICK.equals(action)) {
						delay = true;
					}
					// Clock ticks and valid battery readings repaint the page so its status line
					// stays current.
					if (delay && readController != null) {
						readController.invalidatePage();
					}
				}
			}
		};

		registerReceiver(receiver, timeFilter);
		registerReceiver(receiver, batteryFilter);
		registerReceiver(receiver, phonFilter);
		registerReceiver(receiver, turnFilter);
		registerReceiver(receiver, readDataFilter);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);

		url = intent.getStringExtra("url");
		bookId = UrlParams.getString(url, "bookid");
		if (readController != null) {
			readView.hide();
			openIndex = UrlParams.getInt(url, "openIndex", 1);
			scrollLayout.setCurrentScreen(openIndex);
			readController.close();
			readController = null;
		}


		// An existing timer is reused for the new book and only gets the new bookId; a new one is
		// made only under the same conditions as in onCreate.
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(GlobalVar.getGGNum()) && timerScheduler == null && UrlParams.getInt(url, "funid") != -8) {
			timerScheduler = new ReadingTimer(this, 1, timerDuration);
		}
		if (timerScheduler != null) {
			timerScheduler.bookId = bookId;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (url != null && url.length() > 0 && readController != null && readController.getCurrentPageView() != null) {
			readController.getCurrentPageView().savePosition();

			outState.putString("lastReadBookid", readController.getBookIdStr());
			outState.putInt("lastReadBookPK", readController.getBookId());
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dialog instanceof ConfirmDialog) {
				ConfirmDialog cd = (ConfirmDialog) dialog;
				if (cd.getDialogId() == -2043) {
					if (exitPending) {
						exitPending = false;
					}else{
						exitActivity();
					}
				}
			}
		}
		return super.onKey(dialog, keyCode, event);
	}

	public ReadingTimer getTimerScheduler() {
		return timerScheduler;
	}


	/**
	 * Runs five minutes after a close tap to undo it: banner shown, banner loading enabled, 50.5
	 * bottom space, relayout.
	 */
	Runnable bannerRestoreTask = new Runnable() {

		@Override
		public void run() {
			Logger.info("running");
			bannerHideTick = 0;
			bannerLayout.setVisibility(View.VISIBLE);
			bannerEnabled = true;
			MeasureTool mt = MeasureTool.getInstance();
			mt.setAdBottomSpace(50.5f);
			if(null != readController){
				readController.getPageView().relayout();
			}
		}
	};
	private boolean exitAdShown = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (handleBackKey(true)) {
				exitPending = true;
				return true;
			}else{
				 if(readController == null || readController.getPageView() == null){
					 exitActivity();
					return true;
				}else {
					if(readController.getPageView() == null ){
						return true;
					}
					 int hadRead = readController.getPageView().getReadChapter();
					Log.e("BookRead","hadRead:" + hadRead);

					 if(timerScheduler != null){
						 // readMinutes keeps its last value when there is no timer, so the check
						 // below then uses a stale or zero count.
						 readMinutes = timerScheduler.getReadMinutes();
					 }
					 // Ten or more read chapters or sixty or more minutes go to the FeedDialog
					 // branch; example: 3 chapters and 75 minutes qualify. The dialog is shown
					 // when shouldShow() returns false and ends the activity on dismiss; when it
					 // returns true the exit goes through e(112).
					 if (hadRead >= 10 || readMinutes >= 60) {
						 FeedDialog feedDialog = new FeedDialog(BookReadActivity.this);
						 if (!feedDialog.shouldShow()) {
							 feedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								 @Override
								 public void onDismiss(DialogInterface dialog) {
									 finish();
								 }
							 });
							 feedDialog.show();
						 }else {
							 e(112);
							 exitActivity();
						 }
					 }else {
						 e(112);
						 exitActivity();
					 }
				}
			}
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (isMenuVisible()) {
				return super.onKeyDown(keyCode, event);
			}

			// With the volume switch on, or a selection active, the key turns the page after the
			// selection and popup are cleared; with the menu open the key keeps its default use.
			if (readController != null
					&& (GlobalVar.volumeSwitch || RemarkSelector.getInstance().hasActiveHandle())) {
				RemarkSelector.getInstance().hasActiveHandle();
				RemarkSelector.getInstance().release(false);
				RemarkSelector.dismissPopup();

				readController.handleVolumeKey(keyCode);
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			PageReadView prv = PageReadView.getInstance();
			// Hiding needs a live PageReadView; otherwise the menu key opens the menu.
			if (prv != null && isMenuVisible()) {
				hideMenu();
			} else {
				showReadMenu(true);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			hideMenu();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (isMenuVisible()) {
				return super.onKeyUp(keyCode, event);
			}

			if (GlobalVar.volumeSwitch
					|| readController != null && RemarkSelector.getInstance().hasActiveHandle()) {
				return true;
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Each step consumes the press and stops the rest, in this order: selection, the read view's
	 * own back on screen 0, scrolling back to screen 1, and finally the controller. On screen 0
	 * the popup result is replaced by readView.isEditing().
	 */
	public boolean handleBackKey(boolean manual) {
		boolean flag = RemarkSelector.dismissPopup();
		if (RemarkSelector.getInstance().hasActiveHandle()) {
			RemarkSelector.getInstance().release(true);
			return true;
		}

		if (getCurScreen() == 0) {
			flag = readView.isEditing();
		}

		if (flag) {
			return true;
		}

		if (scrollToScreen(1)) {
			return true;
		}

		// Last step: the press is used only when the controller reports a pending lock.
		return readController != null && readController.hasPendingLock();
	}

	@Override
	public int getPageType() {
		return UrlParams.getInt(url, "funid", -1);
	}

	public static void startReadPage(final Context context, final int bookIntId, final String bookName) {
		// An existing record resumes at its stored chapter and character index; otherwise reading
		// starts at chapter 0, index 0 with -1 as record key.
		BookRecord br = BookManager.getInstance().findBook(bookIntId);
		if (br != null) {
			startReadActivityByBook(context, Integer.valueOf(bookIntId), br.id, br.name, br.chapterId, br.charIndex);
		} else {
			startReadActivityByBook(context, Integer.valueOf(bookIntId), -1L, bookName, 0, 0);
		}
	}

	/**
	 * Builds a one-entry list for external storage write access; both no-argument callbacks call
	 * openReadWithDialog with the same url, and the two per-permission callbacks do nothing.
	 */
	public static void startAfterPermission(final Context context, final String url) {
		Logger.info("url:" + url);
		List<me.weyye.hipermission.c_2> permissions = new ArrayList<me.weyye.hipermission.c_2>();
		me.weyye.hipermission.c_2 bean = new me.weyye.hipermission.c_2(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getResources().getString(R.string.write_per), R.drawable.permission_ic_storage);
		permissions.add(bean);

		me.weyye.hipermission.a_2.a(context).a(context.getResources().getString(R.string.tip1))
				.b(context.getResources().getString(R.string.tip2))
				.a(permissions)
				.a(R.style.PermissionAnimFade)
				.a(new me.weyye.hipermission.b_2() {
					@Override
					public void a() {
						openReadWithDialog(context, url);
					}

					@Override
					public void b() {
						openReadWithDialog(context, url);
					}

					@Override
					public void a(String permission, int position) {

					}

					@Override
					public void b(String permission, int position) {

					}
				});
	}



	public static void openReadWithDialog(final Context context, final String url) {
		// Opens dialog 69911, which launch closes when the activity starts; nothing is shown for a
		// finishing activity.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (!activity.isFinishing()) {
				activity.showDialog(69911);
			}
		}

		// A local book (funid -8) needs no chapter from the server: the reading screen opens it
		// itself, with a ReadController for the url.
		if (UrlParams.getInt(url, "funid") == -8) {
			launch(context, url);
			return;
		}

		// The context must be an Activity here because of the cast; the loader gets no host
		// activity and loads the url itself.
		ReadPageLoader loader = new ReadPageLoader((Activity) context, null, url);
		loader.loadBook(url);
	}

	public static void openPageWithDialog(final Context context, final String url, String[] contents, String[] indexes) {
		int funid = UrlParams.getInt(url, "funid");

		// Only an error-code funid opens a chapter with the given contents and indexes; any other
		// funid does nothing.
		if (WebUrls.isErrorCode(funid)) {
			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				if (!activity.isFinishing()) {
					activity.showDialog(69911);
				}
			}

			ReadPageLoader loader = new ReadPageLoader((Activity) context, null, url);
			loader.loadChapterWithParams(url, contents, indexes);
		}
	}

	public static void startReadActivity(final Context context, int bookIntId, Object bookId, long bid, String bookName, int chapterId, int chapterInChapterIdx) {
		startAfterPermission(context, buildChapterUrl(bookIntId, bookId, bid, bookName, chapterId, chapterInChapterIdx, -1));
	}

	public static void startReadActivityWithIndex(final Context context, int bookIntId, Object bookId, long bid, String bookName, int chapterId, int chapterInChapterIdx, int index) {
		startAfterPermission(context, buildContentUrl(bookIntId, bookId, bid, bookName, chapterId, chapterInChapterIdx, -1, index));
	}

	/**
	 * Both builders use funid 4009; this one adds openIndex, the chapter builder adds chapter_id
	 * instead. Example: chapterId 12 and index 0 yield
	 * ...&p=12&fwi=...&openIndex=0&pft=0&ishtml=1&iprt=0.
	 */
	public static String buildContentUrl(int bookIntId, Object bookId, long bid, String bookName, int chapterId, int chapterInChapterIdx, int bookmarkIdx, int index) {
		String url = GlobalVar.http_host + "?m=home&c=Api&a=content" + "&userid="
				+ GlobalVar.getGGNum() + "&isuser=1&funid=4009"
				+ "&bpky=" + bid + "&bookid=" + bookId + "&bookname="
				+ bookName + "&p=" + chapterId + "&fwi=" + chapterInChapterIdx + "&isbookMark=" + bookmarkIdx
				+ "&openIndex=" + index + "&pft=0&ishtml=1&iprt=0";
		return url;
	}

	public static String buildChapterUrl(int bookIntId, Object bookId, long bid, String bookName, int chapterId, int chapterInChapterIdx, int bookmarkIdx) {
		String url = GlobalVar.http_host + "?m=home&c=Api&a=content" + "&userid="
				+ GlobalVar.getGGNum() + "&isuser=1&bookid=" + bookId + "&funid=4009"
				+ "&bpky=" + bid + "&bookname=" + bookName + "&p=" + chapterId
				+ "&chapter_id=" + chapterId + "&fwi=" + chapterInChapterIdx + "&isbookMark=" + bookmarkIdx
				+ "&pft=0&ishtml=1&iprt=0";
		return url;
	}

	/**
	 * Passes 4009 as the book number, the same funid both url builders write.
	 */
	public static void startReadActivityByBook(final Context context, Object bookId, long bid, String bookName, int chapterId, int chapterInChapterIdx) {
		startReadActivity(context, 4009, bookId, bid, bookName, chapterId, chapterInChapterIdx);
	}

	/**
	 * Builds a funid -9 url; ishtml is added only when HTML is enabled and removed otherwise.
	 */
	public static void startHtmlReadActivity(Context context, Object bookId, long bid, String bookName, int p, int fwi) {
		String url = UrlParams.newUrl(-9);
		url = UrlParams.setParam(url, "bookid", bookId);
		url = UrlParams.setParam(url, "bpky", bid);
		url = UrlParams.setParam(url, "bookname", bookName);
		url = UrlParams.setParam(url, "p", p);
		url = UrlParams.setParam(url, "fwi", fwi);
		url = UrlParams.setParam(url, "isuser", 1);
		url = UrlParams.setParam(url, "iprt", 0);
		url = UrlParams.setParam(url, "isbookMark", -1);
		if (GlobalVar.isHtmlEnabled()) {
			url = UrlParams.setParam(url, "ishtml", 1);
		} else {
			url = UrlParams.removeParam(url, "ishtml");
		}
		startAfterPermission(context, url);
	}

	public static void startReadActivityWithPercent(Context context, long bid, String flpth, int bookType, int chapter, int seg, int idx, int ciic, float percent) {
		startAfterPermission(context, buildPercentUrl(bid, flpth, bookType, chapter, seg, idx, ciic, percent));
	}

	/**
	 * -1 for chapter or seg and -2 for percent leave those parameters out; isbookMark and ciic are
	 * always written.
	 */
	public static String buildPercentUrl(long bid, String flpth, int bookType, int chapter, int seg, int idx, int ciic, float percent) {
		String url = UrlParams.newUrl(-8);
		url = UrlParams.setParam(url, "bookid", bid);
		url = UrlParams.setParam(url, "flph", flpth);
		url = UrlParams.setParam(url, "bktp", bookType);

		if (chapter != -1) {
			url = UrlParams.setParam(url, "cid", chapter);
		}

		if (seg != -1) {
			url = UrlParams.setParam(url, "seg", seg);
		}

		if (percent != -2) {
			url = UrlParams.setParam(url, "percent", percent);
		}

		url = UrlParams.setParam(url, "isbookMark", idx);
		url = UrlParams.setParam(url, "ciic", ciic);
		return url;
	}

	/**
	 * A non-Activity context needs FLAG_ACTIVITY_NEW_TASK for Android to start the activity.
	 */
	public static void launch(Context context, String url) {
		if (context instanceof DialogHost) {
			((DialogHost) context).closeDialog(69911);
		}

		Intent intent = new Intent();
		intent.setClass(context, BookReadActivity.class);

		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		intent.putExtra("url", url);

		context.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (null != readController) {
			readController.invalidatePage();
		}
		if(requestCode == 111 && resultCode == RESULT_OK) {
			adPending = true;
			if(null != readController) {
				readController.setPageSwitching(true);
			}
			handler.postDelayed(adRefreshTask, 60000);
		}
		try {
			GomoPayApi.payResultHandler(requestCode, resultCode, data);
		} catch (PayException e) {
			e.printStackTrace();
		}

		if (274 == requestCode && RESULT_OK == resultCode) {
			if (readController != null){
				reloadReadPage();
			}
		}
	}

	public void reloadReadPage() {
		if (null != readController) {
			rebuildController(null);
		}
	}

	/**
	 * Counts portrait page turns in onPageChanged and is passed to showOupengAd.
	 */
	int adRefreshCount = 0;
	/**
	 * Ends the 60-second mode started by request 111; it expects readController to still exist.
	 */
	Runnable adRefreshTask = new Runnable() {
		@Override
		public void run() {
			Log.e("ads","nativie:..........");
			adPending = false;
			readController.setPageSwitching(false);
		}
	};

	@Override
	public void onResult(final int action, String data) {
		Log.e("Ad_SDK", "action:" + action);
		if (getReadController() == null) {
			return;
		}

		if (110 == action){
			readController.requestUnlockChapters(bookId, String.valueOf(pageIndex));
			return;
		}

		if (UserModel.isVipUser != 1) {
			if (getReadController().isPageSwitching()) {
				Log.e("Ad_SDK", "Ad_SDK_return:" );
				return;
			}
		}

		//UI相关操作应在UI线程中执行
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (action == -1){
					bannerLayout.setVisibility(View.GONE);
					MeasureTool mt = MeasureTool.getInstance();
					// When paused, the space is still changed but the relayout waits for onResume
					// through bannerRefreshPending.
					if(BookReadActivity.this.isResumed){
						if(mt.getAdBottomSpace()>50){
							mt.setAdBottomSpace(0.5f);
							if(readController != null){
								PageReadView readView = readController.getPageView();
								if(readView != null){
									readView.relayout();
								}
							}
						}
					}else {
						mt.setAdBottomSpace(0.5f);
						bannerRefreshPending = true;
					}
				}else if (action == 0){
					MeasureTool mt = MeasureTool.getInstance();
					if (BookReadActivity.this.isResumed) {
						if(mt.getAdBottomSpace()<50){
							mt.setAdBottomSpace(50.5f);
							if (readController != null) {
								PageReadView readView = readController.getPageView();
								if (readView != null) {
									readView.relayout();
								}
							}
						}
					}else {
						mt.setAdBottomSpace(50.5f);
						bannerRefreshPending = true;
					}
				}else if (action == 1){
					bannerRefreshPending = false;
				}
			}
		});
	}

	/**
	 * API 21 and up draw under a light status bar and paint the bar backgrounds; API 19 and 20
	 * make status and navigation bars translucent; older versions are untouched.
	 */
	public static void setTransparentStatusBar(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = activity.getWindow();
				WindowManager.LayoutParams attributes = window.getAttributes();
				window.setAttributes(attributes);
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			} else {
				Window window = activity.getWindow();
				WindowManager.LayoutParams attributes = window.getAttributes();
				attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
				attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
				window.setAttributes(attributes);
			}
		}
	}

	/**
	 * Returns whatever bannerController.showRewardedVideo() reports.
	 */
	public boolean isBannerVisible() {
		return bannerController.showRewardedVideo();
	}

	/**
	 * Does nothing for non-buying users, without a controller, or for VIP users. Type 112 shows
	 * VipGuideActivity only when the book is enabled, no page switching is active and the exit
	 * switch is on, and always resets the exit count; type 110 shows it directly; any other type,
	 * such as 105 or 114, only logs.
	 */
	public void e(int type) {
		if (!GlobalVar.isUserBuy()) {
			return;
		}

		if (getReadController() == null) {
			return;
		}

		if (UserModel.isVipUser == 1) {
			return;
		}

		Logger.info("getController().isInBookshelf():" + getReadController().isEnabled());
		boolean isVipShow = false;

		//退出弹出VIP收费页面的判断条件
		if (type == 112){
			//如果不是VIP,已经添加到书架,开关为打开状态
			if (UserModel.isVipUser != 1
					&& getReadController().isEnabled()
					&& !getReadController().isPageSwitching()
					&& AppModel.get().getConfigBean().readExitShow()){
				isVipShow = true;
			}

			AppModel.get().getConfigBean().resetExitCount();
		}else if (type == 110){
			VipGuideActivity.start(this, type);
		}

		if (isVipShow){
			VipGuideActivity.start(this, type);
		}
	}

	public void showOupengAd(String bookId, int count) {
	}
}
