package com.obvino.adapter;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * List adapter that knows its list's scroll state (one of AbsListView.OnScrollListener's
 * SCROLL_STATE values), set by ScrollLoadListener, so rows can put off costly work while flinging.
 */
public abstract class BaseListAdapter extends BaseAdapter {
    public int scrollMode = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
}
