package com.obvino.recom;

import android.content.Context;
import android.util.AttributeSet;


/** Three-column book block (style 6). */
public class BookRecomZaiKantem extends RecItemListView {
	public BookRecomZaiKantem(Context context) {
		super(context);
	}

	public BookRecomZaiKantem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
