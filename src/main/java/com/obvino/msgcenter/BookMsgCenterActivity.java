package com.obvino.msgcenter;

import com.obvino.list.FunidListActivity;

import jb.activity.mbook.R;

/**
 * The user's messages (funid 4457), as the server's page.
 */
public class BookMsgCenterActivity extends FunidListActivity {

    @Override
    protected int getFunId() {
        return 4457;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.screens_messages);
    }
}
