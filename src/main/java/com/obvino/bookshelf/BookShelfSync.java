/*
 * Keeps the bookshelf in step with the server and builds the list of entries the shelf screen
 * reads. startSync takes one of three paths. If the per-account upload setting is on, uploadShelf
 * posts the changed shelf items. Otherwise, if needsSync holds, the server shelf is pulled page by
 * page through requestShelfPage, onResult, parseShelfPage and mergeNetBooks. If neither applies,
 * the run ends at once. The single LoadListener gets code 0 when a run starts, 1 when a run ends
 * (success or failure) and 2 with a text to show. The static syncing flag turns overlapping calls
 * into no-ops until a path clears it. refreshShelf rebuilds shelfBooks from stored records, and
 * getShelfBooks, openBook and containsBookId read that list.
 */
package com.obvino.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.obvino.GlobalVar;
import com.obvino.database.BookManager;
import com.obvino.database.BookRecord;
import com.obvino.http.ApiRequest;
import com.obvino.http.HttpRequest;
import com.obvino.http.NetworkType;
import com.obvino.http.RequestExecutor;
import com.obvino.http.ResultCallback;
import com.obvino.prefs.LocalSettings;
import com.obvino.protocol.ProtocolType;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.NamedControl;
import com.obvino.protocol.control.layout.ToastMessage;
import com.obvino.readpage.BookReadActivity;
import com.obvino.util.StorageUtils;
import com.obvino.util.StringUtil;
import com.jb.reader.view.PageCache;
import com.jb.text.reader.Book;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jb.activity.mbook.BurnApp;
import jb.activity.mbook.R;
import jb.activity.mbook.bean.new1.BookShelfListInfo;
import jb.activity.mbook.dao.BookShelfDao;
import jb.activity.mbook.utils.PreferenceUtils;
import jb.activity.mbook.utils.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookShelfSync implements ResultCallback {
    /**
     * Set when a run passes startSync's guard and cleared by the paths that end a run; while it is
     * set, startSync returns immediately.
     */
    public static boolean syncing;
    private static BookShelfSync instance;
    /**
     * Records which branch startSync took: 0 upload, 1 download, 2 nothing to do.
     */
    private static int syncType = -1;
    /**
     * Maps a GG number to "NO" once a full download has finished for that account. It lives only
     * in memory, so needsSync reports true for every account again after the process restarts.
     */
    private static HashMap<String, String> uploadFlags;
    /**
     * Set by startSync and used by the callbacks to look up message strings; callbacks after a run
     * keep the last one set.
     */
    Activity activity;
    private LoadListener listener;
    private ApiRequest request = new ApiRequest(4456);
    boolean showProgress = false;
    /**
     * Rebuilt in place by collectBookIds; the same list object is handed out by getShelfBooks.
     */
    private List<BookShelfBook> shelfBooks = new ArrayList<>();

    private BookShelfSync() {
    }

    /**
     * Lazily creates the single instance; listener, activity and shelfBooks are therefore shared
     * by every caller.
     */
    public static BookShelfSync getInstance() {
        if (instance == null) {
            instance = new BookShelfSync();
        }
        return instance;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    /**
     * Synchronized on the instance; the syncing check turns a second call during a run into a
     * no-op.
     */
    public synchronized void startSync(Activity activity, boolean showProgress) {

        if (syncing) {
            return;
        }
        this.showProgress = showProgress;
        this.activity = activity;
        // An empty list is built first so the shelf has entries even if the sync fails;
        // refreshShelf also fires listener.onComplete.
        if (getShelfBookCount() == 0)
            refreshShelf(true);
        syncing = true;
        if (listener != null && showProgress) {
            listener.onResult(0, "");
        }

        // A network type of -1 means no connection; the run then ends at once with code 1, and an
        // optional message is shown when showProgress is set.
        boolean hasNetwork = NetworkType.getType(RequestExecutor.getInstance().getContext()) != -1;

        if (!hasNetwork) {
            if (showProgress && activity != null && listener != null) {
                listener.onResult(2, activity.getString(R.string.net_state_no_well));
            }
            if (listener != null)
                listener.onResult(1, "");
            syncing = false;
            return;
        }
        //检测用户是否登录
        if (GlobalVar.getGGNum().equals("")) {
            if (showProgress && activity != null && listener != null) {
                listener.onResult(2, activity.getString(R.string.bookshelfbussiness_1));
            }
            if (listener != null)
                listener.onResult(1, "");
            syncing = false;
            return;
        }

        if (showProgress && activity != null) {
        }

        // Upload comes first. When it succeeds, its onResult calls startSync again, and the upload
        // setting is then off. Example: upload setting on and no download yet this process gives
        // syncType 0, and after the upload succeeds the second pass takes syncType 1.
        if (isNetBooksUploaded()) {
            syncType = 0;
            uploadShelf();
        } else if (needsSync()) {
            syncType = 1;
            syncFromNetwork();
        } else {
            syncType = 2;
            if (listener != null && showProgress) {
                listener.onResult(1, activity.getString(R.string.shelf_sync_finish_));
            }
            syncing = false;
        }
    }

    /**
     * Pairs BookShelfDao items that have a non-zero status with local records and posts them as a
     * JSON array. On success it resets the sent items in the DAO.
     */
    private synchronized void uploadShelf() {
        List<BookRecord> localBooks = BookManager.getInstance().getShelfBooks();
        List<BookRecord> uploadBooks = new ArrayList<BookRecord>();
        List<BookShelfDao.ShelfItem> uploadResults = new ArrayList<BookShelfDao.ShelfItem>();
        List<BookShelfDao.ShelfItem> shelfDaos = BookShelfDao.getInstance().getShelfItems();

        Logger.log("ShelfDao to upload=>" + shelfDaos);
        if (shelfDaos != null && shelfDaos.size() > 0) {
            for (int j = 0; j < shelfDaos.size(); j++) {
                BookShelfDao.ShelfItem item = shelfDaos.get(j);
                // A negative status is sent without any local record: a placeholder type 6 record
                // carries the item's actual book id as filePath and uploadStatus -1.
                if (item.status < 0) {
                    BookRecord r = new BookRecord("", String.valueOf(item.actaulBookid), 6);
                    r.filePath = String.valueOf(item.actaulBookid);
                    r.uploadStatus = -1;
                    uploadBooks.add(r);
                    uploadResults.add(item);
                    continue;
                }
                // For a positive status, the local record whose id matches supplies the position
                // data. An item with status 0 is matched and skipped, and an item with no matching
                // record is dropped.
                for (int i = 0; i < localBooks.size(); i++) {
                    BookRecord record = localBooks.get(i);
                    Logger.log("bookid=>" + record.filePath);
                    if (item.bookid == record.id) {
                        if (item.status > 0) {
                            record.uploadStatus = item.status;
                            uploadBooks.add(record);
                            uploadResults.add(item);
                        }
                        break;
                    }
                }
            }
        }

        Logger.log("ShelfDao to upload results=>" + uploadResults);
        JSONArray uploads = new JSONArray();
        int iii = uploadBooks.size();
        if (iii > 0) {
            // Walks the collected list backwards, so the JSON array is in reverse order of
            // collection; records of type 8 are left out.
            for (int m = iii - 1; m >= 0; m--) {
                BookRecord record = uploadBooks.get(m);
                if (record != null && record.type != 8) {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("bookid", record.filePath);
                        obj.put("status", record.uploadStatus);
                        obj.put("update_time", StringUtil.formatDate(record.readTime));
                        if (record != null) {
                            obj.put("my_lastcid", record.chapterId);
                            obj.put("char_index", record.charIndex);
                        }
                        uploads.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Logger.log("ShelfDao to upload=>" + uploads.toString());
        // An empty array sends no request; the run still ends as success and the upload setting is
        // cleared.
        if (uploads.length() > 0) {
            HttpRequest request = new HttpRequest();
            request.setMethod(HttpRequest.HttpMethod.POST);
            request.addParam("c", "Api");
            request.addParam("m", "home");
            request.addParam("a", "bookshelfupNew");
            request.addParam("datas", URLEncoder.encode(uploads.toString()));

            request.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
            // Both onNoNetwork and onSuccess end the run as a network failure. Only onResult marks
            // the upload as done.
            request.setCallback(new ResultCallback() {
                @Override
                public boolean isCancelled() {
                    return false;
                }

                @Override
                public void onError(ApiRequest apiRequest) {
                    Logger.log("云同步>>>>上行结束");
                }

                @Override
                public void onNoNetwork(ApiRequest apiRequest) {
                    Logger.log("云同步>>>>上行网络错误");
                    if (listener != null)
                        listener.onResult(1, "");
                    syncing = false;
                    if (showProgress && activity != null && listener != null) {
                        listener.onResult(2, activity.getString(R.string.net_state_no_well));
                    }
                }

                @Override
                public void onSuccess(ApiRequest apiRequest) {
                    onNoNetwork(apiRequest);
                }

                @Override
                public void onResult(ApiRequest apiRequest, BaseControl control) {
                    Logger.log("云同步>>>>上行网络成功");
                    Logger.log("ShelfDao to upload success=>" + uploadResults);
                    // Only the items that were actually sent are passed to resetShelfItems, and
                    // the result is saved.
                    BookShelfDao.getInstance().resetShelfItems(uploadResults).save();
                    // Turning the setting off stops the restarted startSync from uploading the
                    // same items again.
                    setNetBooksUploaded(false);
                    // syncing must be cleared before the restart; otherwise startSync would return
                    // at its own guard.
                    if (needsSync()) {
                        syncing = false;
                        startSync(activity, showProgress);
                    } else {
                        if (showProgress && listener != null && activity != null) {
                            // The JSON parser hands the reply over as a NamedControl, not a
                            // ToastMessage: then the plain "uploaded" tip is shown.
                            if (GlobalVar.getProductType().equals("go") || !(control instanceof ToastMessage)) {
                                // Products whose type is "go" always get the plain tip; for the
                                // others a ToastMessage reply shows its own text.
                                listener.onResult(2, activity.getString(R.string.tips_uploaded));
                            } else {
                                listener.onResult(2, ((ToastMessage) control).getMessage());
                            }

                        }
                        if (listener != null)
                            listener.onResult(1, "");
                        syncing = false;
                    }
                }
            }, true);
            request.setPathSuffix("/bookshelfup");
            Logger.log("upload Bookshelf>>>>url : " + request.buildUrl());
            request.start();

            // The "uploading" tip is shown only after the request has started and only when a
            // network type other than -1 is known.
            int type = RequestExecutor.getInstance().getNetworkType();

            if (showProgress && activity != null && type != -1 && listener != null) {
                listener.onResult(2, activity.getString(R.string.tips_uploading));
            }
            return;
        } else {
            if (listener != null) {
                listener.onResult(1, "云同步成功");
            }
            setNetBooksUploaded(false);
            syncing = false;
        }
    }

    /**
     * Begins the download at page 1; later pages are chained from parseShelfPage until the last
     * page.
     */
    private void syncFromNetwork() {
        if (GlobalVar.getGGNum() == null || GlobalVar.getGGNum().length() == 0) {
            if (listener != null) {
                listener.onResult(1, "请先登录");
            }
            syncing = false;
            return;
        }
        getInstance().requestShelfPage(1);
    }

    /**
     * The cache key "bookshelfdown" is what onResult uses to tell a shelf page from other replies
     * on this same callback, so the two must stay in step.
     */
    private void requestShelfPage(int page) {
        HttpRequest book = new HttpRequest();
        book.setMethod(HttpRequest.HttpMethod.GET);
        book.addParam("c", "Api");
        book.addParam("m", "home");
        book.addParam("a", "bookshelfdown");
        book.addParam("page", page);
        book.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
        book.setCallback(this);
        book.setCacheKey("bookshelfdown");
        Logger.log("requestBookshelf>>>>url : " + book.buildUrl());
        book.start();
    }

    /**
     * Merges one page of server books into the local database. Unknown ids are created, and known
     * ids take the server position only when the server time is later. Every id and chapter field
     * must be numeric text; otherwise Integer.parseInt throws and the rest of the page is not
     * merged.
     */
    public synchronized void mergeNetBooks(List<BookShelfListInfo.BookListBean> netBooks) {

        if (netBooks == null || netBooks.size() == 0) {
            Logger.log("netBooks == null>>>");
            return;
        }
        Logger.log("netBooks == not null>>>");
        for (BookShelfListInfo.BookListBean item : netBooks) {
            String bookId = item.getBookid();
            String lastReadTimeStr = item.getUpdate_time();
            if ((lastReadTimeStr == null || lastReadTimeStr.length() == 0)) {
                // A missing update_time becomes a fixed old time, so such an entry wins only over
                // a local record whose read time is missing or earlier.
                lastReadTimeStr = "2000-01-01 01:01:01";
            }
            Date lastReadTime = StringUtil.parseDate(lastReadTimeStr);

            BookRecord record = BookManager.getInstance().findBook(Integer.parseInt(bookId));
            if (record == null) {
                // If the date could not be parsed, a new record gets the epoch as its read time.
                if (lastReadTime == null)
                    lastReadTime = new Date(0);
                BookManager.getInstance().createBook(Integer.parseInt(bookId), 6, item.getBook_name(), Integer.parseInt(item.getMy_lastcid()), Integer.parseInt(item.getAst_cid()), Integer.parseInt(item.getChar_index()), lastReadTime, item.getBook_cover());
                continue;
            }
            Logger.log("dbbook name:" + record.name);
            Logger.log("dbbook cover:" + record.coverPath);
            Logger.log("netBook cover:" + item.getBook_cover());

            // The server cover is used only when the local cover is empty; an existing local cover
            // is never replaced.
            if (TextUtils.isEmpty(record.coverPath) && !TextUtils.isEmpty(item.getBook_cover())) {
                Logger.log("update book cover:" + item.getBookid());
                BookManager.getInstance().updateCoverPath("" + bookId, item.getBook_cover(), 6);
            }

            // 比较阅读时间
            boolean isNew = lastReadTime != null && (record.readTime == null || lastReadTime.after(record.readTime));
            // Example: a server time after the local read time, or a local read time of null,
            // means the name, both chapter ids and charIndex from the server overwrite the local
            // ones.
            if (isNew) {
                BookManager.getInstance().updateBookRecord(item.getBook_name(), Integer.parseInt(bookId), 6, Integer.parseInt(item.getMy_lastcid()), Integer.parseInt(item.getAst_cid()), Integer.parseInt(item.getChar_index()), lastReadTime);
                // 使用网络，覆盖本地
                continue;
            } else {
                // An older server entry touches only metadata: coverLoadState is raised to Ast_cid
                // when it is 0 or lower. Only when it is not raised is the name updated instead.
                if (record.coverLoadState == 0 || record.coverLoadState < Integer.parseInt(item.getAst_cid())) {
                    BookManager.getInstance().updateCoverLoadState(bookId, Integer.parseInt(item.getAst_cid()), 6);
                } else {
                    BookManager.getInstance().updateBookName("" + bookId, item.getBook_name(), 6);
                }
            }
        }
    }

    /**
     * Entries with shelfType 0 (neither pending, finished nor local) return false without starting
     * the reader.
     */
    public boolean openBook(Activity activity1, BookShelfBook book) {
        if (!(book.isPending() || book.isFinished() || book.isLocal()))
            return false;
        return openReader(activity1, book);
    }

    /**
     * Rebuilds shelfBooks from all stored records, filtered by show type and deduplicated by
     * uniqueId. It returns their book ids, each followed by a comma. Example: ids 12 and 34 give
     * "12,34,", and local entries add "0,".
     */
    private String collectBookIds(int bsShowType) {
        String bookIds = "";
        shelfBooks.clear();
        List<BookRecord> bookRecordList = BookManager.getInstance().getShelfBooks();
        for (BookRecord item : bookRecordList) {
            BookShelfBook book = toShelfBook(item);
            if (book == null)
                continue;

            if (!matchesShelfFilter(bsShowType, book.getShelfType(), item))
                continue;
            if (containsShelfBook(book, shelfBooks))
                continue;

            bookIds = bookIds + book.getBookId() + ",";
            shelfBooks.add(book);
        }

        return bookIds;
    }

    /**
     * showType 1 gives books of any shelfType except 5 (local) that belong to the current account.
     * showType 2 gives shelfType 5 only. Any other value gives the union of both.
     */
    private boolean matchesShelfFilter(int showType, int shelfType, BookRecord item) {
        // Reads item.ggNum directly, so for showType 1 and for the combined case every non-local
        // record must carry a ggNum.
        if (showType == 1) {
            return shelfType != 5 && item.ggNum.equals(GlobalVar.getGGNum());
        } else if (showType == 2) {
            return shelfType == 5;
        } else {
            return (shelfType != 5 && item.ggNum.equals(GlobalVar.getGGNum())) || shelfType == 5;
        }
    }

    /**
     * Book types 8, 16 and 18 never reach the shelf. Only type 6 sets shelfType 3, bookId and the
     * progress fields; local formats get shelfType 5, other types keep shelfType 0 and bookId 0. If parsing throws, the partly
     * filled book is still returned.
     */
    private BookShelfBook toShelfBook(BookRecord record) {
        // These three types are skipped before any field is copied, so they never appear on the
        // shelf.
        int type = record.type;
        if (type == 8 || type == 16 || type == 18)
            return null;
        BookShelfBook book = new BookShelfBook();
        book.setBookName(record.name);
        book.setLastReadTime(record.readTime);
        book.setCoverPath(record.filePath);
        book.setCharIndex(record.charIndex);
        book.setLastChapterId(record.chapterId);
        book.setChapterProgress(record.segmentId);
        book.setBookCover(record.coverPath);
        try {
            book.setUniqueId(record.id);
            if (type == 6) {
                book.setHasReadHistory(record.chapterId > 0);
                // progress is scaled by 100 and truncated by the cast: 0.456 becomes 45.
                book.setReadPercent((int) (record.progress * 100.0F));
                // If filePath is not numeric, parseInt throws before shelfType is set. The entry
                // then keeps 0 and openBook refuses it.
                book.setBookId(Integer.parseInt(record.filePath));
                book.setShelfType(3);
                if ("999".equals(record.ggNum)) {
                    book.setSelected(true);
                }
                //设置最新章节
                book.setLatestChapterId(record.coverLoadState);
                //设置是否有新章节
                book.setHasUpdate(NewChapterBookStore.getInstance().containsBookId(record.filePath));
            } else if (Book.isValidFormat(type)) {
                book.setShelfType(5);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return book;
    }

    /**
     * Linear scan by uniqueId, so collectBookIds does quadratic work in the number of records.
     */
    private boolean containsShelfBook(BookShelfBook target, List<BookShelfBook> books) {
        int cnt = books.size();
        if (cnt <= 0)
            return false;
        for (int i = 0; i < cnt; i++) {
            if (books.get(i).getUniqueId() == target.getUniqueId())
                return true;
        }
        return false;
    }

    /**
     * Deletes the plain files in the book's cache directory on a background thread, then the
     * directory itself. File.delete removes only empty directories, so a leftover subdirectory
     * keeps the directory in place.
     */
    public void clearCache(Context context, final int currentBookId) {
        try {
            String pathString = null;
            pathString = StorageUtils.getExternalStoragePath();
            if (pathString == null && context != null && listener != null) {
                listener.onResult(2, context.getString(R.string.no_sdcard_can_not_del));
                return;
            }

            // getCacheDir creates a missing directory, so clearing a book with no cache first
            // creates the directory and then deletes it.
            final File cacheDir = getCacheDir(pathString, currentBookId);
            final String path = cacheDir.getAbsolutePath();
            new Thread() {
                public void run() {
                    try {
                        String[] tempList = cacheDir.list();
                        File temp = null;
                        for (int i = 0; i < tempList.length; i++) {
                            if (path.endsWith(File.separator)) {
                                temp = new File(path + tempList[i]);
                            } else {
                                temp = new File(path + File.separator + tempList[i]);
                            }
                            if (temp.isFile()) {
                                temp.delete();
                            }
                        }
                        cacheDir.getAbsoluteFile().delete();
                    } catch (Exception e) {
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The path is joined by plain concatenation of storage path, burn-files directory and book id;
     * no separator is added.
     */
    private File getCacheDir(String pathString, int bookId) {
        String path = pathString + PageCache.getBurnFilesDir() + bookId;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Local entries open by uniqueId and file path; network entries open by bookId with the saved
     * chapter and charIndex.
     */
    private boolean openReader(Activity activity1, BookShelfBook book) {
        if (book == null)
            return false;
        if (book.isLocal()) {
            // a local file opens at the place its record keeps
            BookReadActivity.startReadActivityWithPercent(activity1, book.getUniqueId(), book.getCoverPath(), Book.getFormat(book.getCoverPath()), -1, -1, 0, 0, -2f);
            return true;
        }
        BookReadActivity.startReadActivityByBook(activity1, book.getBookId(), book.getUniqueId(), book.getBookName(), book.getLastChapterId(), book.getCharIndex());
        return true;
    }

    /**
     * Returns the internal list itself; collectBookIds clears and refills it in place, so a kept
     * reference sees every rebuild.
     */
    public List<BookShelfBook> getShelfBooks() {
        return shelfBooks;
    }

    public int getShelfBookCount() {
        return shelfBooks == null ? 0 : shelfBooks.size();
    }

    /**
     * Matches on bookId, which local entries leave at 0.
     */
    public boolean containsBookId(int bookId) {
        if (shelfBooks == null)
            return false;
        for (BookShelfBook book : shelfBooks) {
            if (book.getBookId() == bookId)
                return true;
        }
        return false;
    }

    /**
     * Errors are ignored here: no listener call is made and syncing is not changed.
     */
    @Override
    public void onError(ApiRequest request) {
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    /**
     * Ends a download run as failed; with showProgress the failure text is sent, otherwise an
     * empty one.
     */
    @Override
    public void onNoNetwork(ApiRequest request) {
        request.getFunId();

        if (showProgress && listener != null) {
            listener.onResult(1, activity.getString(R.string.shelf_sync_fail_));
        } else if (listener != null) {
            listener.onResult(1, "");
        }
        syncing = false;
    }

    /**
     * A success callback without a parsed control is handled as a failure, the same as no network.
     */
    @Override
    public void onSuccess(ApiRequest request) {
        onNoNetwork(request);
    }

    /**
     * Routes by cache key: shelf pages go to parseShelfPage. Any other NamedControl reply goes to
     * saveSyncResult. A null control is ignored.
     */
    @Override
    public void onResult(ApiRequest request, BaseControl control) {
        if (control != null) {
            if ("bookshelfdown".equals(request.getCacheKey())) {
                parseShelfPage(control);
            } else {
                if (control instanceof NamedControl) {
                    saveSyncResult(((NamedControl) control).getText());
                } else {
                    if (listener != null) {
                        listener.onResult(1, activity.getString(R.string.shelf_sync_finish_));
                        syncing = false;
                    }
                }
            }
        }
    }

    /**
     * Merges the page, then requests the next one while current_page is below total_page. Example:
     * with 3 pages, after page 3 the account's flag becomes "NO", so needsSync turns false and the
     * run ends with code 1.
     */
    private void parseShelfPage(BaseControl control) {
        String txt = ((NamedControl) control).getText();
        Logger.log("bookshelfdown>>>" + txt);
        BookShelfListInfo bookshelfsEntity = com.alibaba.fastjson.JSON.parseObject(txt, BookShelfListInfo.class);
        getInstance().mergeNetBooks(bookshelfsEntity.getBook_list());
        int current_page = bookshelfsEntity.getCurrent_page();
        int total_page = bookshelfsEntity.getTotal_page();
        if (current_page < total_page) {
            current_page++;
            requestShelfPage(current_page);
            Logger.log("requestBooks next page>>>" + current_page);
        } else {
            Logger.log("requestBooks page finish>>>" + total_page);
            setSyncFlag(false);

            if (showProgress && activity != null && listener != null) {
                listener.onResult(1, this.activity.getString(R.string.shelf_sync_finish_));
            } else if (listener != null)
                listener.onResult(1, "");
            syncing = false;
        }
    }

    /**
     * Stores the reply text through PreferenceUtils.setNewUserBag and reports code 1; syncing is
     * not cleared here.
     */
    private void saveSyncResult(String text) {
        PreferenceUtils.setNewUserBag(BurnApp.getInstance(), text);
        if (listener != null)
            listener.onResult(1, activity.getString(R.string.shelf_sync_finish_));
    }

    /**
     * With reload false, only listener.onComplete is fired; shelfBooks is not rebuilt.
     */
    public void refreshShelf(boolean reload) {
        if (reload) {
            getInstance().collectBookIds(GlobalVar.bsShowType);
        }
        if (listener != null)
            listener.onComplete();
    }

    /**
     * True unless this account's entry is exactly "NO"; no login, an empty map or a missing key
     * all return true. Example: after a finished download for account A it is false for A but
     * still true for any other account.
     */
    public static boolean needsSync() {
        return GlobalVar.getGGNum() == null || GlobalVar.getGGNum().equals("") || uploadFlags == null || uploadFlags.isEmpty() || !uploadFlags.containsKey(GlobalVar.getGGNum()) || !uploadFlags.get(GlobalVar.getGGNum()).equals("NO");
    }

    /**
     * Keyed by the GG number at call time; true stores a string other than "NO", which needsSync
     * treats like a missing entry.
     */
    public static void setSyncFlag(boolean flag) {
        if (uploadFlags == null)
            uploadFlags = new HashMap<String, String>();
        uploadFlags.put(GlobalVar.getGGNum(), flag ? "YSE" : "NO");
    }

    /**
     * Kept in LocalSettings under a key made from the current GG number, so each account has its
     * own flag, defaulting to false.
     */
    public static boolean isNetBooksUploaded() {
        return LocalSettings.getInstance().getBoolean("uploadNetBook_" + GlobalVar.getGGNum(), false);
    }

    public void setNetBooksUploaded(boolean flag) {
        LocalSettings.getInstance().putBoolean("uploadNetBook_" + GlobalVar.getGGNum(), flag);
    }
}
