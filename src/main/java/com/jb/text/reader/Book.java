/*
 * Abstract base for an opened book identified by id, format code and file path. The constructor
 * makes sure the book's own directory exists; getBookDir derives that path and getInfoFile places
 * a bookinfo file in it. Static helpers map a file extension to a format code, check codes and
 * ids, and create picks a subclass by code. Subclasses supply outline, paging, progress and
 * rendering, while the base gives fallbacks: false for the render checks, -1 for getPageIndex and
 * nothing on page change.
 */
package com.jb.text.reader;

import android.graphics.Bitmap;

import com.jb.book.config.StoragePaths;
import com.jb.text.reader.model.BookOutline;
import com.jb.text.reader.model.Segment;

import java.io.File;

public abstract class Book implements PageListener {
	/**
	 * Computed once when the class loads, from the storage book directory.
	 */
	static final protected String booksDir = StoragePaths.getBookDirectory()
			+ "/books";

	public int bookId;
	public int fileType;
	public String filePath;

	int pageIndex = -1;
	String title = "";

	public Book(int bookId, int fileType, String filePath) {
		this.bookId = bookId;
		this.fileType = fileType;
		this.filePath = filePath;
		// A null path skips directory creation; the result of mkdirs is not checked.
		if (filePath != null) {
			File file = new File(getBookDir(bookId, filePath));
			if (!file.exists() || !file.isDirectory()) {
				file.mkdirs();
			}
		}
	}

	public abstract BookOutline getOutline();

	public abstract void open();

	public abstract boolean isReady();

	public abstract boolean isEnd();

	public abstract void recycle();

	public abstract boolean hasPage(Segment p);

	public abstract void release();

	/**
	 * Both segments must report a start offset equal to this book's id, otherwise they are never
	 * adjacent. For p1 ending at 4 and p2 at depth 0 ending at 5, the answer comes from
	 * hasPage(p1).
	 */
	public boolean isAdjacent(Segment p1, Segment p2) {
		if (p1 == null || p2 == null || p1.getStartOffset() != bookId
				|| p2.getStartOffset() != bookId)
			return false;

		// p2 directly follows p1 within the same section
		if (p1.getEndOffset() == p2.getEndOffset()
				&& p1.getDepth() + 1 == p2.getDepth())
			return true;

		// p2 opens the section that follows p1's
		if (p2.getDepth() == 0 && p1.getEndOffset() + 1 == p2.getEndOffset())
			return hasPage(p1);

		return false;
	}

	/**
	 * For example, "/sd/novel.txt" with id 7 gives booksDir + "/novel_7/". The name is cut at its
	 * last dot, if it has one, and always ends in a separator.
	 */
	public static String getBookDir(int bookId, String filePath) {
		if (filePath == null)
			return null;
		String fn = new File(filePath).getName();
		int dot = fn.lastIndexOf('.');
		return booksDir + File.separator
				+ (dot < 0 ? fn : fn.substring(0, dot)) + "_" + bookId
				+ File.separator;
	}

	/**
	 * Path of the file named bookinfo inside this book's directory.
	 */
	protected String getInfoFile() {
		return getBookDir(bookId, filePath) + "bookinfo";
	}

	public boolean isPageRendered(Segment page) {
		return false;
	}

	public boolean canDraw(Segment p) {
		return false;
	}

	public abstract Segment getPageAt(int chapterId, int index);

	public int getPageIndex(int chapterId, int aid) {
		return -1;
	}

	public abstract Bitmap getCover();

	@Override
	public void onPageChanged(Segment page, boolean turning,
			boolean toLeft, boolean smooth) {
	}

	public abstract Segment getPageByProgress(float p);

	public abstract float getProgress(int chapterId, int pageId);

	@Override
	public abstract String getPageTitle(int chapterId, int pageId);

	public abstract Segment hitTest(int x, int y);

	public abstract Segment getNextPage(Segment p);

	public abstract Segment getPrevPage(Segment p);

	public abstract Bitmap renderPage(Object p, int w, int h, int flags,
			int color);

	/**
	 * Paths must match exactly, character for character and case-sensitive.
	 */
	public boolean matches(int bookId, int fileType, String filePath) {
		return this.bookId == bookId && this.fileType == fileType
				&& this.filePath.compareTo(filePath) == 0;
	}

	// 1 = epub, 2 = txt, 3 = umd, 4 = pdf
	public static int getFormat(String filePath) {
		if (filePath == null)
			return -1;

		int index = filePath.lastIndexOf('.');
		if (index < 0)
			return -1;

		// The extension keeps its dot and is lowercased, so "A.TXT" gives 2, while "dir.v2/file"
		// yields ".v2/file" and gives -1.
		String ext = filePath.substring(index);
		if (ext == null || ext.length() <= 0)
			return -1;

		ext = ext.toLowerCase();
		if (ext.equals(".epub"))
			return 1;
		if (ext.equals(".txt"))
			return 2;
		if (ext.equals(".umd"))
			return 3;
		if (ext.equals(".pdf"))
			return 4;

		return -1;
	}

	/**
	 * Accepts exactly the codes 1 to 4 that getFormat can return.
	 */
	public static boolean isValidFormat(int format) {
		return format == 1 || format == 2
				|| format == 3
				|| format == 4;
	}

	public static boolean isValidId(int bookId) {
		return bookId > 0;
	}

	/**
	 * Only codes 1, 2 and 3 produce a book; 4, any other code, or a path that is not an existing
	 * regular file returns null.
	 */
	public static Book create(int bookId, int format, String filePath) {
		if (filePath == null)
			return null;
		File file = new File(filePath);
		if (!file.exists() || !file.isFile())
			return null;
		switch (format) {
		case 2:
			return new TxtPageReader(bookId, filePath);
		case 1:
			return new EpubBook(bookId, filePath);
		case 3:
			return new FilePageSource(bookId, filePath);
		}
		return null;
	}

}
