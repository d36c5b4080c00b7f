package com.obvino.appcenter;

import com.obvino.list.FunidListActivity;

import jb.activity.mbook.R;

/**
 * The app center: what the server answers for the intent's "appCenter_funid" (4495 from the menu,
 * 4495 or 4106 from a link).
 */
public class AppCenterActivity extends FunidListActivity {

    @Override
    protected int getFunId() {
        return getIntent().getIntExtra("appCenter_funid", 4495);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.screens_app_center);
    }
}
