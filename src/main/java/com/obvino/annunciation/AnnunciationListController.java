/*
 * Loads one ranking list page by page into an AnnunciationBookAdapter and its list view, using
 * ScrollLoadListener's paging fields. loadData sends request 4032 with the ranking id, the page
 * number and, when it is above 0, the category type. onResult posts each BookList2 to the handler.
 * There it is appended only if its page is newer than the last one applied, and the next page
 * number advances until the total is reached.
 */
package com.obvino.annunciation;

import android.widget.ListView;

import com.obvino.http.ApiRequest;
import com.obvino.http.RequestExecutor;
import com.obvino.list.ScrollLoadListener;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.dataControl.BookList2;
import com.obvino.util.ImageLoader;

/**
 * 排行榜列表
 */
public class AnnunciationListController extends ScrollLoadListener {
    /**
     * 排行榜类型
     */
    private int annunciationId = 1;
    /**
     * 分类类型
     */
    private int categoryType = 0;
    private AnnunciationBookAdapter adapter2 = null;

    public AnnunciationListController(int annunciationId, int categoryType,
                                      AnnunciationBookAdapter adapter2, ListView listView) {
        super(listView, adapter2);
        this.annunciationId = annunciationId;
        this.categoryType = categoryType;
        this.adapter2 = adapter2;
    }

    @Override
    public void loadData() {
        showNoMoreData();
        ApiRequest req = new ApiRequest(4032);
        req.setCallback(this);
        req.addParam("id", annunciationId);
        // A categoryType of 0 leaves out the ty parameter; BookAnnunciationActivity passes 0 when
        // it builds a single screen.
        if (this.categoryType > 0) req.addParam("ty", categoryType);
        req.addParam("pn", "" + pageNumber);
        RequestExecutor.getInstance().execute(req);
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public void refreshIfEmpty() {
        // Clears the image loader's cache and, when rows already exist, tells the adapter to
        // redraw before the base class handles the refresh.
        ImageLoader.getInstance().clear();
        if (getItemCount() > 0) adapter2.notifyDataSetChanged();
        super.refreshIfEmpty();
    }

    @Override
    public int getItemCount() {
        return adapter2.getCount();
    }

    @Override
    public void onNoNetwork(ApiRequest req) {
        // showNetFail runs through handler.post rather than directly inside the request callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showNetFail();
            }
        });
    }

    @Override
    public void onError(ApiRequest req) {
    }

    @Override
    public void onSuccess(ApiRequest req) {
        onNoNetwork(req);
    }

    @Override
    public void onResult(ApiRequest req, BaseControl result) {
        if (result instanceof BookList2) {
            final BookList2 bookList = (BookList2) result;
            // The check is repeated inside the runnable because several results can be posted
            // before any of them runs. A later one whose page is not above itemCount is dropped,
            // so a page is never appended twice.
            if (bookList.getCurrentPage() > itemCount) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bookList.getCurrentPage() <= itemCount)
                            return;
                        // itemCount holds the last applied page and pageThreshold the total. For
                        // example, page 1 of 3 sets pageNumber to 2, while page 3 of 3 leaves
                        // pageNumber unchanged.
                        pageThreshold = bookList.getTotal();
                        itemCount = bookList.getCurrentPage();
                        if (itemCount < pageThreshold) {
                            pageNumber = itemCount + 1;
                        }
                        adapter2.appendBooks(bookList);
                        adapter2.notifyDataSetChanged();
                        showContent();
                    }
                });
            }
        }
    }
}
