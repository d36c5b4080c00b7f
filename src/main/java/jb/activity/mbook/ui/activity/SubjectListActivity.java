/*
 * Shows a paged list of subjects fetched with GET requests (c=Subject, m=home, a=subjectList,
 * pn=page) in an XRecyclerView that has load-more but no pull-to-refresh. loadData runs once from
 * initViews and again on each onLoadMore; the response is handled on the main thread and parsed
 * with fastjson, page 1 installs a fresh adapter and later pages append to it. pageNumber and
 * hasMore hold the paging state, and setNoMore ends loading once a page comes back short or the
 * total count is reached. A back-to-top button appears after scrolling past the first rows.
 */
package jb.activity.mbook.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvino.BaseActivity;
import com.obvino.http.ApiRequest;
import com.obvino.http.HttpRequest;
import com.obvino.protocol.ProtocolType;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.NamedControl;
import com.obvino.util.ToastUtils;
import com.obvino.view.TopView;

import java.util.HashMap;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.bar.StatusBarBuilder;
import jb.activity.mbook.bean.SubjectListBean;
import jb.activity.mbook.business.setting.skin.SkinResourceLoader;
import jb.activity.mbook.net.callback.CallbackAdapter;
import jb.activity.mbook.ui.bookshelf.BaseRecyclerAdapter;
import jb.activity.mbook.ui.widget.xrecyclerview.XRecyclerView;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;
import jb.activity.mbook.utils.log.Logger;

public class SubjectListActivity extends BaseActivity {

    TopView topView;
    XRecyclerView recyclerView;

    /**
     * Receives the current page under pn on each loadData call.
     */
    HashMap<String, Object> requestParams;
    SubjectListAdapter adapter;
    /**
     * Number of the last page requested; starting at 0 makes the first loadData send pn=1.
     */
    int pageNumber = 0;
    /**
     * Cleared when a page returns fewer than 10 items; loadData then sends no further request.
     */
    boolean hasMore = true;
    /**
     * Created with the activity on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    Handler handler = new Handler();
    View backToTopView;
    View maskView;

    /**
     * Starts this screen from any Context.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, SubjectListActivity.class));
    }


    private void setupStatusBar() {
        StatusBarBuilder.with(this)
                .statusBarColor(R.color.white)
                .darkFont(true)
                .init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mvp_layout_sort_list_1);
        setupStatusBar();
        initViews();
    }

    public void initViews() {
        recyclerView = (XRecyclerView) findViewById(R.id.rv_book_list);
        topView = (TopView) findViewById(R.id.topview);
        backToTopView = findViewById(R.id.rl_back_to_top);
        TopViewUtil.setup(this, topView);

        requestParams = new HashMap<String, Object>();
        topView.setBacktTitle("专题");
        topView.setBaseActivity(this);
        topView.applySkin(SkinResourceLoader.getToolbarBackground(this), SkinResourceLoader.getSearchDrawable(this));
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SubjectListAdapter(this);
        // Pull-to-refresh is off, so onRefresh below only logs.
        recyclerView.setPullRefreshEnabled(false);

        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                Logger.log("onRefresh=>");
            }

            @Override
            public void onLoadMore() {
                Logger.log("load More=>");
                loadData();
            }

            @Override
            public void onRelease() {
                Logger.log("onRelease2=>");
            }
        });
        recyclerView.setAdapter(adapter);
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this,maskView,false);

        // Initial request, for page 1.
        loadData();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Shows back-to-top once the first visible position is 3 or more and hides it
                // again at 2 or less.
                if (layoutManager.findFirstVisibleItemPosition() > 2) {
                    backToTopView.setVisibility(View.VISIBLE);
                } else {
                    backToTopView.setVisibility(View.GONE);
                }
            }
        });

        backToTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * Each call advances pageNumber before the hasMore check; a request goes out only while
     * hasMore is true.
     */
    private void loadData() {
        showLoading();
        pageNumber++;
        requestParams.put("pn", pageNumber);
        if (!hasMore) return;
        HttpRequest subjectRequest = new HttpRequest();
        subjectRequest.setMethod(HttpRequest.HttpMethod.GET);
        subjectRequest.addParam("c", "Subject");
        subjectRequest.addParam("m", "home");
        subjectRequest.addParam("a", "subjectList");
        subjectRequest.addObjectParam("pn", pageNumber);
        subjectRequest.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
        subjectRequest.setCallback(new CallbackAdapter() {

            @Override
            public void onResult(ApiRequest request, final BaseControl control) {
                // The response work is posted to handler so view and adapter changes happen on the
                // main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (control instanceof NamedControl) {
                            hideLoading();
                            recyclerView.loadMoreComplete();
                            String content = ((NamedControl) control).getText();

                            // Replaces each escaped backslash-r-backslash-n sequence in the raw
                            // JSON text with an escaped backslash-n before parsing.
                            if (content.contains("\\r\\n")) {
                                content = content.replace("\\r\\n", "\\n");
                            }
                            Logger.log("content>>" + content);
                            if (TextUtils.isEmpty(content)) return;
                            SubjectListBean subjectListBean = com.alibaba.fastjson.JSON.parseObject(content, SubjectListBean.class);
                            List<SubjectListBean.BookListBean> book_list = subjectListBean.getBook_list();
                            if (book_list == null) return;
                            // A page of 10 or more items counts as full; for example with 25 books
                            // the pages hold 10, 10 and 5, and the third marks the list as ended.
                            if (book_list != null && book_list.size() >= 10) {
                                hasMore = true;
                            } else {
                                hasMore = false;
                                recyclerView.setNoMore(true);
                            }
                            // Page 1 replaces the adapter so the list starts from its first
                            // result; later pages append to the existing data and notify.
                            if (pageNumber == 1) {
                                adapter = new SubjectListAdapter(SubjectListActivity.this);
                                recyclerView.setAdapter(adapter);
                                adapter.setData(book_list);
                            } else {
                                if (book_list != null) {
                                    adapter.getData().addAll(book_list);
                                }
                                adapter.notifyDataSetChanged();
                            }

                            // Also ends loading when the shown count reaches total_book, which
                            // covers a last page of exactly 10 items.
                            if (adapter.getData().size() >= subjectListBean.getTotal_book()) {
                                recyclerView.setNoMore(true);
                            }
                        }

                    }
                });

            }

            // On this callback the loading state and load-more footer are reset and a short
            // not-found toast is shown.
            @Override
            public void onSuccess(ApiRequest request) {
                super.onSuccess(request);
                hideLoading();
                recyclerView.loadMoreComplete();
                ToastUtils.showShortToast(SubjectListActivity.this, "没找到相关内容");
            }
        }, true);
        subjectRequest.start();

    }

    /**
     * Binds each BookListBean to a SubjectViewHolder inflated from mvp_layout_subject_item; the
     * data list itself lives in BaseRecyclerAdapter.
     */
    static class SubjectListAdapter extends BaseRecyclerAdapter<SubjectListBean.BookListBean> {
        private LayoutInflater inflater;
        private Activity activity;

        public SubjectListAdapter(BaseActivity context) {
            super(context);
            this.activity = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.mvp_layout_subject_item, parent, false);
            return new SubjectViewHolder(activity, view);
        }

        @Override
        protected void onBindItemHolder(RecyclerView.ViewHolder holder, SubjectListBean.BookListBean t, int position) {
            SubjectViewHolder subjectViewHolder = (SubjectViewHolder) holder;
            subjectViewHolder.bind(t);
        }

    }
}
