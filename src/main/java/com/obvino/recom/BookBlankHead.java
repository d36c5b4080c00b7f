package com.obvino.recom;

import android.content.Context;
import android.util.AttributeSet;


/** Blank head for styles the list does not know. */
public class BookBlankHead extends RecItemListView {
	public BookBlankHead(Context context) {
		super(context);
	}

	public BookBlankHead(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
