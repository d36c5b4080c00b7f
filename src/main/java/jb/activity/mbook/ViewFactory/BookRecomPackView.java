package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;

import com.obvino.recom.RecItemListView;

/** Book group box block (style 131). */
public class BookRecomPackView extends RecItemListView {
	public BookRecomPackView(Context context) {
		super(context);
	}

	public BookRecomPackView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
