package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;

import com.obvino.recom.RecItemListView;

/** Hot label block (style 102). */
public class NewBookRecomPuzzleView extends RecItemListView {
	public NewBookRecomPuzzleView(Context context) {
		super(context);
	}

	public NewBookRecomPuzzleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
