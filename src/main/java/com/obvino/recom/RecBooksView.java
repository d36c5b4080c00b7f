package com.obvino.recom;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvino.protocol.WebUrls;
import com.obvino.protocol.control.dataControl.RecItem;
import com.obvino.protocol.data.RecInfo;

import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.ui.activity.DetailActivity;

/**
 * One recommendation section (a RecItem): its title and a cell per recommended book (RecInfo),
 * in rows of a given number of cells, or in one scrolling row when that number is 0. A tap on a
 * book opens its details page.
 */
public class RecBooksView extends LinearLayout implements RecomItem {
    private final int cellLayout;
    private final int columns;
    private final TextView titleView;
    private final LinearLayout booksLayout;
    private RecItem data;

    protected RecBooksView(Context context, AttributeSet attrs, int layout, int cellLayout, int columns) {
        super(context, attrs);
        this.cellLayout = cellLayout;
        this.columns = columns;
        setOrientation(VERTICAL);
        inflate(context, layout, this);
        titleView = (TextView) findViewById(R.id.rec_books_title);
        booksLayout = (LinearLayout) findViewById(R.id.rec_books_list);
    }

    public void setData(RecItem data) {
        if (data == null || data == this.data) {
            return;
        }
        this.data = data;
        String title = data.getTitle();
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        titleView.setText(TextUtils.isEmpty(title) ? "" : Html.fromHtml(title));
        booksLayout.removeAllViews();
        List<RecInfo> books = data.getRecInfos();
        if (books == null) {
            return;
        }
        LinearLayout row = booksLayout;
        for (int i = 0; i < books.size(); i++) {
            if (columns > 0 && i % columns == 0) {
                row = new LinearLayout(getContext());
                booksLayout.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            View cell = LayoutInflater.from(getContext()).inflate(cellLayout, row, false);
            if (columns > 0) {
                cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            bind(cell, books.get(i), i + 1);
            row.addView(cell);
        }
        // The last row keeps its cells the width of a full row's.
        while (columns > 0 && row != booksLayout && row.getChildCount() < columns) {
            row.addView(new View(getContext()), new LayoutParams(0, 0, 1));
        }
    }

    private void bind(View cell, final RecInfo info, int rank) {
        setText(cell, R.id.rec_book_rank, Integer.toString(rank));
        setText(cell, R.id.rec_book_name, TextUtils.isEmpty(info.getName()) ? info.getBookName() : info.getName());
        setText(cell, R.id.rec_book_author, info.getAuthor());
        setText(cell, R.id.rec_book_detail, info.getDetail());
        View free = cell.findViewById(R.id.rec_book_free);
        if (free != null) {
            free.setVisibility(info.getIsFree() == 1 ? VISIBLE : GONE);
        }
        ImageView cover = (ImageView) cell.findViewById(R.id.rec_book_cover);
        if (cover != null && !TextUtils.isEmpty(info.getImgSrc())) {
            Glide.with(getContext()).load(info.getImgSrc()).into(cover);
        }
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailActivity.start(getContext(), WebUrls.introduceUrl + "bookid=" + info.getRecId(), info.getName());
            }
        });
    }

    private static void setText(View cell, int id, String text) {
        TextView view = (TextView) cell.findViewById(id);
        if (view != null) {
            view.setText(text == null ? "" : text);
        }
    }

    public void clear() {
        booksLayout.removeAllViews();
        data = null;
    }

    public int getItemType() {
        return data == null ? 0 : data.getStyle();
    }
}
