package com.obvino.search;

/**
 * One row of the SearchKeyWord table, for one GG number (code).
 */
public class SearchKeyWord {
	public final String name;
	public final int flag;
	public final int weight;
	public final int code;
	public final String py;

	public SearchKeyWord(String name, int flag, int weight, int code, String py) {
		this.name = name;
		this.flag = flag;
		this.weight = weight;
		this.code = code;
		this.py = py;
	}
}
