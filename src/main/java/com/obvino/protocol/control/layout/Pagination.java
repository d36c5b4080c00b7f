package com.obvino.protocol.control.layout;

/**
 * One range of a book's chapter index: the ids from page up to, not including, size.
 */
public class Pagination {
	public int page;
	public int size;
}
