package com.obvino.recom;

import android.content.Context;
import android.util.AttributeSet;


import jb.activity.mbook.R;

/** Horizontal book block (style 5, product go). */
public class BookRecomHroScoll extends RecItemListView {
	public BookRecomHroScoll(Context context) {
		super(context);
	}

	public BookRecomHroScoll(Context context, AttributeSet attrs) {
		super(context, attrs);
		// the adapter registers this view as the scroll area of the row
		setId(R.id.book_recom_grueelike_scroll);
	}
}
