package com.obvino.free;

import android.content.Context;
import android.util.AttributeSet;

import com.obvino.recom.RecItemListView;

/** Hot ranking block (style 11). */
public class BookFreeLumpView extends RecItemListView {
	public BookFreeLumpView(Context context) {
		super(context);
	}

	public BookFreeLumpView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
