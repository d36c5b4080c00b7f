/*
 * Loads the chapters of one book for the reading screen and hands each one to the shared reader
 * engine as a Segment. A chapter request goes through requestPageIfNeeded. That method first tries
 * the cached file through loadFromCache and otherwise sends a LegacyRequest. onResponse then
 * parses the JSON reply, stores its bytes and passes the chapter on through handleContentInfo to
 * onChapterParsed, whose display step runs on the UI thread. recentPages holds the chapter ids
 * already asked for, so that repeated turns and preloads do not send the same request twice.
 * chapterInfos holds each chapter's neighbour ids, which onPageChanged uses to choose the next
 * request. showLockInfo opens a purchase sheet through requestFeeList and FeeListCallback.
 */
package com.jb.reader;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obvino.DialogHost;
import com.obvino.GlobalVar;
import com.obvino.bookshelf.BookshelfManager;
import com.obvino.database.BookManager;
import com.obvino.database.BookRecord;
import com.obvino.feeList.FeeListDialog;
import com.obvino.http.ApiRequest;
import com.obvino.http.LegacyRequest;
import com.obvino.protocol.ProtocolHandler;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.dataControl.ActionResult;
import com.obvino.protocol.control.dataControl.DCFeeList;
import com.obvino.protocol.control.dataControl.BookContent;
import com.obvino.readending.ReadeEndingActivity;
import com.obvino.readpage.BookReadActivity;
import com.obvino.util.ByteWriter;
import com.obvino.util.UrlParams;
import com.obvino.util.XorCipher;
import com.obvino.view.dialog.DialogCallback;
import com.jb.autoread.AutoReadController;
import com.jb.chapter.BookDownloader;
import com.jb.chapter.ChapterManager;
import com.jb.text.reader.PageListener;
import com.jb.text.reader.model.Segment;
import com.jb.book.render.ReaderControl;
import com.jb.book.theme.ReaderTheme;
import com.jb.layout.DefaultLayout;
import com.jb.page.MeasureTool;
import com.jb.f.layout.TextPage;
import com.jb.reader.view.PageCache;
import com.jb.reader.view.PageReadView;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.UserModel;
import jb.activity.mbook.bean.new1.BookContentInfo;
import jb.activity.mbook.net.callback.CallbackAdapter;
import jb.activity.mbook.utils.log.Logger;

import org.apache.http.HttpResponse;

public class ReadPageLoader extends ReadController implements LegacyRequest.Callback, PageListener {
    /**
     * Word index from the "fwi" query parameter. onChapterParsed applies it to the next parsed
     * chapter only, then puts it back to -1.
     */
    private int pendingStartWordIndex = -1;
    /**
     * Book id as text, taken from the "bookid" URL parameter. Several methods call
     * Integer.parseInt or Integer.valueOf on it, and those throw NumberFormatException when the
     * text is not a number.
     */
    protected String bookId2 = "";
    /**
     * Layout settings that initReader gives to the engine, with this loader registered as their
     * listener.
     */
    private DefaultLayout readSettings = null;
    /**
     * A value of 1 makes the next displayed segment a fresh open: the page view is created if
     * missing, and showSegment gets true. The UI step sets it back to 0 after showing, and destroy
     * also sets it to 0.
     */
    protected byte loadMode = 1;
    /**
     * When true, the next parsed chapter calls setReadCallback once and then clears the flag.
     */
    protected boolean needsReload = false;
    /**
     * Database record found by loadChapterData. onChapterParsed reads it to keep the stored book
     * name in step, then sets it to null so the next load looks it up again.
     */
    private BookRecord bookRecord = null;
    /**
     * Chapter total from the last successful reply, or -1 before any reply. It bounds preloading
     * and marks a requested chapter as past the end.
     */
    private int chapterCount = -1;
    private int totalChapterCount = -1;
    /**
     * The purchase sheet last opened by FeeListCallback.
     */
    private FeeListDialog feeList = null;
    /** The locked chapter whose purchase sheet was last asked for; 0 while no lock shows. */
    private int lockedChapter = 0;
    /**
     * Null until buildPageData runs, and buildPageData sets it to false. isVipBook reports null as
     * false.
     */
    private Boolean locked = null;
    /**
     * Set only while showChapterAtPage runs onChapterParsed, and 0 at all other times.
     */
    private int pendingPageId = 0;
    /**
     * Chapter ids already requested, kept as one run of consecutive ids of at most 10 by
     * addRecentPage. A request whose id is still here is not sent again unless it comes from the
     * user and no cache file serves it.
     */
    private List<PageRequest> recentPages = new ArrayList<>(1);
    /**
     * Neighbour chapter ids and title per chapter id. onResponse fills it only for replies to
     * requests with isuser=1.
     */
    protected HashMap<Integer, ChapterInfo> chapterInfos = new HashMap<>();

    /**
     * Reads the book id and name from the opening URL and resumes any chapter downloads that
     * ChapterManager holds.
     */
    public ReadPageLoader(Activity activity, BookReadActivity readActivity, String url) {
        super(activity, readActivity, url);
        this.bookId2 = UrlParams.getString(url, "bookid");
        this.bookName = UrlParams.getString(url, "bookname");
        this.readSettings = new DefaultLayout();
        ChapterManager.getInstance().resumeDownload();
    }

    @Override
    public void onPageChanged(Segment segment, boolean forward, boolean atBoundary, boolean fromUser) {
        if (segment == null) {
            return;
        }
        // While the host activity reports dialog id 69911 as ignored, a page change requests
        // nothing and shows no toast.
        if (((DialogHost) this.activity).isDialogIgnored(69911)) {
            return;
        }
        int[] nav = getAdjacentPageInfo(segment.getEndOffset(), forward);
        int targetPage = nav[0];
        int status = nav[1];
        // A user turn with status 0 requests nothing. Example: chapter 5 whose nextChapterId is 0
        // gives {6, 0} going forward, so the turn stops here.
        if (fromUser && status == 0) {
            return;
        }
        // A non-user move at the edge toward chapter 0 shows the first-chapter or last-chapter
        // toast. It then adds an extra page on the shared PageReadView in the direction of the
        // move, if such a view exists.
        if (atBoundary && !fromUser && targetPage == 0) {
            int toastText;
            Context context = this.activity;
            if (forward) {
                toastText = R.string.lastChptrAlready;
                showToast(context.getResources().getString(toastText), 0);
                PageReadView instance = PageReadView.getInstance();
                if (instance != null) {
                    instance.appendPage();
                }
            } else {
                toastText = R.string.firstChptrAlready;
                showToast(context.getResources().getString(toastText), 0);
                PageReadView instance = PageReadView.getInstance();
                if (instance != null) {
                    instance.prependPage();
                }
            }
            return;
        }
        // Example: a turn forward from chapter 5 requests chapter_id=6&p=6, with iprt=1 when the
        // user made the turn. handleContentInfo then schedules a preload and skips the redirect
        // check.
        if (targetPage > 0) {
            int bookIdParam = UrlParams.getInt(this.paramStr, "bookid");
            requestPageIfNeeded(GlobalVar.http_host + "?m=home&c=Api&a=content&userid=" + GlobalVar.getGGNum() + "&bookid=" + bookIdParam + "&chapter_id=" + targetPage + "&p=" + targetPage + "&isuser=1&iprt=" + (fromUser ? 1 : 0), null, null);
        }
    }

    @Override
    public void loadBook(String query) {
        this.loadMode = 1;
        this.locked = null;
        loadChapterData(query, null, null);
        AutoReadController.getInstance().stop();
    }

    /**
     * Same as loadBook, but extra form parameters go with the network request when names and
     * values have equal lengths.
     */
    public void loadChapterWithParams(String query, String[] names, String[] values) {
        this.loadMode = 1;
        this.locked = null;
        loadChapterData(query, names, values);
        AutoReadController.getInstance().stop();
    }

    /**
     * Resolves the numeric book key and the database record, sets the enabled state, and requests
     * the chapter named in the query.
     */
    public void loadChapterData(String query, String[] names, String[] values) {
        int bookKey = UrlParams.getInt(query, "bpky");
        // A nonzero "bpky" parameter wins. Otherwise the record is found by bookId2, which counts
        // as -1 when it is not a number.
        if (bookKey != 0) {
            this.bookId = bookKey;
        } else {
            this.bookRecord = BookManager.getInstance().findBook(UrlParams.parseInt(this.bookId2, -1));
            if (this.bookRecord != null) {
                this.bookId = this.bookRecord.id;
            }
        }
        if (this.bookRecord == null) {
            this.bookRecord = BookManager.getInstance().findBookById((long) this.bookId);
        }
        // A book with no record, or with record type 8, starts disabled. A disabled state is what
        // makes setReadCallback add the book to the shelf and makes hasPendingLock offer that.
        setEnabled(this.bookRecord != null && this.bookRecord.type != 8);
        Integer index = parseIntParam(query, "fwi");
        if (index != null) {
            this.pendingStartWordIndex = index;
        }
        // A missing or zero chapter_id opens chapter 1. Example: "...&bookid=7" becomes a query
        // with chapter_id=1 and p=1.
        this.paramStr = UrlParams.getInt(query, "chapter_id") == 0
                ? UrlParams.setParam(UrlParams.setParam(query, "chapter_id", Integer.valueOf(1)), "p", Integer.valueOf(1))
                : query;
        requestPageIfNeeded(this.paramStr, names, values);
    }

    @Override
    public void setStyle(int theme, int fontSize, int lineSpacing, String fontFamily, float letterSpacing, int bgMode) {
        super.setStyle(theme, fontSize, lineSpacing, fontFamily, letterSpacing, bgMode);
        if (this.recentPages != null) {
            this.recentPages.clear();
        }
        updateBookshelfState(fontSize, this.chapterCount);
    }

    /**
     * Adds bookId2 to BookshelfManager when the first argument equals chapterCount, and removes it
     * otherwise.
     */
    public void updateBookshelfState(int i, int i2) {
        if (i == this.chapterCount) {
            BookshelfManager.getInstance().addBookId(this.bookId2);
        } else {
            BookshelfManager.getInstance().removeBookId(this.bookId2);
        }
    }

    /**
     * Writes a reply's raw bytes to the page cache. markChapterDownloading gates the write, so
     * nothing is saved when it returns false. The finally block unmarks the chapter even when
     * savePage throws. Exceptions are printed and never rethrown, so a failed cache write does not
     * stop the chapter from showing.
     */
    protected void saveChapterBytes(byte[] bArr, int bookId, int pageId) {
        try {
            if (ChapterManager.getInstance().markChapterDownloading(bookId, pageId)) {
                try {
                    PageCache.savePage(this.activity, bookId, pageId, bArr);
                } finally {
                    ChapterManager.getInstance().unmarkChapterDownloading(bookId, pageId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts on a successful reply. Requests without iprt=1 first reorder the window and may move
     * reading into the reader activity. Then the read page is refreshed, the chapter is shown for
     * user requests, and preload requests (iprt=1) chain the next preload.
     */
    protected void handleContentInfo(String query, BookContentInfo info) {
        int isUser = UrlParams.getInt(query, "isuser");
        int pageId = UrlParams.getInt(query, "p");
        // Throws NumberFormatException when bookId2 is not numeric, and the exception reaches
        // onResponse's caller.
        int bookId = Integer.parseInt(this.bookId2);
        int iprt = UrlParams.getInt(query, "iprt");
        if (1 != iprt) {
            sortRecentPages();
            if (redirectToReader(this.activity, query)) {
                return;
            }
        }
        if (this.readActivity != null) {
            // The VIP-free flag is inverted before refreshReadPage: 0 becomes 1, 1 becomes 0, and
            // any other value passes through unchanged.
            int bookIsVipFree = info.getBook_is_vip_free();
            if (bookIsVipFree == 0) {
                bookIsVipFree = 1;
            } else if (bookIsVipFree == 1) {
                bookIsVipFree = 0;
            }
            this.readActivity.refreshReadPage(pageId, bookIsVipFree);
        }
        if (isUser == 1) {
            showChapterAtPage(info, pageId);
        }
        if (iprt == 1) {
            scheduleNextPage(bookId);
        }
    }

    /**
     * Returns false when the activity is already a BookReadActivity, and true after launching the
     * reader from any other activity. Callers stop handling a reply when it returns true.
     */
    protected boolean redirectToReader(Activity activity, String url) {
        boolean alreadyInReader = true;
        if (activity instanceof BookReadActivity) {
            BookReadActivity readActivity = (BookReadActivity) activity;
            alreadyInReader = false;
            int bookMarkType = UrlParams.getInt(url, "isbookMark", -1);
            // An isbookMark value of 1 or 3 tears down the engine and forces a fresh open. Screen
            // 1 is scrolled to on the UI thread.
            if (bookMarkType == 3 || bookMarkType == 1) {
                destroy();
                this.loadMode = 1;
                readActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        readActivity.scrollToScreen(1);
                    }
                });
            }
        } else {
            BookReadActivity.launch(activity, url);
        }
        return alreadyInReader;
    }

    protected void setReadCallback(ReadPageLoader readPageLoader) {
        // Only the first call while disabled adds the book to the shelf (with 6 as the last
        // argument). After that, the enabled state makes later calls return at once.
        if (isEnabled()) {
            return;
        }
        BookReadActivity.addBookToShelf(this.activity, this.bookId2, this.bookName, 6);
        setEnabled(true);
    }

    /**
     * Makes sure funid=4009 is present and strips the auto, vs, tpbc and isbookMark parameters.
     */
    private String buildQuery(String query) {
        return UrlParams.removeParam(UrlParams.removeParam(UrlParams.removeParam(UrlParams.removeParam(UrlParams.ensureParam(query, "funid", Integer.valueOf(4009)), "auto"), "vs"), "tpbc"), "isbookMark");
    }

    /**
     * pendingPageId is non-zero only while onChapterParsed runs on this thread. The display step
     * it posts to the UI thread runs after the reset.
     */
    protected void showChapterAtPage(BookContentInfo bookContentInfo, int pageId) {
        this.pendingPageId = pageId;
        onChapterParsed(bookContentInfo);
        this.pendingPageId = 0;
    }

    public void showNetError() {
        // The toast is posted to the UI thread, so network callbacks can call this from any
        // thread.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String string = ReadPageLoader.this.activity.getResources().getString(R.string.net_error_tip);
                try {
                    ReadPageLoader.this.showToast(string, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void destroy() {
        // Does nothing when there is no engine. The engine is stopped before the view is released
        // and the reference is cleared, so the shared engine stops drawing into a released view.
        if (this.readEngine == null) {
            return;
        }
        this.loadMode = 0;
        this.readEngine.stopReading();
        releasePageView();
        this.readEngine = null;
        this.toast.cancel();
        refresh();
        if (this.recentPages != null) {
            this.recentPages.clear();
        }
        System.gc();
    }

    @Override
    public void release() {
        super.release();
        this.chapterInfos.clear();
        System.gc();
    }

    /**
     * Turns a parsed chapter into a Segment and shows it. The work before the UI post runs on the
     * calling thread, which is a request thread or the thread started by loadFromCache.
     */
    public void onChapterParsed(BookContentInfo bookContentInfo) {
        if (bookContentInfo == null) {
            Logger.log("bookContent==null");
            return;
        }
        Logger.log("onParserDataSuccess=>>" + bookContentInfo);
        notifyHostRefresh();
        if (this.pendingStartWordIndex != -1) {
            bookContentInfo.firstPageStartWordIndex = this.pendingStartWordIndex;
            this.pendingStartWordIndex = -1;
        }
        ChapterInfo chapterInfo = this.chapterInfos.get(bookContentInfo.getBook_cid());
        if (chapterInfo != null) {
            chapterInfo.title = bookContentInfo.getBook_chap_name();
        }
        this.bookName = bookContentInfo.getBook_name();
        // The stored book name is updated only when the reply carries a non-empty name, a record
        // was found, and the two names differ.
        if (!(this.bookName == null || this.bookName.length() <= 0 || this.bookRecord == null)) {
            if (this.bookRecord.name.compareTo(this.bookName) != 0) {
                BookManager.getInstance().updateBookName(this.bookId2, this.bookName, this.bookRecord.type);
            }
        }
        this.bookRecord = null;
        if (this.needsReload) {
            this.needsReload = false;
            setReadCallback(this);
        }
        int book_cid = bookContentInfo.getBook_cid();
        try {
            // getBookid may not be numeric. The resulting exception is printed so that the chapter
            // is still displayed.
            preloadNextChapter(Integer.parseInt(bookContentInfo.getBookid()), book_cid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.displayMode = bookContentInfo.getIsshowAd();
        final Segment segment = buildPageData(bookContentInfo, this.bookId);
        setupCanvas();
        // On the UI thread: the page view is created only for a fresh open. Nothing is shown if
        // the engine is gone, for example after destroy. After showing, later segments are no
        // longer fresh opens, and the menu dialog is closed.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PageReadView pageReadView = ReadPageLoader.this.pageView;
                if (pageReadView == null && 1 == ReadPageLoader.this.loadMode) {
                    ReadPageLoader.this.showPageView();
                }
                if (ReadPageLoader.this.readEngine == null) {
                    return;
                }
                ReadPageLoader.this.readEngine.showSegment(ReadPageLoader.this.bookId2, segment, 1 == ReadPageLoader.this.loadMode);
                ReadPageLoader.this.loadMode = 0;
                if (ReadPageLoader.this.readActivity != null) {
                    ReadPageLoader.this.readActivity.handleMenuDialog(false);
                }
            }
        });
    }

    protected void scheduleNextPage(final int bookId) {
        // Waits 500 ms and then preloads from the chapter being shown at that moment, not from the
        // chapter that triggered the call.
        this.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int intValue = Integer.valueOf(ReadPageLoader.this.getCurrentChapterId()).intValue();
                ReadPageLoader.this.preloadNextChapter(bookId, intValue);
            }
        }, 500L);
    }

    /**
     * Requests the first chapter without a cache file, but only when it is at most two past the
     * current one and not beyond chapterCount. Example: at chapter 5 with 6 cached, 7 is the
     * target, 7-5=2, so it is requested if chapterCount is at least 7. With 6 and 7 both cached,
     * the target is 8 and nothing is sent. Before any reply, chapterCount is -1, so nothing is
     * sent either.
     */
    protected void preloadNextChapter(int bookId, int curPid) {
        int destPid = findNextUncachedPage(bookId, curPid);
        Logger.log("preGetData bookid:" + bookId + " curPid:" + curPid + " destPid:" + destPid);
        if (destPid - curPid <= 2 && destPid <= this.chapterCount) {
            // isuser=0 caches the reply without showing it. iprt=1 makes handleContentInfo
            // schedule the next preload, so preloading continues until two chapters ahead are
            // cached.
            requestPageIfNeeded(GlobalVar.http_host + "?m=home&c=Api&a=content&userid=" + GlobalVar.getGGNum() + "&bookid=" + bookId + "&chapter_id=" + destPid + "&p=" + destPid + "&isuser=0&iprt=1", null, null);
        }
    }

    @Deprecated
    private int findNextUncachedPage(int bookId, int curPid) {
        // Steps forward past every chapter whose cache file exists. It stops at the first id whose
        // file is missing or whose path is null.
        int nextPid = curPid + 1;
        while (true) {
            String nextPagePath = PageCache.getPagePath(this.activity, bookId, nextPid);
            if (nextPagePath != null) {
                if (new File(nextPagePath).exists()) {
                    nextPid++;
                    continue;
                }
                return nextPid;
            }
            return nextPid;
        }
    }

    private void initLockView() {
        // Activity.runOnUiThread runs the block at once when called on the UI thread, which is the
        // case from showPageView. The engine and page view therefore exist when showPageView
        // continues.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReadPageLoader.this.initReader();
                // The lock overlay is inflated, themed and filled only when any of its three main
                // views is missing. Later calls reuse it.
                if (!(ReadPageLoader.this.lockView != null && ReadPageLoader.this.fakeLockContent != null && ReadPageLoader.this.fakeShadow != null)) {
                    ReadPageLoader.this.lockView = LayoutInflater.from(ReadPageLoader.this.getContext()).inflate(R.layout.layout_book_lock_view_cover_test2, null);
                    ReadPageLoader.this.fakeLockContent = ReadPageLoader.this.lockView.findViewById(R.id.ll_fake_lock_content);
                    ReadPageLoader.this.fakeShadow = ReadPageLoader.this.lockView.findViewById(R.id.view_fake_shadow);
                    ReadPageLoader.this.unlockView = ReadPageLoader.this.lockView.findViewById(R.id.tv_lock_view_uynlock);
                    ReadPageLoader.this.needCoinText = (TextView) ReadPageLoader.this.lockView.findViewById(R.id.tv_vip_need_coin);
                    ReadPageLoader.this.leftCoinText = (TextView) ReadPageLoader.this.lockView.findViewById(R.id.tv_vip_user_left_coin);
                    ReadPageLoader.this.rechargeText = (TextView) ReadPageLoader.this.lockView.findViewById(R.id.tv_lock_view_recharge);
                    ReadPageLoader.this.floatWindowView = ReadPageLoader.this.lockView.findViewById(R.id.rl_float_window);
                    ReadPageLoader.this.videoCountText = (TextView) ReadPageLoader.this.lockView.findViewById(R.id.tv_video_left_count);
                    ReadPageLoader.this.applyTheme();
                    ReadPageLoader.this.updateVideoCount();
                }
                // A new PageReadView is built on each call. pageView is set only when initReader
                // left an engine in place.
                PageReadView pageReadView = new PageReadView(ReadPageLoader.this.activity, ReadPageLoader.this);
                if (ReadPageLoader.this.readEngine == null) {
                    return;
                }
                ReadPageLoader.this.readEngine.onChanged(pageReadView.getChildAt(0));
                ReadPageLoader.this.pageView = pageReadView;
            }
        });
    }

    /**
     * Returns null when the parameter is absent, empty or not an integer. loadChapterData then
     * keeps its previous start word index.
     */
    private Integer parseIntParam(String query, String key) {
        String stringParam = UrlParams.getString(query, key);
        Integer result = null;
        if (stringParam != null && stringParam.length() > 0) {
            try {
                result = Integer.parseInt(stringParam);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Creates the page view and engine when there is none. An existing view only takes the current
     * theme. Either way, the engine gets the view's first child and the lock overlay is shown.
     */
    private void showPageView() {
        if (this.pageView == null) {
            initLockView();
        } else {
            ReaderTheme pageLoader = MeasureTool.getInstance().getPageLoader();
            this.pageView.onThemeChanged(this.activity, pageLoader);
        }
        if (this.pageView == null) {
            return;
        }
        this.readEngine.onChanged(this.pageView.getChildAt(0));
        showLockOverlay();
    }

    /**
     * Linear search by chapter id. Returns null when the id is not in the window.
     */
    private PageRequest findRecentPage(int pageId) {
        PageRequest pageRequest = null;
        for (PageRequest recentPage : this.recentPages) {
            if (recentPage.pageId == pageId) {
                pageRequest = recentPage;
                break;
            }
        }
        return pageRequest;
    }

    protected void sortRecentPages() {
        // Orders the window by ascending chapter id. Any exception from the sort is printed and
        // the order is left as it was.
        Comparator comparator = new Comparator() {
            @Override
            public int compare(Object obj, Object obj2) {
                return compare((PageRequest) obj, (PageRequest) obj2);
            }

            public int compare(PageRequest pageRequest, PageRequest pageRequest2) {
                int i = pageRequest.pageId;
                int i2 = pageRequest2.pageId;
                if (i > i2) {
                    return 1;
                }
                return i < i2 ? -1 : 0;
            }
        };
        try {
            Collections.sort(this.recentPages, comparator);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void requestPageIfNeeded(String query, String[] names, String[] values) {
        // Null or empty queries and negative p values are ignored.
        if (query != null) {
            if (query.length() != 0) {
                int pageId = UrlParams.getInt(query, "p");
                if (pageId < 0) {
                    return;
                }
                PageRequest existingRequest = findRecentPage(pageId);
                boolean isUser = UrlParams.getInt(query, "isuser") == 1;
                // A chapter already in the window is sent again only for a user request that the
                // cache cannot serve. Background preloads of it are dropped.
                if (existingRequest != null) {
                    if (isUser && !loadFromCache(query, pageId)) {
                        PageRequest request = new PageRequest();
                        request.url = query;
                        // A p of 0 is recorded as chapter 1, matching loadChapterData's default.
                        request.pageId = pageId == 0 ? 1 : pageId;
                        addRecentPage(request);
                        sendPageRequest(query, names, values);
                    }
                } else if (!loadFromCache(query, pageId)) {
                    PageRequest request = new PageRequest();
                    request.url = query;
                    request.pageId = pageId == 0 ? 1 : pageId;
                    addRecentPage(request);
                    sendPageRequest(query, names, values);
                }
            }
        }
    }

    // Keeps at most 10 consecutive page requests; a non-adjacent page restarts the window.
    private void addRecentPage(PageRequest pageRequest) {
        if (pageRequest != null) {
            int pageId = pageRequest.pageId;
            int recentSize = this.recentPages.size();
            // An empty window simply takes the first request.
            if (recentSize == 0) {
                this.recentPages.add(pageRequest);
                return;
            }
            PageRequest first;
            int i = 0;
            while (i < recentSize) {
                first = this.recentPages.get(i);
                if (pageRequest.pageId != first.pageId) {
                    i++;
                } else {
                    // A repeated chapter id keeps its place and only takes the newer URL, which
                    // removeRecentPage later matches.
                    first.url = pageRequest.url;
                    return;
                }
            }
            // Example with the window at 3..12 (10 entries): 13 gives 4..13, 2 gives 2..11, and 20
            // leaves only 20.
            first = this.recentPages.get(0);
            PageRequest last = this.recentPages.get(recentSize - 1);
            if (pageRequest.pageId == last.pageId + 1) {
                if (recentSize >= 10) {
                    this.recentPages.remove(0);
                }
                this.recentPages.add(pageRequest);
            } else if (pageRequest.pageId == first.pageId - 1) {
                if (recentSize >= 10) {
                    this.recentPages.remove(recentSize - 1);
                }
                this.recentPages.add(0, pageRequest);
            } else {
                this.recentPages.clear();
                this.recentPages.add(0, pageRequest);
            }
        }
    }

    private boolean loadFromCache(String url, final int pageId) {
        int bookId;
        try {
            // Falls back to the URL's bookid when bookId2 is not a number.
            bookId = Integer.valueOf(this.bookId2).intValue();
        } catch (Exception e) {
            e.printStackTrace();
            bookId = UrlParams.getInt(url, "bookid");
        }
        // With TextPage.debugBorders set, book 224275 is never served from the cache.
        if (TextPage.debugBorders && bookId == 224275) {
            return false;
        }
        DataInputStream openCachedChapter = openCachedChapter(this.bookName, bookId, pageId);
        if (openCachedChapter == null) {
            return false;
        }
        final BookContentInfo info;
        try {
            ByteWriter writer = new ByteWriter();
            while (true) {
                // The decoded stream is in memory, so reading it one byte at a time does not touch
                // the file again.
                int read = openCachedChapter.read();
                if (read == -1) {
                    break;
                }
                writer.writeByte(read);
            }
            String text = new String(writer.toByteArray(), "UTF-8");
            // A chapter kept by a book download is the chapter file BookDownloader stores.
            BookContent kept = BookDownloader.readChapter(writer.toByteArray());
            writer.close();
            Logger.log("bookcontent>>>" + text);
            // A file that BookDownloader recognises becomes a BookContentInfo through keptChapter.
            // Any other file is parsed as the JSON reply saved by saveChapterBytes.
            info = kept != null ? keptChapter(kept, bookId, pageId) : JSON.parseObject(text, BookContentInfo.class);
        } catch (Exception e2) {
            Logger.log("bookContent null ==>>" + null + "//" + e2);
            // An unreadable cache file is deleted, and false makes the caller fetch the chapter
            // from the network.
            PageCache.deletePage(this.activity, bookId, pageId);
            e2.printStackTrace();
            return false;
        }
        // A chapter whose VIP-free flag is 1 always goes to the network, even when it is cached.
        if (info != null && info.getBook_is_vip_free() == 1) {
            return false;
        }
        // Launching the reader from another activity counts as handled, so no request is sent from
        // here.
        if (redirectToReader(this.activity, url)) {
            return true;
        }
        this.paramStr = buildQuery(this.paramStr);
        if (info == null) {
            // An entry that parsed to null is deleted. The thread below then asks again, this time
            // misses the cache, and goes to the network.
            PageCache.deletePage(this.activity, bookId, pageId);
        }
        // Display runs on a new thread, so layout work stays off the caller. onChapterParsed posts
        // its own UI step.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (info != null) {
                    ReadPageLoader.this.showChapterAtPage(info, pageId);
                } else {
                    Logger.log("bookContent==null");
                    ReadPageLoader.this.requestPageIfNeeded(url, null, null);
                }
            }
        }).start();
        return true;
    }

    // Reads the cached chapter file and returns its decoded content.
    public DataInputStream openCachedChapter(String title, int bookId, int pageId) {
        String path = PageCache.getPagePath(this.activity, bookId, pageId);
        Logger.log("get cache>>" + path);
        // Returns null when there is no path, when GlobalVar.getKA gives no key, when the file is
        // missing, or when a read fails.
        if (!(path == null || GlobalVar.getKA() == null)) {
            File file = new File(path);
            ByteWriter writer = new ByteWriter();
            if (file.exists()) {
                DataInputStream dataInputStream = null;
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(file);
                    dataInputStream = new DataInputStream(fileInputStream);
                    // The whole file is buffered in 10 KB reads and then passed through
                    // XorCipher.xorText with the key. The returned stream reads from memory, so
                    // the finally block can close the file streams.
                    byte[] bArr = new byte[10240];
                    try {
                        while (true) {
                            int read = dataInputStream.read(bArr);
                            if (read == -1) {
                                break;
                            }
                            writer.writeBytes(bArr, 0, read);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                    byte[] xorText = XorCipher.xorText(writer.toByteArray(), GlobalVar.getKA());
                    return new DataInputStream(new ByteArrayInputStream(xorText));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    try {
                        if (dataInputStream != null) {
                            dataInputStream.close();
                        }
                        writer.close();
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    private void sendPageRequest(String url, String[] paramNames, String[] paramValues) {
        // Each request carries ishtml=1 or no ishtml parameter at all, according to
        // GlobalVar.isHtmlEnabled.
        if (GlobalVar.isHtmlEnabled()) {
            url = UrlParams.setParam(url, "ishtml", Integer.valueOf(1));
        } else {
            url = UrlParams.removeParam(url, "ishtml");
        }
        LegacyRequest request = new LegacyRequest(url);
        // Extra form parameters are added only when both arrays exist and have equal lengths.
        // Otherwise all of them are dropped.
        if (!(paramNames == null || paramValues == null || paramValues.length != paramNames.length)) {
            for (int i = 0; i < paramValues.length; i++) {
                request.addParam(paramNames[i], paramValues[i]);
            }
        }
        Log.e("bookcontent", " requestPageData url:" + request.getUrl());
        // The reply arrives in onResponse, onError or onNoNetwork on this loader.
        request.setCallback(this);
        request.start();
    }

    /**
     * Removes the first window entry whose URL equals the given one, so a failed chapter can be
     * requested again. A URL that matches no entry changes nothing.
     */
    protected void removeRecentPage(String url) {
        if (this.recentPages != null && url != null) {
            if (url.length() != 0) {
                int size = this.recentPages.size();
                for (int i = 0; i < size; i++) {
                    PageRequest pageRequest = this.recentPages.get(i);
                    if (pageRequest.url.equals(url)) {
                        this.recentPages.remove(pageRequest);
                        return;
                    }
                }
            }
        }
    }

    // Returns {target page id, status}; a status of 0 means the target should not be requested.
    private int[] getAdjacentPageInfo(int pageId, boolean forward) {
        int i = -1;
        int isUser = 1;
        int[] iArr = new int[2];
        // An unknown chapter counts as having neighbour ids 0.
        ChapterInfo chapterInfo = this.chapterInfos.get(pageId);
        int lastChapterId = 0;
        int nextChapterId = 0;
        if (chapterInfo != null) {
            lastChapterId = chapterInfo.lastChapterId;
            nextChapterId = chapterInfo.nextChapterId;
        }
        // Forward gives {pageId+1, 1} when nextChapterId is above 0, and {pageId+1, 0} otherwise.
        // Backward gives {pageId-1, 1} when lastChapterId is 0 or more, and {pageId-1, 0} when it
        // is negative. Example: going back from chapter 1 with lastChapterId 0 gives {0, 1}.
        if (forward) {
            if (nextChapterId > 0) {
                i = pageId + 1;
            } else if (nextChapterId == 0) {
                i = pageId + 1;
                isUser = 0;
            } else if (nextChapterId >= 0) {
                isUser = 1;
            } else {
                i = pageId + 1;
                isUser = 0;
            }
        } else if (lastChapterId > 0) {
            i = pageId - 1;
        } else if (lastChapterId == 0) {
            i = pageId - 1;
        } else if (lastChapterId >= 0) {
            isUser = 1;
        } else {
            i = pageId - 1;
            isUser = 0;
        }
        iArr[0] = i;
        iArr[1] = isUser;
        return iArr;
    }

    private void initReader() {
        this.readSettings.setListener(this);
        // Switches the shared engine to synchronous mode before taking it, and then registers this
        // loader as its listener and as its book source.
        ReaderControl.asyncMode = false;
        this.readEngine = ReaderControl.getInstance();
        // The engine is shared: the pages an earlier reading left in it are not this one's.
        this.readEngine.stopReading();
        this.readEngine.setListener(this);
        this.readEngine.setBook(this.readSettings);
    }

    /**
     * Packs the reply into a Segment. The start offset holds the book key passed in and the end
     * offset holds the chapter id, which onPageChanged reads back. The start word index becomes
     * endLine, with -1 meaning 0. The VIP flag, the needed money and the user's money go into
     * kind, offset and length.
     */
    private Segment buildPageData(BookContentInfo bookContentInfo, int i) {
        Segment segment = new Segment();
        segment.setStartOffset(i);
        segment.setEndOffset(bookContentInfo.getBook_cid());
        segment.setDepth(0);
        segment.text = bookContentInfo.getBook_chap_name();
        segment.endLine = bookContentInfo.firstPageStartWordIndex;
        if (segment.endLine == -1) {
            segment.endLine = 0;
        }
        segment.startLine = 0;
        this.locked = Boolean.valueOf(false);
        segment.mode = 1;
        segment.payload = bookContentInfo.getBook_content();
        segment.kind = bookContentInfo.getBook_is_vip_free();
        segment.offset = bookContentInfo.getNeed_money();
        segment.length = bookContentInfo.getUser_money();
        return segment;
    }

    /** A kept chapter as the content reply the reader shows. */
    private BookContentInfo keptChapter(BookContent kept, int bookId, int pageId) {
        // Sets only the book id, name, chapter id, title and content. The status, VIP and price
        // fields keep the defaults of BookContentInfo.
        BookContentInfo info = new BookContentInfo();
        info.setBookid(Integer.toString(bookId));
        info.setBook_name(this.bookName);
        info.setBook_cid(pageId);
        info.setBook_chap_name(kept.getPName());
        info.setBook_content(kept.getContent());
        return info;
    }

    @Override
    public String getDisplayName() {
        return this.bookName;
    }

    @Override
    public String getBookIdStr() {
        return this.bookId2;
    }

    @Override
    public boolean hasPendingLock() {
        // Returns false when there is no page view or the book is already enabled. Otherwise it
        // shows the add-to-shelf dialog (id -2043) and returns true to tell the caller a dialog is
        // up.
        if (this.pageView == null || isEnabled()) {
            return false;
        }
        startAutoReadIfAuto();
        ((DialogHost) this.activity).showCancelableDialog(-2043, null, R.string.add_to_bs, R.string.tip_title, R.string.add_to_bs_btn, R.string.existread, "", "", true);
        return true;
    }

    @Override
    public String getPageTitle(int segment, int chapterCount) {
        String title = null;
        if (this.chapterInfos == null) {
            return null;
        }
        ChapterInfo chapterInfo = this.chapterInfos.get(Integer.valueOf(segment));
        if (chapterInfo != null) {
            title = chapterInfo.title;
        }
        return title;
    }

    /**
     * Opens the ending screen for the given book id, with the book-type extra set to true.
     */
    protected void openEndingPage(String bookId) {
        Intent intent = new Intent();
        intent.putExtra(ReadeEndingActivity.bookTypeExtra, true);
        intent.putExtra(ReadeEndingActivity.bookIdExtra, bookId);
        intent.setClass(this.activity, ReadeEndingActivity.class);
        this.activity.startActivity(intent);
    }

    @Override
    public boolean isCancelled() {
        if (this.activity != null && (this.activity instanceof BookReadActivity)) {
            return this.activity.isFinishing();
        }
        if (this.activity == null) {
            return true;
        }
        return false;
    }

    @Override
    public void onNoNetwork(LegacyRequest request) {
        Logger.log("notNetConnection");
        notifyHostRefresh();
        if (request != null) {
            removeRecentPage(request.getUrl());
        }
        if (UrlParams.getInt(request.getUrl(), "isuser") == 1) {
            showNetError();
        }
    }

    @Override
    public void onError(LegacyRequest request) {
        Logger.log("error");
        onNoNetwork(request);
    }

    @Override
    public void onResponse(LegacyRequest request, HttpResponse httpResponse) {
        BookContentInfo bookContentInfo;
        Logger.log("handleResponse");
        if (httpResponse.getStatusLine().getStatusCode() != 200) {
            onNoNetwork(request);
            return;
        }
        byte[] bytes;
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = new DataInputStream(httpResponse.getEntity().getContent());
            ByteWriter writer = new ByteWriter();
            while (true) {
                int read = dataInputStream.read();
                if (read == -1) {
                    break;
                }
                writer.writeByte(read);
            }
            bytes = writer.toByteArray();
            String text = new String(bytes, "UTF-8");
            writer.close();
            Logger.log("bookcontent>>>" + text);
            bookContentInfo = JSON.parseObject(text, BookContentInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            onNoNetwork(request);
            return;
        } finally {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String url = request.getUrl();
        int pageId = UrlParams.getInt(url, "p");
        int isUser = UrlParams.getInt(url, "isuser");
        boolean pastLastChapter = false;
        if (bookContentInfo == null) {
            removeRecentPage(url);
            notifyHostRefresh();
        } else if (bookContentInfo.getStatus_code() == 1) {
            onNoNetwork(request);
            removeRecentPage(url);
            notifyHostRefresh();
        } else if (bookContentInfo.getStatus_code() == 2) {
            showToast(this.activity.getResources().getString(R.string.lastChptrAlready), 0);
            stopAutoRead();
            removeRecentPage(url);
            notifyHostRefresh();
        } else if (bookContentInfo.getStatus_code() == 100) {
            String status_msg = bookContentInfo.getStatus_msg();
            CharSequence charSequence;
            if (TextUtils.isEmpty(status_msg)) {
                charSequence = this.activity.getResources().getString(R.string.vip_load_fail);
            } else {
                charSequence = status_msg;
            }
            showToast(charSequence, 0);
            removeRecentPage(url);
            notifyHostRefresh();
        } else {
            // The chapter totals are updated from every reply with another status code, including
            // non-zero ones that are not shown.
            this.chapterCount = bookContentInfo.getAllChapter();
            this.totalChapterCount = bookContentInfo.getAllChapter();
            ChapterInfo chapterInfo = new ChapterInfo();
            chapterInfo.nextChapterId = bookContentInfo.getNextChapterId();
            chapterInfo.lastChapterId = bookContentInfo.getLastChapterId();
            if (isUser == 1) {
                this.chapterInfos.put(Integer.valueOf(pageId), chapterInfo);
            }
            // Example: with chapterCount 300, a reply for p=301 shows the last-chapter toast,
            // stops auto reading and may open the ending page, and nothing is displayed.
            if (UrlParams.getInt(url, "p") > this.chapterCount && this.chapterCount > 0) {
                showToast(this.activity.getResources().getString(R.string.lastChptrAlready), 0);
                stopAutoRead();
                if (GlobalVar.startData.isShowEndingPage()) {
                    openEndingPage(this.bookId2);
                }
                pastLastChapter = true;
            } else if ((bookContentInfo == null || bookContentInfo.getStatus_code() != 0) && isUser == 1) {
                onNoNetwork(request);
            }
            if (!pastLastChapter && bookContentInfo != null && bookContentInfo.getStatus_code() == 0) {
                // Chapters whose VIP-free flag is 1 are not cached, matching loadFromCache's
                // refusal to serve them.
                if (!(bookContentInfo.getStatus_code() != 0 || bookContentInfo.getBook_is_vip_free() == 1)) {
                    saveChapterBytes(bytes, Integer.valueOf(this.bookId2).intValue(), pageId);
                }
                int userisvip = bookContentInfo.getUserisvip();
                // The reply's VIP flag is saved on UserModel. showLockInfo reads it to decide
                // whether to offer the purchase sheet.
                UserModel.isVipUser = userisvip;
                UserModel.save();
                Log.e("NetReadingPage", "vip:" + userisvip);
                handleContentInfo(url, bookContentInfo);
                return;
            }
            // Every reply that is not displayed leaves the window, so a later turn can request it
            // again.
            removeRecentPage(url);
            notifyHostRefresh();
        }
    }

    @Override
    public void onComplete(LegacyRequest request) {
        Logger.log("finish");
    }

    @Override
    public boolean isVipBook() {
        // Null, which is the state before any segment is built, counts as not locked.
        if (this.locked == null) {
            return false;
        }
        return this.locked.booleanValue();
    }

    @Override
    public int getPageType() {
        return 1;
    }

    @Override
    public byte getReadMode() {
        return (byte) 4;
    }

    /**
     * The lock of a chapter still to buy brings up the chapter's purchase sheet, once each time the
     * reader comes to it.
     */
    @Override
    public void showLockInfo(boolean isShow, int cost, int leftCoin) {
        // lockedChapter makes sure the sheet is requested once per arrival. Example: while chapter
        // 12's lock shows, repeated calls for 12 do nothing. Hiding the lock resets the value to
        // 0, so returning to 12 asks again. VIP users (isVipUser 1) and loaders without a reader
        // activity get no sheet.
        super.showLockInfo(isShow, cost, leftCoin);
        int chapter = UrlParams.parseInt(getCurrentChapterId(), 0);
        if (!isShow) {
            this.lockedChapter = 0;
        } else if (chapter != this.lockedChapter && UserModel.isVipUser != 1 && this.readActivity != null) {
            this.lockedChapter = chapter;
            requestFeeList(chapter);
        }
    }

    /** Asks the server for a chapter's fee list (funid 4010), which the purchase sheet shows. */
    private void requestFeeList(int pageId) {
        // The callback keeps the chapter id, so a successful order reopens that chapter.
        ApiRequest request = new ApiRequest(4010);
        request.addParam("bookid", this.bookId2);
        request.addParam("p", pageId);
        request.setCallback(new FeeListCallback(pageId), true);
        request.start();
    }

    /**
     * The purchase sheet's data and outcome: the fee list opens the sheet, the entry chosen there
     * goes to the server as the order, and a bought chapter opens again; the server's messages
     * show as the protocol shows them.
     */
    private class FeeListCallback extends CallbackAdapter implements DialogCallback {
        /**
         * Chapter the sheet was opened for.
         */
        private final int pageId;
        /**
         * Last fee list received, handed to the sheet through lookup.
         */
        private DCFeeList data;

        FeeListCallback(int pageId) {
            this.pageId = pageId;
        }

        @Override
        public void onResult(final ApiRequest request, final BaseControl result) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.isFinishing()) {
                        return;
                    }
                    if (result instanceof DCFeeList) {
                        data = (DCFeeList) result;
                        feeList = new FeeListDialog(activity, R.style.dialog_tran, FeeListCallback.this);
                        feeList.show();
                    } else if (result instanceof ActionResult) {
                        if (((ActionResult) result).getFlag() == ActionResult.STATUS_SUCCESS) {
                            activity.sendBroadcast(new Intent("broadcast_buy"));
                            readActivity.loadUrl(BookReadActivity.buildChapterUrl(4009, bookId2, bookId, bookName, pageId, 0, 3));
                        }
                    } else if (result != null) {
                        ProtocolHandler.showResult((DialogHost) activity, request, result);
                    }
                }
            });
        }

        @Override
        public void onResult(DialogInterface dialog, int type, int errorCode, String url) {
            dialog.cancel();
            ProtocolHandler.handleUrlWithListener((DialogHost) activity, dialog, this, url, 0);
        }

        @Override
        public Object lookup(String key) {
            return FeeListDialog.DATA_KEY.equals(key) ? data : null;
        }

        @Override
        public void onNoNetwork(ApiRequest request) {
            showNetError();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return false;
        }
    }

    /**
     * Neighbour ids come from a user reply, and the title is filled in by onChapterParsed when the
     * chapter is shown.
     */
    static class ChapterInfo {
        int nextChapterId;
        int lastChapterId;
        String title;
    }

    /**
     * One window entry: chapter id, with 0 stored as 1, and the latest URL used for it.
     */
    private static class PageRequest {
        int pageId;
        String url;
    }
}
