/*
 * Queues catalog-page downloads for books and runs them one at a time on a background
 * HandlerThread. download turns item numbers into 30-item pages and sends a 546 message per page.
 * RequestHandler keeps the shared tasks list and busy flag, starts the head task when idle, and
 * advances when a task posts back 273 (finished) or 819 (failed) through postTask. When the list
 * empties, stopThread quits the worker looper from the main handler, but only if no request
 * messages are still pending.
 */
package com.jb.dircache;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class DirDownloadManager {

	/**
	 * Runs on the worker looper; the tasks list and busy flag are changed only from here, so they
	 * stay confined to that thread.
	 */
	class RequestHandler extends Handler {

		public RequestHandler(Looper looper) {

			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 1092 carries a batch: pages already on disk are dropped and the rest are appended at
			// the tail.
			case 1092: {

				List<DirDownloadTask> list = (List<DirDownloadTask>) msg.obj;

				for (int i = 0; i < list.size(); ++i) {
					DirDownloadTask task = list.get(i);
					if (task.isCached()) {
						list.remove(i);
						// Stepping back after a removal keeps the element that shifted into slot i
						// from being skipped.
						i--;
						continue;
					}
				}

				tasks.addAll(list);

				scheduleNext();
			}
				break;
			// 546 is a single request from enqueue, with the caller's event code in arg1; unless
			// it is 33, any cached copy is delivered before the network refresh.
			case 546: {
				DirDownloadTask task = (DirDownloadTask) msg.obj;
				// arg1 == 33 skips delivering the cached copy first
				boolean preferLocal = (msg.arg1 == 33);

				if (!preferLocal) {
					DirDownloadTask.loadFromDisk(task.getBookId(),
							task.getPageNo(), task.getListeners());
				}

				// A request for a book and page that is already queued is merged into the existing
				// task by adding the new task's first listener, so no duplicate download runs; a
				// persistent request also moves it to the front.
				DirDownloadTask existing = findTask(task.getBookId(),
						task.getPageNo());
				if (existing != null) {
					existing.addListener(task.getListeners().get(0));
					if (task.isPersistent()) {
						tasks.remove(existing);
						tasks.add(0, existing);
					}
					scheduleNext();
					return;
				}

				// New requests go to the head, so they run as soon as the current download ends.
				tasks.add(0, task);

				scheduleNext();
			}
				break;
			// 1365 is a background fill: it is skipped if the page is cached or already queued,
			// otherwise appended at the tail.
			case 1365: {
				DirDownloadTask task = (DirDownloadTask) msg.obj;

				if (task.isCached()) {
					scheduleNext();
					break;
				}

				if (findTask(task.getBookId(), task.getPageNo()) != null) {
					scheduleNext();
					break;
				}
				tasks.add(task);
				scheduleNext();
			}
				break;
			case 273: {
				DirDownloadTask task = (DirDownloadTask) msg.obj;
				// Saving must come before dispatchResult, because dispatch calls reset, which
				// nulls the response and clears the lists saveToDisk reads.
				task.saveToDisk();
				task.dispatchResult(0);

				tasks.remove(task);
				busy = false;
				scheduleNext();
			}
				break;
			case 819: {
				DirDownloadTask task = (DirDownloadTask) msg.obj;
				task.dispatchResult(44);

				tasks.remove(task);
				busy = false;
				scheduleNext();
			}
				break;
			}
		}

		/**
		 * A running task stays at index 0 until its 273 or 819 arrives, so findTask still sees it
		 * and duplicate requests merge into it. A non-empty list while busy just waits for that
		 * result.
		 */
		private void scheduleNext() {
			int n = tasks.size();
			if (n == 0) {
				stopThread();
				return;
			}

			if (busy || n < 1)
				return;

			busy = true;
			DirDownloadTask task = tasks.get(0);

			task.start();
		}

		private DirDownloadTask findTask(String bookId, String pageNo) {
			int n = tasks.size();
			for (int i = 0; i < n; ++i) {
				DirDownloadTask task = tasks.get(i);
				if (task.getBookId().compareTo(bookId) == 0
						&& task.getPageNo().compareTo(pageNo) == 0)
					return task;
			}

			return null;
		}
	}

	/**
	 * Lazily created on the first getInstance call.
	 */
	public static DirDownloadManager instance;
	public static DirDownloadManager getInstance() {
		if (instance == null)
			instance = new DirDownloadManager();
		return instance;
	}

	private DirDownloadManager() {

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the manager;
	 * postTask and stopThread both run their work there.
	 */
	Handler mainHandler = new Handler();

	HandlerThread thread = null;
	private Handler workerHandler;
	private boolean busy;
	private List<DirDownloadTask> tasks = new ArrayList<DirDownloadTask>();

	private void startThread() {

		// Idempotent: reuses the running thread and handler.
		if (thread != null && workerHandler != null)
			return;

		thread = new HandlerThread("DirDownload");
		thread.start();

		workerHandler = new RequestHandler(thread.getLooper());
	}

	private void stopThread() {
		if (thread == null)
			return;

		// The captured thread lets the posted check skip quitting if the thread was replaced or
		// already stopped before it ran.
		final HandlerThread quitting = thread;
		mainHandler.post(new Runnable() {

			@Override
			public void run() {

				if (thread == null || thread != quitting)
					return;

				if (workerHandler.hasMessages(546) || workerHandler.hasMessages(1092)
						|| workerHandler.hasMessages(1365) || workerHandler.hasMessages(273)
						|| workerHandler.hasMessages(819))
					return;

				thread.getLooper().quit();
				thread = null;
				workerHandler = null;
			}
		});
	}

	/**
	 * Example: firstItem 31, lastItem 75 gives pages 2 and 3, both enqueued; lastItem -1 requests
	 * only the first page, and pages between the two ends are not requested.
	 */
	public void download(int eventCode, String bookId, int firstItem,
			int lastItem, PageListener listener) {
		if (bookId == null || bookId.length() == 0 || firstItem <= 0
				|| (firstItem > lastItem && lastItem > 0))
			return;

		int firstPage = pageOfItem(firstItem);

		enqueue(eventCode, bookId, firstPage, listener);

		if (lastItem == -1)
			return;

		int lastPage = pageOfItem(lastItem);
		if (lastPage <= firstPage)
			return;

		enqueue(eventCode, bookId, lastPage, listener);
	}

	/**
	 * Example: item 45 is on page 2, whose first item is 31.
	 */
	public int pageFirstItem(int item) {
		return DirDownloadTask.firstItemOf(pageOfItem(item));
	}

	/**
	 * Maps an item to its 1-based 30-item page: 30 gives 30/30+1=2, then the exact-multiple check
	 * lowers it to 1; 31 gives 2.
	 */
	private int pageOfItem(int item) {

		if (item <= 0)
			return 0;

		int n = (item / 30) + 1;

		if (item % 30 == 0)
			--n;
		return n;
	}

	private void enqueue(int eventCode, String bookId, int pageLogic,
			PageListener listener) {

		if (pageLogic <= 0)
			return;

		startThread();
		// startThread must run first, because workerHandler is null until the thread exists.
		Message msg = workerHandler.obtainMessage();
		msg.what = 546;
		msg.obj = new DirDownloadTask(bookId, String.valueOf(pageLogic),
				listener, true);

		msg.arg1 = eventCode;
		workerHandler.sendMessage(msg);
	}

	/**
	 * Work is moved to the main handler so startThread and workerHandler are used on the same
	 * thread where stopThread clears them; arg1 just repeats what.
	 */
	void postTask(final int what, final DirDownloadTask task) {
		mainHandler.post(new Runnable() {

			@Override
			public void run() {

				startThread();
				Message msg = workerHandler.obtainMessage();
				msg.what = what;
				msg.obj = task;
				msg.arg1 = what;
				workerHandler.sendMessage(msg);
			}
		});
	}
}
