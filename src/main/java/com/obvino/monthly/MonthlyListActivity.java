package com.obvino.monthly;

import com.obvino.list.FunidListActivity;

import jb.activity.mbook.R;

/**
 * The books of the monthly package (funid 4481).
 */
public class MonthlyListActivity extends FunidListActivity {

    @Override
    protected int getFunId() {
        return 4481;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.screens_monthly);
    }
}
