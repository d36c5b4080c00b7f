/*
 * A ViewPager whose own touch handling never pages and whose layout pass places none of its
 * children.
 */
package jb.activity.mbook.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GuidePageManager extends ViewPager {
    private Context context;

    /**
     * Two-argument constructor, the form used when the view is inflated from XML.
     */
    public GuidePageManager(final Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        init();
    }

    private void init() {
    }

    // Consumes every touch so the pages cannot be swiped.
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    // Intentionally lays out nothing.
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

}
