/*
 * Shows a bookshelf in a RecyclerView with three row kinds: book rows, banner rows for some shelf
 * types, and one trailing row added only outside edit mode. The adapter keeps its own list of
 * books, and view type choice, binding, click handling and download callbacks all index into it. A
 * long press on a row asks the AdapterListener to enter edit mode. In edit mode, taps toggle each
 * book's selected flag while a SelectionCounter counts them and reports to a StateListener, so
 * setSelectionController must run before any selection. The adapter registers with the shared
 * ChapterManager on construction, and download start and completion callbacks refresh the matching
 * row.
 */
package jb.activity.mbook.ui.bookshelf;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obvino.bookshelf.BookShelfBook;
import com.obvino.bookshelf.BookShelfSync;
import com.obvino.bookshelf.StateListener;
import com.obvino.util.CharUtils;
import com.obvino.util.StringUtil;
import com.obvino.util.ToastUtils;
import com.jb.f.layout.TextPage;
import com.jb.chapter.ChapterManager;
import com.jb.chapter.DownloadListener2;
import com.jb.text.reader.Book;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.ui.activity.DetailActivity;
import jb.activity.mbook.utils.log.Logger;

public class BookshelfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DownloadListener2 {

    /**
     * Owned list that rows are bound from; setBooks copies entries into it, so later changes to
     * the caller's list are not seen here.
     */
    private List<BookShelfBook> books = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Shared instance used to register for download callbacks and to ask whether a book has a
     * running task.
     */
    private ChapterManager shelfManager = null;
    private AdapterListener listener;
    /**
     * Used only to post resetTask after a banner is removed.
     */
    private Handler handler;
    /**
     * Stays null until setCoverPlaceholder is called, so rows bound earlier get a null drawable.
     */
    private Drawable coverPlaceholder;

    private boolean editMode = false;
    /**
     * Stays null until setSelectionController runs; long presses, edit-mode taps,
     * setEditMode(false) and toggleSelectAll all call into it.
     */
    private SelectionCounter selection;
    /**
     * Counts close-button taps shared across every banner row, and is compared against each
     * banner's sortIndex; resetTask sets it back to 0.
     */
    private int clickCount;
    /**
     * Set true when a banner is removed by its close button and false again by resetTask; the
     * adapter itself only exposes it through getSelectAll.
     */
    private boolean selectAll;

    /**
     * The context must be an Activity by the time a book row is tapped outside edit mode, because
     * the click handler casts it to open the book.
     */
    public BookshelfAdapter(Context context, Handler handler) {
        this.handler = handler;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        shelfManager = ChapterManager.getInstance();
        // Registration lasts until unregister is called.
        shelfManager.addListener(this);
    }

    public void setBooks(final List<BookShelfBook> books) {
        // Clearing and refilling the same list keeps every reference returned by getBooks pointing
        // at current data; a null argument makes addAll throw.
        this.books.clear();
        this.books.addAll(books);
        notifyDataSetChanged();
    }

    public boolean getSelectAll() {
        return selectAll;

    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;

    }

    public void addBook(BookShelfBook book) {
        Logger.log("Adapter" + "......" + "test");
        // Inserting at index 0 puts the new book first; a full rebind follows because every later
        // position shifts by one.
        books.add(0, book);
        notifyDataSetChanged();
    }

    public List<BookShelfBook> getBooks() {
        // Returns the live list, so edits through it skip any notify call until the adapter is
        // refreshed.
        return books;
    }

    @Override
    public int getItemViewType(int position) {
        // Outside edit mode getItemCount is size plus one, so position == size is the trailing row
        // and gets type 2; for example with 3 books positions 0 to 2 are books and 3 is the
        // trailing row, and an empty list shows only type 2. In edit mode there is no extra
        // position, so every position maps to a book.
        if (!(null == books || books.size() == 0 || position == books.size()) || isEditMode()) {
            BookShelfBook book = books.get(position);
            if (book != null) {

                // shelf types 6 and 7 are shown as promote banners
                if (book.getShelfType() == 6 || book.getShelfType() == 7) {
                    return 1;
                }
                return 0;
            }
            // A null entry still gets a book row; bindBookItem then stops after setting the
            // placeholder.
            return 0;
        }
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View bookView;
        switch (viewType) {
            case 0:
                bookView = inflater.inflate(R.layout.mb_bookshelf_item, null);
                holder = new BookItemViewHolder(bookView);
                break;
            case 1:
                bookView = inflater.inflate(R.layout.layout_item_shelf_promote, null);
                holder = new PromoteViewHolder(bookView);
                break;
            case 2:
                bookView = inflater.inflate(R.layout.mb_bookshelf_last_item, null);
                holder = new LastItemViewHolder(bookView);
                break;
            default:
                bookView = inflater.inflate(R.layout.mb_bookshelf_item, null);
                holder = new BookItemViewHolder(bookView);
                break;
        }
        return holder;
    }

    /**
     * Looks up its views once per holder; because holders are recycled, each bind must set every
     * view's visibility and content again.
     */
    static class BookItemViewHolder extends BookViewHolder {
        ImageView cover;
        ImageView defaultCover;
        private View newBadge;
        private View newChapterBadge;
        RelativeLayout nameLayout;
        TextView smallName, title, author, progress, fileType;
        ImageView downloading;
        
        View checkLayout;
        ImageView checkIcon;

        public BookItemViewHolder(View v) {
            super(v);
            cover = (ImageView) v.findViewById(R.id.bsBookCover);
            defaultCover = (ImageView) v.findViewById(R.id.bsDefaultCover);
            newBadge = v.findViewById(R.id.iv_new);
            nameLayout = (RelativeLayout) v.findViewById(R.id.bsLCName);
            smallName = (TextView) v.findViewById(R.id.bsLCName_small);
            fileType = (TextView) v.findViewById(R.id.bsLCName_filetype);
            title = (TextView) v.findViewById(R.id.bsBookName);
            author = (TextView) v.findViewById(R.id.bsBookAuthor);
            progress = (TextView) v.findViewById(R.id.bsProgress);
            downloading = (ImageView) v.findViewById(R.id.downLoading);
            
            checkLayout = v.findViewById(R.id.rl_shelf_book_check);
            checkIcon = (ImageView) v.findViewById(R.id.iv_shelf_book_check);
            newChapterBadge = v.findViewById(R.id.iv_hasnewchapter);
        }
    }

    /**
     * Holds the banner's cover, title and close button.
     */
    static class PromoteViewHolder extends BookViewHolder {
        RelativeLayout coverLayout;
        ImageView cover;
        TextView title;
        ImageView closeButton;

        public PromoteViewHolder(View v) {
            super(v);
            coverLayout = (RelativeLayout) v.findViewById(R.id.bsBookCover_f);
            cover = (ImageView) v.findViewById(R.id.bsBookCover);
            title = (TextView) v.findViewById(R.id.title);
            closeButton = (ImageView) v.findViewById(R.id.iv_banner_close);
        }
    }

    static class LastItemViewHolder extends RecyclerView.ViewHolder {
        public LastItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Common base so one click listener class can serve book rows and banners; the listeners tell
     * them apart with instanceof.
     */
    static class BookViewHolder extends RecyclerView.ViewHolder {
        public BookViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Dispatch goes by holder class, which matches the view type chosen in onCreateViewHolder.
        if (holder instanceof PromoteViewHolder) {
            bindPromote((PromoteViewHolder) holder, position);
        } else if (holder instanceof BookItemViewHolder) {
            bindBookItem((BookItemViewHolder) holder, position);
        } else if (holder instanceof LastItemViewHolder) {
            bindLastItem((LastItemViewHolder) holder);
        }
    }

    private void bindLastItem(final LastItemViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap on the trailing row does nothing.
                if (listener != null) {
                    listener.onLastItemClick();
                }
            }
        });
    }

    /**
     * Binding order matters: bindCheckState runs after bindProgress so that in edit mode it hides
     * the new-chapter badge bindProgress may have shown, and outside edit mode it sets the new
     * badge from read history.
     */
    private void bindBookItem(BookItemViewHolder holder, int position) {
        //默认封面
        holder.defaultCover.setImageDrawable(coverPlaceholder);

        if (books.get(position) == null) {
            return;
        }
        final BookShelfBook book = books.get(position);

        // A null name leaves the title view as it was.
        if (book.getBookName() != null) {
            holder.title.setText(book.getBookName());
        }

        bindProgress(book, holder);
        //click listener
        BookClickListener clickListener = new BookClickListener(book, holder);
        //long click listener
        BookLongClickListener longClickListener = new BookLongClickListener(book, holder);
        // Only a book that is neither pending, finished nor local gets a format label; the author
        // view is hidden on every branch.
        if (book.isPending()) {
            holder.fileType.setVisibility(View.GONE);
            holder.author.setVisibility(View.GONE); // 待更
        } else if (book.isFinished()) {
            holder.fileType.setVisibility(View.GONE);
            holder.author.setVisibility(View.GONE); // 完本
        } else if (book.isLocal()) {// 本地
            holder.fileType.setVisibility(View.GONE);
            holder.author.setVisibility(View.GONE);
        } else {
            bindFormatLabel(book, holder);
            holder.author.setVisibility(View.GONE);
        }

        // onStart and onComplete refresh the row, so this indicator is re-evaluated each time a
        // download for the book begins or ends.
        if (shelfManager.hasBookTask(book.getBookId())) {
            holder.downloading.setVisibility(View.VISIBLE);
        } else {
            holder.downloading.setVisibility(View.GONE);
        }
        // In edit mode the book's selected flag is its checked state; outside edit mode -1
        // hides the check box.
        if (!isEditMode()) {
            bindCheckState(holder, book, -1);
        } else {
            boolean isChecked = book.isSelected();
            if (isChecked) {
                bindCheckState(holder, book, 1);
            } else {
                bindCheckState(holder, book, 0);
            }
        }
        //book cover
        bindCover(book, holder);
        // Listeners are attached on every bind because they carry the book at this position and
        // holders move between positions.
        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setOnLongClickListener(longClickListener);
    }

    private void bindPromote(final PromoteViewHolder holder, int position) {
        if (books.get(position) == null) {
            return;
        }

        final BookShelfBook book = books.get(position);

        holder.title.setText(book.getBookName());
        // Banners take their image from getBookCover, while book rows may use getCoverPath
        // instead.
        Glide.with(context)
                .load(book.getBookCover()).into(holder.cover);
        //click listener
        BookClickListener clickListener = new BookClickListener(book, holder);
        //long click listener
        BookLongClickListener longClickListener = new BookLongClickListener(book, holder);
        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setOnLongClickListener(longClickListener);
        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The counter is shared by all banners. With sortIndex 2, the first two taps open
                // DetailActivity, moving the count to 1 and then 2. The third tap finds the count
                // equal to 2, removes the banner and schedules resetTask. After that, taps do
                // nothing until the reset runs.
                if (clickCount < book.sortIndex) {
                    clickCount++;
                    Intent intent = new Intent();
                    intent.setClass(context, DetailActivity.class);
                    intent.putExtra("url", book.getCoverPath());
                    intent.putExtra("title", book.getBookName());
                    context.startActivity(intent);
                } else if (clickCount == book.sortIndex) {
                    clickCount++;
                    // List.remove(Object) drops the first entry equal to this book, and the full
                    // rebind then shifts every later row up.
                    books.remove(book);
                    setSelectAll(true);
                    notifyDataSetChanged();
                    // The delay is priority minutes in milliseconds, for example 5 gives 300000;
                    // it is computed in int, so it holds for priority up to 35791.
                    handler.postDelayed(resetTask, book.priority * 60 * 1000);
                }
                Logger.log("click_time:" + clickCount);
            }
        });

        // The close button appears only on banners whose isPurchased returns true.
        if (book.isPurchased()) {
            holder.closeButton.setVisibility(View.VISIBLE);
        } else {
            holder.closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the tap counter and flag so banner close taps start over; it runs on the thread of
     * the handler given to the constructor.
     */
    Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            Logger.log("running");
            clickCount = 0;
            setSelectAll(false);
        }
    };

    /**
     * The image path and the immediate drawable are chosen separately. Books that are neither
     * pending, finished nor local use getCoverPath and first get a coloured tile with their name.
     * The others use getCoverPathOrDefault on getBookCover, with the placeholder shown first.
     * Glide then loads the chosen path into the same view.
     */
    private void bindCover(BookShelfBook book, BookItemViewHolder holder) {
        String cover;
        if (!book.isPending() && !book.isFinished() && !book.isLocal()) {// 本地
            cover = book.getCoverPath();
        } else {
            cover = CharUtils.getCoverPathOrDefault(book.getBookCover());
        }
        if (book.isPending() || book.isFinished() || book.isLocal()) {
            holder.cover.setImageDrawable(coverPlaceholder);
        } else {
            bindDefaultCover(book, holder);
        }
        Glide.with(context).load(cover).into(holder.cover);
    }

    private void bindDefaultCover(BookShelfBook book, BookItemViewHolder holder) {
        // Colour comes from the untrimmed name length modulo 4: a 6-character name gives 2 and the
        // second colour, an 8-character name gives 0 and the fourth; a null name throws here.
        int colorIndex = book.getBookName().length() % 4;
        if (colorIndex == 1) {
            holder.cover.setImageDrawable(context.getResources().getDrawable(R.drawable.bookshelf_item_color1));
        } else if (colorIndex == 2) {
            holder.cover.setImageDrawable(context.getResources().getDrawable(R.drawable.bookshelf_item_color2));
        } else if (colorIndex == 3) {
            holder.cover.setImageDrawable(context.getResources().getDrawable(R.drawable.bookshelf_item_color3));
        } else {
            //0
            holder.cover.setImageDrawable(context.getResources().getDrawable(R.drawable.bookshelf_item_color4));
        }
        // The text shown is the whole trimmed name; the 7-character cut only feeds the isChinese
        // test, so a 10-character name is tested on its first 7 and shown in full.
        String name = book.getBookName().trim();
        SpannableString tempText = new SpannableString(name);
        if (book.getBookName().trim().length() > 7) {
            name = name.substring(0, 7);
        }
        if (StringUtil.isChinese(name)) {
            holder.smallName.setVisibility(View.VISIBLE);
            // When the test passes, the first character is drawn at 2.5 times the size of the
            // rest.
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(2.5f);
            tempText.setSpan(sizeSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            holder.smallName.setVisibility(View.VISIBLE);
        }
        holder.nameLayout.setVisibility(View.VISIBLE);
        holder.smallName.setText(tempText);
    }

    /**
     * Captures the book and holder at bind time so the long press acts on that row.
     */
    class BookLongClickListener implements View.OnLongClickListener {
        private BookShelfBook book;
        private BookViewHolder holder;

        BookLongClickListener(BookShelfBook book, BookViewHolder holder) {
            this.book = book;
            this.holder = holder;
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns false when no listener is set or edit mode is already on, so the long press
            // is then not consumed.
            if (listener != null && !isEditMode()) {
                //start edit mode
                book.setSelected(true);
                for (BookShelfBook holderInfo : books) {
                    Logger.log("onLongClick>>>holderinfo" + ".isSelect>>" + holderInfo.getBookName() + ">>" + holderInfo.isSelected());
                }
                listener.onEditModeChanged(true);
                // Only book rows bump the counter; a banner gets its flag set but is not counted.
                if (holder != null && holder instanceof BookItemViewHolder) {
                    selection.selectOne();
                }
                return true;
            }
            return false;
        }
    }

    public void setSelectionController(StateListener controller) {
        // Each call builds a fresh counter at zero, dropping any earlier count.
        this.selection = new SelectionCounter(controller);
    }

    class BookClickListener implements View.OnClickListener {

        private BookShelfBook book;
        private BookViewHolder holder;

        public BookClickListener(BookShelfBook book, BookViewHolder holder) {
            this.book = book;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Outside edit mode a banner opens DetailActivity with its cover path as the url and
            // nothing happens if that path is empty; a book row opens the book, except shelf type
            // 4, which only shows a toast.
            if (!isEditMode()) {
                if (holder != null) {
                    if (!(holder instanceof BookItemViewHolder)) {
                        if (TextUtils.isEmpty(book.getCoverPath())) {
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setClass(context, DetailActivity.class);
                        intent.putExtra("url", book.getCoverPath());
                        intent.putExtra("title", book.getBookName());
                        context.startActivity(intent);
                    } else {
                        // With this debug flag on, the book's cached data is cleared before it is
                        // opened.
                        if (TextPage.debugText) {
                            BookShelfSync.getInstance().clearCache(context, book.getBookId());
                        }
                        if (book.getShelfType() == 4) {//下架处理
                            ToastUtils.showShortToast(context, "此书为咪咕阅读提供, 已下架, 敬请原谅!!");
                        } else {
                            // A false return from openBook shows the missing-book message instead.
                            if (!BookShelfSync.getInstance().openBook((Activity) context, book)) {
                                Toast.makeText(context, context.getResources().getString(R.string.this_book_unexist), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            } else {
                if (isEditMode() && holder != null && holder instanceof BookItemViewHolder) {
                    // Toggles the book's selected flag and the selection counter together, so the
                    // count stays equal to the number of flagged books.
                    boolean isCheck = book.isSelected();
                    if (isCheck) {
                        selection.deselectOne();
                        book.setSelected(false);
                        bindCheckState(((BookItemViewHolder) holder), book, 0);
                    } else {
                        selection.selectOne();
                        book.setSelected(true);
                        bindCheckState(((BookItemViewHolder) holder), book, 1);
                    }
                }
            }
        }
    }

    /**
     * Keeps only a count of checked books, not which ones are checked. Callers must change
     * selected flags alongside it. Reaching books.size() reports onShown, reaching zero reports
     * onDismissed, and anything between reports onSelected with the count.
     */
    class SelectionCounter {
        private StateListener controller;
        private int selectedCount = 0;

        SelectionCounter(StateListener controller) {
            this.controller = controller;
        }

        /**
         * Sets the count straight to the list size, which includes any banner entries.
         */
        public void selectAll() {
            selectedCount = books.size();
            controller.onShown();
        }

        /**
         * With an empty list a zero count counts as all selected; toggleSelectAll returns before
         * reaching this on an empty list.
         */
        public boolean isAllSelected() {
            return selectedCount == books.size();
        }

        public void selectOne() {
            // With 3 books and a count of 2, this makes 3 and reports onShown; from 0 it makes 1
            // and reports onSelected(1).
            selectedCount++;
            if (isAllSelected()) {
                controller.onShown();
            } else {
                controller.onSelected(selectedCount);
            }
        }

        public void deselectOne() {
            // From 1 this reaches 0 and reports onDismissed; from 3 it reports onSelected(2).
            selectedCount--;
            if (selectedCount > 0) {
                controller.onSelected(selectedCount);
            } else {
                controller.onDismissed();
            }
        }

        public void clearSelection() {
            selectedCount = 0;
            controller.onDismissed();
        }
    }

    // state: 1 checked, 0 unchecked, anything else hides the check box
    public void bindCheckState(BookItemViewHolder holder, BookShelfBook book, int state) {
        if (state == 1) {

            // In both edit-mode states the new badge and the new-chapter badge are hidden.
            holder.checkIcon.setImageResource(R.drawable.mb_bookshelf_bacth_seleced);
            holder.checkLayout.setVisibility(View.VISIBLE);
            holder.newBadge.setVisibility(View.GONE);
            holder.newChapterBadge.setVisibility(View.GONE);

        } else if (state == 0) {

            holder.checkIcon.setImageResource(R.drawable.theme_mark_uncheck_d1);
            holder.checkLayout.setVisibility(View.VISIBLE);
            holder.newBadge.setVisibility(View.GONE);
            holder.newChapterBadge.setVisibility(View.GONE);
        } else {

            // Outside edit mode the new badge marks a book with no read history; the new-chapter
            // badge keeps what bindProgress set.
            holder.checkLayout.setVisibility(View.GONE);

            if (book.hasReadHistory()) {
                holder.newBadge.setVisibility(View.GONE);
            } else {
                holder.newBadge.setVisibility(View.VISIBLE);
            }

        }
    }

    public void setEditMode(boolean editMode) {
        // Leaving edit mode clears every book's flag and the counter. Entering it keeps existing
        // flags, so the book flagged by a long press stays checked. The full rebind also adds or
        // drops the trailing row, since getItemCount depends on the mode.
        this.editMode = editMode;
        if (!this.editMode) {
            for (BookShelfBook book : books) {
                book.setSelected(false);
            }
            selection.clearSelection();
        }
        notifyDataSetChanged();
    }

    /**
     * Does nothing on an empty list or outside edit mode. The choice comes from the counter, not
     * the flags. With 3 books and a count of 3, all flags are cleared and the count drops to 0;
     * with a count of 1, all flags are set and the count becomes 3.
     */
    public void toggleSelectAll() {
        if (books == null || books.size() < 1 || !isEditMode()) {
            return;
        }
        boolean isCheck = true;
        if (selection.isAllSelected()) {
            isCheck = false;
            selection.clearSelection();
        } else {
            selection.selectAll();
        }
        for (BookShelfBook book : books) {
            book.setSelected(isCheck);
        }
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return this.editMode;
    }

    private void bindFormatLabel(BookShelfBook book, BookItemViewHolder holder) {
        // The format code comes from the book's cover path; -1 hides the label, 1 to 4 show a
        // label, and any other code matches no case and leaves the label as it was.
        int format = Book.getFormat(book.getCoverPath());
        if (format != -1) {
            switch (format) {
                case 1:
                    holder.fileType.setVisibility(View.VISIBLE);
                    holder.fileType.setText("EPUB");
                    break;
                case 2:
                    holder.fileType.setVisibility(View.VISIBLE);
                    holder.fileType.setText("TXT");
                    break;
                case 3:
                    holder.fileType.setVisibility(View.VISIBLE);
                    holder.fileType.setText("UMD");
                    break;
                case 4:
                    holder.fileType.setVisibility(View.VISIBLE);
                    holder.fileType.setText("PDF");
                    break;
            }
        } else {
            holder.fileType.setVisibility(View.GONE);
        }
    }

    /**
     * The rebind lets every row pick up the new drawable.
     */
    public void setCoverPlaceholder(Drawable defaultCover) {
        this.coverPlaceholder = defaultCover;
        notifyDataSetChanged();
    }

    /**
     * Pending books show how many chapters lie past the last one read. For example, latest 120 and
     * last 100 with read history show 20 between the two resource strings. A free book with fewer
     * than 40 new chapters also shows the new-chapter badge. With no new chapters the text shows
     * 0, or the third string if the book has never been read.
     */
    private void bindProgress(BookShelfBook book, BookItemViewHolder holder) {
        if (book.isPending()) {
            int readProgress = book.getLastChapterId();
            int allChapterNum = book.getLatestChapterId();
            if (allChapterNum != 0 && allChapterNum > readProgress && book.hasReadHistory()) {
                int newChapterNum = allChapterNum - readProgress;
                holder.progress.setText(Html.fromHtml(buildProgressText(
                        holder.progress.getResources().getString(R.string.bookshelfadapter_1), newChapterNum + "",
                        holder.progress.getResources().getString(R.string.bookshelfadapter_2))));
                // 免费书籍新章节提醒
                if (book.isFree()) {
                    if (newChapterNum < 40) {
                        holder.newChapterBadge.setVisibility(View.VISIBLE);
                        if (true) {
                            holder.newBadge.setVisibility(View.GONE);
                        }
                    } else {
                        holder.newChapterBadge.setVisibility(View.GONE);
                    }
                } else {
                    holder.newChapterBadge.setVisibility(View.GONE);
                }
            } else {
                if (!book.hasReadHistory()) {
                    holder.progress.setText(R.string.bookshelfadapter_3);
                } else {
                    holder.progress.setText(Html.fromHtml(buildProgressText(
                            holder.progress.getResources().getString(R.string.bookshelfadapter_1),
                            0 + "",
                            holder.progress.getResources().getString(R.string.bookshelfadapter_2))));
                }
                holder.newChapterBadge.setVisibility(View.GONE);
            }
            holder.progress.setVisibility(View.VISIBLE);
        } else if (book.isFinished()) {
            if (!book.hasReadHistory()) {
                holder.progress.setText(R.string.bookshelfadapter_3);
                holder.progress.setVisibility(View.VISIBLE);
            } else {
                holder.progress.setVisibility(View.GONE);
            }
            holder.newChapterBadge.setVisibility(View.GONE);
        } else if (book.isLocal()) {
            holder.progress.setVisibility(View.GONE);
            holder.newChapterBadge.setVisibility(View.GONE);
        } else {
            // For the remaining books the number shown is what is left to read: a read percent of
            // 35 shows 65%.
            if (!book.hasReadHistory()) {
                holder.progress.setText(R.string.bookshelfadapter_3);
            } else {
                holder.progress.setText(Html.fromHtml(buildProgressText(
                        holder.progress.getResources().getString(R.string.bookshelfadapter_1),
                        (100 - book.getReadPercent()) + "%", "")));
            }
            holder.progress.setVisibility(View.VISIBLE);
            holder.newChapterBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps each non-empty part in a font tag for Html.fromHtml, with the first and third parts in
     * one colour and the middle part in another; a null or empty part is dropped, so passing an
     * empty third part yields two tags.
     */
    private String buildProgressText(String str1, String str2, String str3) {
        String temp = "";
        if (str1 != null && !str1.equals("")) {
            temp += "<font color=#8C0D3F73>" + str1 + "</font>";
        }
        if (str2 != null && !str2.equals("")) {
            temp += "<font color=#EE7602>" + str2 + "</font>";
        }
        if (str3 != null && !str3.equals("")) {
            temp += "<font color=#8C0D3F73>" + str3 + "</font>";
        }
        return temp;
    }

    @Override
    public int getItemCount() {
        // The extra position outside edit mode is the trailing row that getItemViewType maps to
        // type 2.
        return isEditMode() ? books.size() : books.size() + 1;
    }

    @Override
    public void onStart(final int bookId) {
        Observable
                .create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {

                        for (int i = 0; i < books.size(); i++) {
                            BookShelfBook book = books.get(i);
                            if (bookId == book.getBookId()) {
                                emitter.onNext(i);
                                break;
                            }
                        }
                        emitter.onComplete();
                    }
                })
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        refreshItem((Integer) o);
                    }

                    // Book index i is also adapter position i, since rows start with the books and
                    // the trailing row comes last.
                    public void refreshItem(Integer i) throws Exception {
                        notifyItemChanged(i);
                    }
                });
    }

    @Override
    public void onComplete(int bookId) {
        // Reuses the refresh from onStart, so the row is rebound and hasBookTask is checked again
        // for the download indicator.
        onStart(bookId);
    }

    @Override
    public void onProgress(final int bookId, int progress) {
        // nothing
    }

    /**
     * Counterpart of the addListener call in the constructor; after it, download callbacks no
     * longer reach this adapter.
     */
    public void unregister() {
        shelfManager.removeListener(this);
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host. onLastItemClick fires on a tap on the trailing row, and
     * onEditModeChanged(true) fires on a long press outside edit mode.
     */
    public interface AdapterListener {
        void onLastItemClick();

        void onEditModeChanged(boolean editMode);
    }

}
