package com.obvino.free;

import android.content.Context;
import android.util.AttributeSet;

import com.obvino.recom.RecBooksView;

import jb.activity.mbook.R;

/**
 * Style 11: the hot list, numbered.
 */
public class BookFreeLumpView extends RecBooksView {
    public BookFreeLumpView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.mb_rec_books_web2, R.layout.mb_rec_book_rank_web2, 1);
    }
}
