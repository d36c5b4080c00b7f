/*
 * Shows a paged list of books in one list view. onCreate reads the function id, book id, status,
 * book name and title from the intent, then sets up the top bar and the list. It hands the
 * adapter, footer and status views to a BookListLoader and then asks it to load. funId changes the
 * page title when it equals 4024, and getPageType reports it. One mask view is created here, and
 * OverlayUtils gets it again on each night-mode change.
 */
package com.obvino.activity;

import android.os.Bundle;
import android.view.View;

import com.obvino.BaseActivity;
import com.obvino.category.BookListLoader;
import com.obvino.category.CategoryBookAdapter;
import com.obvino.view.ListViewBottom;
import com.obvino.view.ListViewExt;
import com.obvino.view.LoadingView;
import com.obvino.view.NetFailShowView;
import com.obvino.view.NotRecordView;
import com.obvino.view.TopView;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinResourceLoader;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

/**
 * 书籍列表
 */
public class BookListActivity extends BaseActivity {

    private BookListActivity activity = this;
    private TopView topView;
    private View maskView;
    private int bookId = -1;
    private int status = 3;
    private String bookName = "";
    private int funId;
    private BookListLoader listController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_book_category_booklist);
        topView = (TopView) findViewById(R.id.topview);
        TopViewUtil.setup(activity, topView);
        // Missing extras fall back to defaults: funid 4516, id -1 and st 3. bookname and title
        // stay null when absent.
        funId = getIntent().getIntExtra("funid", 4516);
        bookId = getIntent().getIntExtra("id", -1);
        status = getIntent().getIntExtra("st", 3);
        bookName = getIntent().getStringExtra("bookname");
        String title = getIntent().getStringExtra("title");
        // A null title and an empty title both become an empty title; when funId is 4024 the title
        // is replaced just below.
        topView.setBacktTitle(title != null && !title.equals("") ? title : "");
        topView.setBaseActivity(activity);

        ListViewExt listView = (ListViewExt) findViewById(R.id.listview);
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false); // 隐藏滚动条
        if (funId == 4024) {
            topView.setBacktTitle(getString(R.string.booklistactivity_1) + bookName + getString(R.string.booklistactivity_2));
        }
        NetFailShowView netFailView = (NetFailShowView) findViewById(R.id.netFailView);
        LoadingView loading = (LoadingView) findViewById(R.id.loading);
        NotRecordView notRecordView = (NotRecordView) findViewById(R.id.notRecordView);

        CategoryBookAdapter adapter = new CategoryBookAdapter(this);
        final ListViewBottom footerView = new ListViewBottom(this);
        // The footer is added before setAdapter, which older ListView versions require for footer
        // views to appear.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        listView.setOnEdgeListener(new ListViewExt.OnEdgeListener() {
            @Override
            public void onEdge(int edge) {
                if (edge == 2) {
                    // Edge value 2 becomes a click on the footer, so reaching that edge runs the
                    // same path as tapping the footer.
                    footerView.onClick(footerView);
                }
            }
        });

        listController = new BookListLoader(topView, adapter, 0, title, funId, bookId, status, bookName);
        // The views are bound before refreshIfEmpty, so the loader already has them when it is
        // first asked to load.
        listController.bindViews(loading, footerView, netFailView, notRecordView, listView);
        listController.refreshIfEmpty();

        restartIfSessionInvalid();
        onSkinUpdated();

        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        // maskView is kept in a field so onNightModeUpdated can pass the same view again, with
        // true instead of false.
        OverlayUtils.updateOverlay(this, maskView, false);
    }

    @Override
    protected void onSkinUpdated() {
        super.onSkinUpdated();
        topView.applySkin(SkinResourceLoader.getToolbarBackground(activity), SkinResourceLoader.getSearchDrawable(activity));
    }

    @Override
    protected void onNightModeUpdated() {
        super.onNightModeUpdated();
        OverlayUtils.updateOverlay(this, maskView, true);
    }

    @Override
    public int getPageType() {
        return funId;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
