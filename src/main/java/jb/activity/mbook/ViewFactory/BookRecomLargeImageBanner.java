package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;

import com.obvino.recom.RecItemListView;

/** Large image banner block (style 116). */
public class BookRecomLargeImageBanner extends RecItemListView {
	public BookRecomLargeImageBanner(Context context) {
		super(context);
	}

	public BookRecomLargeImageBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
