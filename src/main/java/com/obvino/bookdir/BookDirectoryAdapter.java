/*
 * Fills a ListView with one row per BookmarkRecord in a book's directory. Each row's title comes
 * from the record and the adapter's mode, and its text color comes from the selected value, an
 * optional ReaderTheme and whether PageCache holds that page. getView builds or reuses a row and
 * stores a ViewHolder as the view's tag. refreshItemColors reads that tag back to recolor one
 * visible row in place without rebinding the list. setTheme redraws every row, but
 * setSelectedPosition only stores the value, so the caller must refresh afterward.
 */
package com.obvino.bookdir;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.book.theme.ReaderTheme;
import com.jb.reader.view.PageCache;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

public class BookDirectoryAdapter extends BaseAdapter {
    private ListView listView = null;
    private List<BookmarkRecord> items = new ArrayList<BookmarkRecord>();
    private Context context = null;
    /**
     * Mode 1 shows a loading placeholder for unnamed records and gives uncached pages their own
     * color. Any other value shows a blank title and never uses the uncached color.
     */
    private int mode;
    private int bookId;
    private LayoutInflater inflater;
    private ReaderTheme theme;
    private String loadingText = null;
    /**
     * This is compared with item.bookType, not with the row index. Starting at -1 means no row is
     * highlighted unless a record's bookType is -1.
     */
    private int selectedPosition = -1;
    private int cachedColor;
    private int uncachedColor;

    public BookDirectoryAdapter(Context context, ListView listView, int mode, int bookId){
        this.context = context;
        this.mode = mode;
        this.bookId = bookId;
        this.listView = listView;
        inflater = LayoutInflater.from(context);
        loadingText = context.getResources().getString(R.string.dir_loading);
        cachedColor = context.getResources().getColor(R.color.dir_text_cached);
        uncachedColor = context.getResources().getColor(R.color.dir_text_uncached);
    }

    public void setTheme(ReaderTheme t) {
        theme = t;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }

    /**
     * Returns the live list, so changes made through it are what getCount and getView see.
     */
    public List<BookmarkRecord> getItems() { return items; }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public int getCount() {
        return items.size();
    }

    public BookmarkRecord getItemAt(int position) {
        // Returns null past the end so callers can skip a row instead of failing.
        if (this.items != null && position < this.items.size()) {
            return this.items.get(position);
        }
        return null;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final BookmarkRecord item = this.getItemAt(position);

        // A recycled view without a tag is inflated again, because everything below relies on the
        // holder.
        if (convertView == null || convertView.getTag() == null){
            holder = new ViewHolder();
            convertView = (RelativeLayout) inflater.inflate(R.layout.mb_book_directory_listview_item_layout, null);
            holder.icon  = (ImageView) convertView.findViewById(R.id.img);
            holder.vipIcon = (ImageView) convertView.findViewById(R.id.img_vip);
            holder.title = (TextView) convertView.findViewById(R.id.chaptername);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        holder.position = position;

        if(item != null){
            holder.icon.setVisibility(View.GONE);

            // For bookType 12 with an empty or null name in mode 1, the title reads "12" followed
            // by the loading text.
            if(mode == 1){
                if(item.bookName == null){
                    holder.title.setText(item.bookType + loadingText);
                }else if(item.bookName.equals("")) {
                    holder.title.setText(item.bookType + loadingText);
                }else{
                    holder.title.setText(item.bookName);
                }
            } else {
                if(item.bookName == null){
                    holder.title.setText("");
                }else {
                    holder.title.setText(item.bookName);
                }
            }

            // The context must be an Activity, or this cast throws.
            holder.cached = PageCache.hasPage((Activity)context, bookId, item.bookType);

            //Set the font color whether if its selected or not and if cached or not
            if (item.bookType == selectedPosition) {
                if (theme != null) {
                    holder.title.setTextColor(theme.bookmarkColor);
                } else if (!holder.cached && mode == 1) {
                    holder.title.setTextColor(uncachedColor);
                } else {
                    holder.title.setTextColor(cachedColor);
                }
            } else {
                if (theme != null) {
                    if (!holder.cached && mode == 1) {
                        holder.title.setTextColor(theme.searchColor);
                    } else {
                        holder.title.setTextColor(theme.textSelectColor);
                    }
                } else {
                    // With no theme and a mode other than 1, an uncached row falls to the else
                    // branch and gets cachedColor, so caching changes no color outside mode 1.
                    if (!holder.cached && mode == 1) {
                        if (mode == 1) {
                            holder.title.setTextColor(uncachedColor);
                        }
                    } else {
                        holder.title.setTextColor(cachedColor);
                    }
                }
            }

            // The theme's marginBottom value is used here as a drawable resource id for the row
            // background.
            if(theme != null){
                convertView.setBackgroundResource(theme.marginBottom);
            }else{
                convertView.setBackgroundResource(R.drawable.mb_listview_style_one_item_selector);
            }

        }
        // For a null item the view comes back unchanged, so a recycled row keeps the text and
        // colors of whatever it showed before.
        return convertView;
    }

    /**
     * Each bind sets the position and cached fields again, and refreshItemColors queries cached
     * again before recoloring.
     */
    class ViewHolder {
        ImageView icon;
        ImageView vipIcon;
        TextView title;
        int position;
        boolean cached = false;
    }

    /**
     * Only a row currently on screen is touched; rows off screen pick up the new colors when
     * getView binds them. The child index is i - start: with the first visible row at 10 and
     * position 13, the child is 3.
     */
    public void refreshItemColors(int position) {

        int start = listView.getFirstVisiblePosition();
        for(int i = start, j = listView.getLastVisiblePosition(); i <= j; i++) {
            if (i == position) {

                View view = listView.getChildAt(i - start);
                if (view == null) {
                    return;
                }
                // getView always sets this tag, so rows built by this adapter yield a holder.
                ViewHolder holder = (ViewHolder) view.getTag();
                BookmarkRecord item = getItemAt(i);
                if (item == null) {
                    return;
                }
                // As in getView, item.bookType is both the cache key and the value compared with
                // selectedPosition.
                holder.cached  = PageCache.hasPage((Activity)context, this.bookId, item.bookType);

                // This mirrors the color rules in getView, and the two must change together or a
                // refreshed row will differ from a freshly bound one.
                if (item.bookType == selectedPosition) {
                    if (theme != null) {
                        holder.title.setTextColor(theme.bookmarkColor);
                    } else if (!holder.cached && mode == 1) {
                        holder.title.setTextColor(uncachedColor);
                    } else {
                        holder.title.setTextColor(cachedColor);
                    }
                } else {
                    if (theme != null) {
                        if (!holder.cached && mode == 1) {
                            holder.title.setTextColor(theme.searchColor);
                        } else {
                            holder.title.setTextColor(theme.textSelectColor);
                        }
                    } else {
                        if (!holder.cached && mode == 1) {
                            if (mode == 1) {
                                holder.title.setTextColor(uncachedColor);
                            }
                        } else {
                            holder.title.setTextColor(cachedColor);
                        }
                    }
                }
            }
        }

    }

}
