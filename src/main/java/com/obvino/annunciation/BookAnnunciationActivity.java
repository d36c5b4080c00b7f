/*
 * Shows the ranking screen as up to three swipeable list pages under a tab bar. Each page has its
 * own AnnunciationBookAdapter and AnnunciationListController. onCreate reads the ranking id,
 * starting tab and title from the intent, decides how many screens to build, and adds one
 * controller per screen in screen order. A screen index therefore also indexes listControllers.
 * Only the starting screen loads during creation; other screens load when the scroll layout
 * reports a screen change, and tab clicks only scroll the layout.
 */
package com.obvino.annunciation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.obvino.BaseActivity;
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

/**
 * 书籍榜单
 */
public class BookAnnunciationActivity extends BaseActivity implements HorizonScrollLayout.OnScreenChangeListener,
        NavigationView.OnTabClickListener {

    private TopView topView;
    private View maskView;
    private NavigationView navigationView = null; // 水平导航栏
    private HorizonScrollLayout scrollLayout = null; // 类似viewpager。
    private String[] tabNames = null; // 导航栏名称列表
    // 各个排行榜控制器
    private List<AnnunciationListController> listControllers = new ArrayList<AnnunciationListController>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mb_annunciation_booklist);
        tabNames = getResources().getStringArray(R.array.annunciation_tab);
        // Missing extras default to id 1 and ty 1. ty picks the starting tab and name gives the
        // title.
        int id = getIntent().getIntExtra("id", 1);
        int type = getIntent().getIntExtra("ty", 1);
        String title = getIntent().getStringExtra("name");

        topView = (TopView) findViewById(R.id.topview);
        TopViewUtil.setup(this, topView);
        topView.setBacktTitle(R.string.annunciation);
        topView.setBaseActivity(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        navigationView = (NavigationView) findViewById(R.id.nv);
        scrollLayout = (HorizonScrollLayout) findViewById(R.id.viewGroup);
        scrollLayout.setBounceScroll(false);
        scrollLayout.setOnScrollListener(this);
        scrollLayout.setOnScrollPositionListenser(navigationView);

        List<String> tabs = new ArrayList<String>();

        // Replaces the annunciation resource title set above with the intent's name.
        topView.setBacktTitle(title);
        int screenCount = 3;
        // A ty outside 1 to 3 falls back to one screen on the first tab, with the tab bar hidden.
        // A missing or empty name also gives one screen but keeps the tab bar visible.
        if (type < 1 || type > 3) {
            type = 1;
            navigationView.setVisibility(View.GONE);
            screenCount = 1;
        } else if (title == null || title.length() <= 0) {
            screenCount = 1;
        }
        for (int i = 0; i < screenCount; i++) {
            // tabNames needs at least screenCount entries, since one tab name is read for each
            // screen.
            tabs.add(tabNames[i]);
            View view = inflater.inflate(R.layout.mb_listpage_item, null);
            scrollLayout.addView(view);

            AnnunciationBookAdapter mAdapter = new AnnunciationBookAdapter(this);
            ListViewExt listview = (ListViewExt) view.findViewById(R.id.listview);
            listview.setCacheColorHint(this.getResources().getColor(R.color._ffe9e9e9));
            listview.setDividerHeight(0);
            listview.setVerticalScrollBarEnabled(false); // 隐藏滚动条
            listview.setOnScrollListener(null);
            listview.setFadingEdgeLength(0);
            AnnunciationListController listController = new AnnunciationListController(id,
                    screenCount == 1 ? 0 : i + 1, mAdapter, listview);
            listControllers.add(listController);

            NetFailShowView netFailView = (NetFailShowView) view.findViewById(R.id.netFailView);
            LoadingView loading = (LoadingView) view.findViewById(R.id.loading);
            NotRecordView notRecordView = (NotRecordView) view.findViewById(R.id.notRecordView);
            final ListViewBottom footerView = new ListViewBottom(this);
            // The footer is added before setAdapter, which older ListView versions require for
            // footer views to appear.
            listview.addFooterView(footerView);
            listview.setAdapter(mAdapter);
            listview.setOnItemClickListener(mAdapter);
            listview.setOnEdgeListener(new ListViewExt.OnEdgeListener() {
                @Override
                public void onEdge(int edge) {
                    if (edge == 2) {
                        // Edge value 2 runs this screen's own footer click handling.
                        footerView.onClick(footerView);
                    }
                }
            });
            listController.bindViews(loading, footerView, netFailView, notRecordView, listview);
        }
        navigationView.setOnTabClickListenser(this);
        navigationView.setTabs(tabs);

        restartIfSessionInvalid();
        onSkinUpdated();

        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this, maskView, false);
        // The current screen is set only after all screens exist; loadCurrentScreen then loads
        // only that screen's controller.
        scrollLayout.setCurrentScreen(type - 1);
        loadCurrentScreen();
    }

    /**
     * 载入当前屏幕
     */
    private void loadCurrentScreen() {
        final AnnunciationListController listController = listControllers.get(scrollLayout
                .getCurScreen());
        listController.refreshIfEmpty();
    }

    @Override
    protected void onSkinUpdated() {
        super.onSkinUpdated();
        topView.applySkin(SkinResourceLoader.getToolbarBackground(this), SkinResourceLoader.getSearchDrawable(this));
        navigationView.applySkin(SkinResourceLoader.getPagerBackground(navigationView.getContext()), SkinResourceLoader.getPagerTagBackground(navigationView.getContext()), SkinResourceLoader.getPagerTextNormalColor(navigationView.getContext()), SkinResourceLoader.getPagerTextSelectedColor(navigationView.getContext()));
    }

    @Override
    protected void onNightModeUpdated() {
        super.onNightModeUpdated();
        OverlayUtils.updateOverlay(this, maskView, true);
    }

    /**
     * 滚动到某屏
     */
    @Override
    public void onTabClick(int screen, View view) {
        scrollLayout.scrollToScreen(screen);
    }

    @Override
    public void onScreenChange(int scrollLayoutIndex, int index) {
        final AnnunciationListController listController = listControllers.get(scrollLayoutIndex);
        // Each screen's controller is asked to refresh when its screen becomes current; this is
        // how screens other than the starting one get their first load.
        listController.refreshIfEmpty();
    }

    @Override
    public int getPageType() {
        // 排行榜页面
        return 4002;
    }
}
