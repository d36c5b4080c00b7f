package com.obvino.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A horizontally scrolling row of item views.
 */
public class ScrollableLayoutWithBtnMore extends HorizontalScrollView {

	private LinearLayout row;

	public ScrollableLayoutWithBtnMore(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row);
	}

	public int getCount() {
		return row.getChildCount();
	}

	public View getItemView(int index) {
		return row.getChildAt(index);
	}

	/** Replaces the row's views; views[i] is laid out with params[i]. */
	public void setItemViews(List<View> views, List<LinearLayout.LayoutParams> params) {
		row.removeAllViews();
		for (int i = 0; i < views.size(); i++) {
			row.addView(views.get(i), params.get(i));
		}
	}
}
