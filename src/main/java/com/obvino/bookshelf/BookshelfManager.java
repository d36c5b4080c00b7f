package com.obvino.bookshelf;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * What the reading screen tells the bookshelf: books put on the shelf or taken off while reading,
 * and that the shelf list should be shown again.
 */
public class BookshelfManager {
	private static BookshelfManager instance;
	private static boolean changed;
	private boolean needRefresh;
	private final Set<String> bookIds = new HashSet<String>();

	public static BookshelfManager getInstance() {
		if (instance == null) {
			instance = new BookshelfManager();
		}
		return instance;
	}

	public static void setChanged(boolean value) {
		changed = value;
	}

	public void setNeedRefresh(boolean value) {
		needRefresh = value;
	}

	/** The shelf screen reloads through the shelf sync's listener. */
	public void refresh(Activity activity, boolean reload) {
		BookShelfSync.getInstance().refreshShelf(reload);
	}

	public void addBookId(String bookId) {
		bookIds.add(bookId);
	}

	public void removeBookId(String bookId) {
		bookIds.remove(bookId);
	}
}
