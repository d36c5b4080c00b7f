/*
 * Draws one numeric string centred on a fixed line and rolls it upward into the next value. setNum
 * moves the shown value into currentNum and the new one into nextNum, then startAnimation drives
 * animProgress from 0 to 1. Each animation update redraws through onDraw, which offsets both
 * strings by that progress.
 */
package jb.activity.mbook.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import jb.activity.mbook.utils.DisplayUtils;

public class AwesomeNumView extends View {

    private int viewWidth, lineHeight;
    private Paint paint;
    private boolean changed;
    private String currentNum = "0.0", nextNum = "";
    private float animProgress = 0f;
    private ValueAnimator animator;

    public AwesomeNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.lineHeight = DisplayUtils.dpToPx(50f);
        // The text is centred at half the screen width, not half the view's own width.
        this.viewWidth = (int) DisplayUtils.getScreenWidth(context);
        paint = new Paint();
        paint.setTextSize(DisplayUtils.dpToPx(40f));
        paint.setColor(Color.parseColor("#333333"));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setNum(String num) {
        // Compares against the value being rolled in, if any. E.g. from the start state ("0.0",
        // ""), setNum("5") gives current "0.0" and next "5"; then setNum("7") gives current "5"
        // and next "7"; passing "7" again returns without animating.
        String shownNum = TextUtils.isEmpty(nextNum) ? currentNum : nextNum;
        changed = TextUtils.isEmpty(shownNum) || !shownNum.equals(num);
        if (!changed) {
            return;
        }
        if (TextUtils.isEmpty(currentNum)) {
            this.currentNum = num;
        } else {
            if (!TextUtils.isEmpty(nextNum)) {
                this.currentNum = nextNum;
            }
            this.nextNum = num;
        }
        startAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (TextUtils.isEmpty(currentNum)) {
            return;
        }
        // At progress 0 the old value sits at baseline lineHeight/2 and the new one at lineHeight;
        // at 1 they are at 0 and lineHeight/2, so the new value ends where the old one started.
        canvas.drawText(currentNum, viewWidth / 2, lineHeight / 2 - animProgress * lineHeight / 2f, paint);
        canvas.drawText(nextNum, viewWidth / 2, lineHeight - animProgress * lineHeight / 2f, paint);
    }

    private void startAnimation() {
        // Every call cancels the running animator before starting a new one that updates animProgress.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }
}
