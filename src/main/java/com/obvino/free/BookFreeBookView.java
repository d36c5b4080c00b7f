package com.obvino.free;

import android.content.Context;
import android.util.AttributeSet;

import com.obvino.recom.RecItemListView;

/** Book block (style 12). */
public class BookFreeBookView extends RecItemListView {
	public BookFreeBookView(Context context) {
		super(context);
	}

	public BookFreeBookView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
