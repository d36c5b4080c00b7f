/*
 * Coordinates background downloading of whole books chapter by chapter. downloadBook sends an
 * ApiRequest for a book's chapter index. onResult expands the returned page ranges into chapter
 * rows in ChapterDatabase and posts message 1 to a low-priority HandlerThread. That handler takes
 * the first pending chapter, downloads it through BookDownloader, marks it done and walks the
 * book's remaining pending chapters before moving to the next book; it reports progress to
 * DownloadListener2 objects and posts toasts through a handler made in init. init must run first
 * because it sets the context, the database and the toast handler. cancelDownload raises a flag
 * and posts message 2, which wipes the database and the in-memory tracking.
 */
package com.jb.chapter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.obvino.http.ApiRequest;
import com.obvino.http.ResultCallback;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.dataControl.ChapterIndex;
import com.obvino.protocol.control.layout.Pagination;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jb.activity.mbook.R;

public class ChapterManager implements ResultCallback {

	private static ChapterManager instance;

	private Context context = null;

	/**
	 * Creates the single instance on first call and returns it afterwards.
	 */
	public static ChapterManager getInstance() {
		if (instance == null) {
			instance = new ChapterManager();
		}
		return instance;
	}

	private ChapterManager() {

	}

	private ChapterDatabase cache = null;
	private byte[] cacheLock = new byte[0];

	/**
	 * Maps a book id to the chapter ids currently being downloaded; the stored value is always 1,
	 * and only the keys matter.
	 */
	private HashMap<Integer, HashMap<Integer, Integer>> downloadingChapters = new HashMap<Integer, HashMap<Integer, Integer>>();
	private byte[] downloadingLock = new byte[0];

	/**
	 * Book ids that have an index request outstanding or a download not yet finished; the value is
	 * always 1.
	 */
	private HashMap<Integer, Integer> bookTasks = new HashMap<Integer, Integer>();
	private byte[] bookLock = new byte[0];

	private Handler toastHandler = null;

	public void init(Context context) {
		// Only the first call takes effect; later calls are ignored whatever context they pass.
		if (this.context == null) {
			this.context = context.getApplicationContext();
			cache = new ChapterDatabase(this.context);

			// A Handler built without a looper binds to the thread calling init, so toasts are
			// shown on that thread while other threads post to it through showToast.
			toastHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.obj instanceof String) {
						Toast.makeText(ChapterManager.this.context,
								msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
					super.handleMessage(msg);
				}
			};
			// Restarts work left pending in the database by an earlier run.
			ChapterItem first = cache.getFirstPendingChapter();
			if (first != null) {
				startThread();
				workHandler.sendEmptyMessage(1);
			}
		}
	}

	public void resumeDownload() {
		startThread();
		workHandler.sendEmptyMessage(1);
	}

	HandlerThread workerThread = null;
	DownloadHandler workHandler = null;

	/**
	 * workHandler doubles as the flag that the thread already exists, so the thread and handler
	 * are created once.
	 */
	private void startThread() {
		if (workHandler == null) {
			workerThread = new HandlerThread("ChapterManager");
			workerThread.setPriority(Thread.MIN_PRIORITY);
			workerThread.start();
			workHandler = new DownloadHandler(workerThread.getLooper());
		}
	}

	private class DownloadHandler extends Handler {
		public DownloadHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// download message
			if (msg.what == 1) {
				// Start requests queued before this run are redundant, since the loop reads
				// everything pending.
				workHandler.removeMessages(1);
				// get the first item
				ChapterItem item = cache.getFirstPendingChapter();
				boolean success = true;
				// The outer loop handles one book per pass and the inner loop one chapter per
				// pass; both stop on failure or cancellation.
				while (item != null && success && cancelled == false) {
					int book = item.getBookId();
					String bookName = cache.getBookName(book);
					// The count is read from the database, so successes keep adding up across
					// interrupted runs.
					int totalSuccess = cache.getBookDownloadCount(book);
					lastUpdateTime = System.currentTimeMillis();

					while (item != null && success && cancelled == false) {
						int chapter = item.getChapterId();
						// A chapter that is already marked is not downloaded again; it is only set
						// to state 1.
						if (markChapterDownloading(book, chapter)) {
							BookDownloader download = new BookDownloader(book,
									chapter);
							download.checkStorage();
							if (download.getReady()) {
								if (download.getSuccess()) {
									totalSuccess++;
									cache.updateBookDownloadCount(book,
											totalSuccess);
								}
								notifyChapterUpdated(book, chapter);
							} else {
								// A chapter with an invalid format is marked done without counting
								// as a success, and the loop moves on to the next chapter.
								if (download.getInvalidFormat()) {
									unmarkChapterDownloading(book, chapter);
									cache.updateChapterState(book, chapter, 1);
									item = cache.getNextChapter(book, chapter);
									continue;
								}
								// Any other failure stops the whole run and leaves this chapter
								// pending, so resumeDownload retries it; an error resource id of 0
								// gives an empty toast text.
								int errorMsg = download.getErrorMessage();
								showToast(errorMsg == 0 ? ""
										: context.getString(errorMsg));
								unmarkChapterDownloading(book, chapter);
								notifyBookError(book);
								success = false;
								break;
							}
							unmarkChapterDownloading(book, chapter);
							cache.updateChapterState(book, chapter, 1);
						} else {
							cache.updateChapterState(book, chapter, 1);
						}
						item = cache.getNextChapter(book, chapter);
					}

					// On failure or cancellation, every book task is forgotten so that a later
					// downloadBook sends a new index request.
					if (!success || cancelled == true) {
						synchronized (bookLock) {
							bookTasks.clear();
						}
						break;
					} else {
						removeBookTask(book);
						// State 1 marks the book finished; onResult checks this state to reset its
						// chapters to pending on a new download.
						cache.updateBookState(book, 1);

						notifyBookUpdated(book);

						// With zero successful chapters, a different completion message is shown.
						if (totalSuccess == 0) {
							showToast(context.getString(R.string.chaptermanager_1)
									+ bookName
									+ context.getString(R.string.chaptermanager_2)
									+ context.getString(R.string.book_chapter_download_complete_zore));
						} else {
							showToast(context.getString(R.string.chaptermanager_3)
									+ bookName
									+ context.getString(R.string.chaptermanager_2)
									+ context.getString(R.string.book_chapter_download_complete));
						}
						// Moves on to whichever book now holds the lowest pending chapter id.
						item = cache.getFirstPendingChapter();
					}
				}
			} else if (msg.what == 2) { // clear all
				// Message 2 clears the database under cacheLock, resets cancelled so later
				// downloads can run, and drops any queued start or clear messages.
				synchronized (cacheLock) {
					cache.clearAll();
				}
				cancelled = false;
				synchronized (bookLock) {
					bookTasks.clear();
				}
				downloadingChapters.clear();
				workHandler.removeMessages(1);
				workHandler.removeMessages(2);
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Hands the text to toastHandler so the Toast is created on that handler's thread.
	 */
	private void showToast(String info) {
		Message msg = toastHandler.obtainMessage();
		msg.obj = info;
		toastHandler.sendMessage(msg);
	}

	/**
	 * Returns true only when the pair was not already marked, and marks it. The inner map is
	 * created on first use of a book. Example: a first call with (7, 3) returns true, and a second
	 * returns false until unmarkChapterDownloading(7, 3).
	 */
	public boolean markChapterDownloading(int bookid, int chapterid) {
		synchronized (downloadingLock) {
			boolean exist = false;
			if (downloadingChapters.containsKey(bookid)) {
				exist = downloadingChapters.get(bookid).containsKey(chapterid);
			} else {
				downloadingChapters.put(bookid, new HashMap<Integer, Integer>());
			}

			if (exist == false) {
				downloadingChapters.get(bookid).put(chapterid, 1);
			}
			return !exist;
		}
	}

	public void unmarkChapterDownloading(int bookid, int chapterid) {
		synchronized (downloadingLock) {
			if (downloadingChapters.containsKey(bookid)) {
				downloadingChapters.get(bookid).remove(chapterid);
			}
		}
	}

	@Override
	public void onNoNetwork(ApiRequest request) {
		// Removing the task lets a later downloadBook for the same book send a new request.
		showToast(context.getString(R.string.net_state_no_well));
		onBookTaskFinished(request);
	}

	@Override
	public void onSuccess(ApiRequest request) {
		showToast(context.getString(R.string.get_bookinfo_fail));
		onBookTaskFinished(request);
	}

	@Override
	public void onError(ApiRequest request) {
	}

	@Override
	public boolean isCancelled() {
		// Always reports the requests as not cancelled.
		return false;
	}

	/**
	 * Set by cancelDownload on the caller's thread and read by the worker loops before each
	 * chapter; message 2 clears it.
	 */
	private boolean cancelled = false;

	private long lastUpdateTime = 0L;

	public void cancelDownload() {
		// The thread is started so that a handler exists to receive message 2.
		startThread();
		cancelled = true;
		workHandler.sendEmptyMessage(2);
	}

	public void downloadBook(int bookid, String bookName) {
		synchronized (bookLock) {
			// The first call for a book sends an index request. A repeated call while the task is
			// recorded only shows a toast (when a name is given) and asks the worker to continue.
			if (!bookTasks.containsKey(bookid)) {
				ApiRequest request = new ApiRequest(4522);
				request.addParam("bookid", bookid);
				request.setCallback(this);
				request.start();
				bookTasks.put(bookid, 1);
			} else {
				if (bookName != null && bookName.length() > 0) {
					showToast(context.getString(R.string.chaptermanager_3) + bookName
							+ context.getString(R.string.chaptermanager_2) + context.getString(R.string.book_chapter_download_started));
				}
				resumeDownload();
			}
		}
	}

	protected void onBookTaskFinished(ApiRequest request) {
		synchronized (bookLock) {
			bookTasks.remove(request.getParam("bookid"));
		}
	}

	protected void removeBookTask(int bookid) {
		synchronized (bookLock) {
			bookTasks.remove(bookid);
		}
	}

	@Override
	public void onResult(ApiRequest request, BaseControl message) {
		if (message instanceof ChapterIndex) {
			ChapterIndex index = (ChapterIndex) message;
			if (index.isDown() == false) {
				showToast(context.getString(R.string.chaptermanager_4));
				return;
			}
			showToast(context.getString(R.string.chaptermanager_3) + index.getBookName()
					+ context.getString(R.string.chaptermanager_2) + context.getString(R.string.book_chapter_download_starting));

			int bookId = index.getBookId();
			String bookName = index.getBookName();

			List<ChapterItem> chapters = new ArrayList<ChapterItem>();
			for (int i = 0; i < index.getIndexes().size(); i++) {
				Pagination page = index.getIndexes().get(i);
				// Each Pagination yields chapter ids from page up to size minus one. Example: page
				// 0 and size 5 give ids 0 to 4.
				for (int j = page.page; j < page.size; j++) {
					ChapterItem item = new ChapterItem();
					item.setBookId(bookId);
					item.setChapterId(j);
					chapters.add(item);
				}
			}

			if (chapters.size() > 0) {

				synchronized (cacheLock) {
					// State 1 means a finished book, so its chapters are reset to pending and its
					// state to 0. State -1 means no row yet, so the book is saved first. Any other
					// state just adds the chapters.
					int state = cache.getBookState(bookId);
					if (state == 1) {
						cache.saveChaptersPending(chapters);
						cache.updateBookState(bookId, 0);
					} else {
						if (state == -1) {
							cache.saveBook(bookId, bookName);
						}
						cache.saveChapters(chapters);

					}
				}
				startThread();
				workHandler.sendEmptyMessage(1);
			}
		} else {
			onBookTaskFinished(request);
		}
	}

	public boolean hasBookTask(int bookId) {
		// True only when bookTasks holds an entry for this book.
		return bookTasks != null && bookTasks.size() > 0 && bookTasks.get(bookId) != null;
	}

	/**
	 * A copy-on-write list lets the notify methods iterate on the worker thread while other
	 * threads add or remove listeners.
	 */
	private List<DownloadListener2> listeners = new CopyOnWriteArrayList<DownloadListener2>();

	public void addListener(DownloadListener2 listener) {
		// Keeps each listener at most once.
		if (listeners.contains(listener)) {
			return;
		}
		listeners.add(listener);
	}

	public void removeListener(DownloadListener2 listener) {
		if (listener != null && listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	/**
	 * Called after a book finishes; invokes each listener's onStart with the book id.
	 */
	private void notifyBookUpdated(int bookId) {
		for (DownloadListener2 listener : listeners) {
			if (listener != null) {
				listener.onStart(bookId);
			}
		}
	}

	/**
	 * Called when a chapter download fails and the run stops; invokes each listener's onComplete.
	 */
	private void notifyBookError(int bookId) {
		for (DownloadListener2 listener : listeners) {
			if (listener != null) {
				listener.onComplete(bookId);
			}
		}
	}

	/**
	 * Called after each chapter whose download was ready; passes the book and chapter ids to
	 * onProgress.
	 */
	private void notifyChapterUpdated(int bookId, int chapter) {
		for (DownloadListener2 listener : listeners) {
			if (listener != null) {
				listener.onProgress(bookId, chapter);
			}
		}
	}
}
