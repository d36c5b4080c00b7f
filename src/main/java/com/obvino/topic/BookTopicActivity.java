package com.obvino.topic;

import com.obvino.list.FunidListActivity;

import jb.activity.mbook.R;

/**
 * The topics (funid 4005): the server's page of topics, a link to each topic's books.
 */
public class BookTopicActivity extends FunidListActivity {

    @Override
    protected int getFunId() {
        return 4005;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.screens_topics);
    }
}
