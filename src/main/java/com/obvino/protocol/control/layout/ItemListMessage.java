package com.obvino.protocol.control.layout;

import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.data.ShareInfo;

import java.util.List;

/**
 * A BOOK_UPDATE_PARSER reply: a title, a description and its items.
 */
public class ItemListMessage implements BaseControl {

	private String title;
	private String description;
	private List<ShareInfo> items;

	public ItemListMessage(String title, String description, List<ShareInfo> items) {
		this.title = title;
		this.description = description;
		this.items = items;
	}

	@Override
	public int getType() {
		return 0;
	}
}
