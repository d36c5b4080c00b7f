package com.evrotia.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * 提供3D变换动画
 */
public final class ViewTransformAnimation extends Animation {
    /**
     * Whether to use the 3.0 API or the 1.0 (Animation) version.
     */
    public static final boolean useLegacyApi = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;

    /**
     * Weak keys let views be garbage-collected. The map holds one instance per view.
     */
    private static final WeakHashMap<View, ViewTransformAnimation> animators =
            new WeakHashMap<View, ViewTransformAnimation>();

    private final Camera camera = new Camera();

    private boolean hasPivot;
    private float pivotX;
    private float pivotY;
    private float rotationX;
    private float rotationY;
    private float rotationZ;
    private float alpha = 1;
    private float scaleX = 1;
    private float scaleY = 1;
    private float translationX;
    private float translationY;
    private final RectF bounds = new RectF();
    private final RectF tempBounds = new RectF();
    private final Matrix matrix = new Matrix();
    private final WeakReference<View> viewRef;

    public static ViewTransformAnimation getFor(View view) {
        ViewTransformAnimation animator = animators.get(view);
        // Replaced when another animation has taken this one's place on the view. A detached
        // instance would no longer affect drawing.
        if (animator == null || animator != view.getAnimation()) {
            animator = new ViewTransformAnimation(view);
            animators.put(view, animator);
        }
        return animator;
    }

    private ViewTransformAnimation(View view) {
        // Zero duration plus fill-after keeps applyTransformation in effect after the animation
        // ends, so the stored values persist.
        setDuration(0);
        setFillAfter(true);
        view.setAnimation(this);
        viewRef = new WeakReference<View>(view);
    }

    /**
     * 设置当前View的透明度
     * @param alpha 透明度
     */
    public void setAlpha(float alpha) {
        // Alpha does not change the drawn area, so invalidating the view itself is enough.
        if (this.alpha != alpha) {
            this.alpha = alpha;
            View view = viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    /**
     * 获取当前View的Z轴旋转角度，默认为0
     */
    public float getRotationZ() {
        return rotationZ;
    }

    /**
     * 设置当前View的Z轴旋转角度
     * @param rotationZ Z轴旋转角度
     */
    public void setRotationZ(float rotationZ) {
        if (this.rotationZ != rotationZ) {
            // The old area is saved first so invalidateParent repaints the union of old and new
            // bounds. Without it, the old area keeps stale pixels.
            saveBounds();
            this.rotationZ = rotationZ;
            invalidateParent();
        }
    }

    /**
     * 获取当前View的X轴缩放因子，默认为1
     */
    public float getScaleX() {
        return scaleX;
    }

    /**
     * 设置当前View的X轴缩放因子
     * @param scaleX X轴缩放因子
     */
    public void setScaleX(float scaleX) {
        if (this.scaleX != scaleX) {
            saveBounds();
            this.scaleX = scaleX;
            invalidateParent();
        }
    }

    /**
     * 获取当前View的Y轴缩放因子，默认为1
     */
    public float getScaleY() {
        return scaleY;
    }

    /**
     * 设置当前View的Y轴缩放因子
     * @param scaleY Y轴缩放因子
     */
    public void setScaleY(float scaleY) {
        if (this.scaleY != scaleY) {
            saveBounds();
            this.scaleY = scaleY;
            invalidateParent();
        }
    }

    /**
     * 获取当前View的X轴移动的距离，默认为0
     */
    public float getTranslationX() {
        return translationX;
    }

    /**
     * 设置当前View的X轴移动的距离
     * @param translationX X轴移动的距离
     */
    public void setTranslationX(float translationX) {
        if (this.translationX != translationX) {
            saveBounds();
            this.translationX = translationX;
            invalidateParent();
        }
    }

    /**
     * 获取当前View的Y轴移动的距离，默认为0
     */
    public float getTranslationY() {
        return translationY;
    }

    /**
     * 设置当前View的Y轴移动的距离
     * @param translationY Y轴移动的距离
     */
    public void setTranslationY(float translationY) {
        if (this.translationY != translationY) {
            saveBounds();
            this.translationY = translationY;
            invalidateParent();
        }
    }

    private void saveBounds() {
        View view = viewRef.get();
        if (view != null) {
            computeBounds(bounds, view);
        }
    }

    private void invalidateParent() {
        View view = viewRef.get();

        if (view == null || view.getParent() == null) {
            return;
        }

        // Reuses a preallocated rect to avoid an allocation on every change.
        RectF tempBounds = this.tempBounds;
        computeBounds(tempBounds, view);
        tempBounds.union(bounds);

        ((View) view.getParent()).invalidate(
                (int) Math.floor(tempBounds.left),
                (int) Math.floor(tempBounds.top),
                (int) Math.ceil(tempBounds.right),
                (int) Math.ceil(tempBounds.bottom));
    }

    /**
     * 计算当前View X、Y轴平移、缩放、Z轴旋转x、y、z轴旋转后的边界范围
     * @param bounds 计算好的边界范围
     * @param view View对象
     */
    private void computeBounds(RectF bounds, View view) {
        bounds.set(0, 0, view.getWidth(), view.getHeight());

        Matrix m = this.matrix;
        m.reset();
        buildMatrix(m, view);
        m.mapRect(bounds);
        // mapRect gives view-local coordinates. The offset moves them into the parent's
        // coordinates, which is what the parent's invalidate expects.
        bounds.offset(view.getLeft(), view.getTop());

        // Keeps left ≤ right and top ≤ bottom before the rect is unioned and invalidated.
        if (bounds.right < bounds.left) {
            final float f = bounds.right;
            bounds.right = bounds.left;
            bounds.left = f;
        }
        if (bounds.bottom < bounds.top) {
            final float f = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = f;
        }
    }

    /**
     * 构建变换矩阵
     * @param m  变换后的矩阵
     * @param view view对象
     */
    private void buildMatrix(Matrix m, View view) {
        final float w = view.getWidth();
        final float h = view.getHeight();
        // The pivot defaults to the view's centre.
        final float px = hasPivot ? pivotX : w / 2.0f;
        final float py = hasPivot ? pivotY : h / 2.0f;

        final float rx = rotationX;
        final float ry = rotationY;
        final float rz = rotationZ;
        if (rx != 0 || ry != 0 || rz != 0) {
            final Camera c = camera;
            c.save();
            c.rotateX(rx);
            c.rotateY(ry);
            c.rotateZ(-rz);
            c.getMatrix(m);
            c.restore();
            // Moves the pivot to the origin, rotates, then moves it back, so rotation turns about
            // the pivot.
            m.preTranslate(-px, -py);
            m.postTranslate(px, py);
        }

        final float sx = scaleX;
        final float sy = scaleY;
        if (sx != 1.0f || sy != 1.0f) {
            m.postScale(sx, sy);
            // postScale scales about the origin. This shift keeps the pivot fixed. Example: w=100,
            // px=50, sx=2 gives a shift of -0.5*(200-100) = -50, so x=50 scales to 100 and returns
            // to 50. A zero width or height gives NaN here.
            m.postTranslate(-(px / w) * ((w * sx) - w), -(py / h) * ((h * sy) - h));
        }

        // Applied last, so translation is neither scaled nor rotated.
        m.postTranslate(translationX, translationY);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        View view = viewRef.get();
        if (view != null) {
            // Writes the stored alpha and matrix into each frame's transformation. Nothing is
            // applied once the view is gone.
            t.setAlpha(alpha);
            buildMatrix(t.getMatrix(), view);
        }
    }
}
