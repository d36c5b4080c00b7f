package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;

import com.obvino.recom.RecItemListView;

/** Book group title block (style 106). */
public class BookRecomTitleView extends RecItemListView {
	public BookRecomTitleView(Context context) {
		super(context);
	}

	public BookRecomTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
