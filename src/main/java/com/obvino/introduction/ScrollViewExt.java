/*
 * Extends ScrollView to report scrolling and stopping through the single public scrollListener.
 * onScrollChanged reports scrolling and clears scrollPending. computeScroll, which runs during
 * drawing, reports a stop when no scroll change has arrived since its previous call, and this is
 * how the end of a fling is detected; it can report a stop on every such call, not just once. A
 * cancelled touch and a mostly horizontal drag seen by the gesture detector also report a stop.
 */
package com.obvino.introduction;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 可获知是否处于滚动状态的扩展视图
 *
 */
public class ScrollViewExt extends ScrollView {
    private boolean scrollPending = false;
    private GestureDetector gestureDetector = new GestureDetector(
            new GestureListener());

    public ScrollViewExt(Context context) {
        super(context);
    }

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector sees every event before ScrollView handles it, so horizontal drags are
        // detected even while the view scrolls.
        gestureDetector.onTouchEvent(ev);

        if (MotionEvent.ACTION_CANCEL == ev.getAction()) {
            if (scrollListener != null) {
                scrollListener.onScrollStopped();
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scrollPending = false;
        if (scrollListener != null) {
            scrollListener.onScrolling();
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        if (scrollPending && scrollListener != null) { // 惯性滚动结束后补发停止回调
            scrollListener.onScrollStopped();
        }

        scrollPending = true; // 在滑动惯性时，onScrollChanged将不断触发，而惯性终结时，computeScroll将完成终结
    }

    /**
     * 手势监听
     */

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down lets the detector go on to deliver onScroll for the same
            // gesture.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // Magnitudes of the distances are compared, not their signs.
            if (Math.abs(distanceX) > Math.abs(distanceY)
                    && scrollListener != null) { // 通知滚动停止
                scrollListener.onScrollStopped();
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {

            return false;
        }

    }

    public interface ScrollListener {

        public void onScrolling();

        public void onScrollStopped();
    }

    /**
     * Public and possibly null; every callback site checks it before use.
     */
    public ScrollListener scrollListener;
}
