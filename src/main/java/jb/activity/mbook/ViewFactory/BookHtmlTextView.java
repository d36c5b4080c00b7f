package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;

import com.obvino.recom.RecItemListView;

/** Html text block (style 125). */
public class BookHtmlTextView extends RecItemListView {
	public BookHtmlTextView(Context context) {
		super(context);
	}

	public BookHtmlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
