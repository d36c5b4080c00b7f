/*
 * Groups Bookmark items under a number, label, source and start/end position. matches() first
 * compares the group number, then looks for an item at the exact chapter, segment and character
 * position.
 */
package com.jb.text.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 书签分组对象
 */
public class Section {
	public int number;
	public String label;
	public String source;
	public int startPos;
	public int endPos;
	
	public List<Bookmark> items = new ArrayList<Bookmark>();
	
	public Section() {
	}
	
	public Section(int number, String label, String source,
			int startPos, int endPos) {
		super();
		this.number = number;
		this.label = label;
		this.source = source;
		this.startPos = startPos;
		this.endPos = endPos;
	}
	
	public void addItem(Bookmark item) {
		this.items.add(item);
	}
	public void clear() {
		items.clear();
	}
	
	/**
	 * True only when number equals this.number and at least one item matches on all three
	 * positions; an empty items list gives false.
	 */
	public boolean matches(int number, int chapterIndex, int paragraphIndex, int charIndex) {
		if ( this.number != number )
			return false;
		
		for ( Bookmark item : items ) {
			if ( item.chapterId == chapterIndex && item.segmentId == paragraphIndex && item.charIndex == charIndex )
				return true;
		}
		return false;
	}
}
