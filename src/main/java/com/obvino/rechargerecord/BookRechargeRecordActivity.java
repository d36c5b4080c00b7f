package com.obvino.rechargerecord;

import com.obvino.list.FunidListActivity;

import jb.activity.mbook.R;

/**
 * The user's recharge records (funid 4014), as the server's page.
 */
public class BookRechargeRecordActivity extends FunidListActivity {

    @Override
    protected int getFunId() {
        return 4014;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.screens_recharge_records);
    }
}
