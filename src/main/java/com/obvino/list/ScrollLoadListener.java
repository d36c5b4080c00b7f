/*
 * Hooks a ListView's scroll events to a BaseListAdapter: every scroll state is passed to the
 * adapter, which is refreshed when scrolling goes idle or follows a touch. onScroll is empty, so
 * scrolling by itself loads no more data.
 */
package com.obvino.list;

import android.widget.AbsListView;
import android.widget.ListView;

import com.obvino.adapter.BaseListAdapter;

/**
 * 监听列表滚动状态的列表加载控制器
 *
 */
abstract public class ScrollLoadListener extends ListLoadController implements AbsListView.OnScrollListener {
    private BaseListAdapter adapter = null;
    private ListView listView = null;
    private int prefetchCount = 4;
    private boolean isLoading = false;
    private int firstVisibleItem = -1;
    private int lastVisibleItem = -1;

    public ScrollLoadListener(ListView listView, BaseListAdapter adapter) {
        super();
        this.listView = listView;
        this.adapter = adapter;
        // Registering in the constructor replaces any scroll listener the ListView already had.
        listView.setOnScrollListener(this);
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        adapter.scrollMode = scrollState;
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {//空闲或触摸滚动时刷新数据
            this.adapter.notifyDataSetChanged();
        }
    }
}
