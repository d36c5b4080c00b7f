package com.obvino.protocol.data;

/**
 * One rank page of the start config: its name and the rank category it lists.
 */
public class BookEntry {

	private String name;
	private int type;

	public BookEntry(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}
}
