package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;

import com.obvino.recom.RecItemListView;

/** Table block (style 110). */
public class BookRecomRefreshTableView extends RecItemListView {
	public BookRecomRefreshTableView(Context context) {
		super(context);
	}

	public BookRecomRefreshTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
