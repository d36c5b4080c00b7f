package com.obvino.recom;

import android.content.Context;
import android.util.AttributeSet;

import jb.activity.mbook.R;

/**
 * Style 5 on the "go" product: the covers in one row that scrolls sideways.
 */
public class BookRecomHroScoll extends RecBooksView {
    public BookRecomHroScoll(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.mb_rec_books_scroll_web2, R.layout.mb_rec_book_cover_web2, 0);
    }
}
