package com.jb.text.reader.model;

import java.util.Date;

/**
 * One bookmark: a reading position in a book, kept in BookManager's Bookmarks table.
 */
public class Bookmark {
	/** bm_id. */
	public long id;
	/** bk_id of the book. */
	public int bookId;
	public String text;
	public Date time;
	public int chapterId;
	public int charIndex;
	public float progress;
	public int segmentId;

	public Bookmark(long id, String text, Date time, int chapterId, int charIndex,
			float progress, int segmentId) {
		this.id = id;
		this.text = text;
		this.time = time;
		this.chapterId = chapterId;
		this.charIndex = charIndex;
		this.progress = progress;
		this.segmentId = segmentId;
	}
}
