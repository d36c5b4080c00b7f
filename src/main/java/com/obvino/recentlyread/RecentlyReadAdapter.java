/*
 * Turns BookRecord entries into list rows and also serves as the list's checkbox-click, item-click
 * and scroll listener and as the cover loader's callback. setItems copies records into BookItem
 * wrappers that carry a selection flag, and getView binds each wrapper to a recycled row, showing
 * checkboxes only in MODE_EDIT. Covers come from the loader's cache or are requested
 * asynchronously. Waiting views are kept in coverViews and matched by their tag path in
 * onImageLoaded. No load starts during a fling, and the end of a fling triggers a rebind so
 * skipped rows retry. Row taps, checkbox taps and clearSelection report to the owning view through
 * setDeleteEnabled.
 */
package com.obvino.recentlyread;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvino.GlobalVar;
import com.obvino.database.BookManager;
import com.obvino.database.BookRecord;
import com.obvino.readpage.BookReadActivity;
import com.obvino.util.ImageLoader;
import com.obvino.util.StringUtil;
import com.jb.text.reader.Book;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jb.activity.mbook.R;

/**
 * 最近阅读列表的适配器
 */
public class RecentlyReadAdapter extends BaseAdapter
        implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, ImageLoader.ImageLoadListener {

    /**
     * Values compared against mode; setMode rebinds the rows so checkboxes appear or disappear.
     */
    public static int MODE_NORMAL = 0;
    public static int MODE_EDIT = 1;
    /**
     * Last state reported by onScrollStateChanged; getView starts no cover load while this is
     * SCROLL_STATE_FLING.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    // ------------------------------------------------------------------------
    // 成员
    // ------------------------------------------------------------------------
    private ArrayList<ImageView> coverViews = new ArrayList<ImageView>();
    
    /**
     * Shared loader whose cache getView checks before requesting any load.
     */
    private ImageLoader bitmapLoader = ImageLoader.getInstance();
    /** 构造器里的上下文 */
    Context context;
    /** 由RecentReadEditableListView 传给本类 用来设置状态的 */
    int mode = MODE_NORMAL;

    /**
     * Created from the constructor's context and used to inflate each new row.
     */
    LayoutInflater inflater;

    /** 日期格式化输出模板 */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    /**
     * Owning view, called back to enable or disable the delete action.
     */
    private RecentlyReadEditableListView listView = null;

    /**
     * Wrappers in display order. The positions given to getItem, getView and the click handlers
     * index this list.
     */
    private ArrayList<BookItem> items;

    // ------------------------------------------------------------------------
    // 构造器
    // ------------------------------------------------------------------------
    public RecentlyReadAdapter(Context con,
            RecentlyReadEditableListView listView) {
        super();
        this.context = con;
        this.listView = listView;
        inflater = LayoutInflater.from(con);

        // The field has no initializer, so this check always creates the list here.
        if (this.items == null) {
            this.items = new ArrayList<BookItem>();
        }
        this.mode = MODE_NORMAL;
    }

    // ------------------------------------------------------------------------
    // 公共方法
    // ------------------------------------------------------------------------
    public void setMode(int mode) {
        // Rebinds all rows so each checkbox is shown or hidden for the new mode; selection flags
        // are left as they are.
        this.mode = mode;
        notifyDataSetChanged();
    }

    public int getMode() {
        return mode;
    }

    /**
     * Replaces the whole list. Old wrappers and their selection flags are discarded, and each
     * non-null record is wrapped with its read time formatted by dateFormat. Null entries are
     * skipped, so the row count can be smaller than the input size.
     */
    public void setItems(List<BookRecord> items) {
        this.items.clear();
        for (int i = 0; i < items.size(); ++i) {
            BookRecord info = items.get(i);
            if (info != null) {
                BookItem item = new BookItem();
                item.title = info.name;
                item.timeText = this.dateFormat.format(info.readTime);
                item.summary = info.readText;
                item.sourceType = info.kind;
                item.info = info;
                // Records whose ggNum equals "999" are flagged preset, and getView then decodes
                // their cover directly from disk instead of loading it asynchronously.
                if ("999".equals(info.ggNum)) {
                	item.preset = true;
                }
                this.items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Marks every current item selected and rebinds; it does not call setDeleteEnabled itself.
     */
    public void selectAll() {
        for (int i = 0; i < items.size(); ++i) {
            this.items.get(i).selected = true;
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        int size = items.size();
        for (int i = 0; i < size; ++i) {
            this.items.get(i).selected = false;
        }
        // Delete is disabled before rebinding because no item can be selected after the loop.
        listView.setDeleteEnabled(false);
        notifyDataSetChanged();
    }

    @Override
    public boolean isEmpty() {
        if (items == null || items.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Deletes in two passes. First each selected record is removed from storage by its id and its
     * wrapper is collected; then the collected wrappers are removed from items.
     */
    public void deleteSelected() {
        ArrayList<BookItem> toDelete = new ArrayList<BookItem>();        
        int size = items.size();
        for (int i = 0; i < size; ++i) {
            BookItem c = items.get(i);
            if (c.selected) {
                BookManager.getInstance().deleteLastRead(c.info.id);
                toDelete.add(items.get(i));
            }
        }
        
        // Removing in a separate loop keeps the first loop's indexes stable; removing inside it
        // would shift later entries and skip the one after each removal.
        for (int i = 0; i < toDelete.size(); ++i) {
            this.items.remove(toDelete.get(i));
        }
        notifyDataSetChanged();
    }

    // ------------------------------------------------------------------------
    // 私有类
    // ------------------------------------------------------------------------
    /** 列表项 */
    public class BookItem {
        /** 书名 */
        String title;
        /** 显示的时间文字 */
        String timeText;
        /** 描述 */
        String summary;
        /** 数据类型 */
        int sourceType;
        /** 列表项的数据 */
        BookRecord info;
        /** 选择标记 */
        boolean selected = false;        
        
        /** 预置书籍标记 */
        boolean preset = false;
    }

    /**
     * 由ViewHolder对象来保存列表项的所有data 减少findViewById的调用(findViewById很耗时)
     */
    class ViewHolder {
        ImageView cover;
        RelativeLayout coverNameLayout;
        TextView coverName;
        TextView fileType;
        ImageView coverAlt;
        TextView title;
        TextView timeText;
        TextView summary;
        ImageView checkBox;
        /**
         * The inflated row, whose root view is cast to RelativeLayout.
         */
        ViewGroup root;
        /**
         * Row position last bound to this holder; the checkbox carries the same position as its
         * tag so onClick can find its item.
         */
        int position;
    }

    // ------------------------------------------------------------------------
    // ListView的适配器固定需要实现的方法
    // ------------------------------------------------------------------------
    @Override
    public int getCount() {
        return (items == null) ? -1 : items.size();
    }

    /**
     * 按位置取数据对象
     * 
     * @return items的值 给了ListView的数据
     */
    @Override
    public Object getItem(int position) {
        // Negative or out-of-range positions return null instead of throwing, and onItemClick
        // returns early on that null.
        return ((items == null) || (position >= items.size()) || (position < 0)) ? null
                : items.get(position);
    }

    /**
     * 在这里点击列表项的固定ID就是它本身
     * 
     * @param position
     * @return 固定ID
     */
    @Override
    public long getItemId(int position) {
        if (items == null || position > items.size())
            return -1;
        // The id is simply the row position.
        return position;
    }

    /**
     * 把列表项展开
     * 
     * @param position 列表项的位置
     * @param view 列表项的目前View
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // item is dereferenced below without a null check, so position must fall within items.
        BookItem item = (BookItem) this.getItem(position);
        ViewHolder holder = null;
        // A new row is inflated when there is no view to reuse or the reused view carries no
        // holder tag; otherwise the holder stored on it earlier is reused.
        if (view == null || (view != null && view.getTag() == null)) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.mb_recent_read_listview_item_layout, null);

            holder.cover = (ImageView) view.findViewById(R.id.bookcover);
            holder.coverAlt = (ImageView) view.findViewById(R.id.bookcover);
            holder.checkBox = (ImageView) view.findViewById(R.id.ischeck);
            holder.checkBox.setOnClickListener(this);
            holder.coverNameLayout = (RelativeLayout) view.findViewById(R.id.bookcover_name_ly);
            holder.coverName = (TextView) view.findViewById(R.id.bookcover_name);
            holder.fileType = (TextView) view.findViewById(R.id.bookcover_filetype);
            holder.title = (TextView) view.findViewById(R.id.name);
            holder.summary = (TextView) view.findViewById(R.id.thing);
            holder.timeText = (TextView) view.findViewById(com.cs.bd.ad.R.id.time);
            holder.root = (RelativeLayout) view;
            view.setTag(holder);
        }
        if (view.getTag() != null) {
            holder = (ViewHolder) view.getTag();
        }
        // Refreshed on every bind because recycled rows move between positions.
        holder.position = position;
        holder.checkBox.setTag(position);
        // Edit mode shows the checkbox with the checked or unchecked image according to
        // item.selected; normal mode removes it with GONE.
        if (this.mode == MODE_EDIT && !item.selected) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setImageResource(R.drawable.mb_uncheck);
        } else if (this.mode == MODE_EDIT) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setImageResource(R.drawable.mb_ischeck);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        if (item.title != null) {
            holder.title.setText(item.title);
        }
        if (item.summary != null) {
            holder.summary.setText(item.summary);
        }
        if (item.timeText != null) {
            holder.timeText.setText(item.timeText);
        }

        // sourceType 0 items use their filePath as the cover key and get a file-type badge; other
        // sources use the record's coverPath.
        String coverPath = null;
        if (item.sourceType == 0) {
            coverPath = item.info.filePath;
            bindFileType(holder, item);
        } else {
            coverPath = item.info.coverPath;
        }
        // The tag is the key that onImageLoaded compares against. Dropping the view from
        // coverViews stops a late result for the row's earlier path from being applied to this
        // recycled view.
        holder.cover.setTag(coverPath);
        coverViews.remove(holder.cover);
        Bitmap cover = bitmapLoader.getCachedBitmap(coverPath);
        if (cover != null) {
            holder.cover.setImageBitmap(cover);
            holder.cover.setVisibility(View.VISIBLE);
        } else {
            // On a cache miss the cover stays hidden until a bitmap arrives; sourceType 0 rows get
            // a colored title block from bindTitle meanwhile.
            holder.cover.setVisibility(View.INVISIBLE);
            if (item.sourceType == 0) {
                bindTitle(holder, item);
            }
            // No load starts during a fling or for a null or empty path. onScrollStateChanged
            // rebinds when the fling ends, so these rows retry then.
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING
                    && coverPath != null && coverPath.length() > 0) {
                holder.cover.setTag(coverPath);
                // For sourceType 1, preset covers are decoded synchronously, and other covers use
                // loadImage with the extra true argument. Every other type uses the three-argument
                // loadImage. Only views that wait for an asynchronous result join coverViews.
                if (item.sourceType == 1) {
                	// 预置书籍的封面直接从磁盘读取
                	if (item.preset) {
                		Bitmap coverBitmap = bitmapLoader.loadFromFile(GlobalVar.bookCoverPath, coverPath);
                        if (coverBitmap != null) {
                            holder.cover.setImageBitmap(coverBitmap);
                            holder.cover.setVisibility(View.VISIBLE);
                        }
                	} else {
                		holder.cover.setVisibility(View.INVISIBLE);
                        coverViews.add(holder.cover);
                        bitmapLoader
                                .loadImage(GlobalVar.bookCoverPath, coverPath, this, true);
                	}
                } else {
                	coverViews.add(holder.cover);
                    bitmapLoader
                            .loadImage(GlobalVar.bookCoverPath, coverPath, this);
                }
            }
        }
        return view;
    }

    private void bindFileType(ViewHolder holder, BookItem item) {
        // Maps Book.getFormat's result to a badge: 1 EPUB, 2 TXT, 3 UMD, 4 PDF, and -1 hides the
        // badge. Any other value leaves the badge as the recycled row had it.
        int type = Book.getFormat(item.info.filePath);
        if (type == -1) {
            holder.fileType.setVisibility(View.GONE);
        } else if (type == 1) {
            holder.fileType.setVisibility(View.VISIBLE);
            holder.fileType.setText("EPUB");
        } else if (type == 2) {
            holder.fileType.setVisibility(View.VISIBLE);
            holder.fileType.setText("TXT");
        }  else if (type == 3) {
            holder.fileType.setVisibility(View.VISIBLE);
            holder.fileType.setText("UMD");
        } else if (type == 4) {
            holder.fileType.setVisibility(View.VISIBLE);
            holder.fileType.setText("PDF");
        }
    }
    
    private void bindTitle(ViewHolder holder, BookItem item) {
        // One of four background colors is picked from the title length modulo 4, so a given title
        // always gets the same color. For example, a 6-character title gives 6 % 4 = 2, the second
        // color.
        int pos = (item.title.length()) % 4;
        if (pos == 1) {
            holder.coverNameLayout.setBackgroundColor(0xFF0A5FA2);
        } else if (pos == 2) {
            holder.coverNameLayout.setBackgroundColor(0xFF1BBC9D);
        } else if (pos == 3) {
            holder.coverNameLayout.setBackgroundColor(0xFFC83639);
        } else {
            holder.coverNameLayout.setBackgroundColor(0xFFFFC509);
        }

        SpannableString sb = null;
        String title = item.title.trim();
        sb = new SpannableString(title);
        // The span is built from the full trimmed title. The cut to 7 characters affects only the
        // isChinese test and the plain-text branch, which shows at most 7 characters.
        if (item.title.trim().length() > 7) {
            title = title.substring(0, 7);
        }
        if (StringUtil.isChinese(title)) {
            // The first character is drawn at twice the normal size.
            sb.setSpan(new RelativeSizeSpan(2f), 0, 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.coverName.setText(sb);
        } else {
            holder.coverName.setText(title);
        }
    }
    
    // ------------------------------------------------------------------------
    // 響應事件
    // ------------------------------------------------------------------------
    /**
     * 书目列表ListView条目点击
     * 
     * 启动到阅读activity
     * 
     * @param parent 界面的父控件
     * @param view 选中的条目控件
     * @param position 选中条目的位置
     * @param id 这个值暂时没用了
     * 
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions that getItem cannot resolve are ignored.
        BookItem chapter = (BookItem)this.getItem(position);
        if (chapter == null) {
            return;
        }
        
        if (this.mode == MODE_NORMAL) {
            // In normal mode a tap opens the book. For sourceType 1, record types 6, 7 and 8 go to
            // the book reader and 9 and 16 to the HTML reader, and any other type does nothing.
            if (1 == chapter.sourceType) {
                BookRecord book = chapter.info;
                if (book.type == 6 || book.type == 7 
                        || book.type == 8) {
                    BookReadActivity.startReadActivityByBook(context, book.filePath,
                            book.id, book.name, book.chapterId, book.charIndex);
                } else if (book.type == 9 || book.type == 16) {
                	BookReadActivity.startHtmlReadActivity(context, book.filePath,
                            book.id, book.name, book.chapterId, book.charIndex);
                }
            } else if (chapter.sourceType == 0) {
                File delFile = new File(chapter.info.filePath);
                // A sourceType 0 book whose file no longer exists shows a toast instead of
                // opening.
                if (!delFile.exists()) {
                    Toast.makeText(context,
                            context.getResources().getString(R.string.this_book_unexist),
                            Toast.LENGTH_SHORT).show();
                } else {
                    BookRecord book = chapter.info;
                    // The reader receives the format from Book.getFormat and the saved chapter,
                    // segment and character positions.
                    BookReadActivity.startReadActivityWithPercent(context, book.id, book.filePath,
                            Book.getFormat(book.filePath), book.chapterId, book.segmentId, 0,
                            book.charIndex, -2.0F);
                }
            }
        } else {
            // In edit mode the tap toggles selection. The row's holder is updated directly instead
            // of calling notifyDataSetChanged, so only the tapped row's image changes.
            if (null != view && view.getTag() != null) {
                Object obj = view.getTag();
                if (obj instanceof ViewHolder) {
                    ViewHolder holder = (ViewHolder)obj;
                    if (chapter.selected) {
                        chapter.selected = false;
                        holder.checkBox.setImageResource(R.drawable.mb_uncheck);
                    } else {
                        chapter.selected = true;
                        holder.checkBox.setImageResource(R.drawable.mb_ischeck);
                    }
                    
                    // Delete is enabled when any item is still selected; the scan stops at the
                    // first selected item found.
                    boolean selected = false;
                    for (int i = 0; i < items.size(); ++i) {
                        if (items.get(i).selected) {
                            selected = true;
                            break;
                        }
                    }
                    listView.setDeleteEnabled(selected);
                }
            }
        }
    }

    // ------------------------------------------------------------------------
    // 事件处理
    // ------------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the row checkbox is handled. Its tag holds the position set in getView, which maps
        // back to the item.
        switch (id) {
            case R.id.ischeck:
                if (null != v.getTag()) {
                    BookItem chapter = (BookItem)getItem((Integer)v.getTag());
                    if (chapter.selected) {
                        chapter.selected = false;
                        if (v instanceof ImageView) {
                            ((ImageView)v).setImageResource(R.drawable.mb_uncheck);
                        }
                    } else {
                        chapter.selected = true;
                        if (v instanceof ImageView) {
                            ((ImageView)v).setImageResource(R.drawable.mb_ischeck);
                        }
                    }
                }
                
                // Same any-selected scan as onItemClick, so checkbox taps and row taps set delete
                // enablement the same way.
                boolean selected = false;
                for (int i = 0; i < items.size(); ++i) {
                    if (items.get(i).selected) {
                        selected = true;
                        break;
                    }
                }
                listView.setDeleteEnabled(selected);
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Ending a fling rebinds the visible rows so skipped covers get loaded.
        boolean flingEnded = this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING;
        // Stored before rebinding so getView sees the new non-fling state and starts the skipped
        // loads.
        this.scrollState = scrollState;
        if (flingEnded) {
            notifyDataSetChanged();
        }
    }

    /**
     * Scroll position needs no handling; loading depends only on the scroll state.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

	@Override
	public boolean isCancelled() {
		// Always tells the loader that the request is still wanted.
		return false;
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, String path) {
		// With a null bitmap the matching views leave coverViews and their covers stay
		// invisible.
		Iterator<ImageView> it = coverViews.iterator();
		// Matches are removed through the iterator, so one result serves every view waiting on
		// that path and no view is served twice.
		while (it.hasNext()) {
			ImageView bitmapView = it.next();
			if (bitmapView != null && path != null && path.equals(bitmapView.getTag())) {
				if (bitmap != null) {
	                bitmapView.setImageBitmap(bitmap);
	                bitmapView.setVisibility(View.VISIBLE);
				}
                it.remove();
            }
		}
	}
}
