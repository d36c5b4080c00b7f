/*
 * Requests the book-group data for the list through an ApiRequest and hands each BookList2 result
 * to the adapter inside a runnable posted to handler, then shows the content view. handler,
 * pageThreshold, itemCount and the show* view switches are inherited from ListLoadController.
 */
package com.obvino.limitFree;

import com.obvino.http.ApiRequest;
import com.obvino.http.RequestExecutor;
import com.obvino.list.ListLoadController;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.dataControl.BookList2;

/**
 * 此控件用来在后台加载数据，更新UI
 *
 */
public class LimitFreeDataController extends ListLoadController
{

    private LimitFreeAdapter adapter = null;

    public LimitFreeDataController(LimitFreeAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public boolean isCancelled()
    {
        return false;
    }

    @Override
    public void onNoNetwork(ApiRequest request)
    {
        // View changes are posted through handler rather than made directly in the request
        // callback.
        handler.post(new Runnable()
        {

            @Override
            public void run()
            {
                showNetFail();
            }
        });
    }

    @Override
    public void onSuccess(ApiRequest request)
    {
        onNoNetwork(request);
    }

    @Override
    public void onError(ApiRequest request)
    {
    }

    @Override
    public void onResult(ApiRequest request, BaseControl result)
    {
        // Results of any other type are ignored, leaving the shown view unchanged.
        if (result instanceof BookList2)
        {
            final BookList2 group = (BookList2) result;
            // These inherited fields are set in the callback before the post, while the adapter is
            // touched only inside the posted runnable.
            pageThreshold = group.getTotal();
            itemCount = group.getCurrentPage();
            handler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    // Adding the group and notifying run together, so the new itemCount and the
                    // ListView's redraw happen in the same step.
                    adapter.addGroup(group);
                    adapter.notifyDataSetChanged();

                    showContent();
                }
            });
        }
    }

    @Override
    public void loadData()
    {
        showNoMoreData();

        ApiRequest request = new ApiRequest(4485);
        request.setCallback(this);
        RequestExecutor.getInstance().execute(request);
    }

    @Override
    public int getItemCount()
    {
        return adapter.getCount();
    }

}
