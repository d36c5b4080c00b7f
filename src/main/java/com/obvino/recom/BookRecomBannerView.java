package com.obvino.recom;

import android.content.Context;
import android.util.AttributeSet;


/** Banner block (styles 1, 100). */
public class BookRecomBannerView extends RecItemListView {
	public BookRecomBannerView(Context context) {
		super(context);
	}

	public BookRecomBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
