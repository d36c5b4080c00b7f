/*
 * Ends a swap by shrinking the first view to nothing while moving it, sliding the second view back
 * to translation 0, and then calling onSwapFinished. start defers itself while the zoom or drag
 * animation runs: it installs a listener whose onEnd calls start again, so the swap begins only
 * once both are idle. finish removes that listener from both.
 */
package jb.activity.mbook.widget.supergridview.animation;

import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.evrotia.view.ViewHelper;

import jb.activity.mbook.widget.supergridview.ItemInfo;

/**
 * 缩放交換動畫效果類別
 *
 */
public class ZoomSwapAnimation extends ViewPairAnimation {
    // 動態階段的目標內容
    private final ZoomAnimation zoomAnimation;
    // 動態階段的第二階段拖曳內容
    private final DragAnimation dragAnimation;
    private final TimedAnimation.AnimationListener completionListener;

    private float startX;
    private float startY;
    private float secondStartX;
    private float secondStartY;
    private float targetX;
    private float targetY;
    private float deltaX;
    private float deltaY;

    public ZoomSwapAnimation(ItemInfo view, ImageView firstAnimView,
            ImageView secondAnimView, ZoomAnimation zoomAnim, DragAnimation dragAnim,
            long duration, Interpolator interpolator) {
        super(view, firstAnimView, secondAnimView, duration, interpolator);
        this.zoomAnimation = zoomAnim;
        this.dragAnimation = dragAnim;
        this.completionListener = new TimedAnimation.AnimationListener() {
            @Override
            public void onEnd() {
                start();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onStart() {
            }
        };
    }

    @Override
    public void start() {
        if (zoomAnimation.isRunning()) {
            zoomAnimation.setListener(completionListener);
            return;
        } else if (dragAnimation.isRunning()) {
            dragAnimation.setListener(completionListener);
            return;
        } else {
            // startX/startY hold the first view's scale, not a position; targetX/targetY hold its
            // translation, which is where the swap starts.
            startX = ViewHelper.getScaleX(firstView);
            startY = ViewHelper.getScaleY(firstView);
            secondStartX = ViewHelper.getTranslationX(secondView);
            secondStartY = ViewHelper.getTranslationY(secondView);
            targetX = ViewHelper.getTranslationX(firstView);
            targetY = ViewHelper.getTranslationY(firstView);
            // The first view ends at its own translation minus the second view's, e.g. 50 and 20
            // give 30, passing 40 at value 0.5.
            deltaX = targetX - secondStartX;
            deltaY = targetY - secondStartY;
            super.start();
        }
    }

    @Override
    public void finish() {
        super.finish();
        zoomAnimation.clearListener();
        dragAnimation.clearListener();
        itemInfo.onSwapFinished();
    }

    @Override
    protected void applyProgress(float value) {
        float remaining = 1 - value;
        // Scale falls linearly to 0 at value 1.
        ViewHelper.setScaleX(firstView, startX * remaining);
        ViewHelper.setScaleY(firstView, startY * remaining);
        ViewHelper.setTranslationX(firstView, targetX + (deltaX - targetX) * value);
        ViewHelper.setTranslationY(firstView, targetY + (deltaY - targetY) * value);
        ViewHelper.setTranslationX(secondView, secondStartX * remaining);
        ViewHelper.setTranslationY(secondView, secondStartY * remaining);
    }
}
