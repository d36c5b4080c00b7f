package jb.activity.mbook.ViewFactory;

import android.content.Context;

/** Cells of the book category grid (style 117). */
public class CategoryTabAdapter extends RecInfoGridAdapter {
	public CategoryTabAdapter(Context context) {
		super(context);
	}
}
