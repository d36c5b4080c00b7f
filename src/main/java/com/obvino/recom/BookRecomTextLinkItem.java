package com.obvino.recom;

import android.content.Context;
import android.util.AttributeSet;


/** Four-column book block (style 7). */
public class BookRecomTextLinkItem extends RecItemListView {
	public BookRecomTextLinkItem(Context context) {
		super(context);
	}

	public BookRecomTextLinkItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
