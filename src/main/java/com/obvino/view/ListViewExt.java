package com.obvino.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that reports reaching its edges: 1 when the first row is fully in view at the top, 2
 * when the last row comes into view. Each edge is reported once on reaching it.
 */
public class ListViewExt extends ListView {

    public interface OnEdgeListener {
        void onEdge(int edge);
    }

    private OnEdgeListener edgeListener;
    private int lastEdge = 0;

    public ListViewExt(Context context) {
        super(context);
    }

    public ListViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEdgeListener(OnEdgeListener listener) {
        this.edgeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int count = getCount();
        int edge = 0;
        if (count > 0 && getChildCount() > 0) {
            if (getLastVisiblePosition() >= count - 1) {
                edge = 2;
            } else if (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop()) {
                edge = 1;
            }
        }
        if (edge != lastEdge) {
            lastEdge = edge;
            if (edge != 0 && edgeListener != null) {
                edgeListener.onEdge(edge);
            }
        }
    }
}
