/*
 * Drives loading and paging of the open book as a process-wide singleton whose inherited fields
 * hold the current reading position. A load request becomes a ReaderState, which a LoadThread
 * resolves to a Segment off the caller's thread. Only one load runs at a time, and while it runs
 * only the newest request is kept, to be started when it ends. A successful load copies its state
 * into this instance through applyState. Paging and bookmark requests become messages to
 * ControlHandler on a HandlerThread, which updates the HistoryList in renderTheme and tells
 * PageReadView.
 */
package com.jb.book.render;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.jb.reader.view.PageReadView;
import com.jb.text.reader.Book;
import com.jb.text.reader.BookCache;
import com.jb.text.reader.TxtPageReader;
import com.jb.text.reader.model.Bookmark;
import com.jb.text.reader.model.Section;
import com.jb.text.reader.model.Segment;
import com.jb.text.reader.model.BookOutline;
import com.jb.text.reader.parser.KeywordScanner;

import java.io.File;
import java.sql.Date;

public class ReaderControl extends ReaderState {


	private static ReaderControl instance;

	public static ReaderControl getInstance() {
		if (instance == null) {
			instance = new ReaderControl();
		}
		return instance;
	}

	public boolean hasNoError(Segment s) {
		// Only a depth of 0 counts as no error.
		if (s.getDepth() == 0) {
			return true;
		}else {
			return false;
		}
	}

	static Book resolveBook(int startPage, String title, int lineCount,
							Book oldBook) {
		Book book;

		// The held book is reused only when its bookId equals the requested startPage; otherwise
		// BookCache opens one, and a null result goes to reportOpenError.
		if (null != oldBook && oldBook.bookId == startPage) {
			book = oldBook;
		} else {
			book = BookCache.getInstance().openBook(startPage, lineCount, title);
			if (null == book) {
				ReaderControl.getInstance().reportOpenError(title);
			}
		}
		return book;
	}

	static Segment resolveSegment(ReaderState state) {
		// The resolved book, even when null, replaces the one in the state's history, so a failed
		// open also clears the old book there.
		Book book = resolveBook(state.startPage, state.title, state.lineCount,
				state.renderTheme.book);
		state.renderTheme.book = book;

		if (book == null) {
			return null;
		}

		Segment segment;
		// A non-negative scale selects the page by progress and skips the fallbacks below.
		// Otherwise a non-negative offsetY picks the page in column columnCount, or else offsetX
		// is hit-tested there.
		if (state.scale >= 0)
			segment = book.getPageByProgress(state.scale);
		else {
			if (state.offsetY >= 0)
				segment = book.getPageAt(state.columnCount, state.offsetY);
			else
				segment = book.hitTest(state.columnCount, state.offsetX);

			// Fallbacks: the page at position 0 of the same column, then the page at position 0 of
			// column 0.
			if (null == segment)
				segment = book.getPageAt(state.columnCount, 0);
			if (null == segment)
				segment = book.getPageAt(0, 0);
		}

		if (null == segment) {
			ReaderControl.getInstance().reportOpenError(state.title);
			return null;
		}

		// For offset-based loads with any lineCount other than 2, an unset endLine of -1 takes
		// offsetX.
		if (state.scale < 0 && state.lineCount != 2)
			if (segment.endLine == -1) {
				segment.endLine = state.offsetX;
			}

		// When isStart is true and endLine equals the text length, endLine is pulled back by one:
		// length 40 and endLine 40 give 39.
		if (segment.isStart() && ((String) segment.payload).length() == segment.endLine) {
			segment.endLine--;
		}

		return segment;
	}


	public PageRenderer listener;
	String bookId;
	Section cache;

	/**
	 * Set by applyState and reloadSegment, cleared by stopReading; ControlHandler drops every
	 * message while it is false.
	 */
	boolean started = false;
	KeywordScanner loader = null;

	HandlerThread thread = null;
	private ControlHandler handler;

	private boolean threadStarted = false;

	boolean flag = false;
	int index = -1;

	/**
	 * threadStarted makes later calls from load do nothing, so there is one HandlerThread and one
	 * handler.
	 */
	private void startThread() {
		if (threadStarted) {
			return;
		}
		thread = new HandlerThread("GReaderControl");
		thread.start();
		handler = new ControlHandler(thread.getLooper());
		threadStarted = true;
	}

	private ReaderControl() {
		this.setTheme(this);
		this.startThread();
	}

	public void setListener(PageRenderer listener) {
		this.listener = listener;
	}

	public int getChapterState() {
		return this.lineCount;
	}

	public HistoryList getHistory() {
            return this.renderTheme;
	}

	public void resetState() {
		// refreshCache treats -2 as no position and fetches nothing until a new startPage is set.
		this.startPage = -2;
		this.title = null;
		this.lineCount = -1;
		this.scale = -1;
		this.columnCount = -1;
		this.offsetX = -1;
		this.offsetY = -1;
	}

	/**
	 * isLoading only checks whether this is non-null; startPending clears it when no request
	 * waits.
	 */
	private LoadThread loaderThread = null;
	/**
	 * Holds at most one waiting request, and a newer request overwrites it.
	 */
	private ReaderState pendingTask = null;
	private boolean processing = false;

	private static final Object lock = new Object();
	public static boolean asyncMode = true;

	public void load(int startPage, String title, int lineCount,
			int columnCount, int offsetX, int offsetY) {
		this.startThread();
		ReaderState state = new ReaderState();
		state.startPage = startPage;
		state.title = title;
		state.lineCount = lineCount;
		state.scale = -1;
		state.columnCount = columnCount;
		state.offsetX = offsetX;
		state.offsetY = offsetY;
		// When no listener is set, or it is ready, the new state shares this instance's history;
		// otherwise setTheme(this) is applied to the state.
		if (null == listener || listener.isReady()) {
			state.renderTheme = this.renderTheme;
		} else {
			state.setTheme(this);
		}
		beginLoad(state);
	}

	public void load(int startPage, String title, int lineCount, float scale) {
		this.startThread();
		// The clamp tests scale times 10000, truncated: -0.5 gives -5000 and becomes 0.0, and 1.2
		// gives 12000 and becomes 1.0.
		int v = (int) (scale * 10000);
		if (v < 0) {
			scale = 0.0f;
		} else if (v > 10000) {
			scale = 1.0f;
		}
		ReaderState state = new ReaderState();
		state.startPage = startPage;
		state.title = title;
		state.lineCount = lineCount;

		if (null == listener || listener.isReady()) {
			state.renderTheme = this.renderTheme;
		} else {
			state.setTheme(this);
		}

		state.scale = scale;

		beginLoad(state);
	}

	private void beginLoad(ReaderState state) {
            // Under the lock, so a load thread cannot finish between the check and the pending
            // request it would have started.
            synchronized(lock) {
                if (!isLoading()) {
                    listener.isReady();
                    loaderThread = new LoadThread(state);
                    loaderThread.start();
                } else {
                    // a load is running; remember only the latest request
                    pendingTask = state;
                }
            }
	}

	public void seekProgress(float scale) {
		load(startPage, title, lineCount, scale);
	}

	public BookOutline getOutline() {
		if (4 == lineCount) {
			return null;
		}

		Book book = renderTheme.book;
		if (null == book) {
			return null;
		}

		BookOutline o = book.getOutline();
		if (null == o) {
			return null;
		}
		return o;
	}

	class LoadThread extends Thread {
		public boolean cancelled = false;

		public LoadThread(ReaderState state) {
			super("GStartThread");
			this.task = state;
		}

		ReaderState task = null;

		@Override
		public void run() {
			System.gc();
			Segment segment = ReaderControl.resolveSegment(task);
			// A failed or cancelled load leaves this instance unchanged, but the listener is still
			// refreshed and any pending request still starts.
			if (null == segment || cancelled) {
				finishLoad();
				startPending();
				return;
			}

			applyState(task, segment);
			task = null;
			// finishLoad runs before startPending, so isLoading is still true while the listener
			// refreshes.
			finishLoad();
			startPending();
		}

		private void startPending() {
			// Uses the same lock as beginLoad. A waiting request starts next; otherwise
			// loaderThread is cleared and isLoading turns false.
			synchronized (lock) {
				if (pendingTask != null) {
					loaderThread = new LoadThread(pendingTask);
					loaderThread.start();
					pendingTask = null;
				} else {
					loaderThread = null;
				}
			}
		}
	}

	private void applyState(ReaderState state, Segment last) {
		started = true;

		// startPage is assigned before refreshCache, so the cache is fetched for the new start
		// page, and only when that page changed.
		int oldStartPage = this.startPage;

		this.startPage = state.startPage;

		if (oldStartPage != this.startPage) {
			refreshCache(null);
		}

		this.title = state.title;
		this.lineCount = state.lineCount;
		this.scale = state.scale;

		this.columnCount = state.columnCount;
		this.offsetX = state.offsetX;
		this.offsetY = state.offsetY;

		this.renderTheme = state.renderTheme;

		// Kept in a static field for startLoad, which posts it as message 164 so it gets appended
		// to the history.
		lastItem = last;
		notifyReader();
	}

	private static Segment lastItem = null;

	public void startLoad() {
		// Only lineCount 1 to 4 starts loading.
		if (isLoadMode(this.lineCount)) {

			Message msg = handler.obtainMessage();
			msg.what = 164;// 164;
			msg.obj = lastItem;
			handler.sendMessage(msg);

			// For lineCount 2 with a TxtPageReader not yet loaded, one KeywordScanner is created
			// on first need and reused on later calls.
			if (2 == this.lineCount && renderTheme.book instanceof TxtPageReader) {
				TxtPageReader book = (TxtPageReader) renderTheme.book;

				if (!book.isLoaded()) {
					if (null == loader) {
						loader = new KeywordScanner(this.listener.getContext(), book);
					}

					loader.start(this.title, book.getEncoding(), book
							.getEndOffset(), this.startPage, book, null);
				}
			}
		}
	}

	public float getProgress(int line, int column) {
		return this.renderTheme.book.getProgress(line, column);
	}

	public Section getCache() {
		return this.cache;
	}

	public boolean canStart() {
		if (isLoading()) {
			return false;
		}

		if(PageReadView.getInstance() != null) {
			PageReadView.getInstance().saveVisiblePosition();
		}

		return true;
	}

	public Bookmark addBookmark(int segmentId, int start, int end, String text,
			float progress, int lineStart) {
		// The listener stores the bookmark first, and the id it returns goes into the Bookmark
		// built below.
		long id = listener.addBookmark(segmentId, start, end, text, progress, lineStart);
		Bookmark b = null;
		// With a cache, the new bookmark is added to it. Without one, the cache is fetched for
		// startPage and its first item is returned, or null when it has none.
		if (null != cache) {
			Date date = new Date(System.currentTimeMillis());
			b = new Bookmark(id, text, date, start, end, progress, lineStart);
			cache.items.add(b);
		} else {
			cache = listener.getPage(startPage);
			if (null != cache && cache.items.size() > 0)
				b = cache.items.get(0);
		}
		return b;
	}

	/** Asks the control thread to keep a bookmark at the given place (message 5, handled as addBookmark). */
	public void postBookmark(int bookId, int chapterId, int charIndex, String text, float progress, int segmentId) {
		Message m = handler.obtainMessage(5);
		Bundle bundle = m.getData();
		bundle.putInt("bookid", bookId);
		bundle.putInt("chapterid", chapterId);
		bundle.putInt("charIndex", charIndex);
		bundle.putString("text", text);
		bundle.putFloat("progress", progress);
		bundle.putInt("segmentId", segmentId);
		handler.sendMessage(m);
	}

	public void applyStyle(int segmentId, int start, int end, String text,
			float progress, int lineStart) {
		listener.setStyle(segmentId, start, end, text, progress, lineStart);
	}

	void notifyReader() {
		listener.close();
	}

	public void finishLoad() {
		listener.refresh();
	}

	public void onChanged(Object arg) {
	}

	void setSize(int size, int w) {
		listener.setSize(size, w);
	}

	private void reportOpenError(String title) {
		if (null == title) {
			return;
		}
		File file = new File(title);
		// An existing file is reported with code 1. A missing one also calls setSize(3000, 0) and
		// is reported with code 0, both under 15000.
		if (file.exists() && file.isFile()) {
			listener.sendMessage(15000, 1, title);
		} else {
			setSize(3000, 0);
			listener.sendMessage(15000, 0, title);
		}
	}

	void checkFile(String title) {
		// A path containing /sdcard/ while external storage is not mounted stops reading with code
		// 5; otherwise a missing file stops it with code 1.
		if (title.indexOf("/sdcard/") >= 0
				&& !Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
			this.getInstance().stopReading();
			listener
					.sendMessage(15000, 5);
			return;
		}

		File file = new File(title);
		if (!file.exists() || !file.isFile()) {
			this.getInstance().stopReading();
			listener.sendMessage(15000, 1, title);
		}
	}

	public boolean isLoading() {
		return null != loaderThread;
	}

	public void setBook(Book book) {
		this.renderTheme.book = book;
	}

	public void showSegment(String segmentId, Segment segment, boolean clear) {
		if (null == segmentId) {
			return;
		}

		if (null == segment) {
			return;
		}

		if (segment.payload == null) {
			return;
		}

		// The position is updated before the checks below, which compare segment start offsets
		// with startPage.
		this.startPage = segment.getStartOffset();
		this.pageIndex = segment.getKind();

		// A forced clear, a different or unset bookId, or an empty history reloads from this
		// segment; otherwise the segment is only queued for one end of the history.
		if (clear || (null == this.bookId) || !this.bookId.equals(segmentId)
				|| renderTheme.items.size() <= 0) {
			this.bookId = segmentId;
			reloadSegment(segment);
			return;
		}

		// Message 162 inserts the segment at the front and calls onChapterReady; message 161
		// appends it and calls onChapterPreload. A segment next to neither end is ignored.
		if (renderTheme.isBeforeFirst(segment)) {
			Message m = handler.obtainMessage();
			m.obj = segment;
			m.what = 162;// 162;
			handler.sendMessage(m);
		}
		else if (renderTheme.isAfterLast(segment)) {
			Message m = handler.obtainMessage();
			m.obj = segment;
			m.what = 161;// 161;
			handler.sendMessage(m);
		}
	}

	private void reloadSegment(Segment segment) {
		this.startPage = segment.getStartOffset();
		this.pageIndex = segment.getKind();
		// The old cache is dropped before refreshCache fetches it again for the new startPage.
		if (cache != null) {
			cache.clear();
			cache = null;
		}
		this.started = true;
		refreshCache(null);
		notifyReader();

		// The segment goes to the front only when its end offset is one less than that of the
		// first stored page; otherwise it is appended.
		boolean isFirst = renderTheme.isPreviousOf(segment);

		boolean res = false;

		if (isFirst) {
			res = renderTheme.insert(0, segment);
		} else {
			res = renderTheme.append(segment);
		}

		PageReadView reader = PageReadView.getInstance();
		// res is false for a page already stored, so onChapterLoad fires only for a newly added
		// one.
		if (res && null != reader) {
			reader.onChapterLoad(segment);
		}
	}

	public String getBookTitle() {
		return listener.getPageText(startPage);
	}

	public boolean hasPendingMessages() {
		// Message 1 is a forward page request queued by postNext.
		return isLoading() || handler.hasMessages(1);
	}

	public void stopReading() {
		// Only an active session is torn down, so repeated calls do nothing.
		if (!started) {
			return;
		}

		started = false;

		this.clearReader();

		resetState();
	}

	private void clearReader() {
		this.renderTheme.reset();
	}

	public void refreshCache(Object state) {
		// startPage -2 comes from resetState and means there is no position.
		if (this.startPage == -2) {
			return;
		}
		if (null != cache) {
			cache.clear();
		}
		cache = listener.getPage(this.startPage);
	}

	public void postPrevious(Segment basePage, int offset, boolean overflow) {
		// With asyncMode set, message 2 may fetch the previous page from the book; otherwise
		// message 160 looks in the history first. The handler only tests whether arg1 and arg2
		// equal 1.
		if (asyncMode) {
			Message m = handler.obtainMessage();
			m.what = 2;
			m.arg1 = offset;
			m.arg2 = overflow ? 1 : 0;
			m.obj = basePage;
			handler.sendMessage(m);
		} else {
			Message m = handler.obtainMessage();
			m.what = 160;// 160;
			m.arg1 = offset;
			m.arg2 = overflow ? 1 : 0;
			m.obj = basePage;
			handler.sendMessage(m);
		}
	}

	public void postNext(Segment basePage, int offset, boolean overflow) {
		if (asyncMode) {
			Message m = handler.obtainMessage();
			m.what = 1;
			m.arg1 = offset;
			m.arg2 = overflow ? 1 : 0;
			m.obj = basePage;
			handler.sendMessage(m);
		} else {
			Message m = handler.obtainMessage();
			m.what = 9;
			m.arg1 = offset;
			m.arg2 = overflow ? 1 : 0;
			m.obj = basePage;
			handler.sendMessage(m);
		}
	}

	private boolean isLoadMode(int lineCount) {
		return (1 == lineCount || 2 == lineCount || 3 == lineCount || 4 == lineCount);
	}

	class ControlHandler extends Handler {

		public ControlHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages are dropped, not deferred, while no session is started.
			if (!started) {
				return;
			}

			// Exceptions from any case are printed and swallowed, so the looper thread keeps
			// serving later messages.
			try {
				switch (msg.what) {
				case 1:
					processing = true;
					Segment segment = (Segment) msg.obj;
					boolean autoFlip = msg.arg1 == 1;
					boolean keyAction = msg.arg2 == 1;

					boolean valid = renderTheme.isValid(segment);

					// A rendered page with arg1 1 and arg2 not 1 flips forward in the view after
					// setSize(0, 3). Any other combination stores the book's next page at the
					// front of the history.
					if (valid && autoFlip && !keyAction) {
						setSize(0, 3);
						PageReadView reader = PageReadView.getInstance();
						if (null != reader) {
							reader.appendPage();
						}
					} else {
						renderTheme.addToFront(segment);
					}
					processing = false;
					break;
				case 2:
					processing = true;
					Segment segment2 = (Segment) msg.obj;
					boolean autoFlip2 = msg.arg1 == 1;
					boolean keyAction2 = msg.arg2 == 1;

					boolean cached = renderTheme.isCached(segment2);
					// Mirror of case 1: a drawable page flips back after setSize(0, 2); otherwise
					// the book's previous page is appended to the history.
					if (cached && autoFlip2 && !keyAction2) {
						setSize(0, 2);
						PageReadView reader = PageReadView.getInstance();
						if (null != reader) {
							reader.prependPage();
						}
					} else {
						renderTheme.removeItem(segment2);
					}

					processing = false;
					break;

				case 4: {
					Bundle bundle = msg.getData();
					applyStyle(bundle.getInt("bookid"),
							bundle.getInt("chapterid"),
							bundle.getInt("charIndex"),
							bundle.getString("text"), bundle
							.getFloat("progress"),
							bundle.getInt("segmentId"));
				}
				break;
				case 5: {
					Bundle bundle = msg.getData();
					addBookmark(bundle.getInt("bookid"), bundle
							.getInt("chapterid"), bundle.getInt("charIndex"),
							bundle.getString("text"), bundle
							.getFloat("progress"),
							bundle.getInt("segmentId"));
				}
				break;
				case 9: {
					Segment first = (Segment) msg.obj;

					// The history is tried first; only when it has no later page is the book's
					// onPageChanged called with forward true.
					Segment prev = renderTheme.getNext(first);

					boolean keys = msg.arg1 == 1;
					boolean keyActions = msg.arg2 == 1;

					if (null == prev) {
						renderTheme.book.onPageChanged(first, true, keys,
								keyActions);
					} else {
						PageReadView.getInstance().onChapterPreload(prev);
					}
				}
				break;
				case 160: {
					Segment first = (Segment) msg.obj;

					// Same as case 9 in the other direction: the previous page from the history,
					// else onPageChanged with forward false.
					Segment prev = renderTheme.getPrevious(first);

					boolean keys = msg.arg1 == 1;
					boolean keyActions = msg.arg2 == 1;

					if (null == prev) {
						renderTheme.book.onPageChanged(first, false, keys,
								keyActions);
					} else {
						PageReadView.getInstance().onChapterReady(prev);
					}
				}
				break;
				case 161: {
					processing = true;
					Segment segment3 = (Segment) msg.obj;
					renderTheme.append(segment3);

					PageReadView reader = PageReadView.getInstance();
					reader.onChapterPreload(segment3);

					processing = false;
				}
				break;
				case 162: {
					processing = true;
					Segment segment4 = (Segment) msg.obj;
					renderTheme.insert(0, segment4);

					PageReadView reader = PageReadView.getInstance();
					reader.onChapterReady(segment4);

					processing = false;
				}
				break;
				case 164: {
					// Appends the page posted by startLoad and reports it through onChapterLoad.
					Segment segment4 = (Segment) msg.obj;
					renderTheme.append(segment4);

					PageReadView reader = PageReadView.getInstance();
					if (null != reader) {
						reader.onChapterLoad(segment4);
					}
				}
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
