package com.jb.chapter;

/**
 * One chapter of a book waiting for download; state 0 is pending.
 */
public class ChapterItem {
	private int bookId;
	private int chapterId;
	private int state;

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public void setState(int state) {
		this.state = state;
	}
}
