package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;

import com.obvino.recom.RecItemListView;

/** Search book list block (style 120). */
public class BookRecomSearchBookListView extends RecItemListView {
	public BookRecomSearchBookListView(Context context) {
		super(context);
	}

	public BookRecomSearchBookListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
