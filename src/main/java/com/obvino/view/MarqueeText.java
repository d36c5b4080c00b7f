package com.obvino.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One-line title that scrolls sideways when it is wider than the room given to it.
 */
public class MarqueeText extends TextView implements Runnable {
    private long startDelay = 1000L;
    private long stepDelay = 50L;
    private int offset;
    private int overflow;
    private boolean scrolling;

    public MarqueeText(Context context) {
        super(context);
        setSingleLine(true);
    }

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }

    /**
     * @param startDelay ms before the text starts to move, and its pause at each end
     * @param stepDelay  ms between two one-pixel steps
     */
    public void setScrollTiming(long startDelay, long stepDelay) {
        this.startDelay = startDelay;
        this.stepDelay = stepDelay;
    }

    /**
     * Shows the text; it scrolls when it is wider than lineWidth pixels.
     */
    public void showText(String text, float lineWidth) {
        stopScroll();
        setText(text);
        float textWidth = text == null ? 0 : getPaint().measureText(text);
        overflow = (int) Math.ceil(textWidth - lineWidth);
        if (overflow > 0) {
            scrolling = true;
            postDelayed(this, startDelay);
        }
    }

    public void stopScroll() {
        scrolling = false;
        removeCallbacks(this);
        offset = 0;
        scrollTo(0, 0);
    }

    @Override
    public void run() {
        if (!scrolling) {
            return;
        }
        if (offset >= overflow) {
            offset = 0;
            scrollTo(0, 0);
            postDelayed(this, startDelay);
            return;
        }
        offset++;
        scrollTo(offset, 0);
        postDelayed(this, offset >= overflow ? startDelay : stepDelay);
    }
}
