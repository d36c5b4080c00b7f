package com.obvino.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager of full-size screens (its children). Screens change by snapToScreen (animated),
 * scrollToScreen / setCurrentScreen (at once) or by a horizontal drag when touch scrolling is on.
 */
public class HorizonScrollLayout extends ViewGroup {

    /** Told when the current screen changes. */
    public interface OnScreenChangeListener {
        void onScreenChange(int curScreen, int oldScreen);
    }

    /**
     * Told on every scroll step: the first and last screen in view now and before, and the scroll x
     * before and now. First and last are equal when the pager rests on one screen.
     */
    public interface OnScrollListener {
        void onScrollChanged(int startId, int endId, int oldStartId, int oldEndId, int oldScroll, int newScroll);
    }

    /** Asked by a page whether a drag at (x, y) may move the pager. */
    public interface ScrollListener {
        boolean onScrollCheck(float x, float y, int screenCurIndex, int screenCount);
    }

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private int curScreen;
    private int defaultScreen;
    private boolean layoutDone;
    private boolean bounceScroll = true;
    private boolean touchScroll = true;
    private boolean doubleTouchScroll;
    private boolean dragging;
    private float lastX;
    private float downX;
    private float downY;
    private OnScreenChangeListener screenListener;
    private OnScrollListener scrollListener;
    private Drawable shadow;
    private int shadowWidth;
    private boolean shadowRight = true;

    public HorizonScrollLayout(Context context) {
        this(context, null);
    }

    public HorizonScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity() * 4;
        setWillNotDraw(false);
    }

    public void setOnScrollListener(OnScreenChangeListener listener) {
        this.screenListener = listener;
    }

    public void setOnScrollPositionListenser(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public int getCurScreen() {
        return curScreen;
    }

    /** Screen shown at the first layout. */
    public void setDefaultScreen(int screen) {
        defaultScreen = screen;
        if (!layoutDone) {
            curScreen = screen;
        }
    }

    /** Allows dragging past the first and last screen (it springs back). */
    public void setBounceScroll(boolean bounce) {
        this.bounceScroll = bounce;
    }

    public void setTouchScroll(boolean touchScroll) {
        this.touchScroll = touchScroll;
    }

    /** With this on, a two-finger drag moves the pager even when touch scrolling is off. */
    public void setDoubleTouchForse2Scroll(boolean enabled) {
        this.doubleTouchScroll = enabled;
    }

    public void setShadow(Drawable shadow) {
        this.shadow = shadow;
        invalidate();
    }

    public void setShadowWidth(int width) {
        this.shadowWidth = width;
        invalidate();
    }

    public void setIsShadowRight(boolean right) {
        this.shadowRight = right;
        invalidate();
    }

    /** Moves to the screen at once. */
    public void setCurrentScreen(int screen) {
        scrollToScreen(screen);
    }

    /** Moves to the screen at once and reports the change. */
    public void scrollToScreen(int screen) {
        screen = clamp(screen);
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        scrollTo(screen * getWidth(), 0);
        setScreen(screen);
    }

    /** Slides to the screen and reports the change. */
    public void snapToScreen(int screen) {
        screen = clamp(screen);
        int dx = screen * getWidth() - getScrollX();
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(600, Math.abs(dx) + 200));
        setScreen(screen);
        invalidate();
    }

    private int clamp(int screen) {
        return Math.max(0, Math.min(screen, getChildCount() - 1));
    }

    private void setScreen(int screen) {
        int old = curScreen;
        curScreen = screen;
        if (old != screen && screenListener != null) {
            screenListener.onScreenChange(screen, old);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int cw = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int ch = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cw, ch);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, b - t);
        }
        if (!layoutDone || changed) {
            if (!layoutDone) {
                curScreen = clamp(defaultScreen);
            }
            layoutDone = true;
            scrollTo(curScreen * width, 0);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int width = getWidth();
        if (scrollListener != null && width > 0) {
            scrollListener.onScrollChanged(l / width, (l + width - 1) / width,
                    oldl / width, (oldl + width - 1) / width, oldl, l);
        }
    }

    private boolean canDrag(MotionEvent ev) {
        return touchScroll || (doubleTouchScroll && ev.getPointerCount() > 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (canDrag(ev) && Math.abs(ev.getX() - downX) > touchSlop
                        && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    lastX = ev.getX();
                }
                break;
            default:
                dragging = false;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!canDrag(ev)) {
                    break;
                }
                int dx = (int) (lastX - ev.getX());
                lastX = ev.getX();
                int max = (getChildCount() - 1) * getWidth();
                int x = getScrollX() + dx;
                if (!bounceScroll) {
                    x = Math.max(0, Math.min(x, max));
                }
                scrollTo(x, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float v = velocityTracker.getXVelocity();
                int target = getWidth() == 0 ? curScreen : (getScrollX() + getWidth() / 2) / getWidth();
                if (v > minFlingVelocity) {
                    target = curScreen - 1;
                } else if (v < -minFlingVelocity) {
                    target = curScreen + 1;
                }
                snapToScreen(target);
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadow != null && shadowWidth > 0 && getChildCount() > 0) {
            // The shadow sits on the edge of the first screen, on its right or left side.
            int edge = shadowRight ? getWidth() : 0;
            int left = shadowRight ? edge : edge - shadowWidth;
            shadow.setBounds(left, 0, left + shadowWidth, getHeight());
            shadow.draw(canvas);
        }
    }
}
