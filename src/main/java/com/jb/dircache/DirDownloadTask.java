/*
 * Represents one catalog-page request for a book and carries its listeners, the running worker and
 * the parsed response. start launches a low-priority thread that runs DirDownloadWorker. The
 * worker reports back through notifyFinished or notifyFailed, which post 273 or 819 to the
 * manager. The manager's handler then calls saveToDisk and dispatchResult. The static existsOnDisk
 * and loadFromDisk use the same cache file, at storage root plus burn-files dir plus bookId plus
 * "/d/" plus pageNo.
 */
package com.jb.dircache;

import com.obvino.GlobalVar;
import com.obvino.util.AppUtils;
import com.obvino.util.ByteWriter;
import com.obvino.util.StorageUtils;
import com.obvino.util.UrlParams;
import com.obvino.protocol.control.dataControl.BookDirList;
import com.obvino.protocol.data.PayCategory;
import com.jb.reader.view.PageCache;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DirDownloadTask {

	private DirDownloadWorker worker;
	private List<PageListener> listeners;

	private String bookId;
	private String pageNo;
	private boolean persistent = true;
	private boolean started;

	private BookDirList response = null;
	private List<String> pageNames = null;
	private List<Integer> pageCodes = null;

	public DirDownloadTask(String bookId, String pageNo, PageListener listener,
			boolean persistent) {
		this.bookId = bookId;
		this.pageNo = pageNo;
		this.worker = null;

		this.persistent = persistent;
		started = false;

		// A null listener is simply not stored, so the list may start empty.
		listeners = new ArrayList<PageListener>(1);

		if (listener != null)
			listeners.add(listener);
	}

	public void markStarted() {
		started = true;
	}

	/**
	 * Posts 273 so the manager saves the page and notifies listeners on its worker thread, not on
	 * this download thread.
	 */
	public void notifyFinished() {
		worker = null;
		DirDownloadManager.getInstance().postTask(273, this);
	}

	public void notifyFailed() {
		worker = null;
		DirDownloadManager.getInstance().postTask(819, this);
	}

	public String buildRequest() {

		// one catalog page holds 30 entries
		return UrlParams.setParam(UrlParams.setParam(UrlParams.setParam(
				UrlParams.newUrl(4008), "bookid", bookId), "pn", pageNo),
				"ps", 30);
	}

	/**
	 * Each call spawns a new worker and thread, and the field points to the newest worker.
	 */
	public void start() {
		worker = new DirDownloadWorker(this);

		Thread thread = new Thread(worker);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	public List<PageListener> getListeners() {
		return listeners;
	}

	public String getBookId() {
		return bookId;
	}

	public String getPageNo() {
		return pageNo;
	}

	/**
	 * Copies each entry's pname and fee type into parallel lists at matching indices; saveToDisk
	 * and dispatchResult rely on the two lists having equal length.
	 */
	public void setResponse(BookDirList response) {
		this.response = response;
		List<PayCategory> list = response.getDirList();
		int n = list.size();

		pageNames = new ArrayList<String>();
		pageCodes = new ArrayList<Integer>();
		for (int i = 0; i < n; ++i) {

			pageNames.add(list.get(i).getPname());
			pageCodes.add(list.get(i).getFeeType());
		}
	}

	public void addListener(PageListener listener) {
		if (listeners == null || listeners.contains(listener))
			return;
		listeners.add(listener);
	}

	public boolean isPersistent() {
		return persistent;
	}

	public void dispatchResult(int resultCode) {

		// 44 signals a failed download: listeners get no entries
		if (44 == resultCode) {
			int n;

			try {
				// Example: pageNo "3" gives first item 61. A pageNo that is not a number skips
				// notification and only resets.
				int pageLogic = Integer.valueOf(pageNo).intValue();
				n = firstItemOf(pageLogic);
			} catch (Exception e) {
				e.printStackTrace();
				reset();
				return;
			}

			for (int i = 0; i < listeners.size(); ++i) {
				PageListener listener = listeners.get(i);
				if (null == listener)
					continue;

				// On failure, listeners get totalItems 0, the 30-entry page size as count, and
				// null lists.
				listener.onPageData(resultCode, bookId, 0, n, 30, null, null,
						null);
			}

			reset();
			return;
		}

		// For any other code, nothing is sent unless setResponse ran first.
		if (response == null)
			return;

		int totalItems = response.getTotal();
		int pageLogic = response.getCurrentPage();
		String lastUpdateTime = response.getUpdateTime();

		int n = firstItemOf(pageLogic);
		// Listeners receive copies, because reset right after clears the task's own lists.
		notifyListeners(bookId, listeners, totalItems, new ArrayList<String>(
				pageNames), new ArrayList<Integer>(pageCodes), n,
				lastUpdateTime);
		reset();
	}

	public void saveToDisk() {

		String root = StorageUtils.getExternalStoragePath();

		if (root == null || root.length() == 0) {
			return;
		}

		if (response == null || pageNames == null || pageCodes == null)
			return;

		int totalItems = response.getTotal();
		int pageLogic = response.getCurrentPage();

		String lastUpdateTime = response.getUpdateTime();

		// Layout: total, page, update time, two empty strings, count, then per entry name, code
		// and two empty strings. loadFromDisk reads the same order, so both must change together.
		ByteWriter out = new ByteWriter();
		try {

			out.writeInt(totalItems);
			out.writeInt(pageLogic);
			out.writeUTF(lastUpdateTime);
			out.writeUTF("");
			out.writeUTF("");
			int n = pageNames.size();
			out.writeInt(n);
			for (int i = 0; i < n; ++i) {

				out.writeUTF(pageNames.get(i));
				out.writeInt(pageCodes.get(i));
				out.writeUTF("");
				out.writeUTF("");
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}

		String dir = root + PageCache.getBurnFilesDir() + bookId + "/d/";
		String path = dir + pageNo;
		byte[] data = out.toByteArray();
		AppUtils.writeBytesToFile(data, dir, path);
	}

	public boolean isCached() {
		return existsOnDisk(bookId, pageNo);
	}

	public static boolean existsOnDisk(String bookId, String pageNo) {
		String root = StorageUtils.getExternalStoragePath();

		if (root == null || root.length() == 0) {
			return false;
		}
		String path = root + PageCache.getBurnFilesDir() + bookId + "/d/"
				+ pageNo;
		File file = new File(path);
		return file.exists();
	}

	/**
	 * Returns true only after listeners are notified. It returns false when there are no
	 * listeners, no storage root, no file, a zero count or a read error.
	 */
	public static boolean loadFromDisk(String bookId, String pageNo,
			List<PageListener> listeners) {

		if (listeners == null || listeners.size() == 0)
			return false;

		String root = StorageUtils.getExternalStoragePath();

		if (root == null || root.length() == 0) {
			return false;
		}

		String path = root + PageCache.getBurnFilesDir() + bookId + "/d/"
				+ pageNo;
		byte[] data = AppUtils.readFileBytes(path);

		if (data == null) {
			return false;
		}

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		List<String> pageNames;
		List<Integer> pageCodes;
		String lastUpdateTime;
		int totalItems;
		int pageLogic;

		try {

			totalItems = in.readInt();
			pageLogic = in.readInt();
			lastUpdateTime = in.readUTF();
			in.readUTF();
			in.readUTF();

			int n = in.readInt();

			if (n == 0) {
				// An empty page file is deleted, so isCached reports it missing and the page can
				// be fetched again.
				AppUtils.deleteFile(path);
				in.close();
				return false;
			}

			pageNames = new ArrayList<String>();
			pageCodes = new ArrayList<Integer>();

			// without a GG number, code 3 is reported as 2
			boolean noGg = GlobalVar.getGGNum().length() == 0;
			for (int i = 0; i < n; ++i) {

				String name = in.readUTF();
				int code = in.readInt();
				if (noGg && code == 3)
					code = 2;
				in.readUTF();
				in.readUTF();
				pageNames.add(name);
				pageCodes.add(code);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A truncated or malformed file is deleted for the same reason.
			AppUtils.deleteFile(path);
			try {

				in.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return false;
		}

		try {

			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The first item comes from the page number stored in the file, not from the pageNo
		// argument.
		int n = firstItemOf(pageLogic);

		notifyListeners(bookId, listeners, totalItems, pageNames, pageCodes, n,
				lastUpdateTime);
		return true;
	}

	private static void notifyListeners(String bookId,
			List<PageListener> listeners, int totalItems,
			List<String> pageNames, List<Integer> pageCodes, int firstItem,
			String lastUpdateTime) {
		int n;
		n = listeners.size();

		for (int i = 0; i < n; ++i) {
			PageListener listener = listeners.get(i);

			// Success always uses code 0. The count is the number of names, and every listener
			// gets the same list instances.
			listener.onPageData(0, bookId, totalItems, firstItem,
					pageNames.size(), pageNames, pageCodes, lastUpdateTime);
		}
	}

	/**
	 * Clearing listeners stops a dispatched task from notifying anyone again. A null response
	 * makes any later non-failure dispatchResult do nothing.
	 */
	public void reset() {

		if (pageNames != null)
			pageNames.clear();
		if (pageCodes != null)
			pageCodes.clear();

		if (listeners != null)
			listeners.clear();
		response = null;
	}

	/**
	 * Page 1 gives item 1 and page 2 gives 31.
	 */
	static int firstItemOf(int pageLogic) {
		return (pageLogic - 1) * 30 + 1;
	}
}
