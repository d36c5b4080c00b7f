package com.obvino.recom;

import android.content.Context;
import android.util.AttributeSet;

import jb.activity.mbook.R;

/**
 * Style 4: the books as one line each, name and author.
 */
public class BookRecomYiDianItem extends RecBooksView {
    public BookRecomYiDianItem(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.mb_rec_books_web2, R.layout.mb_rec_book_text_web2, 1);
    }
}
