/*
 * Finishes a gesture after the finger lifts, in one of two ways chosen in start. If the fling's
 * end passes the region edge on the given side and its path comes near the region center, it is a
 * throw. The first view keeps moving, and once it enters the region it shrinks toward
 * targetScaleFactor and is pulled toward the center in the last 100 ms; then onThrowFinished is
 * called on the item info. Otherwise the view glides along the fling under a decelerating tween,
 * and finish chains an accelerating tween that brings both views back to translation 0 and the
 * scale back to 1 before onReturnFinished. setup and setLimits must run before start, because
 * start and every frame read the direction, anchor, ranges and limits they store.
 */
package jb.activity.mbook.widget.supergridview.animation;

import android.graphics.RectF;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.evrotia.view.ViewHelper;

import jb.activity.mbook.widget.supergridview.ItemInfo;

/**
 * 滑動結束效果類別
 *
 */
public class FlingAnimation extends ViewPairAnimation {

    /**
     * Names the side of the region a fling is tested against; each case compares one end
     * coordinate with one region edge, e.g. XMIN with centerX + radiusX.
     */
    public enum Direction {

        XMIN, XMAX, YMIN, YMAX
    }
    private float anchorX;
    private float anchorY;
    /**
     * These duration and interpolator fields shadow the superclass ones. duration is copied into
     * the superclass at each start. interpolator only drives the scale ramp at the end of a throw,
     * while the tween itself uses the decelerator or accelerator.
     */
    private long duration;
    private Interpolator interpolator;
    private final ZoomAnimation gestureAnimation;
    private Interpolator decelerator;
    private Interpolator accelerator;
    private float startPosX;
    private float startPosY;
    private float deltaX;
    private float deltaY;
    private float previousX;
    private float previousY;
    private float currentX;
    private float currentY;
    private float centerX;
    private float centerY;
    private float targetScaleFactor;
    private int radiusX;
    private int radiusY;
    private boolean throwing;
    private boolean reached;
    private boolean returning;
    private Direction direction;
    private float itemSize;
    private float offsetX;
    private float offsetY;
    private float savedScaleX;
    private float savedScaleY;
    private float targetScale;
    private float widthRange;
    private float heightRange;
    private int offsetIntX;
    private int offsetIntY;
    /**
     * A square around the center whose side is twice the larger radius; checkInside tests throw
     * positions against it.
     */
    private final RectF bounds = new RectF();
    private float baseX;
    private float baseY;

    public FlingAnimation(ItemInfo view,
            ImageView firstAnimView, ImageView secondAnimView, ZoomAnimation gestureAnimation,
            long duration, Interpolator interpolator, float targetScale) {
        super(view, firstAnimView, secondAnimView, duration, interpolator);
        this.decelerator = new DecelerateInterpolator();
        this.accelerator = new AccelerateInterpolator();
        this.duration = duration;
        this.interpolator = interpolator;
        this.gestureAnimation = gestureAnimation;
        this.targetScaleFactor = targetScale;
    }

    public void setup(float baseX, float baseY, int offsetIntX, int offsetIntY,
            int itemSize, Direction direction, float anchorX, float anchorY, float widthRange,
            float heightRange) {
        this.baseX = baseX;
        this.baseY = baseY;
        this.offsetIntX = offsetIntX;
        this.offsetIntY = offsetIntY;
        this.direction = direction;
        this.itemSize = itemSize;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.widthRange = widthRange;
        this.heightRange = heightRange;
    }

    public void setLimits(int radiusX, int radiusY, float centerX, float centerY) {
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        this.centerX = centerX;
        this.centerY = centerY;
        int radius = radiusX > radiusY ? radiusX : radiusY;
        bounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    public void start(float posX, float posY, float velX, float velY) {
        super.duration = this.duration;
        this.startPosX = posX;
        this.startPosY = posY;
        // Travel is velocity times duration, e.g. velX 0.5 over 300 ms gives 150.
        this.deltaX = super.duration * velX;
        this.deltaY = super.duration * velY;
        this.throwing = false;
        // The first view continues from its present translation, and the return phase later starts
        // from currentX + deltaX.
        currentX = ViewHelper.getTranslationX(firstView);
        currentY = ViewHelper.getTranslationY(firstView);
        this.returning = false;
        super.interpolator = decelerator;
        // 判定滑動終點是否已經超出區域的界線，而且滑動軌跡會不會經過區域內
        if (isOutOfBounds()) {
            float endX = startPosX + deltaX;
            float endY = startPosY + deltaY;
            // This is the distance from the region center to the fling segment; comparing it with
            // both radii means that passing within the larger radius counts as a hit.
            double distance = pointLineDistance(startPosX, startPosY, endX, endY, centerX, centerY);
            if (distance < radiusX || distance < radiusY) {
                throwing = true;
                reached = false;
                // The extra 100 ms matches the window in animateThrow where the scale and the pull
                // toward the center are applied. The travel is recomputed to cover it, e.g. 300 ms
                // at 0.5 becomes 400 ms and 200.
                super.duration += 100;
                this.deltaX = velX * super.duration;
                this.deltaY = velY * super.duration;
            }
        }
        start();
    }

    /**
     * Reports whether the fling's end point has crossed the region edge that faces the direction,
     * e.g. for XMIN whether endX is less than centerX + radiusX, for YMAX whether endY is greater
     * than centerY - radiusY.
     */
    private boolean isOutOfBounds() {
        float endX = startPosX + deltaX;
        float endY = startPosY + deltaY;
        switch (direction) {
            case XMIN:
                if (endX < centerX + radiusX) {
                    return true;
                }
                break;
            case XMAX:
                if (endX > centerX - radiusX) {
                    return true;
                }
                break;
            case YMIN:
                if (endY < centerY + radiusY) {
                    return true;
                }
                break;
            case YMAX:
                if (endY > centerY - radiusY) {
                    return true;
                }
                break;
        }
        return false;
    }

    private void checkInside(float startX, float startY) {
        if (bounds.contains(startX, startY)) {
            reached = true;
        }
    }

    /**
     * Applies the same per-direction edge test as isOutOfBounds to the current throw position.
     * Only this method and checkInside set reached, and start clears it for a new throw.
     */
    private void checkBoundary(float startX, float startY) {
        switch (direction) {
            case XMIN:
                if (startX < centerX + radiusX) {
                    reached = true;
                }
                break;
            case XMAX:
                if (startX > centerX - radiusX) {
                    reached = true;
                }
                break;
            case YMIN:
                if (startY < centerY + radiusY) {
                    reached = true;
                }
                break;
            case YMAX:
                if (startY > centerY - radiusY) {
                    reached = true;
                }
                break;
        }
    }

    private double pointLineDistance(float startPosX, float startPosY, float endPosX,
            float endPosY, float pX, float pY) {
        // Finds the distance from point P to segment AB using side lengths only.
        double ab = distance(startPosX, startPosY, endPosX, endPosY);
        double ap = distance(startPosX, startPosY, pX, pY);
        double bp = distance(endPosX, endPosY, pX, pY);
        // An exact match of the float sum means P lies on the segment.
        if (bp + ap == ab) {
            return 0;
        } else if (ab > 1e-6) {
            double bb = bp * bp;
            double aa = ab * ab;
            double pp = ap * ap;
            // By the law of cosines, an angle at A of 90 degrees or more makes A the segment's
            // nearest point; the next branch does the same for B.
            if (bb >= aa + pp) {
                return ap;
            } else if (pp >= aa + bb) {
                return bp;
            } else {
                // Otherwise the height over AB comes from Heron's area, e.g. A(0,0), B(4,0) and
                // P(2,3) give ab 4, ap and bp about 3.606, p about 5.606, s 6, and 2 * 6 / 4 = 3.
                double p = (ab + ap + bp) / 2;
                double s = Math.sqrt(p * (p - ab) * (p - ap) * (p - bp));
                return 2 * s / ab;
            }
        } else {
            return ap;
        }
    }

    private double distance(float startX, float startY, float endX, float endY) {
        float dx = startX - endX;
        float dy = startY - endY;
        return Math.sqrt((dx * dx) + (dy * dy));
    }

    public void setOffset(float x, float y) {
        float itemWidth = widthRange;
        float itemHeight = heightRange;
        // Maps x across widthRange from anchorX onto offsetIntX - itemSize to offsetIntX +
        // itemSize, e.g. itemSize 10, widthRange 200 and x - anchorX 50 give offsetIntX - 5.
        offsetX = 2 * itemSize * (x - anchorX) / itemWidth - itemSize + offsetIntX;
        offsetY = 2 * itemSize * (y - anchorY) / itemHeight - itemSize + offsetIntY;
    }

    @Override
    public void finish() {
        // super.finish applies progress 1 first, so the phase that ends is drawn at its final
        // frame before the next step is chosen.
        super.finish();
        if (throwing) {
            throwing = false;
            itemInfo.onThrowFinished();
        } else if (!returning) {
            // A first tween that ends without a throw begins the return. The accelerator replaces
            // the decelerator, and the second view's current translation is saved in savedScaleX/Y
            // as its return start. The inherited no-argument start then reruns the tween with the
            // same duration.
            returning = true;
            super.interpolator = accelerator;
            this.savedScaleX = ViewHelper.getTranslationX(secondView);
            this.savedScaleY = ViewHelper.getTranslationY(secondView);
            start();
        } else {
            returning = false;
            itemInfo.onReturnFinished();
        }

    }

    @Override
    protected void applyProgress(float value) {
        if (throwing) {
            animateThrow(value);
        } else if (returning) {
            animateReturn(value);
        } else {
            animateDrag(value);
        }
    }

    private void animateThrow(float value) {
        float dx = currentX + deltaX * value;
        float dy = currentY + deltaY * value;
        float posX = baseX + dx;
        float posY = baseY + dy;
        // Until the view enters the region, its scale is recorded each frame, so the later shrink
        // starts from the scale it had on arrival.
        if (!reached) {
            checkInside(posX, posY);
            checkBoundary(posX, posY);
            previousX = ViewHelper.getScaleX(firstView);
            previousY = ViewHelper.getScaleY(firstView);
        }
        if (reached) {
            float cx = centerX - baseX;
            float cy = centerY - baseY;
            if (gestureAnimation.isRunning()) {
                gestureAnimation.cancel();
                gestureAnimation.updateTarget(posX, posY);
            } else {
                setOffset(posX, posY);
                ViewHelper.setTranslationX(secondView, offsetX);
                ViewHelper.setTranslationY(secondView, offsetY);
            }
            float f = 0;
            // f rises from 0 to 1 only in the last 100 ms, e.g. duration 400 and elapsed 350 give
            // (100 - 400 + 350) / 100 = 0.5 before interpolation. Earlier frames leave f at 0 and
            // the scale untouched.
            if (super.duration - elapsed <= 100) {
                f = interpolator.getInterpolation((100f - super.duration + elapsed) / 100f);
                ViewHelper.setScaleX(firstView, previousX - f * (previousX - targetScaleFactor));
                ViewHelper.setScaleY(firstView, previousY - f * (previousY - targetScaleFactor));
            }
            // At f 0 the first view follows the fling plus the second view's frame offset. As f
            // reaches 1 the dx term cancels, leaving offsetX - offsetIntX + cx, where cx is the
            // region center relative to baseX.
            ViewHelper.setTranslationX(firstView, offsetX + dx - offsetIntX - f * (dx - cx));
            ViewHelper.setTranslationY(firstView, offsetY + dy - offsetIntY - f * (dy - cy));
        } else {
            if (gestureAnimation.isRunning()) {
                gestureAnimation.updateTarget(posX, posY);
            } else {
                ViewHelper.setTranslationX(firstView, dx);
                ViewHelper.setTranslationY(firstView, dy);
                setOffset(posX, posY);
                ViewHelper.setTranslationX(secondView, offsetX);
                ViewHelper.setTranslationY(secondView, offsetY);
            }
        }
    }

    private void animateDrag(float value) {
        float dx = currentX + deltaX * value;
        float dy = currentY + deltaY * value;
        float posX = baseX + dx;
        float posY = baseY + dy;
        // While the zoom is still running, it receives the absolute position as its new target
        // instead of the views being moved here.
        if (gestureAnimation.isRunning()) {
            gestureAnimation.updateTarget(posX, posY);
        } else {
            ViewHelper.setTranslationX(firstView, dx);
            ViewHelper.setTranslationY(firstView, dy);
            setOffset(posX, posY);
            ViewHelper.setTranslationX(secondView, offsetX);
            ViewHelper.setTranslationY(secondView, offsetY);
        }
    }

    private void animateReturn(float value) {
        // Both views slide linearly from where the first phase left them to translation 0.
        ViewHelper.setTranslationX(firstView, (1 - value) * (currentX + deltaX));
        ViewHelper.setTranslationY(firstView, (1 - value) * (currentY + deltaY));
        ViewHelper.setTranslationX(secondView, (1 - value) * (savedScaleX));
        ViewHelper.setTranslationY(secondView, (1 - value) * (savedScaleY));
        float scale;
        // A targetScale of exactly 1 leaves the scale alone. Otherwise the scale runs from
        // targetScale to 1, e.g. 0.8 at value 0.5 gives 0.9.
        if (targetScale == 1) {
            return;
        } else if (targetScale > 1) {
            scale = targetScale - value * (targetScale - 1);
        } else {
            scale = targetScale + value * (1 - targetScale);
        }
        ViewHelper.setScaleX(firstView, scale);
        ViewHelper.setScaleY(firstView, scale);
    }

    /**
     * Sets the scale the return phase starts from; setTargetScale instead sets the scale a throw
     * shrinks toward.
     */
    public void setScale(float scale) {
        this.targetScale = scale;
    }

    public void setTargetScale(float targetScale) {
        this.targetScaleFactor = targetScale;
    }

    @Override
    public void setDuration(long duration) {
        // Takes effect at the next four-argument start, which copies it into the superclass
        // duration.
        this.duration = duration;
    }

    @Override
    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;

    }
}
