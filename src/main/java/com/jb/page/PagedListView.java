/*
 * Shows a text document as one continuous vertical strip of pages that the reader drags, flings or
 * steps through a screen at a time. Every vertical movement, whether a drag, a fling frame or a
 * page turn, goes through getPageIndex, which clamps it at the document ends and adds it to
 * scrollOffset. flipPage then uses that pending offset to drop pages that have left the content
 * band, add neighbouring pages from the scheduler at either end, and restack the queue. onDraw
 * paints each queued page's cached bitmap at the position from getItemY, then the header, footer
 * fade, status text and the selection layer. While RemarkSelector has an active handle, touches go
 * to text selection instead of scrolling.
 */
package com.jb.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.jb.f.layout.PageScheduler;
import com.jb.f.layout.TextLine;
import com.jb.f.layout.TextPage;
import com.jb.f.scroll.Scroller;
import com.jb.f.scroll.ScrollerFactory;

import java.text.DecimalFormat;
import java.util.List;

/**
 * touchState values used here: 0 idle, -1 finger put down during a fling, 2 dragging, 3 flinging;
 * pageMode keeps the last getPageIndex result (-1, -2, -3 or 1).
 */
public class PagedListView extends PageView {

    static long lastTime;
    static int lastState;

    /**
     * Obtained on the first drag past touch slop and recycled on ACTION_UP, so it is null whenever
     * no drag is in progress.
     */
    private VelocityTracker velocityTracker;
    /**
     * The default of 100 is replaced in the constructor by the platform maximum.
     */
    private int maxFlingVelocity = 100;
    /**
     * Set by message 14 and stepped in computeScroll; a new touch-down resets it to stop an
     * ongoing fling.
     */
    private Scroller flinger = null;
    private ScrollerFactory flingerFactory = null;

    // for drawing
    private Paint backgroundPaint = null;
    private Paint gradientPaint = null;
    private Paint titlePaint = null;
    /**
     * Cache keys for the footer gradient: initView rebuilds the shader only when the background
     * color or screen height differs from these.
     */
    private int lastGradientColor = 0;
    private float lastGradientHeight = 0;

    /**
     * Formats the reading position, e.g. 0.4567 * 100 becomes "45.67".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");

    /**
     * Vertical shift accumulated by getPageIndex and not yet applied; flipPage consumes it and
     * resets it to zero.
     */
    protected int scrollOffset = 0;
    /**
     * Top at which flipPage restacks the queue, adjusted as pages are removed above or added
     * above.
     */
    private int contentOffset = 0;

    /**
     * Page item whose height includes half of its first line's lineTop above and half of its last
     * line's descent below, both set in createItem.
     */
    protected class PaddedItem extends ItemView {
        public float topPadding = 0;
        public float bottomPadding = 0;
    }

    public PagedListView(Context context) {
        super(context);

        maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
        flingerFactory = new ScrollerFactory(getContext());
    }

    /**
     * Lazily creates the paints and rebuilds the footer gradient when its inputs change; onDraw
     * calls it every frame before drawBackground.
     */
    public void initView() {
        if (backgroundPaint == null) {
            backgroundPaint = new Paint();
        }
        
        if(gradientPaint == null) {
            gradientPaint = new Paint();
        }

        if(MeasureTool.getInstance().getPageLoader().backgroundColor != lastGradientColor || lastGradientHeight != MeasureTool.getInstance().getScreenHeight()) {
            backgroundPaint.setColor(MeasureTool.getInstance().getPageLoader().backgroundColor);

            // Fades from the background color with alpha cleared to the full color over the first
            // 10% of the footer, then CLAMP keeps it opaque; this 10% is the slice
            // getContentBottom adds below the usable height.
            LinearGradient gradient = new LinearGradient(
                    0.0f,
                    MeasureTool.getInstance().getScreenHeight() - MeasureTool.getInstance().getFooterHeight(),
                    0.0f,
                    MeasureTool.getInstance().getScreenHeight(),
                    new int[] { MeasureTool.getInstance().getPageLoader().backgroundColor & 0x00FFFFFF, MeasureTool.getInstance().getPageLoader().backgroundColor },
                    new float[] { 0.0f, 0.1f },
                    Shader.TileMode.CLAMP);

            gradientPaint.setShader(gradient);
            lastGradientColor = MeasureTool.getInstance().getPageLoader().backgroundColor;
            lastGradientHeight = MeasureTool.getInstance().getScreenHeight();
        }
    }

    @Override
    public void flushPending() {
        super.flushPending();

        // Clearing the cached color makes the next initView rebuild the gradient, unless the
        // background color is itself 0 and the height is unchanged.
        lastGradientColor = 0;
    }

    /**
     * Runs each frame during a fling: oldY is the distance moved since the last frame, and the
     * origin is advanced so the next frame measures only new movement.
     */
    @Override
    public void computeScroll() {
        if (flinger != null && flinger.computeScroll()) {
            int oldY = flinger.getCurrent() - flinger.getOrigin();
            flinger.setOrigin(flinger.getCurrent());

            // A negative result means no scroll was queued (not ready or clamped at an end), so no
            // message 3 is sent and postInvalidate keeps frames coming; once the scroller stops, a
            // flinging state returns to idle.
            if (getPageIndex(oldY) < 0) {
                postInvalidate();
            }
        } else if (touchState == 3) {
            setTouchState(0);
        }
    }

    /**
     * The first page whose TouchHandler uses the tap wins; later pages are skipped through the
     * used flag.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        final float x = ev.getX();
        float y = ev.getY();

        if (RemarkSelector.getInstance().hasActiveHandle()) {
            return true;
        }

        boolean used = false;
        for (ItemView itemView : pageQueue) {
            PaddedItem item = (PaddedItem) itemView;
            if (!used) {
                used = TouchHandler.handleTap(
                        item.getPage(),
                        ev,
                        0,
                        getItemY(item));
            }
        }

        if (used) {
            pageCallback.startAutoRead();
            invalidate();
            return true;
        }

        // scrollX..scrollY and velocityX..velocityY hold the middle third of the height and width,
        // set on ACTION_DOWN; a tap in that centre box that no page used stops auto reading.
        if (velocityX < x && x < velocityY && y < scrollY && y > scrollX) {
            if (pageCallback != null) {
                pageCallback.stopAutoRead();
            }
        }

        return true;
    }

    /**
     * With a selection handle active, every event is consumed and fed to RemarkSelector; otherwise
     * it drives drag and fling scrolling through touchState.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final float x = ev.getX();
        float y = ev.getY();
        int action = ev.getAction();

        if (RemarkSelector.getInstance().hasActiveHandle()) {
            RemarkSelector selector = RemarkSelector.getInstance();
            // A fresh press first gets a chance to grab an existing handle on any page before
            // being treated as a selection drag.
            if (action == MotionEvent.ACTION_DOWN
                    && selector.isReleased()) {
                for (ItemView itemView : pageQueue) {
                    PaddedItem item = (PaddedItem) itemView;

                    if (selector.onHandleTouchDown(
                            item.getPage(),
                            0,
                            getItemY(item),
                            ev)) {
                        // handled.
                        return true;
                    }
                }
            }

            int contentTop = getContentTop();
            int contentBottom = getContentBottom();

            // Clamping y into the content band keeps a drag that runs over the header or footer
            // selecting on the nearest visible page.
            y = y < contentTop ? contentTop : y;
            y = y > contentBottom ? contentBottom : y;

            for (ItemView itemView : pageQueue) {
                PaddedItem item = (PaddedItem) itemView;
                // only select on one item.
                if (item.getRect().contains((int) x, (int) y)) {
                    selector.onTouchEvent(
                            item.getPage(),
                            x,
                            y,
                            action,
                            0,
                            getItemY(item));
                    break;
                }
            }

            return true;
        }

        // A press that only closes the selection popup, or any event the gesture detector
        // consumes, returns false and does not start a scroll.
        if (action == MotionEvent.ACTION_DOWN
                && RemarkSelector.dismissPopup()) {
            return false;
        }

        if (gestureDetector.onTouchEvent(ev)) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                downX = x;
                downY = y;
                // Stores the centre-box bounds used by onSingleTapUp; the field names are used as
                // they stand.
                scrollX = getHeight() / 3;
                scrollY = scrollX * 2;
                velocityX = getWidth() / 3;
                velocityY = velocityX * 2;

                // Stop the current scroll if it is in fling mode
                if (flinger != null && !flinger.isFinished()) {
                    flinger.reset();
                }
                // Touching during a fling puts touchState at -1, so a drag started now goes
                // straight to state 2 like an idle one.
                if (touchState == 3) {
                    // Let the user 'grab' the canvas
                    setTouchState(-1);
                } else {
                    setTouchState(0);
                }
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                switch (touchState) {
                    case 0:
                    case -1:
                        int dx = (int) Math.abs(downX - x);
                        int dy = (int) Math.abs(downY - y);

                        int touchSlop = this.touchSlop;
                        // The drag starts only after movement beyond touch slop on either axis;
                        // the down point is reset so the first scroll step does not include the
                        // slop distance.
                        if (dx > touchSlop || dy > touchSlop) {
                            if (velocityTracker == null) {
                                velocityTracker = VelocityTracker.obtain();
                            }
                            // scrolling
                            setTouchState(2);
                            downX = x;
                            downY = y;
                        }
                        break;
                    case 2:
                        if (velocityTracker != null) {
                            velocityTracker.addMovement(ev);
                        }
                        int deltaY = (int) (ev.getY() - downY);
                        // downY moves only after a step of 2 pixels or more, so smaller motions
                        // build up instead of being lost to the int cast.
                        if (Math.abs(deltaY) > 1) {
                            downX = x;
                            downY = y;
                            // Positive deltaY (finger moving down) shifts pages down; e.g. moving
                            // from y=400 to y=430 queues +30.
                            pageMode = getPageIndex(deltaY);
                        }
                        break;
                }
            }
            break;

            case MotionEvent.ACTION_UP: {

                // Only a release that ends a drag (state 2) gets past these checks; releases
                // during an animation, plain taps and other states stop here.
                if (isAnimating) {
                    if (pageCallback != null) {
                        pageCallback.onReadTouch();
                    }

                    break;
                } else if (touchState == 0) {
                    break;
                } else if (touchState != 2) {
                    break;
                }

                // -2 and -3 mean the last drag step was stopped at the start or end of the
                // document, so the release reports a turn past that end instead of flinging.
                if (pageMode == -2) {
                    if (pageCallback != null) {
                        pageCallback.onPageTurnLeft();
                    }
                } else if(pageMode == -3) {
                    if (pageCallback != null) {
                        pageCallback.onPageTurnRight();
                    }
                } else {
                    // Ended up moving the canvas - compute the velocity
                    if (velocityTracker != null) {
                        // Velocity in pixels per second, capped at maxFlingVelocity; offset keeps
                        // the sign and truncates toward zero, e.g. -1234.7 becomes -1234.
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        float velocity = velocityTracker.getYVelocity();
                        final int deltaY = (int) Math.abs(velocity);
                        final int offset;
                        if(velocity > 0) {
                            offset = deltaY;
                        } else {
                            offset = -deltaY;
                        }

                        // arg2 is 0, which makes handleCustomMessage pick scroller type 2, while
                        // turnPage sends 350 and gets type 1.
                        handler.sendMessage(handler.obtainMessage(14, /* fling */
                                offset, 0));

                        velocityTracker.clear();
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                }
            }
            break;

            default:
                break;
        }

        return true;
    }

    /**
     * Returns -1 when the scheduler is not ready or nothing is pending, 1 when a scroll was
     * queued, and -2 or -3 only when a clamp at the top or bottom leaves the total pending offset
     * at zero.
     */
    @Override
    protected int getPageIndex(int position) {
        PageScheduler pageScheduler = scheduler;
        int scrollState = -1;
        if (pageScheduler == null || !pageScheduler.isReady()) {
            return scrollState;
        }

        int offset = position;

        if (offset != 0) {
            if (offset != 0 && pageQueue.size() > 0) {
                // With no previous page, the first page's top may not move below the content top;
                // with no next page, the last page's bottom may not move above the content bottom.
                // E.g. first top 100, content top 100, offset +50 becomes 0, so scrollOffset stays
                // 0 and -2 is returned.
                if (!pageScheduler.isPageLoaded(pageQueue.get(0).getPage())
                        && pageQueue.get(0).getTop() + offset > getContentTop()) {
                    // stop at the top of the first page
                    offset = (int) (-pageQueue.get(0).getTop()) + getContentTop();
                    scrollState = -2;
                } else if (!pageScheduler.hasNextPage(pageQueue.getLast().getPage())
                        && pageQueue.getLast().getBottom() + offset < getContentBottom()) {
                    // stop at the bottom of the last page
                    offset = (int) (getContentBottom() - pageQueue.getLast().getBottom());
                    scrollState = -3;
                }
            }

            scrollOffset += offset;
            // Message 3 is sent only when the accumulated offset is nonzero, and any such case
            // reports 1 and overrides the -2 or -3 set above.
            if (scrollOffset != 0) {
                handler.sendEmptyMessage(3);
                scrollState = 1;
            }
        }

        return scrollState;
    }

    protected int getPageHeight() {
        return (int) MeasureTool.getInstance().getUsableHeight();
    }

    protected int getHeadHeight() {

        return (int) MeasureTool.getInstance().getHeaderHeight();
    }

    /**
     * Reports 90% of the footer, since the top 10% of it belongs to the content band (see
     * getContentBottom).
     */
    protected int getFooterHeight() {
        return (int) (MeasureTool.getInstance().getFooterHeight() * 0.9);
    }

    protected int getContentTop() {
        return (int) MeasureTool.getInstance().getHeaderHeight();
    }

    /**
     * The band pages may show in: from the header's bottom edge through the usable height plus the
     * top tenth of the footer.
     */
    protected int getContentBottom() {
        return (int) (MeasureTool.getInstance().getHeaderHeight() + MeasureTool.getInstance().getUsableHeight() + MeasureTool.getInstance().getFooterHeight() * 0.1);
    }

    /**
     * Applies the pending scrollOffset: recycle pages that left the band, fill gaps above and
     * below, then restack from contentOffset + scrollOffset. A not-ready scheduler empties the
     * queue.
     */
    @Override
    protected void flipPage() {
        if (scheduler == null || !scheduler.isReady()) {
            pageQueue.clear();
            invalidate();
            return;
        }

        int topInView = getContentTop();
        int bottomInView = 0;

        // With an empty queue the top defaults to the content top and the bottom to 0, so
        // fillBelow starts filling from the scheduler's first page.
        if (pageQueue.size() != 0) {
            topInView = (int) pageQueue.getFirst().getTop();
            bottomInView = (int) pageQueue.getLast().getBottom();
        }

        contentOffset = topInView;

        // Recycling before filling keeps the queue bounded; each page removed from the top adds
        // its height to contentOffset so the pages that remain keep their place.
        recycleOffscreen(scrollOffset);

        int lastCount = pageQueue.size();

        fillAbove(topInView, scrollOffset);
        fillBelow(bottomInView, scrollOffset);

        if (pageQueue.size() != lastCount) {
            if (pageCallback != null) {
                pageCallback.onRefreshLayout();
            }
        }

        // E.g. first page top 100, height 800, scrollOffset -850: recycling removes it (900 - 850
        // <= 100) and sets contentOffset to 900, so the next page is laid out at 900 - 850 = 50.
        layoutLines(contentOffset + scrollOffset);

        // Both offsets are zeroed because layoutLines has already applied them to the page bounds.
        scrollOffset = 0;
        contentOffset = 0;
        invalidate();
    }

    /**
     * Appends next pages while the projected bottom is still above the content bottom and the
     * scheduler has a page after the current last one.
     */
    private void fillBelow(int bottom, int offset) {
        PaddedItem last = null;

        if (pageQueue.size() > 0) {
            last = (PaddedItem) pageQueue.getLast();
        }

        while (bottom + offset < getContentBottom()) {
            if (!scheduler.hasNextPage(
                    last == null ? null : last.getPage())) {
                break;
            }

            last = createItem(
                    scheduler.nextPage(
                            last == null ? null : last.getPage()),
                    -1);

            bottom += last.getHeight();
        }
    }

    /**
     * Prepends previous pages while a gap stays above the content top; each added height also
     * lowers contentOffset so layoutLines starts above the old first page. isPageLoaded is used
     * here as the test for a previous page.
     */
    private void fillAbove(int top, int offset) {
        if (pageQueue.size() > 0) {
            ItemView item = pageQueue.getFirst();

            while (top + offset > getContentTop()
                    && scheduler.isPageLoaded(
                            item.getPage())) {
                item = createItem(scheduler.prevPage(item.getPage()), 0);
                top -= item.getHeight();
                contentOffset -= item.getHeight();
            }
        }
    }

    /**
     * Drops pages wholly above the content top or wholly below the content bottom after shifting
     * by scrollY, but never the last remaining one.
     */
    private void recycleOffscreen(int scrollY) {
        int count = pageQueue.size();
        if (count > 1) {
            ItemView itemView = pageQueue.getFirst();
            while (itemView != null
                    && itemView.getBottom() + scrollY <= getContentTop()) {
                recyclePage(pageQueue.removeFirst());
                count--;
                contentOffset += itemView.getHeight();
                itemView = count > 1 ? pageQueue.getFirst() : null;
            }
        }

        if (count > 1) {
            ItemView itemView = pageQueue.getLast();
            while (itemView != null
                    && (itemView.getTop() + scrollY) >= getContentBottom()) {
                recyclePage(pageQueue.removeLast());
                count--;
                itemView = count > 1 ? pageQueue.getLast() : null;
            }
        }
    }

    /**
     * pos 0 puts the page at the front of the queue, any other value at the back; a page with no
     * lines gets zero padding, so its height is just its extent.
     */
    private PaddedItem createItem(TextPage page, int pos) {
        PaddedItem item = new PaddedItem();
        item.setPage(page);
        if (pos == 0) {
            pageQueue.addFirst(item);
        } else {
            pageQueue.addLast(item);
        }

        item.setWidth(getMyMeasuredWidth());

        if (page.getItems().size() > 0) {
            item.topPadding = page.getItems().get(0).lineTop / 2;
            item.bottomPadding = page.getItems().get(page.getItems().size() - 1).descent / 2;
        }

        item.setHeight((int) (item.topPadding + page.getExtent() + item.bottomPadding));

        return item;
    }

    /**
     * Restacks every queued page from top without gaps, recomputing each height since a page's
     * extent may have changed, and copies the bounds into the hit-test rect used for taps and long
     * presses.
     */
    private void layoutLines(int top) {
        for (ItemView itemView : pageQueue) {
            PaddedItem item = (PaddedItem) itemView;
            item.setHeight((int) (item.topPadding + item.getPage().getExtent() + item.bottomPadding));

            final int itemWidth = (int) itemView.getWidth();
            final int itemHeight = (int) itemView.getHeight();

            item.setBounds(0, top, itemWidth, top + itemHeight);
            Rect rect = itemView.getRect();
            rect.left = 0;
            rect.right = itemWidth;
            rect.top = (int) item.getTop();
            rect.bottom = (int) item.getBottom();

            top += item.getHeight();
        }
    }

    /**
     * relativeTop is how far this page's top lies above the content top; height runs across the
     * queued pages, adding the page margin, then each line's height and descent. E.g. top 120
     * above, margin 10, lines of 40+10 give 10, 60, 110, 160, so the fourth line is returned. The
     * result is null if no line passes.
     */
    public TextLine getFirstVisiableLine() {
        if (pageQueue.size() > 0) {
            TextLine targetLine = null;
            int height = 0;

            for (ItemView itemView : pageQueue) {
                TextPage page = itemView.getPage();
                int relativeTop = -((int) itemView.getTop() - getContentTop());
                height += (int) page.margin;
                List<TextLine> lines = page.getItems();

                for (int i = 0; i < lines.size(); i++) {
                    TextLine currentLine = lines.get(i);
                    height = (int) (height + currentLine.height);
                    height = (int) (height + currentLine.descent);

                    if (height > relativeTop) {
                        targetLine = currentLine;
                        break;
                    }
                }

                if (targetLine != null) {
                    return targetLine;
                }
            }

            return targetLine;
        }

        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Pages are drawn only when every queued one reports visible; otherwise, or with an empty
        // queue, the loading view is shown.
        boolean allPagesLoaded = true;

        for (ItemView itemView : pageQueue) {
            if (!itemView.getPage().getVisible()) {
                allPagesLoaded = false;
                break;
            }
        }

        String text = null;
        boolean hasMarker = false;
        if (!allPagesLoaded || pageQueue.size() == 0) {
            drawLoading(canvas);
        } else {
            if (scheduler.getState() == 3) {
                if (pageQueue.size() > 0) {
                    for (ItemView itemView : pageQueue) {
                        PaddedItem item = (PaddedItem) itemView;
                        float drawTopPosition = getItemY(item);
                        Rect rect = item.getRect();

                        canvas.save();
                        canvas.clipRect(item.getRect());
                        // Each page is clipped to its layout rect and its cached bitmap drawn at
                        // getItemY, the same origin used for taps and selection.
                        canvas.translate(0, drawTopPosition);
                        if (item != null && item.getPage() != null) {
                            Bitmap contentCache = item.getPage().getSurfaceBitmap();
                            if (contentCache != null) {
                                canvas.drawBitmap(contentCache, 0, 0, paint);
                            }
                        }
                        canvas.restore();
                        TextPage.drawBorder(canvas,
                                rect.left,
                                rect.top,
                                rect.right,
                                rect.bottom,
                                paint);
                        if (!hasMarker) {
                            hasMarker = itemView.getPage().getHighlighted();
                        }

                        // The position text comes from the first queued page: negative getFirstY
                        // gives an empty string, otherwise e.g. 0.25 gives "--25.00%--".
                        if (text == null) {
                            float relativeDistance = itemView.getPage().getFirstY();
                            if (relativeDistance < 0) {
                                text = "";
                            } else {
                                text = "--" + decimalFormat.format(relativeDistance * 100) +
                                        "%--";
                            }
                        }
                    }
                }
            } else if (scheduler.getState() != 3) {
                flushPending();
            }
        }

        // Background, title and status are painted after the page bitmaps so the header band and
        // footer fade cover content scrolled under them.
        initView();
        drawBackground(canvas);
        if (pageQueue.size() > 0 && scheduler.getState() == 3) {
            drawTitle(canvas);
        }
        drawPageText(canvas, text);
        if (hasMarker) {
            canvas.drawBitmap(
                    MeasureTool.getInstance().getAdBitmap(),
                    MeasureTool.getInstance().getRightOffset(),
                    0,
                    paint);
        }
        drawSelectionLayer(canvas);
    }

    /**
     * Remarks and selection are clipped to the content band; handles and magnifier are drawn later
     * without that clip, so they can extend into the header and footer.
     */
    private void drawSelectionLayer(Canvas canvas) {
        int flag = canvas.save();
        canvas.clipRect(0,
                getContentTop(),
                getWidth(),
                getContentBottom());

        for (ItemView itemView : pageQueue) {
            PaddedItem item = (PaddedItem) itemView;
            float drawTopPosition = getItemY(item);
            RemarkSelector
                    .getInstance()
                    .drawRemarks(
                            canvas,
                            item.getPage(),
                            0,
                            drawTopPosition);

            RemarkSelector
                    .getInstance()
                    .drawSelection(
                            canvas,
                            item.getPage(),
                            0,
                            drawTopPosition);
        }

        canvas.restoreToCount(flag);

        if (!RemarkSelector.getInstance().hasActiveHandle()) {
            return;
        }

        for (ItemView itemView : pageQueue) {
            PaddedItem item = (PaddedItem) itemView;
            float drawTopPosition = getItemY(item);
            flag = canvas.save();
            canvas.translate(0, drawTopPosition);
            TextPage page = item.getPage();

            RemarkSelector
                    .getInstance()
                    .drawHandles(canvas, page);

            RemarkSelector
                    .getInstance()
                    .drawMagnifier(canvas, page, 0, drawTopPosition);

            canvas.restoreToCount(flag);
        }
    }

    /**
     * Converts a page's layout top into its drawing origin: top - (int)(headHeight - topPadding +
     * margin). E.g. top 300, header 60, padding 12.5, margin 8 gives 300 - 55 = 245.
     */
    private float getItemY(PaddedItem item) {
        int adjustTopMargin = (int) (getHeadHeight() - item.topPadding + item.getPage().margin);
        float drawTopPosition = item.getTop() - adjustTopMargin;

        return drawTopPosition;
    }

    /**
     * Draws the clock at the right edge, then the battery to its left, spaced by 12dp and twice
     * the horizontal page spacing and set 2dp lower.
     */
    private void drawPageText(Canvas canvas, String text) {
        paint.setTextSize(MeasureTool.getInstance().getLineSpacing());
        paint.setColor(MeasureTool.getInstance().getPageLoader().defaultTextColor);
        float distanceY = MeasureTool.getInstance().getTopOffset() + MeasureTool.getInstance().getLineSpacing();
        int hourWidth = DrawUtils.drawTime(
                canvas,
                getWidth() - MeasureTool.getInstance().getPageHorizontalSpacing(),
                distanceY,
                paint);

        DrawUtils.drawBattery(canvas,
                MeasureTool.getInstance().getScreenWidth() - hourWidth -
                        (int) MeasureTool.getInstance().dpToPx(12)
                        - MeasureTool.getInstance().getPageHorizontalSpacing()
                        - MeasureTool.getInstance().getPageHorizontalSpacing(),
                distanceY
                        + (int) MeasureTool.getInstance().dpToPx(
                                2),
                paint);

    }

    /**
     * 在（0，0）开始画背景
     * 
     * @param canvas
     */
    public void drawBackground(Canvas canvas) {
        // The header band uses the plain background paint; the footer uses the gradient from
        // initView.
        canvas.drawRect(0, 0, MeasureTool.getInstance().getScreenWidth(), MeasureTool.getInstance().getHeaderHeight(),
                backgroundPaint);
        canvas.drawRect(0, MeasureTool.getInstance().getScreenHeight() - MeasureTool.getInstance().getFooterHeight(), MeasureTool.getInstance().getScreenWidth(), MeasureTool.getInstance().getScreenHeight(), gradientPaint);
    }

    /**
     * 画标题
     * 
     * @param canvas
     */
    public void drawTitle(Canvas canvas) {
        // A first page with no lines has no first line to label, so no title is drawn.
        if (getFirstPage().getItems().size() == 0) {
            return;
        }

        if (titlePaint == null) {
            titlePaint = new Paint();
            titlePaint.setAntiAlias(true);
        }

        titlePaint.setTextSize(MeasureTool.getInstance().getLineSpacing());
        titlePaint.setColor(MeasureTool.getInstance().getPageLoader().defaultTextColor);

        DrawUtils.drawRunLabel(
                canvas,
                titlePaint,
                getFirstPage().getItems().get(0));
    }

    /**
     * Messages 1 and 5 step forward and 2 and 6 step back; 14 starts a fling or step animation
     * with arg1 as the distance and arg2 choosing the scroller type.
     */
    @Override
    protected void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 1:
            case 5:
                if (pageCallback != null) {
                    pageCallback.onFlipStart();
                }

                turnPage(false, true);

                break;

            case 2:
            case 6:
                if (pageCallback != null) {
                    pageCallback.onFlipEnd();
                }

                turnPage(false, false);

                break;

            case 14: {
                // fling
                int dy = msg.arg1;
                // touchState 3 lets computeScroll return to idle when the scroller ends and lets a
                // new touch grab the moving content.
                setTouchState(3);
                if (msg.arg2 > 0) {
                    flinger = flingerFactory.getScroller(1);
                } else {
                    flinger = flingerFactory.getScroller(2);
                }

                flinger.start(dy, 0, 0, dy, 0, msg.arg2);
                postInvalidate();
            }
            break;

            default:
                break;
        }
    }

    /**
     * When no page is available in the requested direction, the end is reported through the
     * callback instead of moving; otherwise one usable height is flung, negative going forward so
     * the content moves up.
     */
    @Override
    public void turnPage(boolean isClick, boolean isLeft) {
        MeasureTool measureTool = MeasureTool.getInstance();
        // isLeft means forward and checks for a page after the last queued one. Going back checks
        // the first queued page instead.
        if (isLeft && (pageQueue.size() <= 0 || !scheduler.hasNextPage(pageQueue.getLast().getPage()))) {
            if (pageCallback != null) {
                pageCallback.onPageTurnRight();
            }
        } else if (!isLeft && (pageQueue.size() <= 0 || !scheduler.isPageLoaded(pageQueue.getFirst().getPage()))) {
            if (pageCallback != null) {
                pageCallback.onPageTurnLeft();
            }
        } else {
            float delta = measureTool.getUsableHeight()
                    * (isLeft ? -1 : 1);
            handler.sendMessage(handler.obtainMessage(14, (int) delta, 350));
        }
    }

    /**
     * Only the first page under the press is tried; the loop stops after it whether or not
     * selection started.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();

        for (ItemView itemView : pageQueue) {
            PaddedItem item = (PaddedItem) itemView;
            if (!item.getRect().contains(x, y)) {
                continue;
            }

            if (RemarkSelector.getInstance().startSelection(
                    item.getPage(),
                    0,
                    getItemY(item),
                    e,
                    this)) {
                pageCallback.startAutoRead();
            }
            break;
        }
    }

    @Override
    public int getPageScrollMode() {
        return 1;
    }
}
