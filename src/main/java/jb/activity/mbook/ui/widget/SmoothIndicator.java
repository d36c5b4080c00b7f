package jb.activity.mbook.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots under a pager; the current page's dot is filled.
 */
public class SmoothIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int currentIndex;

    public SmoothIndicator(Context context) {
        this(context, null);
    }

    public SmoothIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** count dots, the one at index current. */
    public void setup(int count, int current) {
        this.count = Math.max(0, count);
        this.currentIndex = current;
        invalidate();
    }

    public void setCurrentIndex(int index) {
        this.currentIndex = index;
        invalidate();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        float radius = getHeight() / 2f;
        float gap = radius * 3;
        float start = (getWidth() - (count - 1) * gap) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == currentIndex ? 0xFFFFFFFF : 0x80FFFFFF);
            canvas.drawCircle(start + i * gap, radius, radius * (i == currentIndex ? 1f : 0.7f), paint);
        }
    }
}
