package com.obvino.recom;

import android.content.Context;
import android.util.AttributeSet;


import jb.activity.mbook.R;

/** Two-column book block (style 5). */
public class BookRecomGuessLike extends RecItemListView {
	public BookRecomGuessLike(Context context) {
		super(context);
	}

	public BookRecomGuessLike(Context context, AttributeSet attrs) {
		super(context, attrs);
		// the adapter registers this view as the scroll area of the row
		setId(R.id.book_recom_grueelike_scroll);
	}
}
