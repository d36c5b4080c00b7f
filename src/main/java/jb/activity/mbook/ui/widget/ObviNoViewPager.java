/*
 * A ViewPager whose touch scrolling can be switched off and which draws its children by distance
 * from its own centre, nearest last, so the middle page overlaps its neighbours. setScrollable
 * gates both touch interception and handling. getChildDrawingOrder caches the distance ranking and
 * rebuilds it at the start of each drawing pass.
 */
package jb.activity.mbook.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import jb.activity.mbook.utils.log.Logger;

public class ObviNoViewPager extends ViewPager {

    private boolean scrollable = true;

    private ArrayList<Integer> sortedIndexes = new ArrayList<>();

    private SparseIntArray indexMap = new SparseIntArray();

    public ObviNoViewPager(Context context) {
        this(context, null);
    }

    public ObviNoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With scrolling off, touches are neither intercepted nor handled here, so they reach the
        // pages.
        boolean result = scrollable && super.onTouchEvent(ev);
        Logger.log("onTouch===>"+result);
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = scrollable && super.onInterceptTouchEvent(ev);
        Logger.log("onInterceptTouchEvent===>"+result);
        return result;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    private void init() {
        // Pages may draw into the padding, so neighbours show beside the current page.
        setClipToPadding(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    // 离中心越近的子视图越晚绘制，显示在最上层
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The ranking is rebuilt on the first index of each pass or when the child count changed.
        // A repeated distance gets +1 so each child has its own key. E.g. distances 0, 300, 300
        // become keys 0, 300, 301; i = 0 returns the child at 301, and i = 2 returns the centred
        // one.
        if (i == 0 || indexMap.size() != childCount) {
            sortedIndexes.clear();
            indexMap.clear();
            int centerX = centerX(this);
            for (int j = 0; j < childCount; j++) {
                int distance = Math.abs(centerX - centerX(getChildAt(j)));
                if (indexMap.get(distance, -1) != -1) {
                    distance += 1;
                }
                sortedIndexes.add(distance);
                indexMap.append(distance, j);
            }
            Collections.sort(sortedIndexes);
        }

        return indexMap.get(sortedIndexes.get(childCount - 1 - i));
    }

    private int centerX(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0] + view.getWidth() / 2;
    }
}
