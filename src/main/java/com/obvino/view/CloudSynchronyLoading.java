package com.obvino.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.obvino.util.AnimationUtil;

/**
 * The spinner in the shelf title bar while the cloud shelf syncs.
 */
public class CloudSynchronyLoading extends ProgressBar {

	public CloudSynchronyLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}

	/** Shows the spinner with a fade in, or hides it. */
	public void setVisibilityWithAnimation(int visibility) {
		setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			AnimationUtil.animateIn(this);
		}
	}
}
