/*
 * Shows the results of a book filter query. onCreate wires the ListView, a spacer header, a
 * loading footer, the adapter and the loader; handleIntent then reads the filter values from the
 * intent extras and asks the loader to fetch. A new intent delivered to the running screen clears
 * the adapter first, so the new query's pages are not appended to the old results.
 */
package jb.activity.mbook.business.selecter.result;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.obvino.BaseActivity;
import com.obvino.util.DensityUtil;
import com.obvino.view.ListViewBottom;
import com.obvino.view.ListViewExt;
import com.obvino.view.LoadingView;
import com.obvino.view.NetFailShowView;
import com.obvino.view.NotRecordView;
import com.obvino.view.TopView;

import com.obvino.util.StatsRecorder;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinResourceLoader;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

/**
 筛书结果列表
 */
public class SelectionerResultActivity extends BaseActivity{

    private TopView topView;
    /**
     * Public field holding the adapter that both the list and the loader use.
     */
    public SelectionResultAdapter resultAdapter;
    private ListViewExt listView = null;
    private SelectionResultLoader controller = null;
    private ListViewBottom footerView;
    private View maskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_selectioner_result);

        topView = findViewById(R.id.topview);
        TopViewUtil.setup(this, topView);
        topView.setBacktTitle(R.string.selection_tip);
        topView.setBaseActivity(this);
        listView = findViewById(R.id.listview);
        NetFailShowView netFailView = findViewById(R.id.netFailView);
        LoadingView loading = findViewById(R.id.loading);
        NotRecordView notFindView = findViewById(R.id.notRecordView);



        listView.setBackgroundResource(R.color.white);
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        //列表顶部留白
        View view = new View(this);
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(this, 7.0F));
        view.setLayoutParams(param);
        listView.addHeaderView(view);
        listView.setFadingEdgeLength(0);
        resultAdapter = new SelectionResultAdapter(this, listView);
        listView.setAdapter(resultAdapter);
        // The adapter also serves as the click listener, mapping taps back to books.
        listView.setOnItemClickListener(resultAdapter);
        controller = new SelectionResultLoader(topView, resultAdapter);
        footerView = new ListViewBottom(this);
        listView.addFooterView(footerView);

        // Only edge status 2 is forwarded, by calling the footer's own click handler.
        listView.setOnEdgeListener(new ListViewExt.OnEdgeListener() {
            @Override
            public void onEdge(int status) {
                if (status == 2) {
                    footerView.onClick(footerView);
                }
            }
        });
        // Views are bound before handleIntent below starts the first load.
        controller.bindViews(loading, footerView, netFailView, notFindView, listView);
        restartIfSessionInvalid();
        onSkinUpdated();

        // Translucent overlay view handed to OverlayUtils; onNightModeUpdated refreshes it when
        // night mode changes.
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this, maskView, false);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Clearing first matters because addBooks appends. It also makes getItemCount, which the
        // loader reads from the adapter, report 0.
        resultAdapter.clearBooks();
        handleIntent(intent);
    }

    protected void handleIntent(Intent intent) {
        if (intent == null) return;
        // Missing int extras default to 0, and missing strings arrive as null, which setQuery
        // turns into "".
        int l = intent.getIntExtra("l", 0);
        String m = intent.getStringExtra("m");
        int w = intent.getIntExtra("w", 0);
        int t = intent.getIntExtra("t", 0);
        String o = intent.getStringExtra("o");
        controller.setQuery(l, m, w, t, o);
        // setQuery has already reset paging, so this fetch starts from page 0.
        controller.refreshIfEmpty();

        StatsRecorder.getInstance().record("screen", "69912");

    }

    @Override
    protected void onSkinUpdated() {
        super.onSkinUpdated();
        View view = findViewById(R.id.topview);
        view.setBackgroundDrawable(SkinResourceLoader.getToolbarBackground(this));
    }

    @Override
    protected void onNightModeUpdated() {
        super.onNightModeUpdated();
        OverlayUtils.updateOverlay(this, maskView, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getPageType() {
        return 4627;
    }
}
