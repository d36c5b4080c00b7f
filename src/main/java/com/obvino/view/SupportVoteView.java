package com.obvino.view;

import android.content.Context;
import android.util.AttributeSet;

import com.obvino.recom.RecItemListView;

/** Support vote block (style 129). */
public class SupportVoteView extends RecItemListView {
	public SupportVoteView(Context context) {
		super(context);
	}

	public SupportVoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
