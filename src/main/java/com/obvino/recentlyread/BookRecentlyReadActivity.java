/*
 * Hosts the recently-read screen. onCreate builds a RecentlyReadEditableListView in code, adds it
 * to the layout's content container, wires its title bar, then applies the skin and a dark overlay
 * view. Each onResume asks BookManager for the last-read books again and switches the list between
 * its empty view and its filled list. Menu and back keys are passed to the list view, so back
 * first leaves edit mode and finishes the activity only when the list was not editing.
 */
package com.obvino.recentlyread;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvino.BaseActivity;
import com.obvino.database.BookManager;
import com.obvino.database.BookRecord;

import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinResourceLoader;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

/**
 * 最近阅读界面
 *
 * 显示最近阅读
 */
public class BookRecentlyReadActivity extends BaseActivity {
    private BookRecentlyReadActivity self = this;
    // -----------------------------------------------------------------------
    // 成员
    // -----------------------------------------------------------------------
    /** 显示列表View */
    RecentlyReadEditableListView listView = null;

    /** 用来给图表遮罩的黑色背景 */
    private View maskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mb_book_readhistory);
        // Built with null attributes because it is created in code rather than inflated from the
        // layout.
        listView = new RecentlyReadEditableListView(this, null);
        listView.titleBar.setBaseActivity(this);
        android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.FILL_PARENT);
        listView.setBackgroundColor(getResources().getColor(R.color.white));
        listView.setLayoutParams(layoutParams);
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.readhistory_llyt_content);
        contentLayout.addView(listView);
        TopViewUtil.setup(self, listView.titleBar);
        restartIfSessionInvalid();

        // Must run after listView is assigned, since onSkinUpdated dereferences listView.titleBar.
        onSkinUpdated();

        // 创建遮罩
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        // The mask is kept in a field so that onNightModeUpdated updates the same view, passing
        // true instead of false.
        OverlayUtils.updateOverlay(this, maskView, false);
    }

    @Override
    protected void onSkinUpdated() {
        super.onSkinUpdated();
        listView.titleBar.setBackgroundDrawable(SkinResourceLoader.getToolbarBackground(self));
    }

    @Override
    protected void onNightModeUpdated() {
        super.onNightModeUpdated();
        OverlayUtils.updateOverlay(this, maskView, true);
    }

    /**
     * Reloads on every resume rather than once in onCreate, so changes made while another screen
     * was on top appear on return.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 刷新列表
        List<BookRecord> dis = BookManager.getInstance().getLastReadBooks();
        // A null result and an empty list are both treated as having no history.
        if (dis == null || dis.size() == 0) {
            listView.showEmptyView();
        } else {
            listView.showListView();
            listView.setRecentBookInfoList(dis);
        }
    }

    @Override
    public int getPageType() {
        return -1004;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Menu is handled on key-up. The dialog opens only when showMenuDialog's visibility and
        // mode checks pass, but the key is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            listView.showMenuDialog();
            return true;
        } else
            return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. exitEditMode returns true only when it left edit mode, so the
        // first press ends editing and a later press finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!listView.exitEditMode()) {
                this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
