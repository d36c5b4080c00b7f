package jb.activity.mbook.ViewFactory;

import android.content.Context;

/** Cells of the horizontal book grid (style 104). */
public class HorizontalBookAdapter extends RecInfoGridAdapter {
	public HorizontalBookAdapter(Context context) {
		super(context);
	}
}
