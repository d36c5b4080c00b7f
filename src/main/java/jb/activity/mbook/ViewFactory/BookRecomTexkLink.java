package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;

import com.obvino.recom.RecItemListView;

/** Guide text block (style 108). */
public class BookRecomTexkLink extends RecItemListView {
	public BookRecomTexkLink(Context context) {
		super(context);
	}

	public BookRecomTexkLink(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
