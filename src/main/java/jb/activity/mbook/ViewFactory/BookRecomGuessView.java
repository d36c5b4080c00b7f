package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;

import com.obvino.recom.RecItemListView;

/** Guess-the-book block (style 115). */
public class BookRecomGuessView extends RecItemListView {
	public BookRecomGuessView(Context context) {
		super(context);
	}

	public BookRecomGuessView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
