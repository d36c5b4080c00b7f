/*
 * Adapter for a ranked book list that grows page by page. appendBooks adds each loaded page's
 * books to one list. getView fills a recycled row with the rank number, badge icons, cover, name,
 * author, category and a trimmed brief. The same object is the list's item click listener, and
 * opens the book introduction screen for the tapped row. Until the first page arrives the list is
 * null and getCount reports 0.
 */
package com.obvino.annunciation;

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
 * 排行榜书籍列表适配器，支持翻页
 */
public class AnnunciationBookAdapter extends BaseBookAdapter implements AdapterView.OnItemClickListener {
    private LayoutInflater inflater = null;
    /**
     * Created by the first appendBooks call; null until then.
     */
    private ArrayList<BookInfo> books = null;

    public AnnunciationBookAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void appendBooks(BookList2 result) {
        // Books are appended in the order received, so positions keep rising across pages and rank
        // numbers carry on from one page to the next.
        if (books == null) books = new ArrayList<BookInfo>();
        for (int i = 0; i < result.getBookList().size(); i++) {
            books.add(result.getBookList().get(i));
        }
    }

    @Override
    public int getCount() {
        return books != null ? books.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null before any page is loaded; getView and onItemClick read books directly
        // instead.
        return books != null ? books.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BookInfo book = books.get(position);
        ViewHolder mViewHolder;
        // A convertView without a tag is inflated anew rather than reused, because its child views
        // cannot be fetched from a holder.
        if (convertView == null || convertView.getTag() == null) {
            mViewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.mb_annunciation_book_listview_item_layout, null);
            mViewHolder.cover = (ImageView) convertView.findViewById(R.id.bookcover_imge);
            mViewHolder.rankNumber = (TextView) convertView.findViewById(R.id.rank_number);
            mViewHolder.name = (TextView) convertView.findViewById(R.id.bookname);
            mViewHolder.author = (TextView) convertView.findViewById(R.id.bookauthor);
            mViewHolder.type = (TextView) convertView.findViewById(R.id.booktype);
            mViewHolder.detail = (TextView) convertView.findViewById(R.id.detail);
            mViewHolder.freeIcon = convertView.findViewById(R.id.bookcover_free);
            mViewHolder.specialIcon = convertView.findViewById(R.id.bookcover_special);
            mViewHolder.htmlIcon = convertView.findViewById(R.id.bookcover_html);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Ranks show only for the first 100 rows, and positions below 9 get a leading zero. For
        // example, position 0 shows "01", 8 shows "09", 9 shows "10" and 99 shows "100". Later
        // rows use INVISIBLE, which keeps the space so rows stay aligned.
        if (position >= 0 && position <= 99) {
            mViewHolder.rankNumber.setVisibility(View.VISIBLE);
            mViewHolder.rankNumber.setText(position < 9 ? "0" + (position + 1) : (position + 1) + "");
        } else {
            mViewHolder.rankNumber.setVisibility(View.INVISIBLE);
        }

        // Every branch sets all three badge views, so a recycled row never keeps a badge from its
        // previous book. Book type 1 shows only the html badge. Otherwise a price of "0" or free
        // flag 1 shows the free badge, and only when neither holds does special flag 1 show the
        // special badge.
        if (book.getBookType() == 1) {
            mViewHolder.freeIcon.setVisibility(View.GONE);
            mViewHolder.specialIcon.setVisibility(View.GONE);
            mViewHolder.htmlIcon.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.htmlIcon.setVisibility(View.GONE);
            if ("0".equals(book.getPrice())) {
                mViewHolder.freeIcon.setVisibility(View.VISIBLE);
                mViewHolder.specialIcon.setVisibility(View.GONE);
            } else if (1 == book.getFreeFlag()) {
                mViewHolder.freeIcon.setVisibility(View.VISIBLE);
                mViewHolder.specialIcon.setVisibility(View.GONE);
            } else {
                mViewHolder.freeIcon.setVisibility(View.GONE);
                if (book.getSpecialFlag() == 1) {
                    mViewHolder.specialIcon.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.specialIcon.setVisibility(View.GONE);
                }
            }
        }

        // The cover src and the default cover resource are passed to the base adapter's loadImage.
        loadImage(mViewHolder.cover, R.drawable.mb_default_obvino_cover, book.getCover().getSrc());
        // Each text is set to empty when its value is null, so a recycled row does not keep the
        // previous book's text.
        if (book.getBookName() != null)
            mViewHolder.name.setText(book.getBookName());
        else
            mViewHolder.name.setText("");
        if (book.getAuthor() != null)
            mViewHolder.author.setText(convertView.getResources().getString(R.string.searchbooklistresultadapter_1) + book.getAuthor());
        else
            mViewHolder.author.setText("");
        if (book.getCategory() != null)
            mViewHolder.type.setText(convertView.getResources().getString(R.string.searchbooklistresultadapter_2) + book.getCategory());
        else
            mViewHolder.type.setText("");
        if (book.getBrief() != null) {
            String detail = book.getBrief().replace("§", "").replaceAll("  ", "").replaceAll(" ", "").replaceAll("　", "");
            mViewHolder.detail.setText(convertView.getResources().getString(R.string.searchbooklistresultadapter_3) + detail);
        } else {
            mViewHolder.detail.setText("");
        }
        return convertView;
    }

    /**
     * 列表点击打开详情
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BookInfo info = books.get(position);
        Intent intent = new Intent(context, BookIntroductionActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing BookIntroductionActivity
        // in the task instead of stacking another on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("BOOKINFO_KEY", info);
        context.startActivity(intent);
    }

    /**
     * Holds a row's child views and is stored as the row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    class ViewHolder {
        ImageView cover;
        TextView rankNumber;
        TextView name;
        TextView author;
        TextView type;
        TextView detail;
        View freeIcon;
        View specialIcon;
        View htmlIcon;
    }
}
