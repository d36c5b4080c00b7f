/*
 * Hosts the reader's page surface inside a FrameLayout: it builds a PageView subclass for the
 * current page mode, wires it to a shared PageScheduler, and handles callbacks from the page view,
 * the scheduler, theme changes and the ad manager. Chapter segments arrive through onChapterLoad,
 * onChapterReady or onChapterPreload. loadChapter turns each one into a TextBlock and adds it to
 * the front or back of the scheduler, which fills pages and reports back through onPagesFilled.
 * Turning past the first or last loaded chapter asks ReaderControl for the neighbouring chapter
 * and remembers the page's first line, so the turn can be replayed once pages refill. The class
 * also counts chapters for interstitial ads, runs a subscription query and purchase flow, and
 * holds pre-rendered lock-page bitmaps until release clears them along with the scheduler and the
 * static instance.
 */
package com.jb.reader.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obvino.GlobalVar;
import com.obvino.protocol.WebUrls;
import com.obvino.readpage.BookReadActivity;
import com.obvino.recharge.RechargeActivity;
import com.obvino.typeface.TypefaceManager;
import com.tortetix.gomopay.GomoPayApi;
import com.tortetix.gomopay.bean.OrderInfo;
import com.tortetix.gomopay.googlepay.callback.IPayListener;
import com.tortetix.gomopay.googlepay.core.Inventory;
import com.tortetix.gomopay.googlepay.core.PayHelper;
import com.tortetix.gomopay.googlepay.core.PayResult;
import com.tortetix.gomopay.googlepay.core.Purchase;
import com.tortetix.gomopay.googlepay.core.SkuDetails;
import com.jb.autoread.AutoReadBar;
import com.jb.autoread.AutoReadController;
import com.jb.autoread.CircleProgressBar;
import com.jb.text.reader.Book;
import com.jb.text.reader.model.Segment;
import com.jb.text.reader.model.SegmentPayload;
import com.jb.book.render.ReaderControl;
import com.jb.book.theme.ReadCallback;
import com.jb.book.theme.ReaderTheme;
import com.jb.layout.DefaultLayout;
import com.jb.page.MeasureTool;
import com.jb.page.PageFactory;
import com.jb.page.PageView;
import com.jb.page.SlidePageView;
import com.jb.page.PagedListView;
import com.jb.page.ScrollPageView;
import com.jb.page.ShadowPageView;
import com.jb.f.layout.PageScheduler;
import com.jb.f.layout.TextBlock;
import com.jb.f.layout.TextLine;
import com.jb.f.layout.TextPage;
import com.jb.f.layout.TextRun;
import com.jb.reader.ReadController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.UserModel;
import jb.activity.mbook.ads.AdCallback;
import jb.activity.mbook.ads.AdManager;
import jb.activity.mbook.ads.SeqStatReporter;
import jb.activity.mbook.dao.AppModel;
import jb.activity.mbook.utils.PreferenceUtils;
import jb.activity.mbook.utils.log.Logger;

/**
 * The ReadController passed in must already answer isVipBook and getReadActivity, because the
 * constructor calls initViews, which uses both.
 */
public class PageReadView extends FrameLayout implements View.OnClickListener, ReadCallback, PageView.PageCallback, PageScheduler.PageListener, AdCallback {
	ReadController controller = null;
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the constructing
	 * thread; postInvalidate, relayoutLater, onLayoutChanged and showAd all route work through it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// sent by postInvalidate()
				case 2:
					pageView.invalidate();
					break;
			}
		}
	};
	ViewGroup container = null;
	PageView pageView = null;
	AutoReadBar progressBar = null;
	View overlayView = null;
	Button monthButton = null;
	Button yearButton = null;
	Button cancelButton = null;
	Button retryButton = null;
	public boolean needsRedraw;
	private int pendingFlipCount = 0;
	/**
	 * Cap on interstitials, compared with adShownCount; loadChapter restores that count per book
	 * id, so the cap spans sessions for the same book.
	 */
	private int maxAdCount = 999;
	private String productPrice;

	public ReadController getController() {
		return controller;
	}

	/**
	 * maybeShowAd shows an ad only when chapterNo is a multiple of this value; 1 lets every
	 * chapter pass, while 3 would allow only chapters 3, 6, 9 and so on.
	 */
	private int adChapterInterval = 1;
	/**
	 * Chapters numbered below this never get an ad; with 2, chapter 1 is skipped.
	 */
	private int minAdChapter = 2;

	/**
	 * Persisted under the key "bookid_" plus bookId in the "show" preferences and reloaded on
	 * every chapter load.
	 */
	private int adShownCount;
	PageScheduler scheduler = new PageScheduler();
	private Activity activity;
	/**
	 * maybeShowAd increments this for each call that passes its zero and last-ad checks, so
	 * repeated calls for a chapter that showed no ad are each counted.
	 */
	private int chapterReadCount;
	private AdManager adController;
	/**
	 * Set at the end of the constructor and cleared by release, so getInstance returns null before
	 * construction completes and after release.
	 */
	private static PageReadView instance;
	private String bookId;

	public static PageReadView getInstance() {
		return instance;
	}

	public PageScheduler getScheduler() {
		return scheduler;
	}

	/**
	 * Measures and lays out a detached view at exactly the screen size reported by MeasureTool,
	 * then returns its drawing-cache bitmap, which release later recycles.
	 */
	public Bitmap renderToBitmap(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(MeasureTool.getInstance().getScreenWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(MeasureTool.getInstance().getScreenHeight(), View.MeasureSpec.EXACTLY));
		view.layout(0, 0, MeasureTool.getInstance().getScreenWidth(), MeasureTool.getInstance().getScreenHeight());
		view.buildDrawingCache();

		return view.getDrawingCache();
	}

	/**
	 * Order matters here: progressBar must exist before applyPageMode, because applyPageMode adds
	 * it to the container. MeasureTool is initialised only after applyPageMode, and applyTheme
	 * then pushes the theme into MeasureTool and tints the bar.
	 */
	public void initViews(Activity ctx) {
		activity = ctx;
		lockViewNight = renderToBitmap(LayoutInflater.from(getContext()).inflate(R.layout.mvp_layout_lock_view_night_test2, null));
		lockViewDay1 = renderToBitmap(LayoutInflater.from(getContext()).inflate(R.layout.layout_book_lock_view_day1_test2, null));
		lockViewDay2 = renderToBitmap(LayoutInflater.from(getContext()).inflate(R.layout.layout_book_lock_view_day2_test2, null));
		lockViewDay3 = renderToBitmap(LayoutInflater.from(getContext()).inflate(R.layout.layout_book_lock_view_day3_test2, null));
		lockViewDay4 = renderToBitmap(LayoutInflater.from(getContext()).inflate(R.layout.layout_book_lock_view_day4_test2, null));
		lockViewDay5 = renderToBitmap(LayoutInflater.from(getContext()).inflate(R.layout.layout_book_lock_view_day5_test2, null));
		lockViewDay6 = renderToBitmap(LayoutInflater.from(getContext()).inflate(R.layout.layout_book_lock_view_day6_test2, null));
		lockViewDay7 = renderToBitmap(LayoutInflater.from(getContext()).inflate(R.layout.layout_book_lock_view_day7_test2, null));
		lockViewDay8 = renderToBitmap(LayoutInflater.from(getContext()).inflate(R.layout.layout_book_lock_view_day8_test2, null));

		// The view itself is the container, so the page views and the progress bar become its
		// direct children.
		container = this;
		progressBar = new CircleProgressBar(controller.getReadActivity());
		ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		progressBar.setLayoutParams(params);
		progressBar.setLineSize(2);
		progressBar.setColors(0xFFFFFFFF, 0xFFFFD1D1);
		progressBar.setColor(0xFFFFD1D1);
		progressBar.setSize(60);
		progressBar.setVisibility(View.GONE);
		AutoReadController.getInstance().setBar(progressBar);

		scheduler.setListener(this);

		// pageMode starts empty, so this first call creates a page view whenever
		// GlobalVar.pageMode names one of the four known modes. Passing false means pages are
		// redrawn only if the switch flips MeasureTool's enabled flag.
		applyPageMode(false);

		MeasureTool metrics = MeasureTool.getInstance();
		metrics.init(getContext());
		// The web font size is divided by the scaled density and 0.5 is added; for example, 48 at
		// density 3 gives 16.5.
		metrics.setBaseFontSize(GlobalVar.webFontSize / metrics.getScaledDensity() + 0.5f);
		metrics.setBoldTypeface(TypefaceManager.getInstance().getCurrentTypeface());
		metrics.setNormalTypeface(TypefaceManager.getInstance().getTypefaceOrDefault());

		applyTheme(ctx);
		logAdLoad();
	}

	public AutoReadBar getProgressBar() {
		return progressBar;
	}

	String pageMode = "";
	boolean needsRelayout = false;

	/**
	 * Decides whether to rebuild the page view. For VIP books, 上下滑屏 is replaced by 仿真翻页, but only
	 * on the first call; later calls with 上下滑屏 leave the current view in place. For other books,
	 * any difference from the stored pageMode triggers a rebuild.
	 */
	public void applyPageMode(boolean repaginate) {

		String newMode = GlobalVar.pageMode;
		boolean recreate = false;

		if (controller.isVipBook()) {
			if ("上下滑屏".equals(GlobalVar.pageMode)) {
				if (pageMode.length() == 0) {
					recreate = true;
					newMode = "仿真翻页";
				}
			} else {
				if (pageMode.length() == 0) {
					recreate = true;
					newMode = GlobalVar.pageMode;
				} else {
					if (!newMode.equals(pageMode)) {
						recreate = true;
					}
				}
			}
		} else {
			if (!pageMode.equals(newMode)) {
				recreate = true;
			}

		}

		if (recreate) {
			pageMode = newMode;
			if (pageView != null) {

				// Before the old view is dropped, the chapter and offset of its first page go to
				// the scheduler, so the new view opens at the same place. VIP books use the page
				// start offset clamped to 0; other books use the first line's startIndex.
				TextPage page = pageView.getFirstPage();
				if (page != null && page.getItems().size() > 0) {
					if (controller.isVipBook()) {
						int pos = clampPageOffset(page);
						TextRun chapter = page.getItems().get(0).owner;
						scheduler.setCurrentChapter(chapter, pos);
					} else {
						int pos = page.getItems().get(0).startIndex;
						TextRun chapter = page.getItems().get(0).owner;
						scheduler.setCurrentChapter(chapter, pos);
					}
				}

				// The old view is unhooked from this class and the scheduler, its pending work is
				// flushed, and it is removed together with the bar. The bar is re-added after each
				// new view so that it draws on top.
				pageView.setOnBookCallBack(null);
				pageView.setScheduler(null);
				pageView.flushPending();
				container.removeView(pageView);
				container.removeView(progressBar);
			}
			if (pageMode.equals("仿真翻页")) {
				pageView = new ShadowPageView(getContext());
				pageView.setOnBookCallBack(this);
				pageView.setScheduler(scheduler);
				ShadowPageView pv = (ShadowPageView) pageView;
				pv.setPageShadow(getResources().getDrawable(R.drawable.mb_page_shadow));
				ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				container.addView(pageView, lp);
				container.addView(progressBar);
				pageView.requestNextPage();
				// MeasureTool's enabled flag is on for the three paged modes and off for 上下滑屏.
				// Repaginate is forced only when the flag actually flips; for example, switching
				// from 上下滑屏 to 仿真翻页 turns it on.
				if (!MeasureTool.getInstance().isEnabled()) {
					MeasureTool.getInstance().setEnabled(true);
					repaginate = true;
				}
			} else if (pageMode.equals("上下滑屏")) {

				pageView = new PagedListView(getContext());

				pageView.setOnBookCallBack(this);
				pageView.setScheduler(scheduler);

				ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				container.addView(pageView, lp);
				container.addView(progressBar);
				pageView.requestNextPage();
				// This list mode is the only branch that turns the flag off.
				if (MeasureTool.getInstance().isEnabled()) {
					MeasureTool.getInstance().setEnabled(false);
					repaginate = true;
				}
			} else if (pageMode.equals("水平滑屏")) {

				pageView = new SlidePageView(getContext());
				pageView.setOnBookCallBack(this);
				pageView.setScheduler(scheduler);

				ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				container.addView(pageView, lp);
				container.addView(progressBar);
				pageView.requestNextPage();
				if (!MeasureTool.getInstance().isEnabled()) {
					MeasureTool.getInstance().setEnabled(true);
					repaginate = true;
				}

			} else if (pageMode.equals("无翻页效果")) {
				pageView = new ScrollPageView(getContext());
				pageView.setOnBookCallBack(this);
				pageView.setScheduler(scheduler);
				ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				container.addView(pageView, lp);
				container.addView(progressBar);
				pageView.requestNextPage();
				if (!MeasureTool.getInstance().isEnabled()) {
					MeasureTool.getInstance().setEnabled(true);
					repaginate = true;
				}
			}
		}
		// No redraw is requested until the scheduler reports ready, even when repaginate is true.
		if (repaginate && scheduler.isReady()) {
			scheduler.requestRedraw();
		}
	}

	/**
	 * Always recolours the progress bar with the theme's link colour. It returns true only when
	 * MeasureTool's current loader is a different object (a reference comparison), and
	 * onThemeChanged relies on that result.
	 */
	private boolean applyTheme(Activity ctx) {
		ReaderTheme themeInfo = ThemeManager.loadCurrentTheme(ctx);
		ReaderTheme curLoader = MeasureTool.getInstance().getPageLoader();
		if (progressBar != null) {
			progressBar.setColor(themeInfo.linkColor);
			progressBar.setColors(0xFFFFFFFF, themeInfo.linkColor);
		}
		if (curLoader == themeInfo) {
			return false;
		}
		MeasureTool.getInstance().setPageLoader(themeInfo);
		return true;
	}

	/**
	 * Returns the Segment of the block that owns the first line of the first page, or null when no
	 * page is shown or the page has no lines.
	 */
	public Segment getCurSegment() {
		TextPage page = pageView.getFirstPage();
		if (page != null && page.getItems().size() > 0) {
			TextLine line = page.getItems().get(0);
			return line.owner.getContext().position;
		}
		return null;
	}

	boolean payReady = false;
	/**
	 * Record a turn that ran past the loaded chapters. flipKey holds the first-line text of the
	 * page being left; flipDirection is 1 for backward, 2 for forward and 0 when nothing is
	 * pending. onPagesFilled consumes both and resets them.
	 */
	private String flipKey = "";
	private int flipDirection = 0;

	/**
	 * If billing setup failed, a toast is shown on the UI thread, but the vip_month_12 query still
	 * runs regardless of payReady, and a successful query goes straight on to a purchase.
	 */
	@Override
	public void onPaySetupChecked() {
		payReady = GomoPayApi.isGooglePaySetup();
		if (!payReady) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, R.string.tv_pay_init, Toast.LENGTH_SHORT).show();
				}
			});
		}

		querySubscription("vip_month_12");
	}

	private long lastRechargeClickTime;

	/**
	 * Ignores taps within 1000 ms of the last accepted one; the >= 0 test lets a clock that moved
	 * backwards through. For example, taps at 5000 and 5600 ms open the screen once, and a tap at
	 * 6100 opens it again. The result comes back to the activity under request code 274.
	 */
	public void showRecharge() {
		long now = System.currentTimeMillis();
		if (now - lastRechargeClickTime < 1000 && now - lastRechargeClickTime >= 0)
			return;
		lastRechargeClickTime = now;

		Intent intent = new Intent();
		intent.setClass(activity, RechargeActivity.class);
		intent.putExtra("url", WebUrls.payUrl);
		activity.startActivityForResult(intent, 274);
	}

	/**
	 * Starts a subscription purchase with request code 273. Success and failure switch to the UI
	 * thread through runOnUiThread before showing toasts.
	 */
	public void purchaseSubscription(final Activity activity, final String ggNum, final String productId, long money, final String description) {
		Log.e("ReadExView", "order:," + "ggid:" + ggNum + ",money:" + money);
		GomoPayApi.googleSubs(activity, 273, new OrderInfo(ggNum, productId, description, money), new IPayListener() {
			@Override
			public void onPaySuccess(final OrderInfo orderInfo) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, R.string.tv_pay_success, Toast.LENGTH_SHORT).show();
						// productPrice was stored by querySubscription just before this purchase
						// started. The result flag is reported as 1 here and as 0 in
						// onOrderSuccess.
						SeqStatReporter.reportProductResult(activity, 105, productId, "2", 1, orderInfo.getGoogleOrderId(), productPrice);
						SeqStatReporter.reportPurchase(activity, productId, 105, orderInfo.getGoogleOrderId(), productPrice + "", "2");
						Log.e("ReadExView", "onPaySuccess..," + "id:" + orderInfo.getGoogleOrderId());
						UserModel.isVipUser = 1;
						UserModel.save();
						// Marks the user as VIP and saves that, then re-paginates through
						// relayoutLater, which defers the work while the scheduler's state is 2.
						relayoutLater();
					}
				});
			}

			@Override
			public void onPayFailure(final OrderInfo orderInfo, final PayResult payResult) {
				Log.e("ReadExView", "result = " + payResult.getMessage());
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, R.string.tv_pay_cancel, Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onOrderSuccess(OrderInfo orderInfo) {
				Log.e("ReadExView", "onOrderSuccess..," + "id:" + orderInfo.getCustomerOrderId() + ",id2:" + orderInfo.getGoogleOrderId());
				SeqStatReporter.reportProductResult(activity, 105, productId, "2", 0, orderInfo.getGoogleOrderId(), productPrice);
			}
		});
	}

	/**
	 * Returns immediately when GlobalVar.getGGNum gives null. Otherwise it queries the subs
	 * inventory for this one sku; on success it stores the price and immediately calls
	 * purchaseSubscription with the price in micros. Owned purchases are only logged. Any
	 * exception in the block, such as a null SkuDetails, is printed and swallowed.
	 */
	public void querySubscription(final String sku) {

		final String ggNum = GlobalVar.getGGNum();
		Log.e("ReadExView", "sku:" + sku + ",ggid:" + ggNum);
		if (ggNum == null)
			return;

		final ArrayList<String> skus = new ArrayList<>();
		skus.add(sku);

		GomoPayApi.queryInventory(skus, "subs", new PayHelper.QueryInventoryFinishedListener() {

			@Override
			public void onQueryInventoryFinished(PayResult result, Inventory inventory) {
				Log.e("ReadExView", "result:" + result.getErrorCode() + ",ss:" + result.isSuccess());
				if (result.isSuccess()) {
					try {
						for (String k : skus) {
							SkuDetails sd = inventory.getSkuDetails(k);

							Log.e("ReadExView", "one:" + sd.getSku() + ",two:" + sd.getPrice() + ",s:" + sd.getDescription() + ",g:" + sd.getPriceAmountMicros());
							productPrice = sd.getPrice();
							purchaseSubscription(activity, ggNum, sku, sd.getPriceAmountMicros(), sd.getDescription());
						}
						for (String k : inventory.getAllOwnedSkus()) {
							Purchase p = inventory.getPurchase(k);
							Log.e("ReadExView", "autoRenewing:" + p.getAutoRenewing() + "," + "purchaseState:" + p.getPurchaseState() + ",time:" + p.getPurchaseTime());
						}
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * When auto-read stops, the read menu comes back; when it starts, the menu is hidden.
	 */
	@Override
	public void stopAutoRead() {
		controller.getReadActivity().showReadMenu(false);
	}

	@Override
	public void startAutoRead() {
		controller.getReadActivity().hideMenu();
	}

	@Override
	public void onPageTurnLeft() {
		TextPage page = pageView.getFirstPage();
		if (page != null && page.getItems().size() > 0 && scheduler.getBlockCount() > 0) {
			TextLine line = page.getItems().get(0);
			if (line.index == 0) {
				TextBlock block = scheduler.getBlock(0);
				int i = block.indexOfSegment(page);
				if (i == 0) {
					flipKey = page.getItems().get(0).getText();
					flipDirection = 1;
					Segment seg = block.position;
					ReaderControl.getInstance().postPrevious(seg, 1, false);
				}
			}
		}
	}

	/**
	 * Mirror of onPageTurnLeft: the last line must be the last line of its run, and the page must
	 * be the final segment of the last block. flipKey still takes the page's first line, because
	 * onPagesFilled compares it against the first line of the refilled first page.
	 */
	@Override
	public void onPageTurnRight() {
		TextPage page = pageView.getLastPage();
		if (page != null && page.getItems().size() > 0 && scheduler.getBlockCount() > 0) {
			Logger.log("onFlipOverRight");
			TextLine line = page.getItems().get(page.getItems().size() - 1);
			if (line.index == line.owner.getLines().size() - 1) {
				TextBlock block = scheduler.getBlock(scheduler.getBlockCount() - 1);
				int i = block.indexOfSegment(page);
				if (i == block.getSegmentCount() - 1) {
					flipKey = page.getItems().get(0).getText();
					flipDirection = 2;
					Segment seg = block.position;
					ReaderControl.getInstance().postNext(seg, 1, false);
				}
			}
		}
	}

	@Override
	public void onReadTouch() {
		if (controller != null) {
			controller.startAutoReadIfAuto();
		}
	}

	/**
	 * Requests a fill, then advances the controller's offset by the first page's character count
	 * and ticks auto-read; with no first page, only the invalidate runs.
	 */
	@Override
	public void onRefreshLayout() {
		scheduler.requestFill();
		if (pageView.getFirstPage() != null) {
			controller.addPageOffset(pageView.getFirstPage().getCharCount(), true);
			controller.onAutoReadTick();
		}

		pageView.invalidate();
	}

	@Override
	public void onFlipEnd() {
		pendingFlipCount--;
	}

	/**
	 * pendingFlipCount is incremented before any check. Interstitials are then skipped for VIP
	 * users, outside single-page mode, while the controller is switching pages, and when fewer
	 * than two blocks are loaded. The chapter number passed on is the end offset of the current
	 * chapter's Segment.
	 */
	@Override
	public void onFlipStart() {
		pendingFlipCount++;
		if (scheduler == null) return;
		int blkCount = scheduler.getBlockCount();
		if (UserModel.isVipUser == 1) {
			return;
		}
		if (!getController().isSinglePage()) {// 不是单页模式不弹窗
			return;
		}
		if (controller.isPageSwitching()) {
			return;
		}
		if (blkCount > 1) {
			TextLine ele = getScheduler().findStartLine(pageView.getFirstPage());
			Segment seg = ele.owner.getContext().position;
			String url = seg.text;
			maybeShowAd(getController().getDisplayName(), url, seg.getEndOffset());
		}
	}

	/**
	 * Forwards the lock state and offsets straight to the controller.
	 */
	@Override
	public void onScrollTo(boolean locked, int minOffset, int offset) {
		getController().showLockInfo(locked, minOffset, offset);
	}

	/**
	 * Checks run in this order: chapter 0 and the chapter of the last ad return without counting.
	 * Any other chapter is counted, then needs chapterNo >= minAdChapter, adShownCount <
	 * maxAdCount and chapterNo divisible by adChapterInterval. With the defaults, chapter 1 is
	 * counted but shows nothing; chapter 2 shows an ad, and later turns inside chapter 2 are
	 * ignored.
	 */
	public void maybeShowAd(String bookName, String url, int chapterNo) {
		if (chapterNo == 0) {
			return;
		}
		if (lastAdPosition == chapterNo) {
			return;
		}
		chapterReadCount++;
		if (chapterNo < minAdChapter) {
			return;
		}
		if (adShownCount >= maxAdCount) {
			return;
		}
		if (chapterNo % adChapterInterval != 0) {
			return;
		}
		showAd(bookName, url);
		lastAdPosition = chapterNo;
	}

	public int getReadChapter() {
		return chapterReadCount;
	}

	/**
	 * Stores the new count under show/bookid_<bookId> before posting showInterstitial to the
	 * handler, then sets the show/ad flag to 1.
	 */
	private void showAd(String bookName, String url) {
		adShownCount++;
		PreferenceUtils.setIntPref(activity, "show", "bookid_" + bookId, adShownCount);
		handler.post(new Runnable() {
			@Override
			public void run() {
				adController.showInterstitial();
			}
		});
		PreferenceUtils.setIntPref(activity, "show", "ad", 1);
	}

	private TextLine getFirstLine() {
		TextPage page = pageView.getFirstPage();
		if (page != null && page.getItems().size() > 0) {
			TextLine line = page.getItems().get(0);
			return line;
		}
		return null;
	}

	/**
	 * Works only for books that exist and are not DefaultLayout. It asks the book for a title
	 * using the Segment's end offset and the line's absolute index, which is the segment's
	 * startLine plus the line's startIndex; for example, 120 and 5 give 125. Otherwise it returns
	 * null.
	 */
	public String getCurChapterName() {
		TextLine line = getFirstLine();
		if (line == null) {
			return null;
		}
		TextBlock pos = line.owner.getContext();
		Book book = ReaderControl.getInstance().getHistory().getBook();
		if (book != null && !(book instanceof DefaultLayout)) {
			int lineNo = line.startIndex;
			Segment seg = pos.position;
			int chapterTo = seg.getEndOffset();
			int lineIndex = lineNo + seg.startLine;
			String chapterName = book.getPageTitle(chapterTo, lineIndex);
			return chapterName;
		}
		return null;
	}

	public void clearAd() {
		if (adController != null) {
			adController.destroy();
		}
	}

	/**
	 * The controller reapplies the theme only when the theme object actually changed and the
	 * scheduler is ready, but a redraw is requested in every case.
	 */
	@Override
	public void onThemeChanged(Context ctx, ReaderTheme themeInfo) {
		if (applyTheme((Activity) ctx)) {
			if (scheduler.isReady()) {
				getController().applyTheme();
			}
		}
		scheduler.requestRedraw();
	}

	/**
	 * initViews runs before instance is set and before adController exists, so nothing reached
	 * from initViews may use the ad manager. The context is cast to BookReadActivity to obtain the
	 * chapter list for the ad queue.
	 */
	public PageReadView(Activity ctx, ReadController controller) {
		super(ctx);
		this.controller = controller;
		initViews(ctx);
		instance = this;

		adController = new AdManager(ctx, container);
		adController.setCallback(this);
		adController.setAdQueue(((BookReadActivity) ctx).getChapterList());
	}

	/**
	 * Runs on the handler. If relayoutLater deferred a relayout, that relayout runs now; otherwise
	 * the page view requests its next page and the menu is dismissed. The skin is reapplied in
	 * both cases through a cast of the controller's context to BookReadActivity.
	 */
	@Override
	public void onLayoutChanged() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Logger.log("needRelayout:" + needsRelayout);
				if (needsRelayout) {
					relayout();
				} else {
					if (pageView != null) {
						pageView.requestNextPage();
					}
					if (controller != null && controller.getReadActivity() != null) {
						controller.getReadActivity().dismissMenu();
					}
				}
				((BookReadActivity) controller.getContext()).applySkin();
			}
		});
	}

	@Override
	public void onPrevChapter(TextBlock chapter) {
		// The previous chapter is requested only in async mode, while onNextChapter requests the
		// next chapter unconditionally; the true flag differs from the false passed by the
		// page-turn handlers.
		if (ReaderControl.asyncMode) {
			ReaderControl.getInstance().postPrevious(chapter.position, 1, true);
		}
	}

	@Override
	public void onNextChapter(TextBlock chapter) {
		ReaderControl.getInstance().postNext(chapter.position, 1, true);
	}

	/**
	 * Adds a null block at the front (false) or at the back (true), using the same flag meaning as
	 * loadChapter's addBlock calls.
	 */
	public void prependPage() {
		scheduler.addBlock((TextBlock) null, false);
	}

	public void appendPage() {
		scheduler.addBlock((TextBlock) null, true);
	}

	/**
	 * Reads the first page's position info (offset at index 0, text at index 1) and passes it to
	 * ReaderControl.applyStyle together with the chapter Segment's start and end offsets. The
	 * percent is computed only in async mode and is 0 otherwise. Returns early when there is no
	 * line or no position info.
	 */
	public void savePosition() {
		TextPage page = this.pageView.getFirstPage();
		if (page != null) {
			TextLine line = getFirstLine();
			if (line == null) {
				return;
			}
			TextRun chapter = line.owner;
			Object[] info = page.getPositionInfo();
			if (info == null) {
				return;
			}
			int offset = (Integer) info[0];
			String text = (String) info[1];
			float percent = ReaderControl.asyncMode ? getCurPagePercent() : 0.0f;
			Segment seg = chapter.getContext().position;
			ReaderControl.getInstance().applyStyle(seg.getStartOffset(), seg.getEndOffset(), offset, text, percent, seg.getEndOffset());
		}
	}

	// like savePosition, but the scrolling list view reports its first visible line
	public void saveVisiblePosition() {
		TextPage page = this.pageView.getFirstPage();
		if (page != null) {
			TextLine line;
			if (this.pageView instanceof PagedListView) {
				line = ((PagedListView) this.pageView).getFirstVisiableLine();
			} else {
				line = getFirstLine();
			}
			if (line == null) {
				return;
			}
			TextRun chapter = line.owner;
			Object[] info = page.getPositionInfo();
			if (info == null) {
				return;
			}
			int offset = (Integer) info[0];
			String text = (String) info[1];
			float percent = ReaderControl.asyncMode ? getCurPagePercent() : 0.0f;
			Segment seg = chapter.getContext().position;
			ReaderControl.getInstance().applyStyle(seg.getStartOffset(), seg.getEndOffset(), offset, text, percent, seg.getEndOffset());
			// Unlike savePosition, this also redraws the first page after storing the position.
			scheduler.requestDraw(page);
		}
	}

	/**
	 * Refreshes ReaderControl's cache with null, then redraws the first page if one is shown.
	 */
	public void refreshCurrentPage() {
		ReaderControl.getInstance().refreshCache(null);
		TextPage page = pageView.getFirstPage();
		if (page != null) {
			scheduler.requestDraw(page);
		}
	}

	/**
	 * When the scheduler's state is 2, the relayout does not run; needsRelayout is set instead,
	 * and onLayoutChanged performs it later.
	 */
	public void relayoutLater() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (scheduler.getState() != 2) {
					Logger.log("relayoutBook");
					relayout();
				} else {
					needsRelayout = true;
				}
			}
		});
	}

	/**
	 * Re-reads the font size and re-resolves names in every loaded block. It then reloads the
	 * scheduler at the page currently shown, falling back to the scheduler's own current chapter
	 * and index when no page has lines.
	 */
	public void relayout() {
		needsRelayout = false;
		MeasureTool metrics = MeasureTool.getInstance();
		metrics.init(getContext());
		metrics.setBaseFontSize(GlobalVar.webFontSize / metrics.getScaledDensity() + 0.5f);
		Logger.log("height:" + metrics.getAdBottomSpace());
		int blkCount = scheduler.getBlockCount();
		for (int i = 0; i < blkCount; i++) {
			TextBlock bl = scheduler.getBlock(i);
			bl.resolveNames();
		}
		TextRun chapter = scheduler.getCurrentChapter();
		int pos = scheduler.getCurrentIndex();
		TextPage page = pageView.getFirstPage();
		if (page != null && page.getItems().size() > 0) {
			pos = clampPageOffset(page);
			chapter = page.getItems().get(0).owner;
		}
		pageView.flushPending();
		// before the first chapter's layout there is nothing to redo, and a load of no chapter
		// would replace the one the chapter queued
		if (chapter != null) {
			scheduler.loadPage(chapter, pos);
		}
	}

	/**
	 * Negative start offsets become 0; for example, -3 gives 0 and 42 stays 42.
	 */
	private int clampPageOffset(TextPage page) {
		int pos = page.getStartOffset();
		if (pos < 0) {
			pos = 0;
		}
		return pos;
	}

	/**
	 * Computes the first line's offset inside its run as startIndex plus the run's top offset
	 * minus its text start, then converts it to book progress with percentOf. For example, 10 +
	 * 200 - 180 gives 30.
	 */
	public float getCurPagePercent() {
		TextPage page = pageView.getFirstPage();
		if (page != null && page.getItems().size() > 0) {
			TextLine line = page.getItems().get(0);
			TextRun chapter = line.owner;
			int offset = chapter.getTopOffset();
			offset = line.startIndex + offset;
			return percentOf(line, offset - chapter.getTextStart());
		}
		return 0;
	}

	/**
	 * Adds offset to the Segment's startLine and asks ReaderControl for the progress at the
	 * chapter's end offset; a null line gives 0.
	 */
	public float percentOf(TextLine line, int offset) {
		if (line == null) {
			return 0f;
		}
		Segment seg = line.owner.getContext().position;
		int chapterTo = seg.getEndOffset();
		int lineIndex = seg.startLine + offset;
		return ReaderControl.getInstance().getProgress(chapterTo, lineIndex);
	}

	/**
	 * Passes -1 instead of a chapter offset and uses the last line's endIndex, so the result
	 * describes the end of the page rather than its start.
	 */
	public float getEndPercent() {
		TextPage page = pageView.getFirstPage();
		if (page != null && page.getItems().size() != 0) {
			List<TextLine> lines = page.getItems();
			TextLine line = lines.get(lines.size() - 1);

			return ReaderControl.getInstance().getProgress(-1, line.owner.getContext().position.startLine + line.endIndex);
		}
		return 0;
	}

	/**
	 * Absolute index of the first line: the segment's startLine plus the line's startIndex, or 0
	 * when no lines are shown.
	 */
	public int getFirstLineWordIndex() {
		TextPage page = pageView.getFirstPage();
		if (page != null && page.getItems().size() > 0) {
			TextLine line = page.getItems().get(0);
			return line.owner.getContext().position.startLine + line.startIndex;
		}
		return 0;
	}

	public void resetPages() {
		pageView.flushPending();
		scheduler.requestReset();
	}

	/**
	 * Starts at 0, which maybeShowAd already rejects as a chapter, so it never blocks the first
	 * ad.
	 */
	private int lastAdPosition;

	/**
	 * The invalidate goes through the handler. If a turn was pending and the new first page still
	 * begins with the remembered text, the turn is replayed: backward for 1, forward for 2. The
	 * pending state is cleared even when no replay happens.
	 */
	@Override
	public void onPagesFilled() {
		pageView.postInvalidate();
		if (flipDirection != 0) {
			TextPage page = pageView.getFirstPage();
			if (page != null && page.getItems().size() > 0) {
				TextLine line = page.getItems().get(0);
				String key = line.getText();
				if (flipKey != null && flipKey.equals(key)) {
					if (flipDirection == 1) {
						pageView.turnPage(true, false);
					} else if (flipDirection == 2) {
						pageView.turnPage(true, true);
					}
				}
			}
		}
		flipKey = "";
		flipDirection = 0;
	}

	/**
	 * pageState is applied as progress only once, because isInited is cleared after use; the
	 * instanceof test passes whenever controller is non-null.
	 */
	@Override
	public void onReset() {
		if (controller instanceof ReadController) {
			ReadController ctrl = controller;
			if (ctrl.isInited) {
				ctrl.setProgress(ctrl.pageState);
				ctrl.isInited = false;
			}
		}
	}

	public boolean isSingleMode() {
		return scheduler.getState() == 1;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Converts a Segment into a TextBlock. Modes 1 and 4 are rewritten in place to mode 5, with
	 * the payload replaced by the laid-out array, so a later load skips layout. Any other mode
	 * yields no block, but the book id, ad count and data refresh at the end still run.
	 */
	protected void loadChapter(Segment segment) {
		TextBlock block = null;
		int loc = 0;
		// endLine is used as the target text offset only when it is positive; otherwise the page
		// opens at offset 0.
		if (segment.endLine > 0) {
			loc = segment.endLine;
		}
		if (1 == segment.mode) {
			segment.mode = 5;
			segment.payload = PageFactory.layoutText(segment.text, (String) segment.payload);
		}
		if (4 == segment.mode) {
			SegmentPayload pl = (SegmentPayload) segment.payload;
			segment.mode = 5;
			segment.payload = PageFactory.createSingleItem(pl.source, pl.content, pl.extra);
		}
		if (5 == segment.mode) {

			// A mode 5 payload is an Object[] holding the line list at index 0 and a HashMap at
			// index 1.
			Object[] pl = (Object[]) segment.payload;
			List lines = (List) pl[0];
			HashMap map = (HashMap) pl[1];
			block = new TextBlock(lines, map);
		}
		if (block != null) {
			ReaderControl reader = ReaderControl.getInstance();
			String sep = segment.text;
			if (sep != null) {
				block.setSeparator(sep);
			}
			String fmt = reader.getBookTitle();
			if (fmt != null) {
				block.setBookTitleFormat(fmt);
			}
			block.resolveNames();
			if (!reader.hasNoError(segment)) {
				block.setVisible(false);
			}

			block.position = segment;

			// With no loaded blocks, the block is appended. Otherwise it is added only if it sits
			// directly before the first block or directly after the last one. A block adjacent to
			// neither is not added, but ret stays true, so no toast appears.
			boolean ret = true;
			int cnt = scheduler.getBlockCount();
			if (cnt > 0) {
				TextBlock bl = scheduler.getBlock(0);
				if (bl.isAdjacentBefore(block)) {
					ret = scheduler.addBlock(block, false);
				} else {
					bl = scheduler.getBlock(scheduler.getBlockCount() - 1);
					if (bl.isAdjacentAfter(block)) {
						ret = scheduler.addBlock(block, true);
					}
				}
			} else {
				ret = scheduler.addBlock(block, true);
			}

			// Only the first block loaded opens a page, at the run whose text range covers loc.
			// For example, runs [0,500) and [500,900) with loc 620 select the second run. If no
			// run covers loc, the loop leaves chpt at the last run.
			if (ret && scheduler.getBlockCount() == 1 && scheduler.getBlock(0) == block) {
				TextRun chpt = block.getRunAt(0);
				if (loc > 0) {
					for (int i = 0; i < block.getRunCount(); i++) {
						chpt = block.getRunAt(i);
						if (chpt != null && chpt.getTextStart() <= loc && chpt.getTextEnd() > loc) {
							break;
						}
					}
				}
				if (chpt != null) {
					scheduler.loadPage(chpt, loc);
				}
			} else if (!ret) {

				// A failed addBlock shows a toast.
				Toast.makeText(getContext(), "2131559388r002", Toast.LENGTH_SHORT).show();
			}
		}
		// The ad count is reloaded for the current book id on every chapter load, replacing the
		// in-memory count with the stored one (0 if none). The alternation counter also grows once
		// per load.
		bookId = getController().getBookIdStr();
		adShownCount = PreferenceUtils.getIntPref(activity, "show", "bookid_" + bookId, 0);

		controller.onDataRefresh();
		AppModel.get().getConfigBean()._read_exit_alternation++;
	}

	private void logAdLoad() {
		Log.e("ReadExView", "loadAd....");
	}

	@Override
	public void onResult(int requestCode, String bookId) {
		((BookReadActivity) activity).onResult(requestCode, bookId);
	}

	@Override
	public void onCancel() {

	}

	/**
	 * Refreshes the cache with the purchase result and reapplies the theme. Passing true to
	 * applyPageMode forces a redraw once the scheduler is ready.
	 */
	public void onPurchased(Context context, Object result) {
		ReaderControl.getInstance().refreshCache(result);
		applyTheme((Activity) context);
		applyPageMode(true);
	}

	public Bitmap lockViewDay1 = null;
	public Bitmap lockViewDay2 = null;
	public Bitmap lockViewDay3 = null;
	public Bitmap lockViewDay4 = null;
	public Bitmap lockViewDay5 = null;
	public Bitmap lockViewDay6 = null;
	public Bitmap lockViewDay7 = null;
	public Bitmap lockViewDay8 = null;
	public Bitmap lockViewNight = null;

	/**
	 * Recycles and nulls each lock bitmap that is not already recycled, destroys the ad manager,
	 * releases and drops the scheduler, and clears the static instance. Afterwards scheduler is
	 * null, and of the methods here only onFlipStart checks for that. Returns false.
	 */
	public boolean release() {
		if (lockViewDay1 != null && !lockViewDay1.isRecycled()) {
			lockViewDay1.recycle();
			lockViewDay1 = null;
		}
		if (lockViewDay2 != null && !lockViewDay2.isRecycled()) {
			lockViewDay2.recycle();
			lockViewDay2 = null;
		}
		if (lockViewDay3 != null && !lockViewDay3.isRecycled()) {
			lockViewDay3.recycle();
			lockViewDay3 = null;
		}
		if (lockViewDay4 != null && !lockViewDay4.isRecycled()) {
			lockViewDay4.recycle();
			lockViewDay4 = null;
		}
		if (lockViewDay5 != null && !lockViewDay5.isRecycled()) {
			lockViewDay5.recycle();
			lockViewDay5 = null;
		}
		if (lockViewDay6 != null && !lockViewDay6.isRecycled()) {
			lockViewDay6.recycle();
			lockViewDay6 = null;
		}
		if (lockViewDay7 != null && !lockViewDay7.isRecycled()) {
			lockViewDay7.recycle();
			lockViewDay7 = null;
		}
		if (lockViewDay8 != null && !lockViewDay8.isRecycled()) {
			lockViewDay8.recycle();
			lockViewDay8 = null;
		}
		if (lockViewNight != null && !lockViewNight.isRecycled()) {
			lockViewNight.recycle();
			lockViewNight = null;
		}
		progressBar = null;
		pageView.flushPending();
		if (adController != null) {
			adController.destroy();
			adController = null;
		}
		scheduler.requestRelease();
		scheduler = null;
		instance = null;
		AutoReadController.getInstance().release();
		return false;
	}

	/**
	 * The segment is loaded only while the scheduler's state is 3; otherwise this method ignores
	 * it.
	 */
	public void onChapterReady(Segment seg) {
		if (scheduler.getState() == 3) {
			loadChapter(seg);
		}
	}

	/**
	 * Loads unconditionally. For kind 1 it then shows lock info with the segment's offset and
	 * length; otherwise it clears lock info with -1 values.
	 */
	public void onChapterLoad(Segment seg) {
		loadChapter(seg);
		if (seg.kind == 1) {
			getController().showLockInfo(true, seg.offset, seg.length);
		} else {
			getController().showLockInfo(false, -1, -1);
		}
	}

	/**
	 * Same state-3 condition as onChapterReady.
	 */
	public void onChapterPreload(Segment seg) {
		if (scheduler.getState() == 3) {
			loadChapter(seg);
		}
	}

	@Override
	public void onPrevPage() {
		// Passes false as the first argument, where the turn replayed in onPagesFilled passes
		// true.
		pageView.turnPage(false, false);
	}

	@Override
	public void onNextPage() {
		pageView.turnPage(false, true);
	}

	/**
	 * Replaces View.postInvalidate with message 2, so the handler invalidates the page view rather
	 * than this container.
	 */
	@Override
	public void postInvalidate() {
		handler.sendEmptyMessage(2);
	}
}
