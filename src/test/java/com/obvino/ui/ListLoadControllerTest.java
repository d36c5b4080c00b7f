package com.obvino.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvino.http.ApiRequest;
import com.obvino.list.ListLoadController;
import com.obvino.protocol.control.BaseControl;
import com.obvino.view.ListViewBottom;
import com.obvino.view.LoadingView;
import com.obvino.view.NetFailShowView;
import com.obvino.view.NotRecordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jb.activity.mbook.R;

/** A paged list shows loading, then rows, then "no more", and retries after a failed load. */
@RunWith(RobolectricTestRunner.class)
public class ListLoadControllerTest {

    /** Two pages of rows; each loadData is answered by the test through page() or fail(). */
    static class Pages extends ListLoadController {
        final List<String> rows = new ArrayList<String>();
        ArrayAdapter<String> adapter;
        int loads;

        Pages() {
            pageThreshold = 2;
        }

        @Override public void loadData() { loads++; showContent(); }
        @Override public int getItemCount() { return rows.size(); }

        void page(boolean last, String... items) {
            rows.addAll(Arrays.asList(items));
            adapter.notifyDataSetChanged();
            itemCount = pageNumber++;
            if (last) showNoMoreData(); else showContent();
        }

        void fail() { showNetFail(); }

        @Override public void onResult(ApiRequest request, BaseControl result) { }
        @Override public void onNoNetwork(ApiRequest request) { }
        @Override public void onSuccess(ApiRequest request) { }
        @Override public void onError(ApiRequest request) { }
        @Override public boolean isCancelled() { return false; }
    }

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LoadingView loading = new LoadingView(activity);
    private final ListViewBottom footer = new ListViewBottom(activity);
    private final NetFailShowView fail = new NetFailShowView(activity);
    private final NotRecordView empty = new NotRecordView(activity);
    private final ListView list = new ListView(activity);

    private Pages bind() {
        Pages pages = new Pages();
        pages.adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, pages.rows);
        list.addFooterView(footer);
        list.setAdapter(pages.adapter);
        pages.bindViews(loading, footer, fail, empty, list);
        return pages;
    }

    private String footerText() {
        return ((TextView) footer.getChildAt(1)).getText().toString();
    }

    @Test
    public void loadingThenRowsThenNoMore() {
        Pages pages = bind();
        pages.refreshIfEmpty();
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        pages.page(false, "River Song", "Hill Road");
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, pages.adapter.getCount());
        assertEquals(activity.getString(R.string.list_footer_loading), footerText());

        footer.onClick(footer);
        assertEquals(2, pages.loads);
        pages.page(true, "Old Mill");
        assertEquals(3, pages.adapter.getCount());
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals(activity.getString(R.string.list_footer_no_more), footerText());
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void retryAfterFailedLoad() {
        Pages pages = bind();
        pages.refreshIfEmpty();
        pages.fail();
        assertEquals(View.VISIBLE, fail.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());

        fail.findViewById(R.id.netfail_retry).performClick();
        assertEquals(2, pages.loads);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, fail.getVisibility());
        pages.page(true, "River Song");
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
