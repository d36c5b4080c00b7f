package jb.activity.mbook.business.tab;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import jb.activity.mbook.business.setting.skin.SkinResourceLoader;

/**
 * The main screen's bottom tabs: shelf, store, discover, sort and account, one child view each
 * in the given bar, coloured and iconed by the current skin.
 */
public class TabBar implements View.OnClickListener {

    public interface OnTabItemClickListener {
        void switchFragment(int index);
    }

    private final ViewGroup bar;
    private OnTabItemClickListener listener;
    private int selectedIndex = -1;
    private List<Drawable> normalIcons;
    private List<Drawable> selectedIcons;

    public TabBar(View bar) {
        this.bar = (ViewGroup) bar;
        for (int i = 0; i < this.bar.getChildCount(); i++) {
            View tab = this.bar.getChildAt(i);
            tab.setTag(i);
            tab.setOnClickListener(this);
        }
        refreshSkin();
    }

    public void setOnTabItemClickListener(OnTabItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        selectTab((Integer) v.getTag());
    }

    /** Marks the tab and tells the listener to show its page. */
    public void selectTab(int index) {
        setSelected(index);
        if (listener != null) {
            listener.switchFragment(index);
        }
    }

    /** Marks the tab only. */
    public void setSelected(int index) {
        selectedIndex = index;
        refresh();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Reloads the skin's icons and colours. */
    public void refreshSkin() {
        normalIcons = SkinResourceLoader.getTabIconsNormal(bar.getContext());
        selectedIcons = SkinResourceLoader.getTabIconsSelected(bar.getContext());
        refresh();
    }

    public void refresh() {
        int normalColor = SkinResourceLoader.getTabBarTextNormalColor(bar.getContext());
        int selectedColor = SkinResourceLoader.getTabBarTextSelectedColor(bar.getContext());
        for (int i = 0; i < bar.getChildCount() && i < normalIcons.size(); i++) {
            if (!(bar.getChildAt(i) instanceof TextView)) {
                continue;
            }
            TextView tab = (TextView) bar.getChildAt(i);
            boolean selected = i == selectedIndex;
            tab.setSelected(selected);
            tab.setTextColor(selected ? selectedColor : normalColor);
            tab.setCompoundDrawablesWithIntrinsicBounds(null,
                    (selected ? selectedIcons : normalIcons).get(i), null, null);
        }
    }
}
