package com.obvino.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * Short fades for images that arrive and for bars that come and go.
 */
public class AnimationUtil {

	private static final long DURATION = 300;

	/** Sets the bitmap and fades it in. */
	public static void showBitmap(ImageView view, Bitmap bitmap) {
		view.setImageBitmap(bitmap);
		fade(view, 0f, 1f);
	}

	/** Sets the drawable and fades it in. */
	public static void setImageDrawableAnimated(ImageView view, Drawable drawable) {
		view.setImageDrawable(drawable);
		fade(view, 0f, 1f);
	}

	/** Fades a view in; the caller makes it visible. */
	public static void animateIn(View view) {
		fade(view, 0f, 1f);
	}

	/** Fades a view out; the caller hides it. */
	public static void animateOut(View view) {
		fade(view, 1f, 0f);
	}

	private static void fade(View view, float from, float to) {
		AlphaAnimation animation = new AlphaAnimation(from, to);
		animation.setDuration(DURATION);
		view.startAnimation(animation);
	}
}
