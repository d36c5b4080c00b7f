/*
 * Draws a translucent circle that grows from the touch point over the image. ACTION_DOWN records
 * the point and maximum radius and starts redrawing. Each dispatchDraw paints the circle clipped
 * to the view bounds and, while it is below the maximum, schedules another draw 10 ms later and
 * grows the radius by rippleSpeed. On release or cancel, a press shorter than the long-press
 * timeout raises the speed so the circle finishes quickly, while a longer press resets at once.
 * rippleSpeed and longPressTimeout are static, so every instance shares them.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 模仿水波纹效果的ImageView
 */
public class ImitateAndroidLImageView extends ImageView {

    /*
     * 波纹最大半径
     */
    private int maxRadius;

    /**
     * 当前波纹半径
     */
    private int radius;

    /**
     * Set to 60 by finishRipple and to 10 by resetRipple. Because the field is static, a change
     * made by one instance also affects every other instance.
     */
    private static int rippleSpeed = 30;
    /*
     * 绘制区域的左上角坐标
     */
    private int clipLeft;
    private int clipTop;

    /*
     * View的宽和高
     */
    private int viewWidth;
    private int viewHeight;

    private Paint ripplePaint;
    private Paint clearPaint;

    private boolean rippling;

    private int touchX;
    private int touchY;

    /**
     * Zero means no press is recorded, so only the first ACTION_DOWN after a reset sets the start
     * time.
     */
    private long pressStartTime = 0;
    private static int longPressTimeout;//长按的时机

    public ImitateAndroidLImageView(Context context) {
        this(context, null);
        initPaints();
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
    }

    public ImitateAndroidLImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaints();
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
    }

    public ImitateAndroidLImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
    }

    private void initPaints() {
        ripplePaint = new Paint();
        clearPaint = new Paint();
        ripplePaint.setColor(Color.parseColor("#4dffffff"));//alpha是30%
        clearPaint.setColor(Color.parseColor("#00000000"));//alpha完全透明
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super.onTouchEvent is never called and every event is consumed, so release reaches
        // callers only through ReleaseListener, and only on ACTION_UP.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (pressStartTime == 0) {
                    pressStartTime = SystemClock.elapsedRealtime();
                }
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                computeMaxRadius();//计算波纹最大半径
                rippling = true;//按下即开始
                postInvalidateDelayed(10);
                break;
            case MotionEvent.ACTION_UP:
                finishRipple();
                if (listener != null)
                    listener.onRelease(this);
                break;
            case MotionEvent.ACTION_CANCEL:
                finishRipple();
                break;
        }
        return true;
    }

    /**
     * 计算波纹最大半径
     */
    private void computeMaxRadius() {
        // The radius is measured along the longer side. For a 400×200 view, touchX 100 gives 800
        // and touchX 300 gives 200+300=500.
        if (viewWidth > viewHeight) {//宽大于高时以宽为准
            if (touchX < viewWidth / 2) {
                maxRadius = viewWidth * 2;
            } else
                maxRadius = viewWidth / 2 + touchX;
        } else {//否则以高为准
            if (touchY < viewHeight / 2) {
                maxRadius = viewHeight * 2;
            } else
                maxRadius = viewHeight / 2 + touchY;
        }
    }

    /**
     * 完成波纹效果
     */
    private void finishRipple() {
        long current = SystemClock.elapsedRealtime();
        // Releasing after the long-press timeout clears the ripple at once instead of letting it
        // finish growing.
        if ((current - pressStartTime) < longPressTimeout) {//按下时间短于长按时长时加快波纹扩散，否则直接重置
            rippleSpeed = 60;
            postInvalidate();
        } else resetRipple();
    }

    /**
     * 重置波纹
     */
    private void resetRipple() {
        pressStartTime = 0;
        rippleSpeed = 10;
        rippling = false;
        radius = 0;
        postInvalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!rippling) return;
        canvas.drawRect(clipLeft, clipTop, clipLeft + viewWidth, clipTop + viewHeight, clearPaint);
        canvas.save();
        canvas.clipRect(clipLeft, clipTop, clipLeft + viewWidth, clipTop + viewHeight);
        canvas.drawCircle(touchX, touchY, radius, ripplePaint);
        canvas.restore();

        // Growth is one rippleSpeed step for every 10 ms frame. At speed 30, a maximum of 800
        // takes 27 steps, and reaching it resets the ripple.
        if (radius < maxRadius) {
            postInvalidateDelayed(10, clipLeft, clipTop, clipLeft + viewWidth, clipTop + viewHeight);
            radius += rippleSpeed;
        } else resetRipple();//如果波纹半径达到最大半径，重置波纹
    }

    interface ReleaseListener {
        void onRelease(View v);
    }

    private ReleaseListener listener;

    public void setDoSomethingListener(ReleaseListener listener) {
        this.listener = listener;
    }
}
