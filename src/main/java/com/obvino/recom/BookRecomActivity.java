package com.obvino.recom;

import com.obvino.list.FunidListActivity;

/**
 * A recommended list: the books the server answers for the intent's "funid" (4300 the free
 * books), under the intent's "name".
 */
public class BookRecomActivity extends FunidListActivity {
}
