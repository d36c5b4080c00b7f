package com.obvino.search;

/**
 * One row of the HotSearch table, for one GG number (code).
 */
public class HotSearch {
	public final int id;
	public final String name;
	public final int type;
	public final int hot;
	public final int code;
	public final String py;

	public HotSearch(int id, String name, int type, int hot, int code, String py) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.hot = hot;
		this.code = code;
		this.py = py;
	}
}
