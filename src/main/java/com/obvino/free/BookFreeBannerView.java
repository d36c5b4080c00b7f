package com.obvino.free;

import android.content.Context;
import android.util.AttributeSet;

import com.obvino.recom.RecItemListView;

/** New-book street banner block (style 10). */
public class BookFreeBannerView extends RecItemListView {
	public BookFreeBannerView(Context context) {
		super(context);
	}

	public BookFreeBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
