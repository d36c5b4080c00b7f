/*
 * Walks directory trees for txt, epub and umd files and returns them as BookItems, on the
 * AsyncTask background thread. scan expands each caller-supplied entry of type -1 with
 * scanDirectory, keeps the other entries as given, then walks rootPath. scanDirectory recurses
 * depth-first and skips hidden names and sdcard0 and legacy. It passes each file to parseFile,
 * which filters by extension and then by format, and tags the item with its shelf status and age
 * group. stop clears running, which ends the walk at the next directory entered; afterwards the
 * counters can be read.
 */
package jb.activity.mbook.business.bookimport.scan;

import android.os.AsyncTask;

import com.obvino.database.BookManager;
import com.obvino.database.BookRecord;
import com.jb.text.reader.Book;
import jb.activity.mbook.business.bookimport.BookItem;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExtensionBookScanTask extends AsyncTask<String, Integer, ArrayList<BookItem>> {
	private String rootPath = "";
	private boolean running = true;
	private ArrayList<BookItem> knownBooks = null; // 传入的已知书籍和目录
	private List<BookRecord> existingBooks = null; // 已经导入了的书籍
	private ArrayList<BookItem> books = null;

	private int matchCount = 0;

	private long startTime = 0;
	private String[] extensions = null;
	private long minSize = 0;
	// 扫描计数
	private long scannedCount = 0;
	private long skippedCount = 0;
	// 文件类型统计
	private long txtCount = 0;
	private long epubCount = 0;
	private long umdCount = 0;

	@Override
	protected ArrayList<BookItem> doInBackground(String... params) {
		return scan(params);
	}

	public ExtensionBookScanTask(ArrayList<BookItem> knownBooks) {
		existingBooks = BookManager.getInstance().getShelfBooks();
		books = new ArrayList<BookItem>();

		this.knownBooks = knownBooks;

		// 扫描这几种文件
		extensions = new String[] { "txt", "epub", "umd" };
		// 不限制最小文件大小
		minSize = 0;
	}

	public void stop() {
		running = false;
	}

	protected ArrayList<BookItem> scan(String... param) {
		books.clear();
		startTime = System.currentTimeMillis();

		// Entries of type -1 are directories, as produced by DirectoryBookScanTask, and are
		// scanned; the rest are added as given. Known books and walked files both pass the
		// contains check, so a file is not added twice in either order.
		for (BookItem knownBook : knownBooks) {
			if (knownBook.getType() == -1)
				scanDirectory(knownBook.getPath());
			else if (!books.contains(knownBook))
				books.add(knownBook);
		}
		scanDirectory(rootPath);

		return books;
	}

	private void scanDirectory(String cuPath) {
		if (!running)
			return;

		long curTime = 0;
		// Publishes progress 15 at most once per 100 ms, measured from startTime, which scan sets
		// and this block moves forward. The inner test repeats the outer one with a fresh clock
		// reading.
		if (System.currentTimeMillis() - startTime > 100) {
			curTime = System.currentTimeMillis();

			if (curTime - startTime > 100) {
				startTime = curTime;

				publishProgress(new Integer[] { Integer.valueOf(15) });
			}
		}


		File dir = new File(cuPath);
		File[] files = dir.listFiles();
		if ((files == null) || (files.length == 0))
			return;

		int numFile = files.length;
		for (int i = 0; i < numFile; i++) {
			File file = files[i];
			String path = file.getPath();
			String fileName = path.substring(path.lastIndexOf("/") + 1);

			// The check applies to directories and files alike. A name of sdcard0 or legacy, in
			// any case, or a name starting with a dot skips the whole entry, including its
			// subtree.
			if ((fileName.equalsIgnoreCase("sdcard0")) || (fileName.equalsIgnoreCase("legacy"))
					|| (fileName.startsWith(".")))
				continue;

			if (file.isDirectory()) {
				scanDirectory(path);
			} else {
				// Counts every file that reaches this point, before the size and extension
				// filters.
				scannedCount++;

				// 滤除过小的文件
				if (file.length() < this.minSize) {
					continue;
				}

				// 保存特定扩展名的文件
				BookItem book = parseFile(file);
				if ((book != null) && (!books.contains(book)))
					books.add(book);
			}

		}


	}

	private BookItem parseFile(File file) {
		String path = file.getPath();
		for (String extension : extensions) {
			// The extension is the text after the last dot. With no dot the whole path is
			// compared, so it matches none of the names.
			if (path.substring(path.lastIndexOf(".") + 1).equalsIgnoreCase(extension)) {
				// Counted before the format check, so the per-type counters can exceed the number
				// of items returned.
				countType(path);
				int t = Book.getFormat(file.getName());
				if (isSupportedType(t)) {
					String fullName = file.getName();
					BookItem book = new BookItem(
							fullName.substring(0, fullName.lastIndexOf(".")),
							path,
							formatModifiedTime(file),
							Book.getFormat(file.getName()),
							fileSize(file),
							hasExistingRecord(path));
					// The timestamp is formatted a second time for ageGroup, which parses it back
					// with the same pattern.
					book.setAgeGroup(ageGroup(formatModifiedTime(file)));
					return book;
				}
			}
		}
		return null;
	}

	public ArrayList<BookItem> getBooks() {
		return this.books;
	}

	private String formatModifiedTime(File file) {
		long date = file.lastModified();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
		Date d1=new Date(date);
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

	/**
	 * Reads the shelf list captured in the constructor; parseFile calls this once per accepted
	 * file, so matchCount counts shelf hits among the items built.
	 */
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
	 * Buckets the age of a yyyy-MM-dd HH:mm:ss timestamp in whole days, using truncating division.
	 * Under 1 day, or in the future, gives 0; 1 to 7 days gives 1; 8 to 30 gives 2; more gives 3.
	 * For example, 36 hours old is 1 day and gives group 1, and 10 days gives group 2. Now is
	 * formatted and reparsed so both sides have second precision. A parse failure leaves days at
	 * 0, which gives group 0.
	 */
	public int ageGroup(String modifyTime) {
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		long days = 0L;
		try {
			days = (date.parse(date.format(new Date())).getTime() - date.parse(modifyTime).getTime()) / 86400000L;
		} catch (ParseException e) {
			e.printStackTrace();
		}if ((days < 0) || (days < 1)) {
			return 0;
		}if ((days >= 1) && (days <= 7)) {
			return 1;
		}if ((days > 7) && (days <= 30)) {
			return 2;
		}if (days > 30) {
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
}
