/*
 * Loads pages of filtered book results from the server and hands each page to
 * SelectionResultAdapter. setQuery stores the filters and resets paging, and loadData sends one
 * request for the current pageNumber. onResult applies a response on the handler's thread: it
 * records the page, advances pageNumber while pages remain, updates the title and appends the
 * books to the adapter.
 */
package jb.activity.mbook.business.selecter.result;

import android.text.TextUtils;

import com.obvino.http.ApiRequest;
import com.obvino.list.ListLoadController;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.dataControl.BookList2;
import jb.activity.mbook.utils.log.Logger;
import com.obvino.view.TopView;

public class SelectionResultLoader extends ListLoadController {

    /**
     * Filter values set by setQuery and sent unchanged with every page request.
     */
    private int attribution;
    private String attributionType;
    private int wordCount;
    private int updateTime;
    private String other;
    private TopView topView;
    private SelectionResultAdapter adapter;

    public SelectionResultLoader(TopView topView, SelectionResultAdapter adapter) {
        this.topView = topView;
        this.adapter = adapter;
    }

    /**
     * Resets itemCount and pageNumber to 0 so the next load starts from the first page, and turns
     * a null or empty m or o into "".
     */
    public void setQuery(int l, String m, int w, int t, String o) {
        attribution = l;
        attributionType = m;
        wordCount = w;
        updateTime = t;
        other = o;
        itemCount = 0;
        pageNumber = 0;
        if (TextUtils.isEmpty(attributionType)) {
            attributionType = "";
        }
        if (TextUtils.isEmpty(other)) {
            other = "";
        }
    }

    @Override
    public void loadData() {
        showNoMoreData();
        ApiRequest request = new ApiRequest(4627);
        // A non-empty type overrides the attribution. setQuery(2, "x", ...) sends gattribution -1
        // with gtype x, while setQuery(2, null, ...) sends gattribution 2 and no gtype.
        if ((null != attributionType) && !attributionType.equals("")) {
            request.addParam("gattribution", -1);
            request.addParam("gtype", attributionType);
        } else {
            request.addParam("gattribution", attribution);
        }
        request.addParam("gwordcount", wordCount);
        request.addParam("guptime", updateTime);
        request.addParam("gother", other);
        request.addParam("pn", "" + pageNumber);
        Logger.log("SelectionResult", request.buildUrl());
        request.setCallback(this);
        request.start();
    }

    @Override
    public void onNoNetwork(ApiRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showNetFail();
            }
        });
    }

    @Override
    public void onSuccess(ApiRequest request) {
        onNoNetwork(request);
    }

    @Override
    public void onResult(ApiRequest api, BaseControl control) {
        if (control instanceof BookList2) {
            final BookList2 xList = (BookList2) control;
            // itemCount holds the last page applied, so only a newer page is posted. The check is
            // repeated inside the runnable because another response may have been applied between
            // posting and running.
            if (xList.getCurrentPage() > itemCount) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (xList.getCurrentPage() <= itemCount)
                            return;
                        pageThreshold = xList.getTotal();
                        itemCount = xList.getCurrentPage();
                        if ((xList.getTitle() != null ) && !"".equals(xList.getTitle())) {
                            topView.setBacktTitle(xList.getTitle());
                        }
                        // For example, current page 1 of total 3 sets pageNumber to 2; once the
                        // current page reaches the total, pageNumber is left unchanged.
                        if (itemCount < pageThreshold) {
                            pageNumber  = itemCount + 1;
                        }
                        adapter.addBooks(xList);
                        adapter.notifyDataSetChanged();
                        showContent();
                    }
                });
            }
        }
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public void onError(ApiRequest request) {
    }

    @Override
    public int getItemCount() {
        return adapter == null ? 0 : adapter.getCount();
    }
}
