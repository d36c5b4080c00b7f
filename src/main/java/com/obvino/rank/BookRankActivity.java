/*
 * Shows the book rank screen: one swipeable list page per rank tab from AppConfig.getRankTabs(),
 * with a NavigationView tab strip kept in step with a HorizonScrollLayout. onCreate builds every
 * page through addPage, which wires a BookRankAdapter, a footer and a BookRankLoader to that
 * page's list, and keeps the loaders in pages in screen order. Only the visible page loads at
 * start; a tab click snaps the layout, and each screen change asks that screen's loader to refresh
 * if it is empty. Skin and night-mode callbacks restyle the bars and the mask overlay.
 */
package com.obvino.rank;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.obvino.BaseActivity;
import com.obvino.protocol.control.layout.AppConfig;
import com.obvino.protocol.data.BookEntry;
import com.obvino.view.HorizonScrollLayout;
import com.obvino.view.ListViewBottom;
import com.obvino.view.ListViewExt;
import com.obvino.view.LoadingView;
import com.obvino.view.NavigationView;
import com.obvino.view.NetFailShowView;
import com.obvino.view.NotRecordView;
import com.obvino.view.TopView;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinResourceLoader;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class BookRankActivity extends BaseActivity implements HorizonScrollLayout.OnScreenChangeListener, NavigationView.OnTabClickListener {
    private TopView topView;
    private NavigationView navigationView = null;
    private HorizonScrollLayout scrollLayout = null;
    private List<BookEntry> bookRanks = null;
    private View maskView;
    /**
     * Loaders are indexed like the screens in scrollLayout because both are filled in the same
     * loop; onScreenChange and loadCurrentPage depend on that match.
     */
    private List<BookRankLoader> pages = new ArrayList<BookRankLoader>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mb_book_rank);

        topView = (TopView) findViewById(R.id.topview);

        TopViewUtil.setup(this, topView);

        topView.setBacktTitle(R.string.mb_tab_bottom_view_4);
        topView.setBaseActivity(this);
        navigationView = (NavigationView) findViewById(R.id.nv);
        scrollLayout = (HorizonScrollLayout) findViewById(R.id.viewGroup);
        scrollLayout.setBounceScroll(false);
        scrollLayout.setOnScrollListener(this);

        // The tab strip listens to scroll position, so the selected tab follows a swipe.
        scrollLayout.setOnScrollPositionListenser(navigationView);
        bookRanks = AppConfig.getRankTabs();  //一个页面导航的菜单集合

        List<String> pageNames = new ArrayList<String>();
        // Tab titles come from the rank entries in their configured order.
        for (int i = 0; i < bookRanks.size(); i++) {
            pageNames.add(bookRanks.get(i).getName());
        }
        navigationView.setOnTabClickListenser(this);
        navigationView.setTabs(pageNames);

        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < pageNames.size(); i++) {
            // Inflated with no parent and attached by addView, so screen i shows rank entry i.
            final View pageView = inflater.inflate(R.layout.mb_listpage_item, null);
            scrollLayout.addView(pageView);
            pages.add(addPage(this, pageView, bookRanks.get(i).getType()));
        }

        restartIfSessionInvalid();

        onSkinUpdated();

        // The same mask view is passed to OverlayUtils here with false and again on every
        // night-mode change with true.
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this, maskView, false);

        // Only the starting screen loads now; the other pages load when first shown, through
        // onScreenChange.
        loadCurrentPage();
    }

    /** One rank's list page in pageView (mb_listpage_item): its adapter, footer and loader. */
    public static BookRankLoader addPage(BaseActivity activity, View pageView, int rankId) {
        final BookRankAdapter adapter = new BookRankAdapter(activity);  //集合item显示内容的适配器, 并把listview绑定到适配器上

        final ListViewExt listView = (ListViewExt) pageView.findViewById(R.id.listview);
        // A cache color hint of 0 makes the list's scrolling cache transparent.
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnScrollListener(null);
        listView.setFadingEdgeLength(0);

        BookRankLoader loader = new BookRankLoader(rankId, adapter, listView);

        NetFailShowView netFail = (NetFailShowView) pageView.findViewById(R.id.netFailView);
        LoadingView loading = (LoadingView) pageView.findViewById(R.id.loading);
        NotRecordView norecord = (NotRecordView) pageView.findViewById(R.id.notRecordView);

        final ListViewBottom lvb = new ListViewBottom(activity);

        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(lvb); //添加页脚的加载刷新listview函数
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        listView.setOnEdgeListener(new ListViewExt.OnEdgeListener() {

            @Override
            public void onEdge(int edge) {
                // 2: the list reached its bottom edge
                if (edge == 2) {
                    // Reaching the bottom edge does the same as tapping the footer.
                    lvb.onClick(lvb);
                }

            }
        });

        // The loader receives this page's loading, footer, net-fail, no-record and list views, so
        // its show calls act on this page only.
        loader.bindViews(loading, lvb, netFail, norecord, listView);
        return loader;
    }

    private void loadCurrentPage() {
        // getCurScreen indexes pages directly, relying on the matching order set up in onCreate.
        pages.get(scrollLayout.getCurScreen()).refreshIfEmpty();
    }


    @Override
    protected void onSkinUpdated() {
        super.onSkinUpdated();
        topView.applySkin(SkinResourceLoader.getToolbarBackground(this), SkinResourceLoader.getSearchDrawable(this));
        navigationView.applySkin(SkinResourceLoader.getPagerBackground(navigationView.getContext()),
                SkinResourceLoader.getPagerTagBackground(navigationView.getContext()),
                SkinResourceLoader.getPagerTextNormalColor(navigationView.getContext()),
                SkinResourceLoader.getPagerTextSelectedColor(navigationView.getContext()));
    }


    @Override
    protected void onNightModeUpdated() {
        super.onNightModeUpdated();
        OverlayUtils.updateOverlay(this, maskView, true);
    }

    @Override
    public void onTabClick(int whichTab, View view) {
        // Only scrolls; loading for the new screen happens in onScreenChange.
        scrollLayout.snapToScreen(whichTab);
    }

    @Override
    public void onScreenChange(int whichScreen, int whichTab) {
        pages.get(whichScreen).refreshIfEmpty();
    }

    @Override
    public int getPageType() {
        // Same number as the request code that BookRankLoader sends.
        return 4002;
    }


}
