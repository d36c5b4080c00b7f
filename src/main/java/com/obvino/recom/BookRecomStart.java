package com.obvino.recom;

import android.content.Context;
import android.util.AttributeSet;

import jb.activity.mbook.R;

/**
 * Style 8: the books to start reading, each with its cover and introduction.
 */
public class BookRecomStart extends RecBooksView {
    public BookRecomStart(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.mb_rec_books_web2, R.layout.mb_rec_book_row_web2, 1);
    }
}
