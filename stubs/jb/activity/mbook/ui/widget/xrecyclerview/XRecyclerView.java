/*
 * Stand-in for the XRecyclerView list library (pull to refresh, load more), which no registry
 * here serves: a plain RecyclerView that asks its listener for more rows when the last row shows.
 * It has no refresh header and no footer.
 */
package jb.activity.mbook.ui.widget.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class XRecyclerView extends RecyclerView {
    private boolean loadingMoreEnabled = true;
    private boolean loading;
    private boolean noMore;
    private LoadingListener listener;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** There is no refresh header to pull. */
    public void setPullRefreshEnabled(boolean enabled) {
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    public void setLoadingListener(LoadingListener listener) {
        this.listener = listener;
    }

    /** The asked-for rows have come (or failed): the next time the last row shows asks again. */
    public void loadMoreComplete() {
        loading = false;
    }

    /** With true, the listener is asked for no more rows. */
    public void setNoMore(boolean noMore) {
        loading = false;
        this.noMore = noMore;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || listener == null || !loadingMoreEnabled || loading || noMore
                || getAdapter() == null || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        if (last >= getAdapter().getItemCount() - 1) {
            loading = true;
            listener.onLoadMore();
        }
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();

        void onRelease();
    }
}
