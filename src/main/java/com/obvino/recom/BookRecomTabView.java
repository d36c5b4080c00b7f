package com.obvino.recom;

import android.content.Context;
import android.util.AttributeSet;


/** Recommendation tab block (style 9). */
public class BookRecomTabView extends RecItemListView {
	public BookRecomTabView(Context context) {
		super(context);
	}

	public BookRecomTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
