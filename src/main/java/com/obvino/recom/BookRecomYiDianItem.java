package com.obvino.recom;

import android.content.Context;
import android.util.AttributeSet;


/** One-line key/value book list (style 4). */
public class BookRecomYiDianItem extends RecItemListView {
	public BookRecomYiDianItem(Context context) {
		super(context);
	}

	public BookRecomYiDianItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
