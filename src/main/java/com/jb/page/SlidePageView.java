/*
 * Shows reader pages side by side in a horizontally sliding strip and moves it by dragging, by
 * tapping screen zones, or through turnPage. Each drag step or scroller tick becomes a pixel delta
 * in getPageIndex, which clamps it at the ends of the available pages, adds it to pendingScroll
 * and posts message 3. flipPage then drops pages that have left the view, adds neighbouring pages
 * from the scheduler, lays the queue out again and clears pendingScroll. Animated turns set
 * touchState to 3, which blocks touches and turnPage until computeScroll sees the scroller finish
 * and resets it to 0. While RemarkSelector has an active handle, touches go to it, and onDraw
 * draws its selection over the pages.
 */
package com.jb.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import com.jb.f.layout.TextPage;
import com.jb.f.scroll.InterpolatedScroller;
import com.jb.reader.view.PageReadView;
import java.util.Iterator;
import jb.activity.mbook.utils.log.Logger;

public class SlidePageView extends PageView{
	/** Drives the animated scroll to the neighbouring page */
	protected InterpolatedScroller scroller = null;
	protected long tapTimeout =0;	
	/**
	 * Recomputed on every touch as a tenth of the width, so it follows size changes.
	 */
	protected int flingThreshold =0;
	/**
	 * Pixel delta not yet applied to the layout; it is added to by getPageIndex and reset to 0 by
	 * flipPage.
	 */
	protected int pendingScroll = 0;

	/** Current anchor offset after page relocation */
	private int anchorOffset = 0;
	public SlidePageView(Context context) {
		super(context);
		scroller = new InterpolatedScroller(getContext());
		tapTimeout = ViewConfiguration.getTapTimeout();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		final float x = evt.getX();
		float y = evt.getY();
		final int action = evt.getAction();

		// handle in RemarkSelector
		if (RemarkSelector.getInstance().hasActiveHandle()) {
			RemarkSelector rs = RemarkSelector.getInstance();
			if (action == MotionEvent.ACTION_DOWN  && rs.isReleased() ) {
				for (ItemView mp2 : pageQueue) {
					if (rs.onHandleTouchDown(mp2.getPage(), mp2.getLeft(), 0, evt)) {
						return true;
					}
				}
			}

			// Clamps y to the last row so a drag below the view still reaches a page.
			if (y > getHeight())
				y = getHeight() - 1;

			Iterator<ItemView> iter = pageQueue.iterator();
			while (iter.hasNext()) {
				ItemView mp = iter.next();
				if (mp.getRect().contains((int)x, (int)y)) {
					rs.onTouchEvent(mp.getPage(), x, y, action,
							mp.getLeft(), 0);
					break;
				}
			}

			return true;
		} else if (action == MotionEvent.ACTION_DOWN && RemarkSelector.dismissPopup()) {
			return false;// 如果显示了划词操作，滑动效果不能执行，当关闭划词以后，重新获取focus，才能执行翻页滑动
		}
		// An event the gesture detector consumes is not handled here.
		if(gestureDetector.onTouchEvent(evt)){
			return false;
		}
		
		if (touchState == 3) // if in Scrolling Mode, ignore any touches
			return false;
		
		flingThreshold = getWidth()/10;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// flipX keeps the press position for the whole gesture, while downX is moved forward
			// on every drag step.
			flipX = x; // double copies of x for value keeping
			downX = x;
			downY = y;
			/* Dimensions of active touch regions */
			// scrollX: touch area for left/right panning,scrollX:点击翻页区域.屏幕左右1/3区域
			scrollX = this.getWidth() / 3;
			// For a 1080x1920 view: scrollX 360 and scrollY 720 split the width into thirds, and
			// velocityX 640 and velocityY 1280 split the height into thirds.
			scrollY = scrollX*2;
			velocityX = this.getHeight()/3;
			velocityY = velocityX*2;
			setTouchState(0);
			return true;
		case MotionEvent.ACTION_MOVE:
			// downX has moved during the drag, so this measures its shift from the original press;
			// scrollOrient becomes 2 when the touch has moved right of the press.
			int xOriginDiff = (int) (downX - flipX);
			Logger.debug("xOriginDiff:" + xOriginDiff);
			if (Math.abs(xOriginDiff) > touchSlop)
				scrollOrient = ((xOriginDiff > 0) ? 2 : 1);
			
			if(touchState==0){
				int xDiff = (int) Math.abs(downX - x);
				if (xDiff > touchSlop){
						// start dragging, record click position
						setTouchState(2);						
						// Re-anchors at the current point so the first drag delta doesn't include
						// the slop distance.
						downX = x;
						downY = y;
						return true;
				}
			}else if(touchState==2){ // Dragging mode: continuous scrolling				
				int diff = (int) (evt.getX() - downX);
				if (Math.abs(diff)>1) { // if move event
					// continue dragging
					downX = x;
					downY = y;
					
					 // The result is kept in pageMode so ACTION_UP can see whether the last step
					 // was clamped at an end (-2 or -3).
					 pageMode = getPageIndex(diff);
				}		
			}
			return true;

		case MotionEvent.ACTION_UP:
			// Breaks instead of returning, so a finished drag still reaches the distance check
			// below.
			if (isAnimating){
				if(pageCallback!=null){
					pageCallback.onReadTouch();
				}
				break;
			}
			
			if (touchState == 0){ // clicked, no drag
				if (PageReadView.getInstance() != null && PageReadView.getInstance().needsRedraw) {
					if (x > edgeLeft && x < edgeRight
							&& y > menuTop && y < menuBottom) {
						if(pageCallback!=null){
							pageCallback.onPaySetupChecked();
						}
						return true;
					}
				}

				// A tap exactly on x == scrollX matches neither branch and does nothing.
				if (x < scrollX) { // went Back a page
					if(pageQueue.size()>0 && scheduler.isPageLoaded(pageQueue.getLast().getPage())) {
						handler.sendEmptyMessage(2);
					}else if(pageCallback!=null){
						pageCallback.onPageTurnLeft();
					}
				} else if (x > scrollX) { // went Forward a page
					// Only the central third in both directions stops auto reading; the rest of
					// the right two thirds turns forward.
					if (velocityX < y && y < velocityY && x < scrollY) { // center region
					
						if (pageCallback != null)
							pageCallback.stopAutoRead();

					} else {
						if(pageQueue.size()>0 && scheduler.hasNextPage(pageQueue.getFirst().getPage()))
							handler.sendEmptyMessage(1);
						else{
							if(pageCallback!=null){
								pageCallback.onPageTurnRight();
							}
						}
					}											
				}
			}else if(touchState==2){				
				// With a callback set, a drag that ended clamped at an end reports the edge and
				// skips the distance check below.
				if(pageMode==-2){
					if(pageCallback!=null){
						pageCallback.onPageTurnLeft();
						return true;
					}
				}else if(pageMode==-3){
					if(pageCallback!=null){
						pageCallback.onPageTurnRight();
						return true;
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		default:
			return true;
		}
		if (touchState == 2) { // drag ended, flip according to the drag distance
			int eventUp = (int) (evt.getX() - flipX);
			// With a 1080 width the threshold is 108: a +50 drag becomes -50 and posts message 1,
			// while a +200 drag stays positive and posts message 2.
			if (Math.abs(eventUp) < flingThreshold) // below the threshold the direction is reversed
				eventUp = -eventUp;
			if (eventUp > 0)
				handler.sendEmptyMessage(2);
			else if (eventUp < 0)
				handler.sendEmptyMessage(1);
		}
		return true;
	}
	 
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (RemarkSelector.getInstance().hasActiveHandle()) {
			return true;
		}
		
		// Taps are only passed on when the first page sits exactly at the left edge, so nothing is
		// handled in the middle of a slide.
		boolean handled = pageQueue.size()>0 && pageQueue.getFirst().getLeft()==0?
				TouchHandler.handleTap(pageQueue.getFirst().getPage(), e, 0, 0):false;
		if (handled) {
			pageCallback.startAutoRead();
			invalidate();
		}	
		return handled;
	}	
	
	//拖动事件，，，计算mode
	@Override
	protected int getPageIndex(int diff){
		int index = -1;
		// Returns -1 when nothing is queued, -2 or -3 when the delta was clamped to nothing at the
		// start or end, and 1 whenever pendingScroll is non-zero after adding the delta.
		if(this.scheduler!=null&&this.scheduler.isReady() && diff!=0){
			
			if(diff!=0 && pageQueue.size()>0){
				
					// If the first page fails isPageLoaded, the delta is cut so that page's left
					// edge stops at 0: left -100 with diff 300 gives diff 100.
					if(!scheduler.isPageLoaded(pageQueue.get(0).getPage()) && pageQueue.get(0).getLeft()+diff>0){
						diff = (int) -pageQueue.get(0).getLeft();
						index = -2;
					}else if (!scheduler.hasNextPage(pageQueue.getLast().getPage()) &&
							pageQueue.getLast().getRight()+diff < getRight()){ 
					
						// Likewise, if the last page has no next page, the delta is cut so its
						// right edge stops at the view's right edge.
						diff =(int)(getRight() - pageQueue.getLast().getRight());
						index = -3;
					}
			}
			pendingScroll+= diff;
			
			if(pendingScroll!=0) {
				handler.sendEmptyMessage(3);
				index = 1;
			}
		}
		return index;
	}
	
	protected void	initView(){
		if(pageQueue.size()>0 && scheduler.hasNextPage(pageQueue.getFirst().getPage())){
			// A negative move equal to the first page's right edge slides that page fully off to
			// the left.
			int move = (int) -pageQueue.getFirst().getRight();
			if(move!=0){
				setTouchState(3);
				scroller.start(0,0,0,move, 0, Math.abs(350));
				postInvalidate();
			}
		}
	}
	
	protected void	animateForward(){
		if(pageQueue.size()>0 && scheduler.isPageLoaded(pageQueue.getLast().getPage())){
			// A positive move equal to the gap between the view's right edge and the last page's
			// left edge slides that page into view from the left.
			int move = (int)(getRight()-pageQueue.getLast().getLeft());
			if(move!=0){
				setTouchState(3);
				scroller.start(0,0,0,move, 0, Math.abs(350));
				postInvalidate();
			}
		}		
	}
	
	@Override
	public void computeScroll(){		
		if(scroller.computeScroll()){
			// The delta since the previous tick is fed through getPageIndex, so animated moves get
			// the same clamping as drags; moving the origin forward makes the next delta
			// incremental.
			int scroll = scroller.getCurrent()-scroller.getOrigin();			
			scroller.setOrigin(scroller.getCurrent());
			
			if(getPageIndex(scroll)<0)
				postInvalidate();
			
		}else if(touchState==3){
			if(pageCallback!=null){
				pageCallback.onRefreshLayout();
			}
			setTouchState(0);
			postInvalidate();
		}
	}
	
	@Override
	protected void flipPage() {
		if(scheduler!=null&&scheduler.isReady()){
		int left =this.pageQueue.size()!=0?(int)pageQueue.getFirst().getLeft():0;
		int right=this.pageQueue.size()!=0?(int)pageQueue.getLast().getRight():0;
		// anchorOffset starts at the old left edge; trimPages adds the width of each page it
		// drops, and fillLeft subtracts the width of each page it prepends, so the layout start
		// follows the queue's new first page.
		this.anchorOffset = left;
		this.trimPages(this.pendingScroll);
		this.fillLeft(left, this.pendingScroll);
		this.fillRight(right, this.pendingScroll);
		this.layoutPages(anchorOffset + this.pendingScroll);
		this.pendingScroll =0;
		this.anchorOffset = 0;
		this.invalidate();
		}else{
			// When the scheduler isn't ready the queue is emptied, so onDraw shows the loading
			// state.
			pageQueue.clear();			
			invalidate();
		}
	}
	
	private ItemView addPage(TextPage pg, int feed) {
		final ItemView mp = new ItemView();
		mp.setPage(pg);
		// feed 0 prepends and any other value appends; every page gets the view's measured size.
		if (feed == 0) {
			pageQueue.addFirst(mp);
		} else {
			pageQueue.addLast(mp);
		}

		mp.setWidth(getMyMeasuredWidth());
		mp.setHeight(getMyMeasuredHeight());
		return mp;
	}
	
	private void fillRight(int offset, int scroll) {
		
		ItemView lastPair = this.pageQueue.size() > 0 ? pageQueue.getLast() : null;
		// offset is the old right edge of the queue, grown by each appended width until the strip
		// covers the view or no next page exists; with an empty queue, null is passed as the page.
		while ((offset+scroll) < this.getRight()
				&& scheduler.hasNextPage(lastPair==null?null:lastPair.getPage())) {
			lastPair = addPage(scheduler.nextPage(lastPair==null?null:lastPair.getPage()), -1);
			offset += lastPair.getWidth();
		}
	}
	
	private void fillLeft(int offset, int scroll) {
		if (this.pageQueue.size() > 0) {
			ItemView firstPair = pageQueue.getFirst();
			do {			
				// Example: first page left at 200, width 1080, scroll 0: one previous page is
				// added and offset becomes -880, which ends the loop.
				if((offset+scroll)<=0 || !scheduler.isPageLoaded(firstPair.getPage())){
					break;
				}
				firstPair = addPage(scheduler.prevPage(firstPair.getPage()),0);
				offset -= firstPair.getWidth();
				anchorOffset -= firstPair.getWidth();				
			} while (true);
		}
			
	}
	
	private void trimPages(int scroll) {
		ItemView pair;
		int rangeCount = this.pageQueue.size();
		// Both loops keep at least one page so the queue never empties and layout still has an
		// anchor.
		if (rangeCount > 1) {
			pair = pageQueue.getFirst();
			while (pair != null && pair.getRight()+scroll <= 0) {
				recyclePage(pageQueue.removeFirst());
				rangeCount--;
				anchorOffset += pair.getWidth();					
				if (rangeCount > 1)
					pair = pageQueue.getFirst();
				else
					pair = null;				
			}
		} 
		if (rangeCount > 1) {
			pair = pageQueue.getLast();
			// Pages whose left edge would be at or past the view width after the scroll are
			// recycled from the end.
			while (pair != null && pair.getLeft()+scroll >= this.getWidth()) {
				recyclePage(pageQueue.removeLast());
				if (--rangeCount > 1)
					pair = pageQueue.getLast();
				else
					pair = null;				
			}				
			
		}
	}
	
	// Places each page right after the previous one and sets its visible clip rect
	private void layoutPages(int offset) {
		for (final ItemView pair : pageQueue) {
			final int childWidth = (int) pair.getWidth();
			final int childHeight = (int) pair.getHeight();
			final int nextOffset = offset + childWidth;
			// Bounds are in view coordinates, while rect is the visible part in page coordinates.
			pair.setBounds(offset, 0, nextOffset, childHeight);
			Rect rect = pair.getRect();
			rect.top = 0;
			rect.bottom = childHeight;
			// Offset -300 with width 1080 gives rect 300..1080; offset 200 gives 0..880.
			if (offset < 0) {
				rect.left = -offset;
				rect.right = childWidth;
			} else {
				rect.left = 0;
				rect.right = childWidth - offset;
			}
			offset = nextOffset;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {

		if(pageQueue.size()==0){
			drawLoading(canvas);
		}else if (pageQueue.size() > 0 && scheduler.getState()==3) {			
			// Bitmaps are drawn end to end from the first page's left edge, matching layoutPages.
			int offset = (int) pageQueue.getFirst().getLeft();
			for (final ItemView pair : pageQueue) {
				TextPage page = pair.getPage();
				if (page != null) {
					Bitmap bmp = page.getSurfaceBitmap();
					if (bmp != null) 
						canvas.drawBitmap(bmp, offset, 0, paint);					
				}
				// draw selection and menu popup
				drawPageExtras(canvas, page, offset);
				offset += pair.getWidth();
			}
		}else{
			// Any scheduler state other than 3 triggers flushPending instead of drawing pages.
			if(scheduler.getState()!=3){
				flushPending();
			}
		}
		// Set after drawing, so these settings affect later uses of paint.
		paint.setColor(MeasureTool.getInstance().getPageLoader().defaultTextColor);
		paint.setTextSize(MeasureTool.getInstance().getLineSpacing());
	}
	
	protected void drawPageExtras(Canvas canvas, TextPage page, int offset) {
		if (!RemarkSelector.getInstance().hasActiveHandle())
			return;

		RemarkSelector ts = RemarkSelector.getInstance();
		ts.drawSelection(canvas, page, offset, 0);

		// Handles and magnifier are drawn in page coordinates by shifting the canvas, and the
		// saved state is restored so later pages start unshifted.
		int sc = canvas.save();
		canvas.translate(offset, 0);
		RemarkSelector.getInstance().drawHandles(canvas, page);
		RemarkSelector.getInstance().drawMagnifier(canvas, page, offset, 0);
		canvas.restoreToCount(sc);
	}
	
	@Override
	protected void handleCustomMessage(Message msg) {
		// Codes 1 and 5 slide left through initView, codes 2 and 6 slide right through
		// animateForward, and other codes are ignored here.
		switch (msg.what) {		
		case 1:
		case 5:
			if(pageCallback!=null){
				pageCallback.onFlipStart();
			}
			initView();
			break;
		case 2:
		case 6:
			if(pageCallback!=null){
				pageCallback.onFlipEnd();
			}
			animateForward();
			break;
		
		}
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public void turnPage(boolean animate, boolean forward) {
		// Requests during an animated scroll are dropped.
		if(touchState==3)
			return;
		
		// Forward uses the first page's next page and backward uses isPageLoaded on the last page;
		// when either check fails, the callback is told instead of animating.
		if((forward&& (pageQueue.size()<=0 || !scheduler.hasNextPage(pageQueue.getFirst().getPage()))))
		{
			if(pageCallback!=null){
				pageCallback.onPageTurnRight();
			}
		}else if(!forward&& (pageQueue.size()<=0 || !scheduler.isPageLoaded(pageQueue.getLast().getPage()))){
			if(pageCallback!=null){
				pageCallback.onPageTurnLeft();
			}
		}else{
			int what = forward?1:2;
			handler.sendEmptyMessage(what);	
		}
	}

}
