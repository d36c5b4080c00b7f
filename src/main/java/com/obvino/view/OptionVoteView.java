package com.obvino.view;

import android.content.Context;
import android.util.AttributeSet;

import com.obvino.recom.RecItemListView;

/** Option vote block (style 128). */
public class OptionVoteView extends RecItemListView {
	public OptionVoteView(Context context) {
		super(context);
	}

	public OptionVoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
