/*
 * Loads one topic's content for funId through a cached ApiRequest and feeds the results to
 * BookSpecialListController on the handler. A RecItem result with style 10 clears the sections;
 * any other RecItem is appended and the content view is shown. A result that is not a RecItem
 * shows the load error, while onNoNetwork and onSuccess show the network-failure view. Results
 * from any request other than the latest one are ignored.
 */
package com.obvino.special;

import com.obvino.http.ApiRequest;
import com.obvino.http.RequestExecutor;
import com.obvino.list.ListLoadController;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.dataControl.RecItem;

public class BookSpecialPresenter extends ListLoadController {
    private ApiRequest request;
    private BookSpecialListController listController;
    /**
     * The constructor always overwrites this default with the given id.
     */
    private int funId = 4546;

    public BookSpecialPresenter(BookSpecialListController controller, int id) {
        this.listController = controller;
        this.funId = id;
    }

    @Override
    public void loadData() {
        // No further pages are offered, so each load sends a single request.
        showNoMoreData();
        request = new ApiRequest(funId);
        request.setCallback(this);
        request.setUseCache(true);
        RequestExecutor.getInstance().execute(request);
    }

    @Override
    public void refreshIfEmpty() {
        super.refreshIfEmpty();
    }

    @Override
    public int getItemCount() {
        // The base class sees the number of sections built so far as its item count.
        return listController.getChildCount();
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
    public void onSuccess(ApiRequest req) {
        // A failed request shows the same view as no network; content is shown only from onResult.
        onNoNetwork(req);
    }

    @Override
    public void onResult(ApiRequest req, BaseControl result) {
        // Identity check against the latest request, so a reply to a request replaced by a later
        // loadData is dropped.
        if (request == req) {
            if (result instanceof RecItem) {
                RecItem item = (RecItem) result;
                // Posted to the handler because the work changes views.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A style-10 result clears all sections without calling showContent.
                        if (10 == item.getStyle()) {
                            //清除所有item
                            listController.clearItems();
                        } else {
                            listController.addSection(item);
                            showContent();
                        }
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoadError();
                    }
                });
            }
        }
    }

    @Override
    public void onError(ApiRequest req) {
    }

    @Override
    public boolean isCancelled() {
        return false;
    }
}
