/*
 * Abstract frame layout base for the bookshelf slide menu. Subclasses must supply the new-version
 * tip and item refresh, while the three drawable setters do nothing by default, so a subclass
 * overrides only the ones it styles.
 */
package com.obvino.slidemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseBookShelfSlideMenuView extends FrameLayout {

	public BaseBookShelfSlideMenuView(Context context) {
		this(context, null);
	}

	public BaseBookShelfSlideMenuView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseBookShelfSlideMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract void setNewVersionTip(boolean isNewVersion);

	public abstract void refreshItems();
	
	public void setDotDrawable(Drawable d) {
		
	}
	
	public void setDividerDrawable(Drawable d) {
		
	}
	
	public void setDrawableDot(Drawable d) {
		
	}
}
