package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;

import com.obvino.recom.RecItemListView;

/** Answer result block (style 111). */
public class BookRecomCommentSingleView extends RecItemListView {
	public BookRecomCommentSingleView(Context context) {
		super(context);
	}

	public BookRecomCommentSingleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
