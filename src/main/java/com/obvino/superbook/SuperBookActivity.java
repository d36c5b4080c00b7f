package com.obvino.superbook;

import com.obvino.list.FunidListActivity;

import jb.activity.mbook.R;

/**
 * The super books (funid 4454): the books the server picks as its most read.
 */
public class SuperBookActivity extends FunidListActivity {

    @Override
    protected int getFunId() {
        return 4454;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.screens_super_books);
    }
}
