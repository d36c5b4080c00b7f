package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;

import com.obvino.recom.RecItemListView;

/** Search keyword block (style 119). */
public class BookRecomSearchKeyWordView extends RecItemListView {
	public BookRecomSearchKeyWordView(Context context) {
		super(context);
	}

	public BookRecomSearchKeyWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
