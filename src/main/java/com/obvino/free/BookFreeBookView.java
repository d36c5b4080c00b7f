package com.obvino.free;

import android.content.Context;
import android.util.AttributeSet;

import com.obvino.recom.RecBooksView;

import jb.activity.mbook.R;

/**
 * Style 12: the books with cover, introduction and the free tag.
 */
public class BookFreeBookView extends RecBooksView {
    public BookFreeBookView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.mb_rec_books_web2, R.layout.mb_rec_book_row_web2, 1);
    }
}
