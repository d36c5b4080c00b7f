/*
 * Animates a dragged item as a pair of views. The first view is tweened toward a target taken from
 * the finger's travel, and its scale eases toward a drag scale. The second view is placed directly
 * from the touch point. A caller runs setup, then calls updateTouch and onDrag while the finger
 * moves and onRelease when it lifts. The started flag separates the drag phase, whose tween ends
 * at scaleEnd, from the release phase, which returns the scale to scaleStart. While the shared
 * zoom animation is still running, drag and release calls cancel it or hand it the new target
 * instead of moving the second view here.
 */
package jb.activity.mbook.widget.supergridview.animation;

import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.evrotia.view.ViewHelper;

import jb.activity.mbook.widget.supergridview.ItemInfo;

/**
 * 拖曳內容效果類別
 *
 */
public class DragAnimation extends ViewPairAnimation {
    // 動態階段的目標內容
    private final ZoomAnimation gestureAnimation;
    private boolean started;
    private float touchStartX;
    private float touchStartY;
    private int intWidth;
    private int intHeight;
    private int intScale;
    private float startX;
    private float startY;
    private float deltaX;
    private float deltaY;
    private float dragX;
    private float dragY;
    private float targetX;
    private float targetY;
    private float touchX;
    private float touchY;
    private float scaleStart;
    private float scaleEnd;
    private float anchorX;
    private float anchorY;
    private float widthRange;
    private float heightRange;
    private float startScaleX;
    private float startScaleY;

    public DragAnimation(ItemInfo view,
            ImageView firstAnimView, ImageView secondAnimView, ZoomAnimation gestureAnimation,
            long duration, Interpolator interpolator, float scaleStart, float scaleEnd) {
        super(view, firstAnimView, secondAnimView, duration, interpolator);
        this.gestureAnimation = gestureAnimation;
        // The duration argument is replaced by a fixed 100 ms, setup sets it again, and
        // setDuration below drops changes, so every tween of this class lasts 100 ms.
        this.duration = 100;
        this.scaleStart = scaleStart;
        this.scaleEnd = scaleEnd;
    }

    public void setup(float touchStartX, float touchStartY, int intWidth, int intHeight,
            int intScale, float anchorX, float anchorY, float widthRange, float heightRange) {
        // Clearing started makes the next onDrag capture fresh start values and begin a new tween.
        this.started = false;
        this.duration = 100;
        this.touchStartX = touchStartX;
        this.touchStartY = touchStartY;
        this.intWidth = intWidth;
        this.intHeight = intHeight;
        this.intScale = intScale;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.widthRange = widthRange;
        this.heightRange = heightRange;
    }

    public void updateTouch(float touchX, float touchY) {
        this.touchX = touchX;
        this.touchY = touchY;
        // deltaX and deltaY are the finger's travel since setup; onDrag adds them to the second
        // view's frame offset to get the first view's target.
        deltaX = this.touchX - touchStartX;
        deltaY = this.touchY - touchStartY;
    }

    public void onDrag(float dragX, float dragY) {
        // A running zoom is cancelled rather than moved, so on that call dragX and dragY keep
        // their previous values.
        if (gestureAnimation.isRunning()) {
            gestureAnimation.cancel();
        } else {
            applyDragFrame(dragX, dragY);
        }
        if (started) {
            if (running) {
                // While the tween runs only the target moves, and relocateContent picks it up on
                // the next frame. The vertical frame offset counts at half weight, e.g. deltaY 40,
                // dragY 30 and intHeight 10 give 40 + 10 = 50.
                targetX = deltaX + this.dragX - intWidth;
                targetY = deltaY + 0.5f * (this.dragY - intHeight);
            } else {
                ViewHelper.setTranslationX(firstView, deltaX + this.dragX - intWidth);
                ViewHelper.setTranslationY(firstView, deltaY + 0.5f * (this.dragY - intHeight));
            }
        } else {
            // On the first drag after setup, the current translation and scale become the tween's
            // start, and any running tween is stopped so start begins again from progress 0.
            started = true;
            startX = ViewHelper.getTranslationX(firstView);
            startY = ViewHelper.getTranslationY(firstView);
            startScaleX = ViewHelper.getScaleX(firstView);
            startScaleY = ViewHelper.getScaleY(firstView);
            targetX = deltaX + this.dragX - intWidth;
            targetY = deltaY + 0.5f * (this.dragY - intHeight);
            if (running) {
                stop();
            }
            start();
        }
    }

    public void onRelease(float targetX, float targetY) {
        // If only the zoom is running, the release point is forwarded to it and this animation's
        // state is left as it is.
        if (gestureAnimation.isRunning() && !running) {
            gestureAnimation.updateTarget(targetX, targetY);
        } else {
            if (gestureAnimation.isRunning()) {
                gestureAnimation.updateTarget(targetX, targetY);
                gestureAnimation.cancel();
            } else {
                applyDragFrame(targetX, targetY);
            }
            if (started) {
                // Clearing started before start makes relocateContent ease the scale back to
                // scaleStart instead of scaleEnd.
                started = false;
                startX = ViewHelper.getTranslationX(firstView);
                startY = ViewHelper.getTranslationY(firstView);
                startScaleX = ViewHelper.getScaleX(firstView);
                startScaleY = ViewHelper.getScaleY(firstView);
                // The release target is measured from the touch start, so a release at the touch
                // start point sends the first view back to translation 0.
                this.targetX = targetX - touchStartX;
                this.targetY = targetY - touchStartY;
                if (running) {
                    stop();
                }
                start();
            } else {
                this.targetX = targetX - touchStartX;
                this.targetY = targetY - touchStartY;
                // With a tween running, its next frame picks up the new target; otherwise the view
                // is moved at once.
                if (!running) {
                    ViewHelper.setTranslationX(firstView, this.targetX);
                    ViewHelper.setTranslationY(firstView, this.targetY);
                }
            }
        }
    }

    private void applyDragFrame(float x, float y) {
        float itemWidth = widthRange;
        float itemHeight = heightRange;
        // Maps x across widthRange from anchorX onto intWidth - intScale to intWidth + intScale,
        // e.g. intScale 10, widthRange 200 and x - anchorX 150 give 15 - 10 + intWidth.
        dragX = 2 * intScale * (x - anchorX) / itemWidth - intScale + intWidth;
        dragY = 2 * intScale * (y - anchorY) / itemHeight - intScale + intHeight;
        ViewHelper.setTranslationX(secondView, dragX);
        ViewHelper.setTranslationY(secondView, dragY);
    }

    @Override
    public void setDuration(long duration) {
        return;
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    protected void applyProgress(float value) {
        relocateContent(value);
    }

    private void relocateContent(float value) {
        ViewHelper.setTranslationX(firstView, startX + (targetX - startX) * value);
        ViewHelper.setTranslationY(firstView, startY + (targetY - startY) * value);
        if (started) {
            // Scale goes to scaleEnd during a drag and to scaleStart after release, e.g. start
            // scale 1, scaleEnd 1.2 and value 0.5 give 1 - 0.5 * (1 - 1.2) = 1.1.
            ViewHelper.setScaleX(firstView, startScaleX - value * (startScaleX - scaleEnd));
            ViewHelper.setScaleY(firstView, startScaleY - value * (startScaleY - scaleEnd));
        } else {
            ViewHelper.setScaleX(firstView, startScaleX - value * (startScaleX - scaleStart));
            ViewHelper.setScaleY(firstView, startScaleY - value * (startScaleY - scaleStart));
        }
    }

    public void setScaleStart(float scale) {
        this.scaleStart = scale;
    }

    public void setScaleEnd(float scale) {
        this.scaleEnd = scale;
    }
}
