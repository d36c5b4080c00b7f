/*
 * Shows one recommendation topic page. onCreate reads the "name" and "funid" extras, and only when
 * funid is non-zero and name is present does it set the title, build the list controller and
 * presenter, and bind the loading, network-failure and empty views. It then applies the skin and
 * adds a translucent mask view through OverlayUtils, and updates that mask on night-mode changes.
 * onResume asks the presenter to reload if its list is empty, and getPageType reports funid or a
 * default.
 */
package com.obvino.special;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.obvino.BaseActivity;
import com.obvino.view.LoadingView;
import com.obvino.view.NetFailShowView;
import com.obvino.view.NotRecordView;
import com.obvino.view.TopView;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinResourceLoader;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class BookSpecialActivity extends BaseActivity {

    private LinearLayout specialLayout;
    //控制器
    private BookSpecialListController listController;
    private BookSpecialPresenter presenter = null;

    private TopView topView;
    private BookSpecialActivity activity = this;

    private int funId = 0;
    private String title = "";//标题
    private View maskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_book_special);
        topView = (TopView) findViewById(R.id.topview);
        TopViewUtil.setup(activity, topView);
        topView.setBaseActivity(activity);
        specialLayout = (LinearLayout) findViewById(R.id.special_ly);
        final Intent intent = this.getIntent();
        title = intent.getStringExtra("name");
        funId = intent.getIntExtra("funid", 0);
        LoadingView loadingView = (LoadingView) findViewById(R.id.loading);
        NetFailShowView netFailView = (NetFailShowView) this.findViewById(R.id.netFailView);
        NotRecordView notRecordView = (NotRecordView) this.findViewById(R.id.notRecordView);//无数据
        // Without a usable funid and title no presenter exists, so onResume skips loading and the
        // top bar keeps its default title.
        if (funId != 0 && title != null) {
            topView.setBacktTitle(title);
            listController = new BookSpecialListController(activity, specialLayout);
            presenter = new BookSpecialPresenter(listController, funId);
            presenter.bindViews(loadingView, null, netFailView, notRecordView, specialLayout);
        }
        // Must run after topView is found, because onSkinUpdated styles it.
        onSkinUpdated();

        // Full-size mask in a translucent color, passed to updateOverlay with false here and with
        // true from onNightModeUpdated.
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this, maskView, false);
    }

    @Override
    protected void onSkinUpdated() {
        super.onSkinUpdated();

        topView.applySkin(SkinResourceLoader.getToolbarBackground(activity),
                SkinResourceLoader.getSearchDrawable(activity));
    }

    @Override
    protected void onNightModeUpdated() {
        super.onNightModeUpdated();

        OverlayUtils.updateOverlay(this, maskView, true);
    }

    @Override
    protected void onResume() {
        // presenter is null when onCreate found no funid or title.
        if (presenter != null) {
            presenter.refreshIfEmpty();
        }
        super.onResume();
    }

    @Override
    public int getPageType() {
        // For example, funid 0 gives 4546, the same value as BookSpecialPresenter's default funId.
        return funId != 0 ? funId : 4546;
    }

}
