/*
 * Searches storage for book files down to a fixed depth using an explicit stack instead of
 * recursion, on the AsyncTask background thread. The constructor picks the root from
 * BookImportPaths, using the newer path above LOLLIPOP, and takes the caller's extensions and
 * minimum size. scan seeds pathStack with the root at depth 0. walk then pops entries until the
 * stack is empty or stop clears running. Directories push their children; files, and directories
 * at maxDepth, go through parseFile, which checks extension and format and sets shelf status and
 * age group.
 */
package jb.activity.mbook.business.bookimport.scan;

import android.os.AsyncTask;

import com.obvino.database.BookManager;
import com.obvino.database.BookRecord;
import com.jb.text.reader.Book;
import jb.activity.mbook.business.bookimport.BookImportPaths;
import jb.activity.mbook.business.bookimport.BookItem;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class RecursiveBookScanTask extends AsyncTask<String, Integer, ArrayList<BookItem>> {
	private String rootPath = "";
	private boolean running = true;
	private List<BookRecord> existingBooks = null;
	private ArrayList<BookItem> books = null;
	private int matchCount = 0;
	private String[] extensions = null;
	private long minSize = 0;
	private long scannedCount = 0;
	private long skippedCount = 0;
	private long txtCount = 0;
	private long epubCount = 0;
	private long umdCount = 0;
	/**
	 * The root is depth 0, so entries down to depth 10 are reached, but a directory at depth 10 is
	 * not listed.
	 */
	private int maxDepth = 10;
	/**
	 * The LIFO order makes the walk depth-first; the last child pushed is the first one visited.
	 */
	private Stack<PathEntry> pathStack = new Stack();

	@Override
	protected ArrayList<BookItem> doInBackground(String... params) {
		return scan(params);
	}

	public RecursiveBookScanTask(ArrayList<String> extensions, long minSize) {
		rootPath = BookImportPaths.getDefaultRootPath();
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
			rootPath = BookImportPaths.getNewSdkRootPath();;
		}
		// books already on the shelf show as imported
		existingBooks = BookManager.getInstance().getShelfBooks();
		books = new ArrayList<BookItem>();
		this.extensions = extensions.toArray(new String[extensions.size()]);
		this.minSize = minSize;
	}

	public void stop() {
		running = false;
	}

	protected ArrayList<BookItem> scan(String... param) {
		// Only the result list is reset; the scanned and per-type counters and matchCount keep
		// adding up across calls.
		books.clear();
		PathEntry curPathEntry = new PathEntry(new File(rootPath), 0);
		pathStack.push(curPathEntry);
		walk();
		return books;
	}

	private void walk() {
		while (running) {
			if (pathStack.size() <= 0)
				break;
			PathEntry pathEntry = pathStack.pop();
			File curFile = pathEntry.file;
			// A directory at maxDepth also takes this branch: its length is checked against
			// minSize and it goes through parseFile like a file.
			if ((!curFile.isDirectory()) || (pathEntry.depth >= maxDepth)) {
				scannedCount++;

				if (curFile.length() < minSize) {
					continue;
				}

				BookItem bookItem = parseFile(curFile);
				if ((bookItem != null) && (!books.contains(bookItem))) {
					books.add(bookItem);
				}

			} else {
				File[] files = curFile.listFiles();
				if ((files != null) && (files.length != 0)) {
					int len = files.length;
					for (int i = 0; i < len; i++) {
						File childFile = files[i];
						String fileName = childFile.getPath().substring(childFile.getPath().lastIndexOf("/") + 1);
						// Compared on the name after the last slash, ignoring case. Hidden entries
						// and children named proc or emulated are never pushed, so their subtrees
						// are skipped.
						if ((fileName.startsWith(".")) || (fileName.equalsIgnoreCase("proc"))
								|| (fileName.equalsIgnoreCase("emulated"))) {
							continue;
						}
						PathEntry childPathEntry = new PathEntry(childFile, pathEntry.depth + 1);
						pathStack.push(childPathEntry);
					}
				}
			}
			// Publishes 10 after every popped entry, file or directory, with no throttling.
			publishProgress(new Integer[] { Integer.valueOf(10) });
		}
	}

	private BookItem parseFile(File file) {
		String path = file.getPath();

		for (String extension : extensions) {
			if (path.substring(path.lastIndexOf(".") + 1).equalsIgnoreCase(extension)) {
				// Counted before the format check, so the type counters include files that
				// isSupportedType rejects.
				countType(path);
				int formatType = Book.getFormat(file.getName());
				if (isSupportedType(formatType)) {
					String fullName = file.getName();
					BookItem bookItem = new BookItem(
							fullName.substring(0, fullName.lastIndexOf(".")),
							path,
							formatModifiedTime(file),
							formatType,
							fileSize(file),
							hasExistingRecord(path));
					bookItem.setAgeGroup(ageGroup(formatModifiedTime(file)));
					return bookItem;
				}
			}
		}
		return null;
	}

	public ArrayList<BookItem> getBooks() {
		return this.books;
	}

	private String formatModifiedTime(File file) {
		long modifyTime = file.lastModified();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		Date d1 = new Date(modifyTime);
		return df.format(d1);
	}

	private long fileSize(File file) {
		if ((file.exists()) && (file.isFile()))
			return file.length();
		else
			return 0L;
	}

	private void countType(String path) {
		if (path.substring(path.lastIndexOf(".") + 1).equalsIgnoreCase("txt")) {
			txtCount += 1L;
		} else {
			if (path.substring(path.lastIndexOf(".") + 1).equalsIgnoreCase("epub")) {
				epubCount += 1L;
			} else {
				if (path.substring(path.lastIndexOf(".") + 1).equalsIgnoreCase("umd")) {
					umdCount += 1L;
				}
			}
		}
	}

	public boolean hasExistingRecord(String path) {
		if (existingBooks == null) {
			return false;
		}
		for (int j = 0; j < existingBooks.size(); j++) {
			BookRecord book = this.existingBooks.get(j);
			if (book.filePath.equals(path)) {
				matchCount += 1;
				return true;
			}
		}
		return false;
	}

	/**
	 * Same buckets as ageGroup in the extension scanner. For example, a file modified 3 days ago
	 * gives group 1 and one modified 45 days ago gives group 3. If the timestamp cannot be parsed,
	 * days stays 0 and the result is 0.
	 */
	public int ageGroup(String modifyTime) {
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		long days = 0L;
		try {
			days = (date.parse(date.format(new Date())).getTime() - date.parse(modifyTime).getTime()) / 86400000L;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if ((days < 0) || (days < 1)) {
			return 0;
		}
		if ((days >= 1) && (days <= 7)) {
			return 1;
		}
		if ((days > 7) && (days <= 30)) {
			return 2;
		}
		if (days > 30) {
			return 3;
		}
		return 3;
	}

	public boolean isRunning() {
		return running;
	}

	public int getMatchCount() {
		return this.matchCount;
	}

	public long getScannedCount() {
		return this.scannedCount;
	}

	public long getTxtCount() {
		return this.txtCount;
	}

	public long getEpubCount() {
		return this.epubCount;
	}

	public long getUmdCount() {
		return umdCount;
	}

	public boolean isSupportedType(int formatType) {
		if ((formatType == 2) || (formatType == 1) || (formatType == 3)) {
			return true;
		}
		return false;
	}

	/**
	 * Pairs a file with its distance from the root so walk can enforce maxDepth without recursion.
	 */
	public class PathEntry {
		File file = null;
		int depth = 0;

		public PathEntry(File file, int depth) {
			this.file = file;
			this.depth = depth;
		}
	}
}
