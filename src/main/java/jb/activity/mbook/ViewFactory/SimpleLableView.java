package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;

import com.obvino.recom.RecItemListView;

/** Simple label block (style 105). */
public class SimpleLableView extends RecItemListView {
	public SimpleLableView(Context context) {
		super(context);
	}

	public SimpleLableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
