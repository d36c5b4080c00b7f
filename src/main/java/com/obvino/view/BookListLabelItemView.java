package com.obvino.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import jb.activity.mbook.R;

/** A small label of a book list or topic. */
public class BookListLabelItemView extends TextView {
	public BookListLabelItemView(Context context) {
		super(context);
		setPadding(12, 4, 12, 4);
		setBackgroundResource(R.drawable.label_item_bg_store2);
	}

	/** Topic labels use a smaller text. */
	public void setTopicStyle(boolean topicStyle) {
		setTextSize(TypedValue.COMPLEX_UNIT_SP, topicStyle ? 11 : 13);
	}

	public void setLabe(String label) {
		setText(label);
	}
}
