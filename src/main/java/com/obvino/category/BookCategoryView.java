package com.obvino.category;

import android.content.Context;
import android.util.AttributeSet;

import com.obvino.recom.RecItemListView;

/** Search result by category block (style 122). */
public class BookCategoryView extends RecItemListView {
	public BookCategoryView(Context context) {
		super(context);
	}

	public BookCategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
