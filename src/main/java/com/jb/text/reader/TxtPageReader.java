/*
 * Serves a plain-text file as windows of decoded characters. isEnd detects the charset, falling
 * back to GBK, and counts the file's characters. readPageAt, getNextPage and getPrevPage then
 * reopen the file at a character offset, read blocks of up to 4096 characters on a side, and trim
 * them at newlines into a Segment whose startLine holds the absolute character offset. Scanner
 * callbacks fill the shared lines list with title entries, which getOutline, getPageTitle and
 * pageIndexAt read. open and isReady save and restore this state through a SyncListener object in
 * the info file.
 */
package com.jb.text.reader;

import android.graphics.Bitmap;

import com.jb.text.reader.model.BookOutline;
import com.jb.text.reader.model.Segment;
import com.jb.text.reader.parser.CharsetDetector;
import com.jb.text.reader.parser.ScanListener;
import com.jb.book.render.ReaderControl;
import com.jb.f.layout.TextRun;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * TXT阅读： 底层对文本进行分段
 */
public class TxtPageReader extends Book implements ScanListener {

	/**
	 * Charset name set by isEnd and used by openAt; when null or empty, openAt falls back to the
	 * platform default.
	 */
	private String encoding;
	/**
	 * Single reader shared by every read; openAt closes it and replaces it, so each read calls
	 * openAt first and then reads from this field.
	 */
	private InputStreamReader reader;

	/**
	 * Title entries in the order onChapterFound receives them; pageIndexAt and getPageTitle walk
	 * them treating offsets as ascending.
	 */
	private List<LineEntry> lines = Collections.synchronizedList(new LinkedList<LineEntry>());

	/** 文件的长度（字符数） */
	private int fileLength = 0;

	/**
	 * Set by onScanFinished; getOutline stays disabled and recycle persists partial state while
	 * this is false.
	 */
	private boolean loaded = false;

	/**
	 * Character end of the last title found, or the byte offset passed to onScanStopped.
	 */
	private int endOffset = 0;

	/**
	 * Count of trailing lines entries not yet sent to the listener.
	 */
	private int pendingCount = 0;

	private LineListener listener = null;
	/**
	 * Set by recycle so later onChapterFound calls are ignored.
	 */
	private boolean closed = false;

	public TxtPageReader(int bookId, String path) {
		super(bookId, 2, path);
	}

	public boolean isLoaded() {
		return loaded;
	}

	public final String getEncoding() {
		return encoding;
	}

	public int getEndOffset() {
		return endOffset;
	}

	/**
	 * Must run before page reads, because a zero fileLength makes readPageAt return an empty
	 * segment; always returns true.
	 */
	@Override
	public boolean isEnd() {
		// 文件编码
		encoding = CharsetDetector.detectFileEncoding(filePath);
		if (encoding == null) {
			encoding = "GBK";
		}
		fileLength = computeLength();
		return true;
	}

	@Override
	public void recycle() {
		// Set before closing so scanner callbacks that arrive during or after closing are dropped.
		closed = true;
		if (reader != null) {
			try {
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A scan that has not finished still has its partial title list saved through open.
		if (!loaded) {
			open();
		}

	}

	@Override
	public BookOutline getOutline() {
		BookOutline outline = new BookOutline();
		if (!loaded) {
			// 目录未加载完成
			outline.enabled = false;
		} else {
			for (int i = 0; i < lines.size(); i++) {
				LineEntry entry = lines.get(i);
				outline.titles.add(entry.text);
			}
			// Every entry has just been handed out, so nothing stays pending for the listener.
			pendingCount = 0;
		}
		return outline;
	}

	// 取当前书名
	private String getFallbackText() {
		String bookTitle = ReaderControl.getInstance().getBookTitle();
		return bookTitle;
	}

	private InputStreamReader openAt(int offset) {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			if (encoding != null && encoding.length() > 0) {
				reader = new InputStreamReader(new FileInputStream(filePath), encoding);
			} else {
				reader = new InputStreamReader(new FileInputStream(filePath));
			}
			// The skip counts decoded characters, not bytes, so offsets across the class are
			// character positions.
			reader.skip(offset);
			return reader;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// On failure the codes 1 to 4 in pageIndex record the exception type. Callers ignore
			// the return value and read from the reader field, where readChars turns a read error
			// into -1.
			pageIndex = 1;
			return null;
		} catch (SecurityException e) {
			e.printStackTrace();
			pageIndex = 2;
			return null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			pageIndex = 3;
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			pageIndex = 4;
			return null;
		}
	}

	@Override
	public Segment hitTest(int index, int x_y) {

		int hitIndex = index;
		// A valid index turns x_y into an offset relative to that title entry. Example: index 3 at
		// offset 500 with x_y 20 reads at 520. For index 0 where x_y is past the first entry's
		// offset, x_y is kept as an absolute offset.
		if (hitIndex >= 0 && hitIndex < lines.size() && (hitIndex != 0 || lines.size() <= 0 || lines.get(0).offset >= x_y)) {
			// 不是第一行点的
			if (hitIndex >= 0 && hitIndex < lines.size()) {
				x_y += lines.get(hitIndex).offset;
			} else {
				x_y = 0;
			}
		}

		return readPageAt(x_y);
	}

	@Override
	public Segment getPageAt(int index, int x_y) {
		// Starts exactly at the title entry's offset; x_y is not used.
		return hitTest(index, 0);
	}

	@Override
	public Segment getPageByProgress(float progress) {
		// Example: fileLength 1000 and progress 1.0 give 1000, which becomes 990; files shorter
		// than 10 characters clamp to 0.
		int value = (int) (fileLength * progress);
		if (value >= fileLength) {
			value = fileLength - 5 * 2;
			if (value < 0) {
				value = 0;
			}
		}
		return readPageAt(value);

	}

	@Override
	public Segment getNextPage(Segment page) {
		int canvasCharLength = contentLength(page);
		// The first character after the current page.
		int begin = page.startLine + canvasCharLength;
		if (begin < 0 || begin >= fileLength) {
			return null;
		}
		openAt(begin);

		final int readLength = begin + 4096;
		final int from = begin;
		char[] block = new char[readLength - from];
		int size = readChars(reader, block);
		if (size <= 0) {
			return null;
		}
		// 截到最后一个换行符，丢弃末尾不完整的行
		int next = 0;
		// A newline at block index 0 does not count. If no newline is found, the whole block is
		// kept. Example: a 4096-character read whose last newline is at 4000 keeps 4001
		// characters.
		for (int i = size - 1; i >= next; i--) {
			if (i >= 0 && i + from > begin && '\n' == block[i]) {
				size = i + 1;
				break;
			}

		}

		Segment nextPage = new Segment();
		// 保存 bookId 值
		nextPage.setStartOffset(bookId);
		nextPage.setEndOffset(page.getEndOffset());
		// Depth counts pages away from the segment built by readPageAt, which uses depth 0.
		nextPage.setDepth(page.getDepth() + 1);
		nextPage.endLine = 0;
		nextPage.mode = 1;
		nextPage.payload = String.valueOf(block, next, size - next);
		nextPage.startLine = begin + next;

		return nextPage;
	}

	@Override
	public Segment getPrevPage(Segment page) {
		// Reads up to 4096 characters ending at the page start; at the file start the block is
		// empty, the read returns 0 and the method returns null.
		int from = page.startLine - 4096;
		if (from < 0) {
			from = 0;
		}
		if (from < 0 || from >= fileLength) {
			return null;
		}

		final int to = page.startLine;
		openAt(from);
		char[] block = new char[to - from];
		int size = readChars(reader, block);
		if (size <= 0) {
			return null;
		}
		// 从第一个换行符处开始
		int next = 0;
		for (int i = 0; i < size; i++) {
			// When from is 0, no newline is skipped, so a window at the file start is kept whole.
			// Otherwise next points at the newline itself, so the payload begins with it.
			if (i < from && '\n' == block[i]) {
				next = i;
				break;
			}

		}

		Segment prePage = new Segment();
		// 保存 bookId 值
		prePage.setStartOffset(bookId);
		prePage.setEndOffset(page.getEndOffset());
		prePage.setDepth(page.getDepth() - 1);
		prePage.endLine = 0;
		prePage.mode = 1;
		prePage.payload = String.valueOf(block, next, size - next);
		prePage.startLine = from + next;

		return prePage;
	}

	private Segment readPageAt(int x_y) {
		// An existing empty file yields one empty segment with endOffset -1; a missing file or a
		// directory yields null.
		if (fileLength == 0) {
			File file = new File(filePath);
			if (!file.exists() || !file.isFile()) {
				return null;
			}
			Segment segment = new Segment();
			// 保存 bookId 值
			segment.setStartOffset(bookId);
			segment.setEndOffset(-1);
			segment.setDepth(0);
			segment.endLine = 0;
			segment.mode = 1;
			segment.payload = "";
			segment.startLine = 0;
			return segment;
		}
		if (x_y < 0 || x_y >= fileLength) {
			return null;
		}

		// The window reaches 4096 characters on each side of x_y. Example: x_y 10000 gives from
		// 5904 and to 14096.
		int from = x_y - 4096;
		if (from < 0) {
			from = 0;
		}
		int to = x_y + 4096;
		openAt(from);
		char[] block = new char[to - from];
		int size = readChars(reader, block);
		if (size <= 0) {
			return null;
		}
		// 从第一个换行符处开始 (a window from the file's start has no cut line to skip)
		int next = 0;
		for (int i = 0; i < size; i++) {
			// Drops the partial line at the start of a window that begins mid-file.
			if (from > 0 && i < x_y && '\n' == block[i]) {
				next = i;
				break;
			}

		}

		// 截到 x_y 之后的最后一个换行符
		for (int i = size - 1; i >= next; i--) {
			// Keeps text up to the last newline after x_y, so the page ends on a whole line.
			if (i >= 0 && from + i > x_y && '\n' == block[i]) {
				size = i + 1;
				break;
			}

		}

		Segment segment = new Segment();
		// 保存 bookId 值
		segment.setStartOffset(bookId);
		// endOffset carries the index of the title entry that contains x_y.
		segment.setEndOffset(pageIndexAt(x_y));
		segment.setDepth(0);
		// Position of x_y inside the payload. Example: x_y 10000, from 5904 and next 12 give 4084.
		segment.endLine = (x_y - from) - next;
		segment.mode = 1;
		segment.payload = String.valueOf(block, next, size - next);
		segment.startLine = from + next;

		return segment;

	}

	@Override
	public boolean canDraw(Segment page) {
		if (page == null)
			return false;

		// True only for a segment that starts at file offset 0.
		return page.startLine == 0;
	}

	@Override
	public boolean isPageRendered(Segment page) {
		if (page == null)
			return false;

		int canvasCharLength = contentLength(page);
		// True when the page reaches or passes the end of the file.
		return page.startLine + canvasCharLength >= fileLength;
	}

	/**
	 * 页面内容的字符数；mode 为 5 时 payload 为 Object[]，首元素为排版行列表
	 */
	private int contentLength(Segment page) {
		// In mode 5, only the first run's text length is counted.
		if(5 == page.mode) {
			List<TextRun> runs = (List<TextRun>) ((Object[])page.payload)[0];
			if(runs.size() > 0) {
				return runs.get(0).getText().length();
			}else {
				return 0;
			}
		}else {
			return ((String) page.payload).length();
		}
		
	}

	@Override
	public boolean hasPage(Segment page) {

		return isPageRendered(page);
	}

	private void saveState(SyncListener persistent) {
		persistent.bookId = this.bookId;
		persistent.fileType = this.fileType;
		persistent.filePath = this.filePath;
		persistent.encoding = this.encoding;
		// The list itself is shared, not copied, so later scan results show up in the saved object
		// until it is written.
		persistent.lines = this.lines;
		persistent.fileLength = this.fileLength;
		persistent.loaded = this.loaded;
		persistent.endOffset = this.endOffset;
	}

	private void restoreState(SyncListener persistent) {
		// A null snapshot leaves the current state unchanged.
		if (persistent == null) {
			return;
		}
		this.bookId = persistent.bookId;
		this.fileType = persistent.fileType;
		this.filePath = persistent.filePath;
		this.encoding = persistent.encoding;
		this.lines = persistent.lines;
		this.fileLength = persistent.fileLength;
		this.loaded = persistent.loaded;
		this.endOffset = persistent.endOffset;
	}

	@Override
	public void open() {
		SyncListener persistent = new SyncListener();
		saveState(persistent);
		ObjectFileUtil.saveObject(getInfoFile(), persistent);

	}

	@Override
	public boolean isReady() {
		Object saved = ObjectFileUtil.loadObject(getInfoFile());
		// Matched by class-name suffix rather than by an instanceof test.
		if (saved != null && saved.getClass().getName().endsWith(".SyncListener")) {
			restoreState((SyncListener) saved);
			return true;
		}
		return false;
	}

	// =============================================================================================
	private static int readChars(Reader reader, char[] block) {
		int size = -1;
		try {
			// A single read may fill less than the block; the caller uses the returned count,
			// which is -1 after an exception.
			size = reader.read(block);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return size;
	}

	private int computeLength() {
		int index = 0;
		openAt(0);

		try {
			long skip = 0;
			// Counts characters by skipping 16384 at a time until skip returns 0.
			while ((skip = reader.skip(16384L)) > 0) {
				index += skip;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return index;
	}

	@Override
	public String getPageTitle(int index, int x_y) {
		String text = "";
		if (lines == null || lines.size() < 1) {
			return getFallbackText();
		}

		LineEntry firstEntry = lines.get(0);
		if (firstEntry == null) {
			return getFallbackText();
		}

		int pos = firstEntry.offset;
		// A position before the first title returns the first title; an empty list or a null first
		// entry returns the book title.
		if (x_y < pos) {
			return lines.get(0).text;
		}

		int size = lines.size();
		for (int i = 1; i < size; i++) {
			LineEntry entry = lines.get(i);
			// Null entries are skipped without moving pos.
			if (entry == null) {
				continue;
			}
			if (pos <= x_y && entry.offset > x_y) {
				// 取上一行
				return lines.get(i - 1).text;
			}
			pos = entry.offset;
		}
		if (lines.size() > 0) {
			LineEntry entry = lines.get(lines.size() - 1);
			if (entry == null) {
				return getFallbackText();
			}
			text = entry.text;
		} else {
			return getFallbackText();
		}
		return text;
	}

	/**
	 * Example: offsets 0, 300 and 900 with x_y 500 stop at i 2 and return 1; x_y 1000 returns the
	 * last index, 2.
	 */
	private int pageIndexAt(int x_y) {
		if (lines == null || lines.size() < 1) {
			return -1;
		}
		// 第一行大于 查询点
		int pos = lines.get(0).offset;
		if (x_y < pos) {
			return 0;
		}

		for (int i = 1; i < lines.size(); i++) {
			LineEntry entry = lines.get(i);
			if (pos <= x_y && entry.offset > x_y) {
				// 取上一行
				return i - 1;
			}
			pos = entry.offset;
		}
		if (lines.size() > 0) {
			return lines.size() - 1;
		}
		return -1;
	}

	@Override
	public float getProgress(int index, int x_y) {
		// An empty file counts as fully read.
		if (fileLength == 0) {
			// 空文件
			return 1.0f;
		}
		int charOffset = x_y;
		// Example: x_y 250 in a 1000-character file gives 0.25.
		return charOffset * 1.0f / fileLength;
	}

	@Override
	public void onChapterFound(String line, long offset, int docId) {
		if (closed || bookId != docId)
			return;
		lines.add(new LineEntry(line, (int) offset));

		endOffset = (int) offset + line.length();

		pendingCount++;
		// Every tenth entry sends the pending texts to the listener. The count resets even with no
		// listener, so those entries are never sent as a batch.
		if (pendingCount >= 10) {
			if (listener != null) {
				List<String> pending = new LinkedList<String>();
				int size = lines.size();
				for (int i = size - pendingCount; i < size; i++) {
					pending.add(lines.get(i).text);
				}
				listener.onLines(pending);
			}
			pendingCount = 0;
		}

	}

	/**
	 * Serializable because the lines list is written out inside the SyncListener snapshot.
	 */
	static class LineEntry implements Serializable {
		private String text = null;
		private int offset = -1;

		private LineEntry(String text, int offset) {
			this.text = text;
			this.offset = offset;
		}
	}

	@Override
	public void onScanFinished(int docId, long byteOffset) {

		if (docId != bookId)
			return;

		// Sends any leftover batch, then onFinished, then persists the completed state.
		loaded = true;
		if (listener != null) {
			if (pendingCount > 0) {
				List<String> pending = new LinkedList<String>();
				int size = lines.size();
				for (int i = size - pendingCount; i < size; i++) {
					pending.add(lines.get(i).text);
				}
				listener.onLines(pending);

				pendingCount = 0;

			}
			listener.onFinished();
		}
		open();
	}

	@Override
	public void onScanStopped(int docId, long byteOffset) {
		if (docId != bookId)
			return;
		endOffset = (int) byteOffset;
		if (listener != null) {
			if (pendingCount > 0) {
				List<String> pending = new LinkedList<String>();
				int size = lines.size();
				for (int i = size - pendingCount; i < size; i++) {
					pending.add(lines.get(i).text);
				}
				listener.onLines(pending);
				pendingCount = 0;
			}
			listener.onFinished();
			// The listener is dropped after onFinished, so later callbacks send it nothing.
			listener = null;
		}
		open();
	}

	@Override
	public int getPageIndex(int index, int x_y) {
		return pageIndexAt(x_y);
	}

	@Override
	public Bitmap renderPage(Object canvas, int width, int height, int tx, int ty) {
		// 空实现 不绘制图片
		return null;
	}

	@Override
	public void release() {
	}

	@Override
	public Bitmap getCover() {
		return null;
	}

}
