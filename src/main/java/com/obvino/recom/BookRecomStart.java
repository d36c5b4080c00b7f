package com.obvino.recom;

import android.content.Context;
import android.util.AttributeSet;


/** Start-reading block (style 8). */
public class BookRecomStart extends RecItemListView {
	public BookRecomStart(Context context) {
		super(context);
	}

	public BookRecomStart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
