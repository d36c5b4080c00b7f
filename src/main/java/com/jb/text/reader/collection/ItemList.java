package com.jb.text.reader.collection;

import java.util.ArrayList;

/**
 * A list saved with a book's state; addSorted keeps it ordered by the items' compareTo.
 */
public class ItemList<T extends Comparable> extends ArrayList<T> {

	/**
	 * Inserts after every item that does not sort after it, so equal items keep their order.
	 */
	public void addSorted(T item) {
		int i = size();
		while (i > 0 && get(i - 1).compareTo(item) > 0) {
			i--;
		}
		add(i, item);
	}
}
