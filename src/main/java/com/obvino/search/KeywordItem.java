package com.obvino.search;

/** One search suggestion. */
public class KeywordItem {
	public String keyword;

	public KeywordItem(String keyword) {
		this.keyword = keyword;
	}
}
