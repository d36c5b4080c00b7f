/*
 * Keeps a window of at most five neighbouring pages of the open book. ReaderControl fills it as
 * the reader moves. Pages are matched by their start and end offsets, not by identity, so insert
 * and append refuse a page that is already stored. addToFront and removeItem ask the book for the
 * next or previous page, store it and tell PageReadView; when the book has none, the file is
 * checked instead. The book field must be set before the methods that query it are used.
 */
package com.jb.book.render;

import com.jb.reader.view.PageReadView;
import com.jb.text.reader.Book;
import com.jb.text.reader.model.Segment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HistoryList {

	ReaderControl control = null;

	public Book getBook() {
		return book;
	}

	/**
	 * Never holds more than five pages; which end is trimmed depends on where a page was added.
	 */
	protected List<Segment> items = new LinkedList<Segment>();
	protected boolean dirty = false;
	protected ArrayList<Byte> bytes = new ArrayList<Byte>();
	Book book;

	public HistoryList(ReaderControl control) {
		this.control = control;
	}

	public Segment getPrevious(Segment page) {
		int i = indexOf(page);
		if (i < 1) {
			return null;
		}

		return items.get(i - 1);
	}

	public Segment getNext(Segment page) {
		int i = indexOf(page);
		if (-1 == i)
			return null;
		// The last stored page has no next: with three items, index 2 passes this test and yields
		// null.
		if (i > items.size() - 2)
			return null;
		return items.get(i + 1);
	}

	int indexOf(Segment online) {
		for (int i = 0; i < items.size(); i++) {
			Segment osd = items.get(i);
			if (osd.getStartOffset() == online.getStartOffset()
					&& osd.getEndOffset() == online.getEndOffset()) {
				return i;
			}
		}

		return -1;
	}

	private boolean isEmpty() {
		return items.size() == 0;
	}

	boolean isPreviousOf(Segment current) {
		if (current == null) {
			return false;
		}

		if (isEmpty()) {
			return false;
		}

		// Example: a first stored page ending at offset 120 matches a current page ending at 119.
		return items.get(0).getEndOffset() == current.getEndOffset() + 1;
	}

	void addToFront(Segment cached) {
		if (null == book || null == cached) {
			return;
		}

		Segment lastRead = book.getNextPage(cached);
		if (null == lastRead) {
			control.getInstance().checkFile(control.title);
			return;
		}

		// A page without content is given mode 1 and a single space, so it carries a non-null
		// payload once stored.
		if (lastRead.payload == null) {
			lastRead.mode = 1;
			lastRead.payload = " ";
		}

		insert(0, lastRead);

		PageReadView reader = PageReadView.getInstance();
		if (null != reader) {
			reader.onChapterPreload(lastRead);
		}
	}

	void removeItem(Segment cached) {
		Segment segment;
		if (null == book || null == cached) {
			return;
		}

		segment = book.getPrevPage(cached);
		if (null == segment) {
			control.getInstance().checkFile(control.title);
			return;
		}

		this.append(segment);

		PageReadView reader = PageReadView.getInstance();
		if (null != reader)
			reader.onChapterReady(segment);
	}

	boolean isCached(Segment current) {
		if (null == current) {
			return false;
		}

		return this.book.canDraw(current);
	}

	boolean isValid(Segment current) {
		if (null == current) {
			return false;
		}

		return this.book.isPageRendered(current);
	}

	synchronized boolean isAfterLast(Segment current) {
		// Only a page starting at the control's current startPage qualifies, and an empty history
		// accepts any such page.
		if (null == current || current.getStartOffset() != control.startPage) {
			return false;
		}

		if (items.size() <= 0) {
			return true;
		}

		return this.book.isAdjacent(items.get(items.size() - 1), current);
	}

	synchronized boolean isBeforeFirst(Segment current) {
		if (null == current || current.getStartOffset() != control.startPage) {
			return false;
		}

		if (items.size() <= 0) {
			return true;
		}

		return this.book.isAdjacent(current, items.get(0));
	}

	public synchronized boolean insert(int index, Segment item) {
		if (-1 != indexOf(item)) {
			return false;
		}
		items.add(index, item);
		// Inserting at the front drops the last page once the list passes five; inserting anywhere
		// else keeps all six.
		if (items.size() > 5) {
			if (index == 0) {
				items.remove(items.size() - 1);
			}
		}
		return true;
	}

	public synchronized boolean append(Segment item) {
		if (-1 != indexOf(item)) {
			return false;
		}
		items.add(item);
		// Appending drops the first page instead, so the window slides forward.
		if (items.size() > 5) {
			items.remove(0);
		}
		return true;
	}

	public void reset() {
		this.dirty = false;
		this.items.clear();
	}

}
