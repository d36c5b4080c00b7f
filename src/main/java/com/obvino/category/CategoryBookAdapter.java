package com.obvino.category;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvino.adapter.BaseBookAdapter;
import com.obvino.introduction.BookIntroductionActivity;
import com.obvino.protocol.control.dataControl.BookList2;
import com.obvino.protocol.data.BookInfo;

import java.util.ArrayList;

import jb.activity.mbook.R;

/**
 * Rows of a category book list; a tap opens the book's introduction.
 */
public class CategoryBookAdapter extends BaseBookAdapter implements AdapterView.OnItemClickListener {
    private LayoutInflater inflater;
    private ArrayList<BookInfo> books = new ArrayList<BookInfo>();

    public CategoryBookAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /** Adds one page of books after the rows already shown. */
    public void appendBooks(BookList2 result) {
        books.addAll(result.getBookList());
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mb_category_book_item_store3, null);
        }
        BookInfo book = books.get(position);
        loadImage((ImageView) convertView.findViewById(R.id.bookcover_imge), R.drawable.mb_default_obvino_cover,
                book.getCover().getSrc());
        ((TextView) convertView.findViewById(R.id.bookname)).setText(book.getBookName());
        ((TextView) convertView.findViewById(R.id.bookauthor)).setText(book.getAuthor() == null ? "" :
                convertView.getResources().getString(R.string.searchbooklistresultadapter_1) + book.getAuthor());
        ((TextView) convertView.findViewById(R.id.detail)).setText(book.getBrief() == null ? "" :
                book.getBrief().replace("§", ""));
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= books.size()) return;
        Intent intent = new Intent(context, BookIntroductionActivity.class);
        intent.putExtra("BOOKINFO_KEY", books.get(position));
        context.startActivity(intent);
    }
}
