/*
 * Feeds a list of book search results into a ListView and opens a book's introduction screen when
 * a row is tapped. Pages of results arrive through addBooks, which appends them to one growing
 * list, and clearBooks empties that list for a new query. getView binds each BookInfo to a
 * recycled row through a view holder stored as the row's tag. onItemClick maps the list position
 * back to a book by subtracting the list's header count, so the ListView passed to the constructor
 * must be the list this adapter is set on.
 */
package jb.activity.mbook.business.selecter.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvino.adapter.BaseBookAdapter;
import com.obvino.introduction.BookIntroductionActivity;
import com.obvino.protocol.control.dataControl.BookList2;
import com.obvino.protocol.data.BookInfo;

import java.util.ArrayList;

import jb.activity.mbook.R;

public class SelectionResultAdapter extends BaseBookAdapter implements AdapterView.OnItemClickListener {

    /**
     * Created from the constructor's context and used by getView to inflate each new row.
     */
    private LayoutInflater inflater = null;
    /**
     * Stays null until the first addBooks call; getCount and getBook treat null as an empty list.
     */
    private ArrayList<BookInfo> books = null;
    /**
     * Kept only to read the header count in onItemClick.
     */
    private ListView listView;

    public SelectionResultAdapter(Context context, ListView listView) {
        // Sets the context field inherited from BaseBookAdapter, which onItemClick later casts to
        // Activity, so the context passed in must be an Activity.
        super.context=context;
        inflater = LayoutInflater.from(context);
        this.listView = listView;
    }

    /**
     * Appends every book of the page to the existing list instead of replacing it, so successive
     * pages accumulate; call clearBooks before loading a different query.
     */
    public void addBooks(BookList2 bookList) {
        if (books == null) {
            books = new ArrayList();
        }
        for (int i = 0 ; i < bookList.getBookList().size() ; i++) {
            books.add(bookList.getBookList().get(i));
        }
    }

    public void clearBooks() {
        if (books != null) {
            books.clear();
        }
    }

    @Override
    public Object getItem(int position) {
        return getBook(position);
    }


    @Override
    public int getCount() {
        if (books != null) {
            return books.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns null only while no page has been added; once the list exists, a position outside it
     * throws IndexOutOfBoundsException from ArrayList.get.
     */
    public BookInfo getBook(int position) {
        if (books != null) {
            return books.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Holds a row's child views so a recycled row skips the findViewById lookups; position records
     * which item the row currently shows.
     */
    class SelectionResultViewHolder {
        RelativeLayout coverLayout;
        ImageView cover;
        TextView nameView;
        TextView briefView;
        TextView authorView;
        TextView typeView;
        ImageView freeTag;//免费
        ImageView specialTag;//特价
        ImageView htmlTag;//直接阅读
        int position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SelectionResultViewHolder viewHolder = null;
        BookInfo book =  getBook(position);
        // A row is reused only when it carries a holder tag; otherwise a fresh row is inflated and
        // its holder is attached with setTag.
        if(convertView == null || convertView.getTag() == null) {
            viewHolder = new SelectionResultViewHolder();
            convertView = inflater.inflate(R.layout.mb_selectioner_listview_item_layout, null);
            viewHolder.coverLayout = (RelativeLayout) convertView.findViewById(R.id.bookcover_rl);
            viewHolder.cover = (ImageView) convertView.findViewById(R.id.bookcover);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.bookname);
            viewHolder.briefView = (TextView) convertView.findViewById(R.id.bookbrief);
            viewHolder.authorView = (TextView) convertView.findViewById(R.id.bookauthor);
            viewHolder.typeView = (TextView) convertView.findViewById(R.id.booktype);
            viewHolder.freeTag = (ImageView)convertView.findViewById(R.id.book_recom_free);
            viewHolder.specialTag = (ImageView)convertView.findViewById(R.id.book_recom_special);
            viewHolder.htmlTag = (ImageView)convertView.findViewById(R.id.book_recom_html);

            convertView.setTag(viewHolder);

            // These views are made visible once, when the row is inflated; later binds of a
            // recycled row leave their visibility unchanged.
            viewHolder.nameView.setVisibility(View.VISIBLE);
            viewHolder.briefView.setVisibility(View.VISIBLE);
            viewHolder.authorView.setVisibility(View.VISIBLE);
            viewHolder.cover.setVisibility(View.VISIBLE);
            viewHolder.coverLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder = (SelectionResultViewHolder) convertView.getTag();
        }

        viewHolder.position = position;

        // Every book must have a non-null cover; the default cover drawable is passed to loadImage
        // along with the cover source.
        super.loadImage(viewHolder.cover, R.drawable.mb_default_obvino_cover, book.getCover().getSrc());
        // A null field clears the text the reused row shows.
        if(book.getBookName() != null) {
            viewHolder.nameView.setText(book.getBookName());
        } else {
            viewHolder.nameView.setText("");
        }
        if(book.getAuthor() != null) {
            viewHolder.authorView.setText(convertView.getResources().getString(R.string.searchbooklistresultadapter_1) + book.getAuthor());
        } else {
            viewHolder.authorView.setText("");
        }
        if(book.getCategory() != null) {
            viewHolder.typeView.setText(convertView.getResources().getString(R.string.searchbooklistresultadapter_2) + book.getCategory());
        } else {
            viewHolder.typeView.setText("");
        }
        if(book.getBrief() != null) {
            viewHolder.briefView.setText(convertView.getResources().getString(R.string.searchbooklistresultadapter_3) + book.getBrief().replace("§", "").replaceAll("  ", "").replaceAll(" ", "").replaceAll("　", ""));
        } else {
            viewHolder.briefView.setText("");
        }
        // Each branch sets all three tag icons, so a recycled row never keeps a tag from its
        // previous book. Book type 1 shows only the direct-read tag. Otherwise a price of "0" or a
        // free flag of 1 shows the free tag, and failing both, a special flag of 1 shows the
        // special-price tag; for example type 0, price "5", free flag 0 and special flag 1 shows
        // only the special tag.
        if(book.getBookType()==1){//直接阅读格式
            viewHolder.freeTag.setVisibility(View.GONE);
            viewHolder.specialTag.setVisibility(View.GONE);
            viewHolder.htmlTag.setVisibility(View.VISIBLE);
        }else{//普通格式
            viewHolder.htmlTag.setVisibility(View.GONE);
            //0: 免费
            if("0".equals(book.getPrice())){
                viewHolder.freeTag.setVisibility(View.VISIBLE);
                viewHolder.specialTag.setVisibility(View.GONE);
            }else if(1==book.getFreeFlag()){
                viewHolder.freeTag.setVisibility(View.VISIBLE);
                viewHolder.specialTag.setVisibility(View.GONE);
            }else{
                viewHolder.freeTag.setVisibility(View.GONE);
                if(book.getSpecialFlag()==1){
                    viewHolder.specialTag.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.specialTag.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on header rows are ignored; with the single spacer header the activity adds, a tap
        // at position 1 maps to book 0.
        if (position < listView.getHeaderViewsCount()) {
            return;
        }
        int pos = position - listView.getHeaderViewsCount();
        BookInfo book = null;
        // Positions past the end of the list, such as the footer row, leave book null so the tap
        // does nothing.
        if (books != null && books.size() > pos) {
            book = books.get(pos);
        }
        if (book != null) {
            final Activity activity = (Activity) super.context;
            Intent bookDetailedIntent = new Intent(activity, BookIntroductionActivity.class);
            // If an introduction screen is already in the task, the activities above it are closed
            // and that screen receives this intent.
            bookDetailedIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The book itself travels as an extra under BOOKINFO_KEY.
            bookDetailedIntent.putExtra("BOOKINFO_KEY", book);
            activity.startActivity(bookDetailedIntent);
        }
    }
}
