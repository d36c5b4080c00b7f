/*
 * Holds a book's name, type, count, selection flag and index (default -1).
 */
package com.obvino.bookdir;

public class BookmarkRecord {
	public String bookName;	
	public int bookType;	
	public int count;
	
	public boolean checked = false;	
	public int index = -1;
}
