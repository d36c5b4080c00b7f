package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;

import com.obvino.recom.RecItemListView;

/** Progress bar block (style 112). */
public class BookRecomCommentHeadView extends RecItemListView {
	public BookRecomCommentHeadView(Context context) {
		super(context);
	}

	public BookRecomCommentHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
