/*
 * Drives the reading screen for a book file: loadBook parses a URL-style parameter string,
 * restores the saved position from BookManager and hands the file to the ReaderControl singleton
 * with this object as its listener. When close() runs it lazily inflates the lock overlay, builds
 * a PageReadView and stacks both into the reading activity's ad container, then restores the
 * position and starts loading. Status codes from setSize and sendMessage become toasts through one
 * reused Toast, auto-reading is delegated to AutoReadController, and requestUnlockChapters unlocks
 * chapters over the network. A null readEngine marks that no book is loaded, either before
 * loadBook or after destroy.
 */
package com.jb.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obvino.DialogHost;
import com.obvino.GlobalVar;
import com.obvino.bookshelf.BookShelfSync;
import com.obvino.database.BookManager;
import com.obvino.database.BookRecord;
import com.obvino.fullscreenad.FullscreenAdManager;
import com.obvino.prefs.LocalSettings;
import com.obvino.readending.ReadeEndingActivity;
import com.obvino.readpage.BookReadActivity;
import com.obvino.util.AppUtils;
import com.obvino.util.SignUtil;
import com.obvino.util.ToastUtils;
import com.obvino.util.UrlParams;
import com.jb.autoread.AutoReadController;
import com.jb.autoread.AutoReadListener;
import com.jb.book.config.ReaderConfig;
import com.jb.book.render.ReaderControl;
import com.jb.text.reader.model.Section;
import com.jb.text.reader.model.Segment;
import com.jb.text.reader.model.BookOutline;
import com.jb.book.theme.ReadCallback;
import com.jb.book.theme.ReaderTheme;
import com.jb.callback.ICallBack;
import com.jb.reader.view.PageReadView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.HashMap;

import jb.activity.mbook.R;
import jb.activity.mbook.UserModel;
import jb.activity.mbook.bean.FreePurchaseBean;
import jb.activity.mbook.dao.FloatVideoModel;
import jb.activity.mbook.net.Api;
import jb.activity.mbook.net.BaseHttp;
import jb.activity.mbook.net.HttpManager;
import jb.activity.mbook.ui.dialog.VideoRechargeDialog;
import jb.activity.mbook.ui.dialog.VideoSubscribeDialog;
import jb.activity.mbook.ui.dialog.VideoTipDialog;
import jb.activity.mbook.utils.log.Logger;

/**
 * Serves both as the engine callback (ICallBack) and as the auto-read listener; hooks such as
 * getReadMode, getPageType, isVipBook and hasPendingLock return fixed values here, and the
 * protected fields are what a subclass can reach.
 */
public class ReadController implements ICallBack, AutoReadListener {
    public static double SCROLL_RATIO = 0.333;

    /**
     * Time of the last accepted tap on the float window, used to drop taps that come less than 500
     * ms apart.
     */
    private long lastClickTime;

    protected String bookName;
    public FloatVideoModel floatVideoModel;
    protected Activity activity;
    protected ReaderControl readEngine;
    protected PageReadView pageView = null;
    protected String chapterStr;//请求解锁章节时携带的chapter_str参数
    /**
     * Views of the lock overlay, inflated together in close() and reused while lockView,
     * fakeLockContent, fakeShadow and unlockView are all non-null.
     */
    protected View unlockView;
    protected View lockView;
    protected View fakeLockContent;
    protected View fakeShadow;
    protected View floatWindowView;
    protected TextView leftCoinText;
    protected TextView needCoinText;
    protected TextView rechargeText;
    protected TextView videoCountText;
    /**
     * Set from the "bookid" parameter in loadBook and 0 until then; getBookIdStr and the unlock
     * request use it.
     */
    protected int bookId = 0;
    /**
     * Bound to the main looper so the delayed reset of toastState runs on the UI thread.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    public int pageState = 0;
    public boolean isInited = false;
    protected BookReadActivity readActivity = null;
    protected String paramStr = null;
    protected int funId = 0;
    protected String title = null;
    protected byte state;
    protected String extraInfo = "";

    private String bookFilePath = null;
    private int bookType = 0;

    /**
     * Set to true by the constructor and only changed afterwards through setEnabled.
     */
    private boolean isEnabled = false;
    /**
     * Running value kept by addPageOffset, which either adds to it or replaces it.
     */
    private int pageOffset = 0;
    /**
     * A value of 1 means one page per screen, as isSinglePage reports.
     */
    protected int displayMode = 1;
    private VideoSubscribeDialog subscribeDialog;
    private VideoRechargeDialog rechargeDialog;

    /**
     * Progress is in hundredths of a percent, so 10000 maps to 1.0; for example 2500 becomes
     * seekProgress(0.25). The call is ignored until loadBook has set the engine.
     */
    public void setProgress(int progress) {
        if (readEngine == null) {
            return;
        }
        readEngine.seekProgress((float) progress / 10000);
    }


    /**
     * A VIP book is always locked to orientation 0 and returns false; any other book uses the
     * global canvasMode and returns whatever setOrientation reports.
     */
    protected boolean setupCanvas() {

        boolean flag = false;
        if (isVipBook()) {
            AppUtils.setOrientation(readActivity, 0);
        } else {
            flag = AppUtils.setOrientation(readActivity, GlobalVar.canvasMode);
        }
        return flag;
    }

    /**
     * Casts the activity to DialogHost, so the host activity must implement it; the dialog is
     * closed on the UI thread because callers may be on engine threads.
     */
    protected void notifyHostRefresh() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((DialogHost) activity).closeDialog(69911);
            }
        });
    }

    /**
     * False until loadBook has set the engine, and again after destroy clears it.
     */
    @Override
    public boolean isContentReady() {
        if (readEngine == null)
            return false;
        return readEngine.canStart();
    }

    public boolean isAutoReading() {
        return AutoReadController.getInstance().isAutoReading();
    }

    public boolean isAutoPaused() {
        return AutoReadController.getInstance().isPaused();
    }

    public void addAutoReadListener() {
        AutoReadController.getInstance().start(this);
    }

    public void removeAutoReadListener() {
        AutoReadController.getInstance().resume(this);
    }

    public void stopAutoRead() {
        AutoReadController.getInstance().stop();
    }

    /**
     * Only acts while AutoReadController is in AUTO mode, and in that case it pauses auto-reading.
     */
    public void startAutoReadIfAuto() {
        if (AutoReadController.getInstance().mode == AutoReadController.Mode.AUTO) {
            AutoReadController.getInstance().pause();
        }
    }

    /**
     * Resets the auto-read timer, then tries full-screen ad slot 3; if an ad is shown while
     * auto-reading, auto-reading is paused. Because getReadMode is fixed at 7 here, the ending
     * screen opens whenever the page view reports 90% or more read, and the activity is told the
     * page changed last.
     */
    public void onAutoReadTick() {
        AutoReadController.getInstance().reset();
        //尝试展示插页
        if (FullscreenAdManager.getInstance().tryShow(readActivity, 3) && AutoReadController.getInstance().isAutoReading())
            startAutoReadIfAuto();

        if (getReadMode() == 7 && pageView != null && pageView.getEndPercent() >= 0.9f) {
            showEnding();
        }
        if (null != readActivity) {
            readActivity.onPageChanged();
        }
    }

    /**
     * Consumes the key only when a page view exists and neither the exit dialog nor the menu is
     * showing. Volume-down and D-pad down go forward and any other code, volume-up included, goes
     * back; returning false leaves the key to the system.
     */
    @Override
    public boolean handleVolumeKey(int keyCode) {
        if (null != pageView && !readActivity.showExitDialog3()
                && !readActivity.isMenuVisible()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                    || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                pageView.onNextPage();
            else
                pageView.onPrevPage();
            return true;
        }
        return false;
    }


    /** 1 while the night skin is on, else 0. */
    public int getNightMode() {
        return GlobalVar.skinSetting == 1 ? 1 : 0;
    }

    public boolean isSinglePage() {
        return displayMode == 1;
    }

    protected void showLockOverlay() {
        attachPageView();
    }

    /**
     * Releases the shared PageReadView instance, which need not be the same object as pageView,
     * then cancels pageView and clears it. With pageView null, isReady turns false and the next
     * close() builds a new page view.
     */
    protected void releasePageView() {
        if (null == pageView) {
            return;
        }

        if (null != PageReadView.getInstance()) {
            PageReadView.getInstance().release();
        }

        if (pageView instanceof ReadCallback) {
            pageView.onCancel();
        }
        pageView = null;
    }

    /**
     * Needs the lock overlay views to exist; close() calls it straight after inflating them. Night
     * skin (1) uses the dark colour and the night gradient. Otherwise turnMode 2 to 8 picks the
     * matching shadow and day colour, and any other value, 1 included, keeps theme 1.
     */
    public void applyTheme() {
        fakeLockContent.setBackgroundColor(GlobalVar.skinSetting == 1 ? getContext().getResources().getColor(R.color.color181B21) : getContext().getResources().getColor(R.color.white));
        if (GlobalVar.skinSetting == 1) {
            fakeShadow.setBackgroundResource(R.drawable.shape_gardient_night_transparent);
            fakeLockContent.setBackgroundColor(getContext().getResources().getColor(R.color.color181B21));
        } else {
            int shadow = R.drawable.bg_read_day_shadow1;
            int color = R.color.color_day_theme_1;
            switch (ReaderConfig.turnMode) {
                case 2: {
                    shadow = R.drawable.bg_read_day_shadow2;
                    color = R.color.color_day_theme_2;

                }
                break;
                case 3: {
                    shadow = R.drawable.bg_read_day_shadow3;
                    color = R.color.color_day_theme_3;

                }
                break;
                case 4: {
                    shadow = R.drawable.bg_read_day_shadow4;
                    color = R.color.color_day_theme_4;

                }
                break;
                case 5: {
                    shadow = R.drawable.bg_read_day_shadow5;
                    color = R.color.color_day_theme_5;

                }
                break;
                case 6: {
                    shadow = R.drawable.bg_read_day_shadow6;
                    color = R.color.color_day_theme_6;

                }
                break;
                case 7: {
                    shadow = R.drawable.bg_read_day_shadow7;
                    color = R.color.color_day_theme_7;

                }
                break;
                case 8: {
                    shadow = R.drawable.bg_read_day_shadow8;
                    color = R.color.color_day_theme_8;
                }
            }
            fakeShadow.setBackgroundResource(shadow);
            fakeLockContent.setBackgroundColor(getContext().getResources().getColor(color));
        }
    }

    /**
     * Returns at once if pageView already has a parent. Otherwise it strips every stale
     * PageReadView and every child tagged "lock" from the container, then puts pageView at index 0
     * and the lock overlay at index 1, so the overlay draws above the page.
     */
    private void attachPageView() {
        ViewGroup adCon = readActivity.getAdContainer();

        if (pageView != null && pageView.getParent() != null) {
            return;
        }

        int cnt = adCon.getChildCount();
        // After a removal, cnt and i step back so the child that slid into slot i is checked too;
        // with children [A, PageReadView, lock, B], removing index 1 moves the lock view to index
        // 1, and i-- makes the next pass look at index 1 again.
        for (int i = 0; i < cnt; i++) {
            View view = adCon.getChildAt(i);
            if (view instanceof PageReadView) {
                adCon.removeView(view);
                cnt--;
                i--;
                continue;
            }

            if (view.getTag() != null && ((String) view.getTag()).equals("lock")) {
                adCon.removeView(view);
                cnt--;
                i--;
            }
        }
        // Stale children are removed even when there is no page view to add.
        if (pageView == null) {
            return;
        }

        pageView.setVisibility(View.VISIBLE);
        adCon.addView(pageView, 0);
        // The click listeners are set on every attach and replace the previous ones, so each
        // handler works on the current pageView.
        if (lockView != null) {
            lockView.setTag("lock");
            adCon.addView(lockView, 1);
            unlockView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pageView.onPaySetupChecked();
                }
            });
            rechargeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pageView.showRecharge();
                }
            });
            floatWindowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap is dropped when its gap from the last accepted tap is positive and
                    // under 500 ms; the first tap sees lastClickTime 0 and passes, and a negative
                    // gap is not blocked.
                    long nowTimeMillis = System.currentTimeMillis();
                    // 500ms内的重复点击忽略
                    if (nowTimeMillis - lastClickTime < 500 && nowTimeMillis - lastClickTime > 0) {
                        return;
                    }
                    lastClickTime = System.currentTimeMillis();

                    // The direct type requests data at once; each window type opens its own
                    // dialog, which is created on first use and reused after that.
                    switch (floatVideoModel.getFloatType()) {
                        case FloatVideoModel.FLOAT_TYPE_DIRECT:
                            floatVideoModel.requestData(getBookIdStr(), getCurrentChapterId());
                            break;
                        case FloatVideoModel.FLOAT_TYPE_WINDOW_1:
                            if (tipDialog == null) {
                                tipDialog = new VideoTipDialog(activity);
                            }
                            tipDialog.show();
                            tipDialog.showTip(getBookIdStr(), getCurrentChapterId(), ReadController.this);
                            break;
                        case FloatVideoModel.FLOAT_TYPE_WINDOW_2:
                            if (subscribeDialog == null) {
                                subscribeDialog = new VideoSubscribeDialog(activity);
                            }
                            subscribeDialog.show();
                            floatVideoModel.clickWindow2();
                            break;
                        case FloatVideoModel.FLOAT_TYPE_WINDOW_3:
                            if (rechargeDialog == null) {
                                rechargeDialog = new VideoRechargeDialog(activity);
                            }
                            rechargeDialog.show();
                            break;
                        default:
                            break;
                    }


                }
            });
        }
    }

    /**
     * Posts to the UI thread and needs lockView to be inflated. When shown, the overlay stays
     * hidden for VIP users. The coin texts change only when both numbers are non-negative, so
     * passing -1 toggles visibility and keeps the old texts.
     */
    public void showLockInfo(final boolean isShow, final int cost, final int leftCoin) {
        readActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("showLock:" + isShow);
                if (isShow) {
                    lockView.setVisibility(UserModel.isVipUser == 1 ? View.GONE : View.VISIBLE);

                } else {
                    lockView.setVisibility(View.GONE);
                }
                if (isShow && leftCoin >= 0 && cost >= 0) {

                    leftCoinText.setText(activity.getString(R.string.vip_book_user_left_coin_format, leftCoin));
                    needCoinText.setText(activity.getString(R.string.vip_book_chapter_cost_coin_format, cost));
                }

            }
        });

    }

    public boolean isPageSwitching() {
        return pageSwitching;
    }

    public void setPageSwitching(boolean pageSwitching) {
        this.pageSwitching = pageSwitching;
    }

    protected boolean pageSwitching;

    /**
     * Fixed at 0 here; close() passes it to the read view with the book info.
     */
    public int getPageType() {
        return 0;
    }

    /**
     * Remaining videos are the daily total minus today's use; for example a total of 5 with 2 used
     * shows "3".
     */
    public void updateVideoCount() {
        if (videoCountText != null) {
            int count = FloatVideoModel.get(activity).getDayTotalTime() - FloatVideoModel.get(activity).getDayUseTime();
            videoCountText.setText(String.valueOf(count));
        }

    }


    /**
     * Fixed at 7, which turns on the ending check in onAutoReadTick and, in this class, keeps
     * setStyle from ever setting the upload flag.
     */
    public byte getReadMode() {
        return 7;
    }

    @Override
    public Section getPage(int arg) {
        return BookManager.getInstance().getSection(arg);
    }

    /**
     * Runs on the UI thread and does nothing until loadBook has set the engine. The first call
     * without a page view sets the orientation, inflates and themes the overlay if needed, creates
     * the PageReadView, gives the engine its first child to draw into and attaches everything.
     * Every call then pushes the book info, restores the read position and starts loading.
     */
    @Override
    public void close() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (readEngine == null)
                    return;
                if (pageView == null) {
                    setupCanvas();
                    // The overlay is inflated only when one of the four key views is missing, so a
                    // page view rebuilt after releasePageView reuses the existing overlay.
                    if (lockView == null || fakeLockContent == null
                            || fakeShadow == null || unlockView == null) {
                        lockView = LayoutInflater.from(getContext()).inflate(R.layout.layout_book_lock_view_cover_test2, null);
                        fakeLockContent = lockView.findViewById(R.id.ll_fake_lock_content);
                        fakeShadow = lockView.findViewById(R.id.view_fake_shadow);
                        unlockView = lockView.findViewById(R.id.tv_lock_view_uynlock);

                        needCoinText = lockView.findViewById(R.id.tv_vip_need_coin);
                        leftCoinText = (TextView) lockView.findViewById(R.id.tv_vip_user_left_coin);
                        rechargeText = lockView.findViewById(R.id.tv_lock_view_recharge);

                        floatWindowView = lockView.findViewById(R.id.rl_float_window);
                        videoCountText = lockView.findViewById(R.id.tv_video_left_count);
                        applyTheme();
                        updateVideoCount();
                    }
                    pageView = new PageReadView(activity, ReadController.this);

                    // The engine draws into the page view's first child, so this must come after
                    // the PageReadView is constructed and before loading starts.
                    readEngine.onChanged(pageView.getChildAt(0));
                    showLockOverlay();
                }
                readActivity.getReadView().setBookInfo(getPageType(), getBookIdStr(),
                        bookId, bookName);
                readActivity.restoreReadPosition();
                ReaderControl.getInstance().startLoad();

            }
        });

    }

    @Override
    public void refresh() {
        notifyHostRefresh();
    }

    @Override
    public Context getContext() {
        return activity;
    }

    /**
     * True once close() has built a page view, and false again after releasePageView.
     */
    @Override
    public boolean isReady() {
        return pageView != null;
    }


    /**
     * Always saves the style and position to the reading history. The upload flag is set only when
     * the read mode is not 7 and the bookshelf sync tracks this book's id, which is parsed with 0
     * as the fallback.
     */
    @Override
    public void setStyle(int style, int fontSize, int textColor, String fontName,
                         float margin, int position) {
        BookManager.getInstance().updateReadingHistory(style, fontName, fontSize,
                textColor, margin, position);
        BookShelfSync sync = BookShelfSync.getInstance();

        if (getReadMode() != 7
                && sync.containsBookId(UrlParams.parseInt(getBookIdStr(), 0)))
            BookShelfSync.getInstance().setNetBooksUploaded(true);
    }

    /**
     * Needs bookFilePath, which loadBook sets. Returns the last path segment, for example
     * "/sdcard/books/a.txt" becomes "a.txt"; a path with no separator is returned whole.
     */
    protected String getFileName() {
        int pos = bookFilePath.lastIndexOf(File.separator);
        String fileName = "";

        if (pos < 0) {
            fileName = bookFilePath;
        } else {
            fileName = bookFilePath.substring(pos + 1, bookFilePath.length());
        }
        if (fileName != null)
            return fileName;
        return "";
    }

    /**
     * Passes the book type as a string under "bktp" and the file name under "flname", matching the
     * keys loadBook reads.
     */
    protected void openEndingPage() {
        Intent intent = new Intent();
        intent.putExtra(ReadeEndingActivity.bookTypeExtra, false);
        intent.putExtra("bktp", bookType + "");
        intent.putExtra("flname", getFileName());
        intent.setClass(activity, ReadeEndingActivity.class);
        activity.startActivity(intent);

    }

    protected void showEnding() {
        ReadeEndingActivity.loadByTypeAndName(getFileName(), bookType);

    }

    /**
     * The toast is built on the UI thread from the captured host. Codes map to messages: 2, 8 and
     * 0 each have their own string and 1 means the file failed to open. Code 3 also stops
     * auto-reading and, if the start data allows it, opens the ending page. Any other code shows
     * nothing.
     */
    protected void showStatusToast(final int status) {
        final Activity host = activity;

        host.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (2 == status)
                    showToast(host.getString(R.string.controller_6),
                            Toast.LENGTH_SHORT);
                else if (3 == status) {

                    showToast(host.getString(R.string.controller_7),
                            Toast.LENGTH_SHORT);
                    stopAutoRead();
                    if (GlobalVar.startData.isShowEndingPage()) {
                        openEndingPage();
                    }
                } else if (1 == status) {
                    Resources res = host.getResources();

                    showToast(res.getString(R.string.openFileFail),
                            Toast.LENGTH_SHORT);
                } else if (8 == status) {
                    showToast(host.getString(R.string.controller_8),
                            Toast.LENGTH_SHORT);
                } else if (status == 0) {
                    showToast(host.getString(R.string.controller_9), Toast.LENGTH_SHORT);

                }
            }
        });
    }

    /**
     * Only the second argument is used, and it is read as a status code.
     */
    @Override
    public void setSize(int arg, int arg2) {
        showStatusToast(arg2);
    }

    /**
     * A single Toast created in the constructor, reused so that each new message replaces the one
     * on screen; destroy cancels it.
     */
    protected Toast toast;
    /**
     * 1 while the last toast is assumed visible, cleared by a timer in showToast.
     */
    private byte toastState;

    public PageReadView getCurrentPageView() {
        return pageView;
    }

    protected void showToast(CharSequence message, int duration) {
        // A text toast has no view from API 30 (targetSdk 30 and up): its text is set instead.
        TextView text = toast.getView() == null ? null : (TextView) toast.getView().findViewById(
                android.R.id.message);
        // Without a view, msg stays null, so the same-text check below cannot match and the
        // message is shown again.
        String msg = text == null ? null : text.getText().toString();

        // 正在显示相同内容时不重复弹出
        if ((1 == toastState) && (msg != null)
                && msg.equals(message))
            return;
        // A different message cancels the visible toast before the reused instance shows the new
        // text.
        if (1 == toastState)
            toast.cancel();
        toast.setDuration(duration);
        // Failures while setting the text are swallowed so the toast is still shown.
        try {
            if (text == null) toast.setText(message); else text.setText(message);
        } catch (Exception ex) {
        }
        toast.show();

        toastState = 1;
        // The reset delays of 3500 ms and 2000 ms match the platform's long and short toast
        // durations.
        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                toastState = 0;
            }
        }, duration == Toast.LENGTH_LONG ? 3500 : 2000);
    }

    /**
     * typeId and the extra arguments are ignored; arg1 is read as a status code for
     * showStatusToast.
     */
    @Override
    public void sendMessage(int typeId, int arg1, Object... args) {
        showStatusToast(arg1);
    }

    /**
     * Looks for a bookmark at this position in the engine's cache; if one matches, an "already
     * exists" toast is shown instead of adding a duplicate. With no engine or no cached section,
     * the bookmark is always added. The return value is -1 in every case.
     */
    @Override
    public long addBookmark(int section, int offset, int pages,
                            String text, float percent, int endOffset) {
        boolean retValue = false;

        if (readEngine != null) {
            Section cidx = readEngine.getCache();

            retValue = (cidx == null ? false : cidx.matches(section, offset,
                    endOffset, pages));
        }
        if (!retValue) {
            BookManager.getInstance().addBookmark(section, offset,
                    endOffset, pages, percent, text);

        } else {
            Toast toast = Toast.makeText(getContext(),
                    R.string.bookmarkExist, Toast.LENGTH_SHORT);

            toast.show();
        }
        return -1;
    }


    /**
     * Only id 0 maps to a bitmap; any other id returns null. The drawable is cast to
     * BitmapDrawable.
     */
    @Override
    public Bitmap getPageBitmap(int resId) {
        Resources res = activity.getResources();
        BitmapDrawable bg = null;

        switch (resId) {
            case 0: {
                bg = (BitmapDrawable) res.getDrawable(R.drawable.mb_read_bm_tip2_1);
            }
            break;
        }
        return bg != null ? bg.getBitmap() : null;
    }

    public void setChapterStr(String chapterStr) {
        this.chapterStr = chapterStr;
    }

    /**
     * When the engine is set, destroy has already cleared pageView, so the page view is released
     * here only if destroy returned early.
     */
    public void release() {
        destroy();

        if (pageView != null)
            pageView.release();
        System.gc();
    }

    /**
     * The order matters: the page view is released before the engine stops, and readEngine is
     * nulled so that close(), isContentReady and getOutline see no book. The toast is then
     * cancelled and the host dialog closed. A second call returns at once.
     */
    public void destroy() {
        if (readEngine == null)
            return;
        releasePageView();
        readEngine.stopReading();
        readEngine = null;
        toast.cancel();
        refresh();
        System.gc();
    }

    /**
     * Falls back to "1" when there is no engine, page view or segment. For book type 2, or type 3
     * with a segment in mode 1, the chapter is found from the first line's word index when that
     * lookup gives 0 or more. Otherwise the segment's end offset is used, or its depth when the
     * offset is negative; for example endOffset -1 with depth 4 gives "4".
     */
    public String getCurrentChapterId() {
        PageReadView currentView = PageReadView.getInstance();
        if (readEngine == null || currentView == null) {
            return "1";
        }

        Segment currentSegment = currentView.getCurSegment();
        if (currentSegment == null) return "1";
        if (bookType == 2 ||
                (bookType == 3 && currentSegment.mode == 1)) {
            // 按首行文字位置查找章节
            int x = currentView.getFirstLineWordIndex();
            int startOnbj = ReaderControl.getInstance().getHistory().getBook().getPageIndex(0, x);
            if (startOnbj >= 0) return startOnbj + "";
        }
        if (currentSegment.getEndOffset() < 0) {
            return String.valueOf(currentSegment.getDepth());
        } else {
            return String.valueOf(currentSegment.getEndOffset());
        }
    }

    /**
     * Null before loadBook and after destroy.
     */
    public BookOutline getOutline() {
        if (readEngine == null) return null;
        return readEngine.getOutline();
    }

    public String getFilePath() {
        return bookFilePath;
    }

    public int getBookType() {
        return bookType;
    }

    public void setReadCallback(ReaderTheme theme) {
        if (pageView != null) pageView.onThemeChanged(activity, theme);
    }

    /**
     * Aborts with a toast when external storage cannot be read. Missing keys fall back to percent
     * -2, cid -1 and seg -1. When isbookMark is 0 and a saved record exists, its chapter,
     * character index, segment and progress replace the passed values.
     */
    public void loadBook(String bookInfo) {

        if (!AppUtils.isExternalStorageReadable()) {
            Toast.makeText(activity, activity.getString(R.string.sdCardNotExist), Toast.LENGTH_SHORT).show();
            return;
        }
        bookId = UrlParams.getInt(bookInfo, "bookid");
        bookFilePath = UrlParams.getString(bookInfo, "flph");
        bookType = UrlParams.getInt(bookInfo, "bktp");
        int isbookMark = UrlParams.getInt(bookInfo, "isbookMark");
        float percent = UrlParams.getFloat(bookInfo, "percent", -2.0f);
        int chapterId = UrlParams.getInt(bookInfo, "cid", -1);
        int index = UrlParams.getInt(bookInfo, "ciic");
        int offset = UrlParams.getInt(bookInfo, "seg", -1);

        BookRecord br = BookManager.getInstance().findBookById(bookId);

        if (isbookMark == 0 && br != null) {
            chapterId = br.chapterId;
            index = br.charIndex;
            offset = br.segmentId;
            percent = br.progress;
        }
        paramStr = bookInfo;
        readEngine = ReaderControl.getInstance();
        // Switches the engine class to asynchronous loading; the listener is set before load so
        // that callbacks reach this controller.
        ReaderControl.asyncMode = true;//同步or异步
        ReaderControl.getInstance().setListener(this);//设置回调
        // Loads by percent when there is neither a chapter nor a segment, or for type 2 books with
        // a percent given unless isbookMark is 2. Otherwise it loads by position: for example
        // cid=12 on a type 1 book uses chapter 12, index and offset, while bktp=2 with percent=0.5
        // and isbookMark=0 and no record loads by percent.
        if ((chapterId == -1 && offset == -1) ||
                (2 == bookType
                        && percent != -2 && isbookMark != 2))
            ReaderControl.getInstance().load(bookId, bookFilePath, bookType, percent);
        else
            ReaderControl.getInstance().load(bookId, bookFilePath, bookType,
                    chapterId, index, offset);
        stopAutoRead();
    }

    /**
     * Prefers the title the engine reads from the book and falls back to the stored name.
     */
    public String getDisplayName() {
        if (readEngine != null) return readEngine.getBookTitle();
        return bookName;
    }

    /**
     * maxLines is ignored. The book name is filled once from the saved record, or set to "" if
     * there is none, and then cached in bookName.
     */
    @Override
    public String getPageText(int maxLines) {
        if (bookName == null || bookName.length() == 0) {
            BookRecord bookRecord = BookManager.getInstance().findBookById(bookId);
            if (bookRecord != null) bookName = bookRecord.name;
            else bookName = "";
        }
        return bookName;
    }

    public String getBookIdStr() {
        return bookId + "";
    }

    public int getBookId() {
        return bookId;
    }

    public void invalidatePage() {
        if (pageView != null) {
            pageView.postInvalidate();
        }
    }

    /**
     * funid and titl are read only when bookInfo is non-null. The shared Toast is created here, so
     * showToast and destroy rely on this constructor having run.
     */
    public ReadController(Activity activity, BookReadActivity readActivity, String bookInfo) {

        this.readActivity = readActivity;
        this.activity = activity;
        paramStr = bookInfo;
        if (bookInfo != null) {
            funId = UrlParams.getInt(paramStr, "funid");
            title = UrlParams.getString(paramStr, "titl");
        }
        state = 0;
        toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
        isEnabled = true;
        floatVideoModel = FloatVideoModel.get(activity);
    }

    @Override
    public void onPageChanged(int pageIndex) {

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onPageChanged(Segment section, boolean isPreview, boolean endOfBook, boolean inCache) {
        if (section == null) return;
    }

    @Override
    public String getRangeText(int start, int end) {
        return null;
    }

    public boolean isVipBook() {
        return false;
    }

    public boolean hasPendingLock() {
        return false;
    }

    public PageReadView getPageView() {
        return pageView;
    }

    public BookReadActivity getReadActivity() {
        return readActivity;
    }

    /**
     * With offset true the value is added, otherwise it replaces the total; for example 3, then
     * (2, true) gives 5, then (7, false) gives 7.
     */
    public void addPageOffset(int off, boolean offset) {
        if (offset)
            this.pageOffset += off;
        else
            this.pageOffset = off;
    }

    /**
     * Posts to the UI thread, so the banner ad loads on the main thread even when data arrives
     * elsewhere.
     */
    public void onDataRefresh() {
        readActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // a reader left since this was posted has let go of its controller
                if (readActivity != null && readActivity.getReadController() != null) {
                    readActivity.loadBannerAd();
                }
            }
        });
    }

    /**
     * Reads the page style back from the "Light" setting, defaulting to 1, and reapplies the
     * screen-timeout setting.
     */
    @Override
    public void onPaused() {
        ReaderConfig.pageStyle = LocalSettings.getInstance().getInt("Light", 1);
        if (readActivity != null)
            AppUtils.applyScreenTimeoutSetting(readActivity);
    }

    /**
     * Shows a centred toast, then restores the page style and screen timeout the same way onPaused
     * does.
     */
    @Override
    public void onStopped() {
        ToastUtils.showToastWithGravity(readActivity, readActivity.getString(R.string.auto_read_4), Toast.LENGTH_SHORT, Gravity.CENTER);
        ReaderConfig.pageStyle = LocalSettings.getInstance().getInt("Light", 1);
        if (readActivity != null)
            AppUtils.applyScreenTimeoutSetting(readActivity);
    }

    /**
     * Turns to the next page when the page view is a ReadCallback; otherwise auto-reading is
     * stopped.
     */
    @Override
    public void onFinished() {
        if (pageView != null && pageView instanceof ReadCallback) {
            pageView.onNextPage();
        } else {
            stopAutoRead();
        }
    }

    /**
     * A toast appears only when auto-reading pauses, but the page style is set to 3 and the screen
     * timeout reapplied on every change.
     */
    @Override
    public void onAutoStateChanged(boolean paused) {
        if (paused)
            ToastUtils.showToastWithGravity(readActivity, readActivity.getString(R.string.auto_read_2), Toast.LENGTH_SHORT, Gravity.CENTER);

        ReaderConfig.pageStyle = 3;
        if (readActivity != null)
            AppUtils.applyScreenTimeoutSetting(readActivity);
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    private VideoTipDialog tipDialog;



    /**
     * Does nothing while chapterStr is empty or null. The request runs on the io scheduler and the
     * result is handled on the main thread; a null response completes without emitting, and errors
     * are only logged.
     */
    public void requestUnlockChapters(final String cid, final String chapterid) {
        Logger.debug("chapter_str" + chapterStr);
        if (TextUtils.isEmpty(chapterStr)) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<FreePurchaseBean>() {
            @Override
            public void subscribe(ObservableEmitter<FreePurchaseBean> emitter) throws Exception {

                // The synchronous client is created inside subscribe, so the blocking call runs on
                // the io thread.
                Api api = new BaseHttp().sync().create(Api.class);

                try {
                    Logger.debug("requestDataRead>bookid>" + cid + "::" + chapterid);
                    // The signature covers the book id, chapter id, a global number, the platform
                    // name, the OS release, chapterStr and a fixed suffix, in that order, matching
                    // the parameters sent below.
                    String signative = SignUtil.sign(cid + chapterid + GlobalVar.getGGNum()
                            + "android"
                            + Build.VERSION.RELEASE
                            + chapterStr
                            + "volcanoAPK", true);
                    Logger.debug("encodeStr:" + cid + chapterid + GlobalVar.getGGNum()
                            + "android"
                            + Build.VERSION.RELEASE
                            + chapterStr
                            + "volcanoAPK");
                    Logger.debug("signature:" + signative);
                    HashMap<String, String> params = HttpManager.commonParams();
                    params.put("bookid", cid);
                    params.put("chapter_id", chapterid);
                    params.put("num", "5");
                    params.put("chapter_str", chapterStr);
                    params.put("signature", signative);
                    FreePurchaseBean bean = api.orderPreloadVideos(params);

                    Logger.debug(bean);
                    if (bean == null) {
                        emitter.onComplete();
                    } else {
                        emitter.onNext(bean);
                        emitter.onComplete();
                    }
                } catch (Exception e) {
                    emitter.onError(e);
                }


            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FreePurchaseBean>() {
                    // The response lists chapter ids separated by commas, for example "12,13"
                    // gives two ids. Unless the activity is finishing, the page is reloaded and
                    // those ids are shown with mode 3.
                    @Override
                    public void accept(FreePurchaseBean videoPrepareBean) throws Exception {
                        String[] unlocks = videoPrepareBean.nohas_menu_ids.split(",");
                        Logger.debug("unlock cids:" + unlocks);

                        if (unlocks.length > 0 && !readActivity.isFinishing()) {
                            Logger.debug("isFinishing:");
                            readActivity.reloadReadPage();
                            readActivity.showPageItems(unlocks, 3);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.printError(throwable);


                    }
                });


    }
}
