/*
 * Shows a header with summary text and a cover image taken from the launching intent, above a list
 * of grouped books that LimitFreeDataController fills. onCreate wires the header, adapter and
 * controller to the list and to the status views. onResume fills the header and starts the first
 * load once, guarded by needLoad. Skin and night-mode callbacks restyle the toolbar and refresh a
 * dark overlay view.
 */
package com.obvino.limitFree;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvino.BaseActivity;
import com.obvino.view.LoadingView;
import com.obvino.view.NetFailShowView;
import com.obvino.view.NotRecordView;
import com.obvino.view.TopView;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinResourceLoader;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class LimitFreeActivity extends BaseActivity implements AdapterView.OnItemClickListener
{

    private LimitFreeActivity activity = this;

    //头布局
    private LimitFreeListHeader header = null;

    //内容列表
    private ListView listView = null;

    //数据适配器
    private LimitFreeAdapter adapter = null;

    //数据加载控件
    private LimitFreeDataController controller = null;
    private TopView topView;

    /**
     * Cleared on the first onResume, so the header is filled and loading starts once per activity
     * instance rather than on every return to the screen.
     */
    private boolean needLoad = true;
    /**
     * Replaced by the intent extras in onCreate; getStringExtra gives null for an absent extra,
     * which the header shows as empty text (summary) or skips (picture).
     */
    private String detail = "";
    private String picSrc = "";
    
    /**
     * Semi-transparent overlay handed to OverlayUtils with false at creation and with true on each
     * night-mode change.
     */
    private View maskView;

    @Override
    public int getPageType()
    {
        return 4485;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_book_limit_free);

        topView = findViewById(R.id.topview);
        TopViewUtil.setup(activity, topView);
        topView.setBaseActivity(activity);
        //设置按钮title
        topView.setBacktTitle(R.string.limitfreeactivity_1);



        Intent data = this.getIntent();
        this.detail = data.getStringExtra("extra_detail");
        this.picSrc = data.getStringExtra("extra_picsrc");

        //初始化数据
        header = new LimitFreeListHeader(this, null);
        adapter = new LimitFreeAdapter(this);

        //initialize listView stuff
        listView = (ListView) findViewById(R.id.listview);
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnItemClickListener(this);
        // The header is added before setAdapter, so it scrolls with the rows and is counted in
        // positions the ListView reports, such as those passed to onItemClick.
        listView.addHeaderView(header);

        NetFailShowView netFailView = (NetFailShowView) findViewById(R.id.netFailView);
        LoadingView loadingView = (LoadingView) findViewById(R.id.loading);
        NotRecordView notRecordView = (NotRecordView) findViewById(R.id.notRecordView);

        controller = new LimitFreeDataController(adapter);
        // The controller switches among the loading, network-failure, empty-record and list views;
        // the second view slot is passed as null.
        controller.bindViews(loadingView, null, netFailView, notRecordView, listView);

        listView.setAdapter(adapter);

        restartIfSessionInvalid();
        onSkinUpdated();


        
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        // Creation passes false, while onNightModeUpdated passes true for the same view.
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
    protected void onResume()
    {
        super.onResume();

        if (needLoad)
        {
            needLoad = false;
            header.setData(detail, picSrc);
            // Loading starts here rather than in onCreate, right after the header receives its
            // data.
            controller.refreshIfEmpty();
        }
    }

    /**
     * Left empty; book taps are handled by the click listener the adapter sets on each book row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    }

}
