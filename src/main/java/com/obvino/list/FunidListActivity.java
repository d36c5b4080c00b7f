package com.obvino.list;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvino.BaseActivity;
import com.obvino.http.ApiRequest;
import com.obvino.protocol.ProtocolHandler;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.dataControl.BookList2;
import com.obvino.protocol.control.layout.CommonPage;
import com.obvino.protocol.data.BookInfo;
import com.obvino.readpage.BookReadActivity;
import com.obvino.view.ListViewBottom;
import com.obvino.view.ListViewExt;
import com.obvino.view.ProtocolView;
import com.obvino.view.TopView;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.TopViewUtil;

/**
 * A screen that shows what the book server answers for one funid: each server page (30003) above
 * the list, each book list (20002) as rows of its books, under the list's title when that differs
 * from the screen's. The next page of a list loads at the list's end. A book opens in the reader.
 * Without a subclass the funid and the title come from the intent's "funid" and "name".
 */
public class FunidListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    protected TopView topView;
    protected ListViewExt listView;
    private String title;
    private Rows rows;
    private Loader loader;

    /** The funid this screen asks the server for. */
    protected int getFunId() {
        return getIntent().getIntExtra("funid", 0);
    }

    /** The title shown before the server's; null or "" takes the first title the server sends. */
    protected String getTitleText() {
        return getIntent().getStringExtra("name");
    }

    /** The request's parameters besides the funid and the page number. */
    protected void addParams(ApiRequest request) {
    }

    @Override
    public int getPageType() {
        return getFunId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_funid_list);
        topView = (TopView) findViewById(R.id.topview);
        TopViewUtil.setup(this, topView);
        topView.setBaseActivity(this);
        title = getTitleText();
        topView.setBacktTitle(title == null ? "" : title);

        listView = (ListViewExt) findViewById(R.id.listview);
        listView.setCacheColorHint(0);
        final ListViewBottom footerView = new ListViewBottom(this);
        listView.addFooterView(footerView);
        rows = new Rows(this);
        listView.setAdapter(rows);
        listView.setOnItemClickListener(this);
        listView.setOnEdgeListener(new ListViewExt.OnEdgeListener() {
            @Override
            public void onEdge(int edge) {
                // The list's end asks for the next page, as a tap on the footer does.
                if (edge == 2) {
                    footerView.onClick(footerView);
                }
            }
        });

        loader = new Loader();
        loader.bindViews(findViewById(R.id.loading), footerView, findViewById(R.id.netFailView),
                findViewById(R.id.notRecordView), listView);
        loader.refreshIfEmpty();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof BookInfo) {
            BookInfo book = (BookInfo) item;
            BookReadActivity.startReadPage(this, book.getBookId(), book.getBookName());
        }
    }

    /** A block of the server's answer, on the UI thread. */
    private void show(BaseControl control) {
        if (control instanceof BookList2) {
            BookList2 list = (BookList2) control;
            String listTitle = list.getTitle();
            if (listTitle != null && listTitle.length() > 0) {
                if (title == null || title.length() == 0) {
                    title = listTitle;
                    topView.setBacktTitle(title);
                } else if (!title.equals(listTitle) && list.getCurrentPage() <= 1) {
                    rows.items.add(listTitle);
                }
            }
            if (list.getBookList() != null) {
                rows.items.addAll(list.getBookList());
            }
            rows.notifyDataSetChanged();
        } else if (control instanceof CommonPage) {
            CommonPage page = (CommonPage) control;
            if ((title == null || title.length() == 0) && page.getTitle() != null) {
                title = page.getTitle();
                topView.setBacktTitle(title);
            }
            ProtocolView view = ProtocolHandler.createView(this, page);
            if (view != null) {
                listView.addHeaderView(view, null, false);
                view.loadCovers(null);
            }
        }
    }

    /**
     * Asks for page pageNumber; itemCount is the last page shown and pageThreshold the number of
     * pages, as the server's book lists tell them. An answer with no book list has no more pages.
     */
    private class Loader extends ListLoadController {
        /** The request on its way, null when none is. */
        private ApiRequest request;
        private boolean failed;
        private boolean paged;

        @Override
        public void loadData() {
            // One request at a time, and none once the last page is shown.
            if (request != null || (itemCount > 0 && itemCount >= pageThreshold)) {
                return;
            }
            failed = false;
            paged = false;
            showContent();
            request = new ApiRequest(getFunId());
            request.addParam("pn", pageNumber);
            addParams(request);
            request.setCallback(this, true);
            request.start();
        }

        @Override
        public int getItemCount() {
            return rows.getCount() + listView.getHeaderViewsCount();
        }

        @Override
        public boolean isCancelled() {
            return isFinishing();
        }

        /** No network. */
        @Override
        public void onNoNetwork(ApiRequest request) {
            failed = true;
        }

        /** The request failed. */
        @Override
        public void onSuccess(ApiRequest request) {
            failed = true;
        }

        @Override
        public void onResult(final ApiRequest answered, final BaseControl control) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (answered != request || control == null) {
                        return;
                    }
                    if (control instanceof BookList2) {
                        BookList2 list = (BookList2) control;
                        paged = true;
                        itemCount = list.getCurrentPage();
                        pageThreshold = list.getTotal();
                        if (itemCount < pageThreshold) {
                            pageNumber = itemCount + 1;
                        }
                    }
                    show(control);
                }
            });
        }

        /** The request is done, whatever came of it. */
        @Override
        public void onError(final ApiRequest answered) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (answered != request) {
                        return;
                    }
                    request = null;
                    if (failed) {
                        showNetFail();
                        return;
                    }
                    if (!paged) {
                        itemCount = pageThreshold;
                    }
                    if (itemCount >= pageThreshold) {
                        showNoMoreData();
                    } else {
                        showContent();
                    }
                }
            });
        }
    }

    /** The rows: books, and the titles (strings) of the lists they belong to. */
    private static class Rows extends BaseAdapter {
        private final Context context;
        final List<Object> items = new ArrayList<Object>();

        Rows(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return items.get(position) instanceof BookInfo;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.mb_funid_list_item, parent, false);
            TextView name = (TextView) view.findViewById(R.id.funid_item_name);
            TextView info = (TextView) view.findViewById(R.id.funid_item_info);
            Object item = items.get(position);
            if (item instanceof BookInfo) {
                BookInfo book = (BookInfo) item;
                name.setText(book.getBookName());
                name.setTypeface(Typeface.DEFAULT);
                info.setText(book.getAuthor());
                info.setVisibility(View.VISIBLE);
            } else {
                name.setText((String) item);
                name.setTypeface(Typeface.DEFAULT_BOLD);
                info.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
