package com.obvino.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

/**
 * Tab strip over a HorizonScrollLayout: a row of tab texts, a bar under the selected tab that
 * follows the pager's scroll position, and a divider line.
 */
public class NavigationView extends LinearLayout implements View.OnClickListener, HorizonScrollLayout.OnScrollListener {

    public interface OnTabClickListener {
        void onTabClick(int index, View tab);
    }

    private final LinearLayout tabRow;
    private final FrameLayout barTrack;
    private final View tabBar;
    private final View dividerLine;
    private final ArrayList<TextView> tabViews = new ArrayList<TextView>();
    private OnTabClickListener listener;
    private int selected = 0;
    private int selColor;
    private int unselColor;

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.navigation_bg);
        selColor = getResources().getColor(R.color.navigation_text_selected);
        unselColor = getResources().getColor(R.color.navigation_text_normal);
        tabRow = new LinearLayout(context);
        tabRow.setOrientation(HORIZONTAL);
        addView(tabRow, new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.navigation_tab_height)));
        barTrack = new FrameLayout(context);
        tabBar = new View(context);
        tabBar.setBackgroundResource(R.color.navigation_text_selected);
        barTrack.addView(tabBar, new FrameLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
        addView(barTrack, new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.navigation_bar_height)));
        dividerLine = new View(context);
        dividerLine.setBackgroundResource(R.color.navigation_divider);
        addView(dividerLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    public void setOnTabClickListenser(OnTabClickListener listener) {
        this.listener = listener;
    }

    public void setTabs(List<String> names) {
        tabRow.removeAllViews();
        tabViews.clear();
        for (int i = 0; i < names.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(names.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setTag(i);
            tab.setOnClickListener(this);
            tabRow.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabViews.add(tab);
        }
        selected = Math.min(selected, Math.max(0, names.size() - 1));
        refreshTabs();
    }

    /**
     * Recolours the tabs for the selected index and sizes the bar to one tab.
     */
    public void refreshTabs() {
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setTextColor(i == selected ? selColor : unselColor);
            tabViews.get(i).setSelected(i == selected);
        }
        if (tabViews.isEmpty()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                int w = getWidth() / tabViews.size();
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tabBar.getLayoutParams();
                lp.width = w;
                tabBar.setLayoutParams(lp);
                tabBar.setTranslationX(w * selected);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        selected = index;
        refreshTabs();
        if (listener != null) {
            listener.onTabClick(index, v);
        }
    }

    /**
     * Follows the pager: once it rests on one screen (start and end screen equal), that screen's
     * tab becomes the selected one.
     */
    @Override
    public void onScrollChanged(int startId, int endId, int oldStartId, int oldEndId, int oldScroll, int newScroll) {
        if (startId == endId && startId != selected && startId >= 0 && startId < tabViews.size()) {
            selected = startId;
            refreshTabs();
        }
    }

    /**
     * Skin: strip background, bar drawable, and tab text colours (normal, selected).
     */
    public void applySkin(Drawable background, Drawable barDrawable, int normalColor, int selectedColor) {
        if (background != null) {
            setBackgroundDrawable(background);
        }
        if (barDrawable != null) {
            tabBar.setBackgroundDrawable(barDrawable);
        }
        unselColor = normalColor;
        selColor = selectedColor;
        refreshTabs();
    }

    public void setSelColor(int color) {
        selColor = color;
    }

    public void setUnselColor(int color) {
        unselColor = color;
    }

    public void setTabBarHeight(int height) {
        barTrack.getLayoutParams().height = height;
        barTrack.requestLayout();
    }

    public void setTabBarLineDrawableById(int resId) {
        if (resId != 0) {
            tabBar.setBackgroundResource(resId);
        }
    }

    public void setTabBarBackgroundColor(int color) {
        barTrack.setBackgroundDrawable(new ColorDrawable(color));
    }

    public void setDividerLineColor(int color) {
        dividerLine.setBackgroundColor(color);
    }
}
