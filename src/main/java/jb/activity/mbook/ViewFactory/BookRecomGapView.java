package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;

import com.obvino.recom.RecItemListView;

/** Gap block (style 109). */
public class BookRecomGapView extends RecItemListView {
	public BookRecomGapView(Context context) {
		super(context);
	}

	public BookRecomGapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
