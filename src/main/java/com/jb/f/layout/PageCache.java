/*
 * Keeps an ordered window of at most 18 laid-out pages, with maps from each page's first and last
 * line to the page. Adding forward appends a page and, on overflow, removes the first page. Adding
 * backward prepends a page and removes the last one. Removed pages are recycled and queued, and
 * the queue is capped at 18 by dropping its oldest entries. Every method except size() is
 * synchronized.
 */
package com.jb.f.layout;

import jb.activity.mbook.utils.log.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class PageCache {

	public interface EvictListener {
		/**
		 * aHead receives the opposite of the removed side, so it is false when the first page was
		 * removed.
		 */
		public void onPageEvicted(TextPage aPage, boolean aHead);
	}

	private Queue<TextPage> pendingPages = new LinkedList<TextPage>();
	private LinkedList<TextPage> livePages = new LinkedList<TextPage>();
	private HashMap<TextLine, TextPage> pageByFirstLine = new HashMap<TextLine, TextPage>();
	private HashMap<TextLine, TextPage> pageByLastLine = new HashMap<TextLine, TextPage>();
	private EvictListener listener = null;

	public PageCache(EvictListener aListener) {
		this.listener = aListener;
	}

	public synchronized void addPage(TextPage aPage, boolean aForward) {
		List<TextLine> aItems = aPage.getItems();
		int count = aItems.size();
		// A page without lines is kept in the list but cannot be found by line.
		if (count > 0) {
			TextLine first = aItems.get(0);
			TextLine last = aItems.get(count - 1);
			pageByFirstLine.put(first, aPage);
			pageByLastLine.put(last, aPage);
		}
		// 后添加的表示是最后一页,用队列的表示方法
		livePages.add(aForward ? livePages.size() : 0, aPage);
		// For example, adding a 19th page forward removes the page at index 0.
		if (livePages.size() > 18) {
			this.evictPage(aForward, true);
		}
	}

	private void evictPage(boolean aHead, boolean aNotify) {
		TextPage evict = livePages.remove(aHead ? 0 : livePages.size() - 1);
		if (aNotify && listener != null) {
			listener.onPageEvicted(evict, !aHead);
		}

		List<TextLine> aItems = evict.getItems();
		int count = aItems.size();
		if (count > 0) {
			pageByFirstLine.remove(aItems.get(0));
			pageByLastLine.remove(aItems.get(count - 1));
		}

		evict.onRecycle();
		pendingPages.offer(evict);
		// Only the 18 most recently recycled pages are kept.
		while (pendingPages.size() > 18) {
			pendingPages.poll();
		}
	}

	public synchronized void clear() {
		while (livePages.size() > 0) {
			TextPage pg = livePages.remove(livePages.size() - 1);
			pg.clear();
		}
		while (pendingPages.size() > 0) {
			pendingPages.poll().clear();
		}
		pageByLastLine.clear();
		pageByFirstLine.clear();
	}

	public synchronized void recycleAll() {
		while (livePages.size() > 0) {
			Logger.debug("recycleAllPage");
			// Removes pages from the end without notifying the listener, so every page is recycled
			// and queued.
			evictPage(false, false);
		}
	}

	public synchronized TextPage getPage(int aIndex) {
		return livePages.get(aIndex);
	}

	public synchronized int indexOf(TextPage aPage) {
		return livePages.indexOf(aPage);
	}

	public synchronized TextPage findPageByLine(TextLine aLine) {
		// Only a page's first line maps to it here.
		return pageByFirstLine.get(aLine);
	}

	public synchronized boolean containsLine(TextLine aLine) {
		return pageByFirstLine.containsKey(aLine);
	}

	public int size() {
		return livePages.size();
	}
}
