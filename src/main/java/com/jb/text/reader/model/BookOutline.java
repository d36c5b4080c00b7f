/*
 * Holds a title list and an offset list, both empty at construction, with an enabled flag set
 * true.
 */
package com.jb.text.reader.model;

import java.util.LinkedList;
import java.util.List;

public class BookOutline {
	public boolean enabled;
	
	public List<String> titles;
	public List<Integer> offsets;

	public BookOutline() {
		enabled = true;
		titles = new LinkedList<String>();
		offsets = new LinkedList<Integer>();
	}
}
