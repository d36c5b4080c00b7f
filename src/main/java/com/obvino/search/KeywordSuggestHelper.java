package com.obvino.search;

import java.util.ArrayList;
import java.util.List;

/** Suggests the keywords searched before in this run that start with the typed text. */
public class KeywordSuggestHelper {
	private static KeywordSuggestHelper instance;
	private final List<String> history = new ArrayList<String>();

	public static synchronized KeywordSuggestHelper getInstance() {
		if (instance == null) {
			instance = new KeywordSuggestHelper();
		}
		return instance;
	}

	public synchronized void add(String keyword) {
		history.remove(keyword);
		history.add(0, keyword);
	}

	public synchronized List<KeywordItem> search(String text, int max) {
		ArrayList<KeywordItem> list = new ArrayList<KeywordItem>();
		if (text == null || text.length() == 0) {
			return list;
		}
		for (String keyword : history) {
			if (list.size() >= max) {
				break;
			}
			if (keyword.startsWith(text) && !keyword.equals(text)) {
				list.add(new KeywordItem(keyword));
			}
		}
		return list;
	}

	public synchronized void release() {
		instance = null;
	}
}
