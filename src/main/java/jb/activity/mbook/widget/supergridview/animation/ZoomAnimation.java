/*
 * Zooms a picked-up item. Over its tween, the first view's scale moves from 1 to scaleTarget while
 * the view translates toward the latest target point, and the second view slides toward an offset
 * computed from that point. setup stores the geometry and shows or hides the second view. startAt
 * begins the tween, and updateTarget may be called while it runs to steer both views. The item
 * info gets onZoomStarted on the second step, on stop or on cancel, unless finished is already
 * set.
 */
package jb.activity.mbook.widget.supergridview.animation;

import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.evrotia.view.ViewHelper;

import jb.activity.mbook.widget.supergridview.ItemInfo;

/**
 * 拖曳物件的缩放拖曳效果類別
 *
 */
public class ZoomAnimation extends ViewPairAnimation {
    private float touchX;
    private float touchY;
    private int intWidth;
    private int intHeight;
    private float scale;
    private float deltaX;
    private float deltaY;
    private float targetX;
    private float targetY;
    private float offsetX;
    private float offsetY;
    private boolean cancelled = false;
    private boolean finished;
    private float scaleTarget;
    private float widthRange;
    private float heightRange;

    public ZoomAnimation(ItemInfo view,
            ImageView firstAnimView, ImageView secondAnimView, long duration,
            Interpolator interpolator, float scaleTarget) {
        super(view, firstAnimView, secondAnimView, duration, interpolator);
        this.scaleTarget = scaleTarget;
    }

    public void setup(float touchX, float touchY, int intWidth, int intHeight,
            int scale, float targetX, float targetY, float widthRange, float heightRange, boolean outside) {
        this.touchX = touchX;
        this.touchY = touchY;
        this.intWidth = intWidth;
        this.intHeight = intHeight;
        this.scale = scale;
        this.targetX = targetX;
        this.targetY = targetY;
        this.widthRange = widthRange;
        this.heightRange = heightRange;
        if (outside) {
            secondView.setVisibility(View.VISIBLE);
        } else {
            secondView.setVisibility(View.INVISIBLE);
        }
    }

    public void startAt(float targetX, float targetY) {
        updateTarget(targetX, targetY);
        finished = false;
        cancelled = false;
        start();
    }

    public void updateTarget(float x, float y) {
        deltaX = x - touchX;
        deltaY = y - touchY;
        // Maps x across widthRange from targetX onto intWidth - scale to intWidth + scale, e.g.
        // scale 10, widthRange 200 and x - targetX 150 give 15 - 10 + intWidth.
        offsetX = 2 * scale * (x - targetX) / widthRange - scale + intWidth;
        offsetY = 2 * scale * (y - targetY) / heightRange - scale + intHeight;
    }

    @Override
    public void stop() {
        super.stop();
        if (!finished) {
            itemInfo.onZoomStarted();
        }
    }

    public void setScaleTarget(float scaleTarget) {
        this.scaleTarget = scaleTarget;
    }

    public void cancel() {
        if (!finished) {
            itemInfo.onZoomStarted();
            finished = true;
        }
        // After cancel, frames stop scaling and moving the first view but keep moving the second
        // view, and the tween itself keeps running.
        cancelled = true;
    }

    @Override
    public void run() {
        // The first scheduled step runs at elapsed 10, so elapsed 20 is the second step.
        if (elapsed == 20 && !finished) {
            itemInfo.onZoomStarted();
            finished = true;
        }
        super.run();
    }

    @Override
    protected void applyProgress(float value) {
        if (!cancelled) {
            applyScale(value);
        }
        applyTranslate(value);
    }

    private void applyScale(float value) {
        // A target of 1 skips both the scale and the first view's translation.
        if (scaleTarget == 1) {
            return;
        }
        float factor;
        if (scaleTarget > 1) {
            // Both branches equal 1 + value * (scaleTarget - 1), e.g. a target of 1.2 at value 0.5
            // gives 1.1.
            factor = 1 + value * (scaleTarget - 1);
        } else {
            factor = 1 - value * (1 - scaleTarget);
        }
        ViewHelper.setScaleX(firstView, factor);
        ViewHelper.setScaleY(firstView, factor);
        ViewHelper.setTranslationX(firstView, value * deltaX);
        ViewHelper.setTranslationY(firstView, value * deltaY);
    }

    private void applyTranslate(float value) {
        ViewHelper.setTranslationX(secondView, value * offsetX);
        ViewHelper.setTranslationY(secondView, value * offsetY);
    }
}
