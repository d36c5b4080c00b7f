/*
 * Builds a label tab bar with a book list beneath it from one recommendation item. setData accepts
 * only a new item with a subtitle and RecInfos. renderData then builds the tab bar, sorts the
 * RecInfos into per-tab lists by their 1-based group number, and clicks the first tab to show its
 * list. Child 0 is the tab bar and child 1 the list, so buildItemList drops child 1 before a new
 * list is added. onClick handles both book rows, which carry an Integer index tag, and tab views.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvino.protocol.control.dataControl.RecItem;
import com.obvino.protocol.data.RecInfo;
import com.obvino.recom.RecomItem;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

/**
 * 按标签分组展示推荐书籍的视图：副标题以“_”分隔出2~3个标签，点击标签切换下方的书籍列表
 */
public class LabelItemView extends LinearLayout implements View.OnClickListener,
        RecomItem {
    private String[] tabNames;
    private ArrayList<TextView> tabViews;
    private Context context;
    /**
     * Keys are zero-based tab indexes; each value holds the RecInfos whose group maps to that tab.
     */
    private SparseArray<ArrayList<RecInfo>> itemsByTab;
    private RecViewFactory opener;
    /**
     * Index shared by tabViews and itemsByTab; selectTab sets it and onClick reads it to find the
     * tapped book.
     */
    private int selectedTab = 0;
    private RecItem data;
    private List<RecInfo> recInfos;

    public LabelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        this.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        this.setOrientation(LinearLayout.VERTICAL);
        opener = RecViewFactory.getInstance();
        if (itemsByTab == null) {
            itemsByTab = new SparseArray<>();
        } else {
            itemsByTab.clear();
        }
    }

    /**
     * 显示数据
     */
    private void renderData() {
        if (data != null && recInfos.size() > 0) {
            setTabLabels(data.getSubtitle());
            groupByTab();
            if (tabViews != null) {
                // performClick runs onClick on the first tab, which selects it and shows its list.
                // When no tab bar was built, the list for selectedTab is added directly instead.
                tabViews.get(0).performClick();
            } else if (itemsByTab != null && itemsByTab.size() > 0) {
                addView(buildItemList(itemsByTab.get(selectedTab)));
            }
        }
    }

    private void setTabLabels(String text) {
        // && binds tighter than ||, so only null or empty text returns early; text without "_"
        // splits into a single name. For example, "新书_热门_完结" gives three names.
        if (text == null || text.equals("") && !text.contains("_")) {
            return;
        }
        tabNames = text.split("_");
        View tabBar = buildTabBar(tabNames);
        if (tabBar != null) {
            addView(tabBar);
        }

    }

    private View buildTabBar(String[] tabs) {
        // The old tab bar and list are removed before the count check, so the view is empty even
        // when no bar is returned.
        removeAllViews();
        // Only two or three labels produce a bar.
        if (tabs.length <= 1 || tabs.length > 3) {
            return null;
        }
        tabViews = new ArrayList<>();
        LinearLayout tabBarView = new LinearLayout(context);
        tabBarView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        tabBarView.setOrientation(LinearLayout.HORIZONTAL);
        tabBarView.setGravity(Gravity.CENTER);
        tabBarView.setPadding(0,
                (int) (getResources().getDimension(R.dimen.factory_view_padding_margin)), 0, 0);
        tabBarView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // 首尾或者居中的tabView
        TextView firstTabView = new TextView(context);
        TextView secondTabView = new TextView(context);
        LayoutParams layoutParams = new LayoutParams(
                (int) getResources().getDimension(R.dimen.label_item_width),
                (int) getResources().getDimension(R.dimen.label_item_height));
        firstTabView.setLayoutParams(layoutParams);
        firstTabView.setGravity(Gravity.CENTER);
        firstTabView.setClickable(true);
        firstTabView.setTextSize(12);
        firstTabView.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.mb_book_recom_label_left_selector));
        // selected时文字颜色为白色，未selected状态为蓝色
        firstTabView.setTextColor(tabTextColors("", ""));
        firstTabView.setText(tabs[0]);
        // 3个tab view都设置点击监听
        firstTabView.setOnClickListener(this);
        tabViews.add(firstTabView);
        tabBarView.addView(firstTabView);
        // tabViews is filled in left-to-right display order, so a position in it equals the tab
        // index. The right tab shows tabs[index + 1]: tabs[1] with two labels and tabs[2] with
        // three.
        int index = 0;
        // 判断是否有中间tabView
        if (tabs.length > 2) {
            TextView thirdTabView = new TextView(context);
            thirdTabView.setLayoutParams(layoutParams);
            thirdTabView.setGravity(Gravity.CENTER);
            thirdTabView.setClickable(true);
            thirdTabView.setTextSize(12);
            thirdTabView.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.mb_book_recom_label_middle_selector));
            // selected时文字颜色为白色，未selected状态为蓝色
            thirdTabView.setTextColor(tabTextColors("", ""));
            thirdTabView.setText(tabs[1]);
            // 3个tab view都设置点击监听
            thirdTabView.setOnClickListener(this);
            tabViews.add(thirdTabView);
            tabBarView.addView(thirdTabView);
            index = 1;
        }
        secondTabView.setLayoutParams(layoutParams);
        secondTabView.setGravity(Gravity.CENTER);
        secondTabView.setClickable(true);
        secondTabView.setTextSize(12);
        secondTabView.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.mb_book_recom_label_right_selector));
        // selected时文字颜色为白色，未selected状态为蓝色
        secondTabView.setTextColor(tabTextColors("", ""));
        secondTabView.setText(tabs[index + 1]);
        // 3个tab view都设置点击监听
        secondTabView.setOnClickListener(this);
        tabViews.add(secondTabView);
        tabBarView.addView(secondTabView);
        return tabBarView;
    }

    /**
     * An empty or null argument falls back to white when selected and #00a3fe otherwise. The
     * selected state comes first because the empty state set matches every view.
     */
    public ColorStateList tabTextColors(String unSelectedColor,
                                        String selectedColor) {
        String selected = (selectedColor == null || selectedColor.equals("")) ? "#ffffff"
                : selectedColor;
        String unselected = (unSelectedColor == null || unSelectedColor
                .equals("")) ? "#00a3fe" : unSelectedColor;
        int[] colorChoices = new int[]{Color.parseColor(selected),
                Color.parseColor(unselected)};
        int[][] stateSet = {{android.R.attr.state_selected}, {}};
        ColorStateList textColorList = new ColorStateList(stateSet,
                colorChoices);
        return textColorList;
    }

    private void selectTab(View view) {
        // Marks only the tapped tab as selected and records its position, then replaces the list
        // below with that tab's items.
        int tabCount = tabNames.length;
        if (tabNames.length > 3)
            tabCount = 3;
        for (int i = 0; i < tabCount; i++) {
            TextView tabView = tabViews.get(i);
            if (view == tabView) {
                selectedTab = i;
                tabView.setSelected(true);
            } else {
                tabView.setSelected(false);
            }
        }

        addView(buildItemList(itemsByTab.get(selectedTab)));
    }

    /**
     * tabNames must already be set by setTabLabels. Each tab gets a fresh list before the RecInfos
     * are sorted into them.
     */
    private void groupByTab() {
        if (recInfos == null || recInfos.size() <= 0) {
            return;
        }
        // 创建tab container
        for (int i = 0; i < tabNames.length; i++) {
            ArrayList<RecInfo> tabItems = new ArrayList<>();
            itemsByTab.put(i, tabItems);
        }
        // 按分组归类
        for (int j = 0; j < recInfos.size(); j++) {
            RecInfo tmp = recInfos.get(j);
            String fileGroup_s = tmp.getGroup();
            if (fileGroup_s == null || fileGroup_s.equals("")) {
                continue;
            }
            // Group "2" maps to tab index 1. An empty group is skipped, a group beyond the label
            // count is dropped, and a non-numeric group throws NumberFormatException.
            int fileGroup = Integer.valueOf(fileGroup_s) - 1;
            if (fileGroup < tabNames.length) {
                // 分组序号在标签数量范围内时，加入对应标签的列表
                ArrayList<RecInfo> addedItemData = itemsByTab.get(fileGroup);
                addedItemData.add(tmp);
            }
        }
    }

    private View buildItemList(ArrayList<RecInfo> items) {
        // Removes the previous list under the tab bar; the caller adds the new one.
        if (this.getChildCount() >= 2) {
            removeViewAt(1);
        }
        LinearLayout listView = new LinearLayout(context);
        listView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        listView.setOrientation(LinearLayout.VERTICAL);
        listView.setGravity(Gravity.CENTER);
        listView.setPadding(0, 0, 0, 0);
        listView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BookRecomItemView view = new BookRecomItemView(this.context, null);
                view.setData(items.get(i));
                // The tag is the row's index in the current tab's list, which onClick uses to find
                // its RecInfo.
                view.setTag(i);
                view.setClickable(true);
                view.setOnClickListener(this);
                listView.addView(view);
            }
        }
        return listView;
    }

    @Override
    public void setData(RecItem item) {
        // A null item, an empty subtitle, no RecInfos, or the item already shown leaves the view
        // unchanged.
        if (item != null && item.getSubtitle() != null
                && !item.getSubtitle().equals("")
                && item.getRecInfos() != null
                && item.getRecInfos().size() != 0 && item != data) {
            data = item;
            recInfos = data.getRecInfos();
            renderData();
        }
    }

    public RecItem getData() {
        return data;
    }

    @Override
    public int getItemType() {
        return data == null ? 0 : data.getStyle();
    }

    public List<RecInfo> getList() {
        return recInfos;
    }


    @Override
    public void onClick(View v) {
        try {
            // A BookRecomItemView with an Integer tag is a book row; any other view is treated as
            // a tab. Any exception from either path is printed and swallowed.
            if (v != null && v instanceof BookRecomItemView
                    && v.getTag() != null && v.getTag() instanceof Integer) {
                int position = (Integer) v.getTag();
                if (itemsByTab != null && itemsByTab.get(selectedTab) != null && itemsByTab.get(selectedTab) != null && itemsByTab.get(selectedTab).get(position) != null) {
                    opener.openRecInfo(context, itemsByTab.get(selectedTab).get(position));
                }
                ((BookRecomItemView) v).updateDot(
                        itemsByTab.get(selectedTab).get(position).getDotStyle(),
                        itemsByTab.get(selectedTab).get(position).getDotId(), true);
            } else {
                selectTab(v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clear() {

    }
}
