package com.obvino.bookdir;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * List dividers: a line of one colour on a background of another.
 */
public class DividerFactory {

	/** The line takes the bottom pixel of the divider; the rest is background. */
	public static Drawable createDivider(int backgroundColor, int lineColor) {
		LayerDrawable divider = new LayerDrawable(new Drawable[] {
				new ColorDrawable(backgroundColor), new ColorDrawable(lineColor) });
		divider.setLayerInset(1, 0, 1, 0, 0);
		return divider;
	}
}
