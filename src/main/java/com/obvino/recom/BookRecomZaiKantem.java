package com.obvino.recom;

import android.content.Context;
import android.util.AttributeSet;

import jb.activity.mbook.R;

/**
 * Style 6: the covers three to a row.
 */
public class BookRecomZaiKantem extends RecBooksView {
    public BookRecomZaiKantem(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.mb_rec_books_web2, R.layout.mb_rec_book_cover_web2, 3);
    }
}
