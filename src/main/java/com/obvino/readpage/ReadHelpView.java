/*
 * Builds the reading page's side panel, which has two swipeable pages with matching tabs: the
 * contents and the bookmark list. For a local book (source type 0), an outline ListView replaces
 * the server-driven DirView on the first page. setBookInfo stores the book and rebuilds every
 * child view, but only while the panel is not visible. hide clears that flag so the next
 * setBookInfo can take effect, and refreshData fills the pages only while it is set. Chapter and
 * outline clicks build a URL and hand it to BookReadActivity.loadUrl; back clicks scroll the
 * activity to screen 1.
 */
package com.obvino.readpage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obvino.GlobalVar;
import com.obvino.bookdir.BookDirectoryAdapter;
import com.obvino.bookdir.BookMarkEditableListView;
import com.obvino.bookdir.BookmarkRecord;
import com.obvino.database.BookManager;
import com.obvino.database.BookRecord;
import com.obvino.view.HorizonScrollLayout;
import com.obvino.view.NavigationView;
import com.obvino.view.NetFailShowView;
import com.obvino.view.TopView;
import com.jb.book.render.ReaderControl;
import com.jb.book.theme.ReaderTheme;
import com.jb.reader.ReadController;
import com.jb.text.reader.model.BookOutline;
import com.obvino.util.UrlParams;
import com.jb.page.MeasureTool;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.ui.freenew.DirView;
import jb.activity.mbook.utils.log.Logger;

/**
 * 阅读页的目录与书签面板
 */
public class ReadHelpView extends FrameLayout implements View.OnClickListener, HorizonScrollLayout.OnScreenChangeListener, NavigationView.OnTabClickListener {
    /**
     * Stays -1 until setBookInfo; 0 marks a local book and switches the contents page to the
     * outline list.
     */
    private int sourceType = -1;
    private String bookId;
    private ImageView backImage;
    private BookMarkEditableListView bookMarkList = null;
    public int selectedTab = 0;
    private DirView dirView;
    private NavigationView navigationView = null;
    private HorizonScrollLayout scrollLayout = null;
    public int pageIndex = 0;
    private BookReadActivity activity;
    private TopView topView;
    private NetFailShowView netFailView;
    private long lastUpdateTime;
    private String title;
    private int chapterIndex;
    /**
     * Set by setBookInfo and cleared by hide; it makes repeated setBookInfo calls no-ops and keeps
     * refreshData from touching views that have not been built.
     */
    private boolean visible = false;
    /** The outline of a local book (source type 0), listed in place of the server's contents. */
    private ListView outlineList;
    private BookDirectoryAdapter outlineAdapter;

    public ReadHelpView(BookReadActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public void hide() {
        this.visible = false;
    }

    /**
     * Ignored while the panel is visible, so hide must run before new book info can take effect.
     */
    public void setBookInfo(int sourceType, String bookId, int chapterIndex, String title) {
        if (visible) {
            return;
        }
        this.visible = true;
        this.sourceType = sourceType;

        this.bookId = bookId;

        this.title = title;
        this.chapterIndex = chapterIndex;
        buildLayout();
    }

    public String getBookId() {
        return bookId;
    }

    private void buildLayout() {
        // Every call discards all children and creates new ones, so each view field points at the
        // latest build.
        this.removeAllViews();
        LinearLayout contentLay = new LinearLayout(activity);
        contentLay.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentLay.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout topBarLay = new RelativeLayout(activity);
        topBarLay.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        backImage = new ImageView(activity);
        backImage.setBackgroundResource(R.drawable.mb_readhelp_back2readview);
        backImage.setOnClickListener(this);
        topBarLay.setGravity(Gravity.RIGHT);
        topBarLay.setVerticalGravity(Gravity.CENTER_VERTICAL);

        topBarLay.addView(backImage);
        // The frame stacks the right-aligned back image on top of the content column.
        addView(contentLay);
        addView(topBarLay);

        topView = new TopView(activity);
        topView.setBacktTitle(title == null ? getResources().getString(R.string.readhelpview_1) : title);
        topView.setBaseActivity(activity);
        topView.setBackgroundColor(Color.TRANSPARENT);
        topView.setBackIconVisibility(GONE);
        topView.setRightButtomsVisibility(GONE);
        topView.setCenterTitleVisibility(GONE);
        topView.applySkin(null, null);
        android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Both the top view's back view and backImage go to onClick, which returns the activity to
        // screen 1.
        topView.getBackView().setOnClickListener(this);
        contentLay.addView(topView, lp);

        this.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));

        // May be null, in which case applyTheme at the end of the build skips all styling.
        ReaderTheme theme = MeasureTool.getInstance().getPageLoader();
        dirView = new DirView(activity);
        dirView.setOnDirClick(new DirView.OnDirClickListener() {
            @Override
            public void onChapterClick(int index) {
                // bookId must parse as an int here; a non-numeric id throws NumberFormatException.
                // If the book is missing from BookManager it is added first, so the chapter URL
                // always carries a record id.
                BookRecord record = BookManager.getInstance().findBook(Integer.parseInt(bookId));
                long recordId;
                if (record == null) {
                    recordId = BookManager.getInstance().addBook(Integer.parseInt(bookId), title, GlobalVar.removeCurBookCoverImgSrc(), 8);
                } else {
                    recordId = record.id;
                }

                String url = BookReadActivity.buildChapterUrl(4009, bookId, recordId, title, index, 0, 3);
                Logger.log("next chaper net==>" + url);

                activity.loadUrl(url);
            }
        });
        netFailView = new NetFailShowView(activity);
        bookMarkList = new BookMarkEditableListView(getContext(), null);
        navigationView = new NavigationView(getContext(), null);
        contentLay.addView(navigationView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Tab order must match the order of pages added to scrollLayout below: index 0 is the
        // contents and index 1 is the bookmarks, since onTabClick snaps straight to the tab index.
        List<String> mTabText = new ArrayList<String>();
        mTabText.add(getResources().getString(R.string.readhelpview_1));
        mTabText.add(getResources().getString(R.string.readhelpview_2));
        navigationView.setOnTabClickListenser(this);
        navigationView.setTabs(mTabText);

        scrollLayout = new HorizonScrollLayout(getContext(), null);
        android.widget.LinearLayout.LayoutParams scrollLP = new android.widget.LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentLay.addView(scrollLayout, scrollLP);
        scrollLayout.setBounceScroll(false);
        scrollLayout.setOnScrollListener(this);
        // Lets the tab bar follow swipes as well as clicks.
        scrollLayout.setOnScrollPositionListenser(navigationView);
        navigationView.refreshTabs();

        bookMarkList.setClickable(true);
        // Reset on every build so a non-local book never keeps an outline from an earlier build.
        outlineList = null;
        outlineAdapter = null;
        // The outline list is created only for source type 0; dirView is still built and themed in
        // that case but never added.
        if (sourceType == 0) {
            outlineList = new ListView(activity);
            outlineAdapter = new BookDirectoryAdapter(activity, outlineList, 0, chapterIndex);
            outlineList.setAdapter(outlineAdapter);
            outlineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // the reader opens the chapter as it opens a bookmark of the book
                    ReadController controller = activity.getReadController();
                    // Reads the chapterIndex field at click time and pairs it with the clicked row
                    // position, then scrolls back to screen 1.
                    activity.loadUrl(BookReadActivity.buildPercentUrl(chapterIndex, controller.getFilePath(),
                            controller.getBookType(), position, 0, 1, 0, -2));
                    activity.scrollToScreen(1);
                }
            });
        }
        scrollLayout.addView(outlineList != null ? outlineList : dirView);
        scrollLayout.addView(bookMarkList);
        applyTheme(theme);
    }

    /**
     * Must run after buildLayout, because it dereferences topView, dirView, bookMarkList and
     * navigationView without null checks.
     */
    public void applyTheme(ReaderTheme theme) {
        if (theme == null) {
            return;
        }
        topView.setTheme(theme);
        this.setBackgroundDrawable(theme.getBackgroundDrawable());
        dirView.applyStyle(theme);
        if (outlineAdapter != null)
            outlineAdapter.setTheme(theme);
        bookMarkList.applyTheme(theme);
        navigationView.setTabBarHeight(8);
        navigationView.setSelColor(theme.bookmarkColor);
        navigationView.setUnselColor(theme.textSelectColor);
        navigationView.refreshTabs();
        navigationView.setDividerLineColor(theme.markColor);
        navigationView.setTabBarLineDrawableById(theme.marginLeft);
        navigationView.setTabBarBackgroundColor(theme.markColor);
    }

    public void setDirPosition(int position, int type) {
        if (dirView != null) {
            dirView.setChapterFreeType(position, type);
        }
    }

    public void setDirItems(String[] itemArray, int buyBook) {
        if (dirView != null) {
            dirView.markFreeType(itemArray, buyBook);
        }
    }

    public void refreshData(Context context, Object data) {
        if (!visible) {
            return;
        }
        lastUpdateTime = System.currentTimeMillis();
        topView.setBacktTitle(title == null ? getResources().getString(R.string.readhelpview_1) : title);
        // An empty or missing book id falls back to the chapter index as text, e.g. chapter 7
        // becomes "7".
        if (bookId == null || bookId.equals("")) {
            bookId = "" + chapterIndex;
        }
        bookMarkList.addItem(bookId, "" + chapterIndex, sourceType);
        netFailView.setVisibility(GONE);
        dirView.setBookId(bookId);
        dirView.setSourceTag(title);
        // Outline path: rebuilds the rows from the reader's current outline, trims each title and
        // stores the row index in bookType. For example, titles " Ch1 " and "Ch2" become rows
        // "Ch1" (0) and "Ch2" (1). data is parsed as the selected row with a default of -1, and
        // the early return keeps dirView from reloading.
        if (outlineAdapter != null) {
            BookOutline outline = ReaderControl.getInstance().getOutline();
            outlineAdapter.getItems().clear();
            for (int i = 0; outline != null && i < outline.titles.size(); i++) {
                BookmarkRecord item = new BookmarkRecord();
                item.bookName = outline.titles.get(i).trim();
                item.bookType = i;
                outlineAdapter.getItems().add(item);
            }
            outlineAdapter.setSelectedPosition(UrlParams.parseInt((String) data, -1));
            outlineAdapter.notifyDataSetChanged();
            return;
        }
        // data must be a String or null here; any other type throws ClassCastException.
        dirView.reload((String) data);
    }

    @Override
    public void onClick(View v) {
        if (v == topView.getBackView() || v == backImage) {
            activity.scrollToScreen(1);
        }
    }

    @Override
    public void onTabClick(int index, View view) {
        scrollLayout.snapToScreen(index);
    }

    @Override
    public void onScreenChange(int pageIndex, int positionOffset) {
    }

    /**
     * Reports false before the first build; otherwise it returns whatever cancelEditing on the
     * bookmark list reports.
     */
    public boolean isEditing() {
        if (bookMarkList == null) {
            return false;
        }
        return bookMarkList.cancelEditing();
    }

    public void release(){

    }

    /**
     * 根据颜色产生一个StateListDrawable
     */
    public static StateListDrawable createButtonBackground(ReaderTheme theme) {
        // Entries are matched in the order added, so a pressed or focused enabled button takes the
        // pressed look before the plain enabled entry. A disabled button matches none of the three
        // state sets.
        StateListDrawable stateListDrawable = new StateListDrawable();
        GradientDrawable pressed = new GradientDrawable();
        pressed.setCornerRadius(MeasureTool.getInstance().dpToPx(5.0F));
        // A low-alpha grey over the theme's 1px bookmark-colour border; the normal state's
        // 0xffffff has no alpha byte, so its fill is transparent and only the border shows.
        pressed.setColor(0x22C1C1C1);
        pressed.setStroke(1, theme.bookmarkColor);
        GradientDrawable normal = new GradientDrawable();
        normal.setCornerRadius(MeasureTool.getInstance().dpToPx(5.0F));
        normal.setColor(0xffffff);
        normal.setStroke(1, theme.bookmarkColor);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, pressed);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normal);
        return stateListDrawable;
    }

}
