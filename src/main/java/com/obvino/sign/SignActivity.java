package com.obvino.sign;

import com.obvino.list.FunidListActivity;

import jb.activity.mbook.R;

/**
 * The daily sign-in (funid 4565): the server signs the user in for the day and its page tells the result.
 */
public class SignActivity extends FunidListActivity {

    @Override
    protected int getFunId() {
        return 4565;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.screens_sign);
    }
}
