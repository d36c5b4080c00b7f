package com.obvino.database;

import java.util.Date;

/**
 * One row of the Books table: a shelf book or a reading record. BookManager fills the fields by
 * column position, see createBaseTables.
 */
public class BookRecord {
	/** bk_id, the row key. */
	public int id;
	public int bcId;
	public String name;
	/** bk_path: a local file path, or "ggbooknet/<id>" for an online book (read back without the prefix). */
	public String filePath;
	/** bk_type: 1 to 4 for local formats; online books 6 (on the shelf) or 8 (only read), 9/16 HTML. */
	public int type;
	public String coverPath;
	public Date readTime;
	public String readText;
	public int chapterId;
	public int charIndex;
	public float progress;
	public int nameOrder;
	public String pinyin;
	/** coverLoadState column; shelf sync keeps the server's latest chapter id here. */
	public int coverLoadState;
	public int segmentId;
	/** bk_kind: 1 for online books, 0 for local files. */
	public int kind;
	public int existBookmark;
	public float zoom;
	public String ggNum;
	/** Not stored: the shelf status that BookShelfSync uploads with this record. */
	public int uploadStatus;

	public BookRecord() {
	}

	public BookRecord(String name, String filePath, int type) {
		this.name = name;
		this.filePath = filePath;
		this.type = type;
	}

	public BookRecord(int bcId, String name, String filePath, String coverPath, int type,
			int chapterId, Date readTime, int charIndex) {
		this(name, filePath, type);
		this.bcId = bcId;
		this.coverPath = coverPath;
		this.chapterId = chapterId;
		this.readTime = readTime;
		this.charIndex = charIndex;
	}
}
