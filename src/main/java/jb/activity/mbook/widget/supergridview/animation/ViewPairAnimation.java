package jb.activity.mbook.widget.supergridview.animation;

import android.view.animation.Interpolator;
import android.widget.ImageView;

import jb.activity.mbook.widget.supergridview.ItemInfo;

/**
 * Timed animation of a grid item drawn as two image views (its first and second look); frames are
 * posted on the first view.
 */
public abstract class ViewPairAnimation extends TimedAnimation {
    protected final ItemInfo itemInfo;
    protected final ImageView firstView;
    protected final ImageView secondView;

    public ViewPairAnimation(ItemInfo itemInfo, ImageView firstView, ImageView secondView,
            long duration, Interpolator interpolator) {
        super(firstView, duration, interpolator);
        this.itemInfo = itemInfo;
        this.firstView = firstView;
        this.secondView = secondView;
    }
}
