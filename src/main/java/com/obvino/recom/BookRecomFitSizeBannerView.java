package com.obvino.recom;

import android.content.Context;
import android.util.AttributeSet;


/** 384x192 banner block (style 126). */
public class BookRecomFitSizeBannerView extends RecItemListView {
	public BookRecomFitSizeBannerView(Context context) {
		super(context);
	}

	public BookRecomFitSizeBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
