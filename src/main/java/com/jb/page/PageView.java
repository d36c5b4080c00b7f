/*
 * Abstract reader page View that keeps a queue of ItemView holders, with the head being the page
 * on screen, and a Handler through which page work is serialised. Message 3 runs the subclass's
 * flipPage, and message 4 recycles every queued page, clears the remark selection and redraws.
 * Every other code, including 5 and 6 posted by setScrollDirection, goes to handleCustomMessage.
 * Touch-state changes go through setTouchState, which reports to the PageCallback whether the page
 * shown or scrolled toward belongs to a kind 1 segment.
 */
package com.jb.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.LinkedList;

import com.jb.text.reader.model.Segment;
import com.jb.f.layout.PageScheduler;
import com.jb.f.layout.TextLine;
import com.jb.f.layout.TextPage;
import com.jb.reader.view.PageReadView;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.DisplayUtils;
import jb.activity.mbook.utils.log.Logger;

/**
 * Describe：页面View
 */
public abstract class PageView extends View implements GestureDetector.OnGestureListener, RemarkSelector.SelectionHost {

    protected GestureDetector gestureDetector;

    protected final int NO_PAGE = -1;
    protected final int TOUCH_LEFT = -2;
    protected final int TOUCH_RIGHT = -3;
    protected final int TOUCH_CENTER = 1;

    /**
     * Set to 0 whenever message 4 clears the queue.
     */
    protected int pageMode = 1;
    /**
     * Read by notifyTouchState, which acts on 0, 2 and 3; change it through setTouchState so the
     * callback is notified.
     */
    protected int touchState = 0;
    protected int touchSlop = 0;
    protected float downX = 0;
    protected float downY = 0;

    protected float flipX = 0f;
    protected float flipY = 0f;
    protected boolean isAnimating = false;
    protected float scrollX = 0f;
    protected float scrollY = 0f;
    public int scrollOrient;

    protected float velocityX = 0f;
    protected float velocityY = 0f;

    protected float edgeLeft = 0f;
    protected float edgeRight = 0f;
    protected float menuTop = 0f;
    protected float menuBottom = 0f;

    protected Paint paint = null;
    /**
     * The head is the page on screen; getFirstPage and getLastPage read the two ends, and message
     * 4 empties it.
     */
    protected LinkedList<ItemView> pageQueue = new LinkedList<ItemView>();
    protected PageScheduler scheduler = null;
    protected PageCallback pageCallback = null;
    protected MeasureTool config = null;
    public int viewWidth = 0;
    public int viewHeight = 0;
    protected Handler handler;
    protected String loadingText;

    public PageView(Context context) {
        super(context);
        // The no-argument Handler binds to the Looper of the constructing thread, so all messages
        // are handled on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 3: {
                        flipPage();
                        break;
                    }
                    case 4:{
                        // Each page's resources are released before the queue is left empty, so
                        // subclasses find no page until new ones are queued.
                        while (pageQueue.size() > 0) {
                            recyclePage(pageQueue.poll());
                        }

                        pageMode = 0;
                        RemarkSelector.getInstance().release(false);
                        invalidate();
                        break;
                    }
                    default:
                        handleCustomMessage(msg);
                }
            }
        };

        loadingText = context.getString(R.string.bookview_1);
        initView();
    }

    protected void recyclePage(ItemView holder) {
        if (holder == null) return;
        // A holder without a page has nothing to release.
        if (holder.getPage() == null) return;

        holder.getPage().release();
    }

    protected abstract int getPageIndex(int idx);

    public void setOnBookCallBack(PageCallback pageCallback) {
        this.pageCallback = pageCallback;
    }

    public void setScheduler(PageScheduler scheduler) {
        this.scheduler = scheduler;
    }

    private void initView() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        paint = new Paint();
        paint.setAntiAlias(true);
        config = MeasureTool.getInstance();
        gestureDetector = new GestureDetector(getContext(), this);
        // Sets tap zones 10 dp in from the left and right screen edges.
        edgeLeft = DisplayUtils.dpToPx(10f);
        edgeRight = DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dpToPx(10f);

        // A band from 80 dp to 130 dp below the screen's vertical middle; on a 1920 px screen at 3
        // px per dp, that is 1200 to 1350 px.
        menuTop = MeasureTool.getInstance().getScreenHeight() / 2 + DisplayUtils.dpToPx(80f);
        menuBottom = MeasureTool.getInstance().getScreenHeight() / 2 + DisplayUtils.dpToPx(80 + 50f);
    }

    public TextPage getFirstPage() {
        if (pageQueue.size() > 0) {
            return pageQueue.getFirst().getPage();
        }

        return null;
    }

    public TextPage getFirstPrePage() {
        if (pageQueue.size() > 0) {
            TextPage curTextPage = getFirstPage();
            // Asks the head page's source for the page before it; returns null when no page is
            // queued.
            return curTextPage.getSource().getPreviousSegment(curTextPage);
        }

        return null;
    }

    public TextPage getFirstNextPage() {
        if (pageQueue.size() > 0) {
            TextPage curTextPage = getFirstPage();
            return curTextPage.getSource().getNextSegment(curTextPage);
        }

        return null;
    }

    public TextPage getLastPage() {
        if (pageQueue.size() > 0) {
            return pageQueue.getLast().getPage();
        }

        return null;
    }

    public void requestNextPage() {
        // Posted rather than called, so the flip runs on the handler's thread after the current
        // event finishes.
        handler.sendEmptyMessage(3);
    }

    public void flushPending() {
        // Jumps ahead of any queued flip so pending pages are dropped first.
        handler.sendMessageAtFrontOfQueue(handler.obtainMessage(4));
    }

    protected void setTouchState(int state) {
        touchState = state;
        notifyTouchState();
    }

    /**
     * 处理不同触摸事件下， 滑动页面时，选中状态的改变
     */
    protected void notifyTouchState() {
        PageReadView pageReadView = PageReadView.getInstance();

        if (pageReadView == null) {
            return;
        }

        Logger.debug("mTouchState:" + touchState);
        Logger.debug("scrollOrient:" + scrollOrient);
        // While scrolling (states 2 and 3), the page being moved toward is checked: orient 2 looks
        // back and 1 looks forward. If that page's segment kind is not 1, the callback is cleared
        // with (false, -1, -1); kind 1 sends nothing, and a missing neighbour ends the check.
        if (touchState == 3 || touchState == 2) {
            if (pageCallback != null) {
                if (scrollOrient == 2) {
                    TextPage prePage = getFirstPrePage();
                    Logger.debug("prePage:" + prePage);
                    if (prePage == null) {
                        return;
                    }
                    boolean selPrePage = prePage.getSource().position.kind == 1;
                    if (!selPrePage) {
                        this.pageCallback.onScrollTo(false, -1, -1);
                    }
                } else if (scrollOrient == 1) {
                    TextPage nextPage = getFirstNextPage();
                    Logger.debug("nextPage:" + nextPage);
                    if (nextPage == null) {
                        return;
                    }
                    boolean selNextPage = nextPage.getSource().position.kind == 1;
                    if (!selNextPage) {
                        this.pageCallback.onScrollTo(false, -1, -1);
                    }
                }
            }

        } else if (touchState == 0) {
            // At rest (state 0), the segment of the visible page's first line decides: kind 1
            // sends true with its offset and length, and anything else sends false with -1, -1. A
            // page with no lines sends nothing.
            if (pageCallback != null) {
                TextPage visiblePage = getFirstPage();
                TextLine line = null;

                if (visiblePage != null) {
                    if (visiblePage.getItems().size() > 0) {
                        line = visiblePage.getItems().get(0);
                    }
                }

                if (line != null) {
                    Segment curSegment = line.owner.getContext().position;

                    Logger.debug("curSegment id:" + curSegment.getEndOffset());
                    Logger.debug("curSegment vip:" + curSegment.kind);
                    boolean selC = curSegment.kind == 1;
                    if (selC) {
                        this.pageCallback.onScrollTo(true, curSegment.offset, curSegment.length);
                    } else {
                        this.pageCallback.onScrollTo(false, -1, -1);
                    }
                }
            }
        }
    }

    protected void drawLoading(Canvas canvas) {
        DrawUtils.drawBackground(canvas, paint);
        // The loading text uses the line spacing as its text size and the theme's header colour,
        // centred at half the canvas height.
        paint.setTextSize(config.getLineSpacing());
        paint.setColor(config.getPageLoader().headerColor);
        DrawUtils.drawCenteredText(canvas, loadingText, canvas.getHeight() / 2, paint);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // These gesture stubs return false, so none of these events count as consumed.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    protected abstract void handleCustomMessage(Message msg);

    protected abstract void flipPage();

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The laid-out size is kept here, while getMyMeasuredWidth and getMyMeasuredHeight report
        // the screen size from MeasureTool.
        viewWidth = w;
        viewHeight = h;
        Logger.debug("width:" + viewWidth + ",height:" + viewHeight);
    }

    public int getMyMeasuredWidth() {
        return MeasureTool.getInstance().getScreenWidth();
    }

    public int getMyMeasuredHeight() {
        return MeasureTool.getInstance().getScreenHeight();
    }

    @Override
    public int getPageScrollMode() {
        return 0;
    }

    @Override
    public void setScrollDirection(int state) {

        // 0 cancels both delayed messages; -1 and 1 cancel the opposite one and post their own, 6
        // or 5, after 500 ms. The hasMessages check means repeated calls in the same direction
        // neither stack nor push the pending message back.
        if (state == 0) {
            handler.removeMessages(5);
            handler.removeMessages(6);
        } else if (state == -1) {
            handler.removeMessages(5);
            if (!handler.hasMessages(6)) {
                handler.sendEmptyMessageDelayed(6, 500);
            }
        } else if (state == 1) {
            handler.removeMessages(6);
            if (!handler.hasMessages(5)) {
                handler.sendEmptyMessageDelayed(5, 500);
            }
        }
    }

    @Override
    public void onSelectionStart() {
        // A 50 ms pulse marks the start of a selection.
        Vibrator vibrator = (Vibrator) getContext().getSystemService(getContext().VIBRATOR_SERVICE);
        vibrator.vibrate(50);
    }

    public interface PageCallback {

        void onPaySetupChecked();

        void onCancel();

        void onRefreshLayout();

        void onPrevPage();

        void onNextPage();

        /**
         * option is true only with the offset and length of a kind 1 segment; otherwise false
         * comes with -1, -1.
         */
        void onScrollTo(boolean option, int offset, int length);

        void onPageTurnLeft();

        void onPageTurnRight();

        void onFlipStart();

        void onFlipEnd();

        /** A tap in the page's centre: the reading menu shows. */
        void stopAutoRead();

        /** A tap taken by a link or a selection: the reading menu hides. */
        void startAutoRead();

        /** A touch while a page turn is animating. */
        void onReadTouch();

    }

    public void turnPage(boolean b, boolean c){
    }

}
