/*
 * Holds the display state of one bookshelf entry: name, cover, reading position and update flags.
 * BookShelfSync.toShelfBook fills it from a stored book record. The shelfType code decides whether
 * the entry can be opened, through isPending, isFinished and isLocal. equals compares only the
 * fields that change how the entry is drawn, so two entries for different books can still be
 * equal.
 */
package com.obvino.bookshelf;

import java.util.Date;

public class BookShelfBook {

	//是否购买 true购买 false 没购买
	private boolean isPurchased;
	/**
	 * BookShelfSync.toShelfBook sets 3 for network books (type 6) and 5 for local file formats;
	 * every other record keeps the default 0.
	 */
	private int shelfType;
	/**
	 * Parsed from the record's filePath, and only for type 6 records; local entries keep 0.
	 */
	private int bookId;
	private String bookName;
	private String bookCover;
	private Date lastReadTime;
	private int readPercent;
	/**
	 * Holds the record's filePath, not an image path; for local entries openReader passes it as
	 * the file to read and derives the book format from it.
	 */
	private String coverPath;
	/**
	 * Character offset that openReader passes to the reader together with lastChapterId.
	 */
	private int charIndex;
	private int chapterProgress;
	private int lastChapterId;
	private boolean isSelected = false;
	private boolean hasUpdate;
	private boolean hasReadHistory;
	/**
	 * Filled from the record's coverLoadState, which mergeNetBooks raises from the server's
	 * Ast_cid value.
	 */
	private int latestChapterId;
	/**
	 * 	书籍的唯一标示
	 */
	private int uniqueId;
	
	
	public int priority;
	
	public int sortIndex;
	
	public boolean isPurchased(){
		return isPurchased;
	}


	public String getBookCover() {
		return bookCover;
	}

	public void setBookCover(String bookCover) {
		this.bookCover = bookCover;
	}



	/**
	 * Codes 2 and 3 count as pending; together with isFinished (4) and isLocal (5) this decides
	 * whether BookShelfSync.openBook starts the reader, so an entry left at 0 never opens.
	 */
	public boolean isPending() {
		return shelfType == 3 || shelfType == 2;
	}

	public boolean isFinished() {
		return shelfType == 4;
	}

	public boolean isLocal() {
		return shelfType == 5;
	}
	
	public int getShelfType() {
		return shelfType;
	}

	public void setShelfType(int shelfType) {
		this.shelfType = shelfType;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}
	
	public void setLastReadTime(Date lastReadTime) {
		this.lastReadTime = lastReadTime;
	}

	public void setSelected(boolean selected) {
		this.isSelected = selected;
	}

	/** Chosen in the shelf's edit mode (hasUpdate means a new chapter). */
	public boolean isSelected() {
		// Set to true by toShelfBook only when the record's ggNum is the literal "999".
		return isSelected;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}
	
	public int getReadPercent() {
		return readPercent;
	}
	
	public void setReadPercent(int readPercent) {
		this.readPercent = readPercent;
	}

	public String getCoverPath() {
		return coverPath;
	}
	
	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}


	public int getCharIndex() {
		return charIndex;
	}

	public void setCharIndex(int charIndex) {
		this.charIndex = charIndex;
	}
	
	public int getLastChapterId() {
		return lastChapterId;
	}
	
	public void setLastChapterId(int lastChapterId) {
		this.lastChapterId = lastChapterId;
	}
	
	public void setChapterProgress(int chapterProgress) {
		this.chapterProgress = chapterProgress;
	}
	

	public boolean hasUpdate() {
		return hasUpdate;
	}

	/**
	 * toShelfBook sets this from whether NewChapterBookStore holds the book's filePath.
	 */
	public void setHasUpdate(boolean hasUpdate) {
		this.hasUpdate = hasUpdate;
	}

	public boolean hasReadHistory() {
		return hasReadHistory;
	}

	public void setHasReadHistory(boolean hasReadHistory) {
		this.hasReadHistory = hasReadHistory;
	}

	public int getLatestChapterId() {
		return latestChapterId;
	}

	public void setLatestChapterId(int latestChapterId) {
		this.latestChapterId = latestChapterId;
	}

	public int getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(int uniqueId) {
		this.uniqueId = uniqueId;
	}
	
	private boolean isFree;

	public boolean isFree() {
		return isFree;
	}

	public void setFree(boolean isFree) {
		this.isFree = isFree;
	}

    /**
     * Used only for log output; it shows id, cover and name, not the reading position.
     */
    @Override
    public String toString() {
        return "bookid:" + bookId + "-bookcover:" + bookCover + "-bookname:" + bookName;
    }

    /**
     * 比较书架显示相关的字段
     * @param object object to be compared
     * @return 是否一致
     */
    @Override
    public boolean equals(Object object) {
        // A null argument or one of another class is never equal; subclasses of this class pass
        // the instanceof test.
        if(object == null) {
            return false;
        }
        if(object instanceof BookShelfBook) {
            BookShelfBook bookShelfBook = (BookShelfBook)object;
            // Names are compared only when both sides are non-null, so a missing name on either
            // side never makes two entries differ; the cover check below follows the same rule.
            if(bookShelfBook != null && this.getBookName() != null && bookShelfBook.getBookName()!=null && !this.getBookName().equals(bookShelfBook.getBookName())) {
                return false;
            }
            if(bookShelfBook != null && this.hasReadHistory() != bookShelfBook.hasReadHistory()) {
                return false;
            }
            if(bookShelfBook != null && this.getBookCover() != null && bookShelfBook.getBookCover() != null && !this.getBookCover().equals(bookShelfBook.getBookCover())) {
                return false;
            }
            // The position fields (readPercent, both chapter ids, charIndex) and the update flag
            // must match exactly; bookId, uniqueId, shelfType and the selection flag are not
            // compared at all.
            if(bookShelfBook != null && this.getReadPercent() != bookShelfBook.getReadPercent()) {
                return false;
            }
            if(bookShelfBook != null && this.getLatestChapterId() != bookShelfBook.getLatestChapterId()) {
                return false;
            }
            if(bookShelfBook != null && this.getLastChapterId() != bookShelfBook.getLastChapterId()) {
                return false;
            }
            if(bookShelfBook != null && this.getCharIndex() != bookShelfBook.getCharIndex()) {
                return false;
            }
            if(bookShelfBook != null && this.hasUpdate() != bookShelfBook.hasUpdate()) {
                return false;
            }


        } else {
            return false;
        }
        // Reached only when none of the compared display fields differ.
        return true;
    }

}
