package com.obvino.recom;

import android.content.Context;
import android.util.AttributeSet;

import jb.activity.mbook.R;

/**
 * Style 7: the book names as links, two to a row.
 */
public class BookRecomTextLinkItem extends RecBooksView {
    public BookRecomTextLinkItem(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.mb_rec_books_web2, R.layout.mb_rec_book_link_web2, 2);
    }
}
