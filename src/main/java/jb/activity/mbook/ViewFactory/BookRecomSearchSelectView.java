package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;

import com.obvino.recom.RecItemListView;

/** Search bar block (style 121). */
public class BookRecomSearchSelectView extends RecItemListView {
	public BookRecomSearchSelectView(Context context) {
		super(context);
	}

	public BookRecomSearchSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
