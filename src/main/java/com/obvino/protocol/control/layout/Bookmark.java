package com.obvino.protocol.control.layout;

import com.obvino.protocol.control.BaseControl;

/**
 * The version check reply (funid 11): the id is the status (2 a newer version, 3 none), the title
 * the text to show and the url the download link.
 */
public class Bookmark implements BaseControl {

	private int id;
	private String title;
	private String url;

	public Bookmark(int id, String title, String url) {
		this.id = id;
		this.title = title;
		this.url = url;
	}

	@Override
	public int getType() {
		return 11;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
