package com.obvino.category;

import com.obvino.http.ApiRequest;
import com.obvino.http.RequestExecutor;
import com.obvino.list.ListLoadController;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.dataControl.BookList2;
import com.obvino.view.TopView;

/**
 * Loads a paged book list for one funid (a category, or books like a given book) into a
 * CategoryBookAdapter.
 */
public class BookListLoader extends ListLoadController {
    private TopView topView;
    private CategoryBookAdapter adapter;
    private int type;
    private String title;
    private int funId;
    private int bookId;
    private int status;
    private String bookName;

    public BookListLoader(TopView topView, CategoryBookAdapter adapter, int type, String title, int funId,
                          int bookId, int status, String bookName) {
        this.topView = topView;
        this.adapter = adapter;
        this.type = type;
        this.title = title;
        this.funId = funId;
        this.bookId = bookId;
        this.status = status;
        this.bookName = bookName;
    }

    @Override
    public void loadData() {
        showNoMoreData();
        ApiRequest req = new ApiRequest(funId);
        req.setCallback(this);
        req.addParam("id", bookId);
        req.addParam("st", status);
        if (type > 0) req.addParam("ty", type);
        req.addParam("pn", "" + pageNumber);
        RequestExecutor.getInstance().execute(req);
    }

    @Override
    public int getItemCount() {
        return adapter.getCount();
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public void onNoNetwork(ApiRequest req) {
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
            if (bookList.getCurrentPage() > itemCount) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bookList.getCurrentPage() <= itemCount)
                            return;
                        pageThreshold = bookList.getTotal();
                        itemCount = bookList.getCurrentPage();
                        if (itemCount < pageThreshold) {
                            pageNumber = itemCount + 1;
                        }
                        adapter.appendBooks(bookList);
                        adapter.notifyDataSetChanged();
                        showContent();
                    }
                });
            }
        }
    }
}
