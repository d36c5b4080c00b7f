/*
 * Shows one server-described CommonPage under a top bar, inside a scroll view. Callers use
 * start(), which parks the page in a static field and launches the activity. onCreate takes that
 * page, builds the title bar, adds the content view from ProtocolHandler, sets a background and
 * starts cover loading. Because the hand-off goes through one static field, a second start before
 * the first onCreate replaces the pending page. Any onCreate that finds no pending page finishes
 * at once. The back key finishes the activity directly.
 */
package com.obvino.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obvino.BaseActivity;
import com.obvino.protocol.ProtocolHandler;
import com.obvino.protocol.control.element.ImageControl;
import com.obvino.protocol.control.layout.CommonPage;
import com.obvino.view.ProtocolView;
import com.obvino.view.TopView;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinResourceLoader;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

/**
 * 展示主要书籍列表信息
 */
public class BookServerPageActivity extends BaseActivity {

    TopView topView;
    private BookServerPageActivity activity = this;
    private View maskView;
    int funId;
    /**
     * Shared by all instances; only start() sets it and only onCreate clears it.
     */
    private static CommonPage pendingInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pending page is taken once and then cleared. With nothing pending, the activity
        // finishes before any layout is set.
        if (pendingInfo == null) {
            finish();
            return;
        }
        CommonPage info = pendingInfo;
        pendingInfo = null;

        // funid defaults to 0 and is only reported back through getPageType.
        funId = getIntent().getIntExtra("funid", 0);
        setContentView(R.layout.mb_book_bookserverpage);
        LinearLayout llMain = (LinearLayout) findViewById(R.id.bookserverpage_llyt_content);
        LinearLayout.LayoutParams mainLLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        // The top bar is built in code and added first, so it sits above the scroll view in the
        // vertical layout.
        topView = new TopView(this);
        topView.setBacktTitle(info.getTitle());
        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        topView.setLayoutParams(vp);

        topView.setBaseActivity(activity);
        llMain.addView(topView);
        TopViewUtil.setup(activity, topView);
        ScrollView scroll = new ScrollView(this);
        scroll.setLayoutParams(mainLLp);
        scroll.setVerticalFadingEdgeEnabled(false);
        ProtocolView contentView = ProtocolHandler.createView(this, info);
        // When ProtocolHandler returns null the scroll view is never added, so only the top bar
        // shows.
        if (contentView != null) {
            scroll.addView(contentView);
            llMain.addView(scroll);
        }
        ImageControl header = info.getHeader();
        // The header image's drawable takes priority over the page icon. With neither, the scroll
        // view keeps its default background.
        if (header != null && header.drawable != null) {
            scroll.setBackgroundDrawable(header.drawable);
        } else if (info.icon != null) {
            scroll.setBackgroundDrawable(info.icon);
        }
        if (contentView != null) {
            // Covers are requested only after the content view is in the scroll view and the
            // background is set.
            contentView.loadCovers(null);
        }

        restartIfSessionInvalid();
        onSkinUpdated();

        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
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
    public boolean dispatchKeyEvent(KeyEvent ev) {
        int keyCode = ev.getKeyCode();
        int action = ev.getAction();
        // 是否是后退键
        if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.dispatchKeyEvent(ev);
    }

    @Override
    public int getPageType() {
        return funId;
    }

    public static void start(Context context, CommonPage info, int funId) {
        Intent intent = new Intent();
        intent.setClass(context, BookServerPageActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity, such as
        // an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("funid", funId);
        // The page is stored before startActivity, so it is already in place when onCreate reads
        // it.
        pendingInfo = info;
        context.startActivity(intent);
    }

}
