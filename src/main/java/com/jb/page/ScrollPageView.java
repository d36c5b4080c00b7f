/*
 * Horizontal page-scrolling reader view built on PageView's shared state. pageQueue holds the
 * visible pages left to right and pendingOffset collects horizontal movement. flipPage() applies
 * that movement by dropping pages that left the view, asking the scheduler for neighbours to fill
 * gaps, and repositioning every page. Drags feed movement through getPageIndex, while taps,
 * turnPage and messages 1, 5, 2 and 6 start a scroller animation whose steps computeScroll feeds
 * through the same path. touchState 3 marks a running animation, during which touches and turnPage
 * are ignored.
 */
package com.jb.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import jb.activity.mbook.utils.log.Logger;
import com.jb.f.layout.TextPage;
import com.jb.f.scroll.InterpolatedScroller;

/**
 * 左右滚动翻页的页面视图
 */
public class ScrollPageView extends PageView {

	/**
	 * Drives the page-turn animations started in initView and scrollRight; stepped in
	 * computeScroll.
	 */
	protected InterpolatedScroller scroller = null;

	/** 判断手落点在左右边栏 */
	protected int edgeWidth = 0;

	/** 手动触摸活动时的偏移值 */
	protected int pendingOffset = 0;

	/**
	 * Left edge of the first page during one flipPage pass. It is adjusted as pages are removed
	 * from or added to the head, then reset to 0.
	 */
	private int headOffset = 0;
	/** 系统点击超时时间 */
	protected long tapTimeout = 0;

	public ScrollPageView(Context context) {
		super(context);
		scroller = new InterpolatedScroller(getContext());
		tapTimeout = ViewConfiguration.getTapTimeout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		float x = ev.getX();
		float y = ev.getY();

		final int action = ev.getAction();
		// While a selection handle is active, every event goes to RemarkSelector and is consumed,
		// so no page turning happens.
		if (RemarkSelector.getInstance().hasActiveHandle()) {
			RemarkSelector select = RemarkSelector.getInstance();
			if (action == MotionEvent.ACTION_DOWN) {
				if (select.isReleased()) {
					for (ItemView v : pageQueue) {
						if (select.onHandleTouchDown(v.getPage(), v.getLeft(), 0, ev)) {
							return true;
						}
					}
				}
			}

			// Clamps y so a drag below the view still lands inside a page rectangle.
			if (y > getHeight()) {
				y = getHeight() - 1;
			}
			for (ItemView v : pageQueue) {
				if (v.getRect().contains((int) x, (int) y)) {
					select.onTouchEvent(v.getPage(), x, y, action, v.getLeft(),0);
					break;
				}
			}
			return true;
		} else { 
			// A down that only closes a popup is not consumed.
			if(action == MotionEvent.ACTION_DOWN && RemarkSelector.dismissPopup()) {
				return false;
			}
		}
		
		if(gestureDetector.onTouchEvent(ev)){
			return false;
		}

		if (touchState == 3) {
			return false;
		}

		// A release after a drag shorter than a tenth of the width is handled specially below.
		edgeWidth = getWidth() / 10;
		int slop = touchSlop;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			flipX = x;
			downX = x;
			downY = y;
			// Down sets up the tap zones that ACTION_UP reuses. At 1080x1920 the left zone is x <
			// 360, the right side is x > 360, and a centre block spans 360 < x < 720 and 640 < y <
			// 1280.
			scrollX = getWidth() / 3;
			scrollY = scrollX * 2;
			velocityX = getHeight() / 3;
			velocityY = velocityX * 2;
			setTouchState(0);
			return true;

		case MotionEvent.ACTION_MOVE: {
			if (touchState == 0) {
				int l = (int) Math.abs(downX - x);
				int s = (int) Math.abs(downY - y);
				// Beyond the slop, re-anchors the down point and switches to dragging.
				if (l > slop) {
					downX = x;
					downY = y;
					setTouchState(2);
					return true;
				}

			} else if (touchState == 2) {
				// Each move of more than one pixel becomes an offset for getPageIndex and resets
				// the anchor, so the pages follow the finger step by step.
				int cur = (int) (ev.getX() - downX);
				if (Math.abs(cur) > 1) {
					downX = x;
					downY = y;
					pageMode = getPageIndex(cur);
					return true;
				}
			}
			return true;
		}

		case MotionEvent.ACTION_UP:
			if (isAnimating) {
				// 点翻到结束
				if (pageCallback != null) {
					pageCallback.onReadTouch();
				}
			} else if (touchState == 0) {
				// Left third: sends message 2 if the scheduler reports the last queued page
				// loaded, otherwise asks the callback. A tap exactly at x == scrollX does nothing.
				if (flipX < scrollX) {
					if (pageQueue.size() > 0 && scheduler.isPageLoaded(pageQueue.getLast().getPage())) {
						handler.sendEmptyMessage(2);
					} else {
						if (pageCallback != null) {
							pageCallback.onPageTurnLeft();
						}
					}
				} else if (flipX > scrollX) {
					// The centre block only stops auto reading. The rest of the right side sends
					// message 1, or calls onPageTurnRight when the first page has no next page.
					if ((velocityX < y && y < velocityY) && flipX < scrollY) {
						if (pageCallback != null) {
							pageCallback.stopAutoRead();
						}
					} else {
						if (pageQueue.size() > 0 && scheduler.hasNextPage(pageQueue.getFirst().getPage())) {
							handler.sendEmptyMessage(1);
						} else {
							if (pageCallback != null) {
								pageCallback.onPageTurnRight();
							}
						}
					}
				}
			} else if (touchState == 2) {
				// pageMode -2 or -3 means the last drag step was clamped at the first or last
				// page, so the callback handles the release.
				if (pageMode == -2) {
					if (pageCallback != null) {
						pageCallback.onPageTurnLeft();
						return true;
					}
				} else if (pageMode == -3 && pageCallback != null) {
					pageCallback.onPageTurnRight();
					return true;
				}
			}
			// 未在上面处理完的抬起继续按拖动方向翻页
		case MotionEvent.ACTION_CANCEL:
			if (touchState == 2) {
				// Measures the whole drag from the down point. A drag shorter than edgeWidth has
				// its sign reversed before the direction is picked, so on a 1080 px view +50 sends
				// message 1 while +200 sends message 2.
				int cur = (int) (ev.getX() - flipX);
				if(Math.abs(cur) < edgeWidth)
					cur = -cur;
				if (cur > 0) {
					handler.sendEmptyMessage(2);
				} else if (cur < 0) {
					handler.sendEmptyMessage(1);
				}
			}
			return true;
		}
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (RemarkSelector.getInstance().hasActiveHandle()) {
			return true;
		}
		boolean res = false;
		// Only the first page is asked, and only when it sits exactly at left 0. A handled tap
		// starts auto reading and redraws.
		if (pageQueue.size() > 0 && pageQueue.getFirst().getLeft() == 0) {
			res = TouchHandler.handleTap(pageQueue.getFirst().getPage(), e, 0, 0);
		}
		if (res) {
			pageCallback.startAutoRead();
			invalidate();
		}
		return res;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// Marks the touch as a long press, then starts text selection on the page under the
		// finger.
		setTouchState(-1);
		int x = (int) e.getX();
		int y = (int) e.getY();
		for (ItemView v : pageQueue) {
			if (v.getRect().contains(x, y)) {
				if (pageCallback != null) {
					pageCallback.onPageTurnLeft();
				}
				boolean selected = RemarkSelector.getInstance().startSelection(v.getPage(), 0, 0, e, this);
				if (selected) {
					pageCallback.startAutoRead();
				}
				break;
			}
		}
	}

	@Override
	protected int getPageIndex(int offset) {
		// Returns -1 when nothing moves. The offset is clamped at both ends. If the first page is
		// not loaded and would move right of 0, its left edge stops at 0 (-2). If the last page
		// has no successor and its right edge would come inside the view, it stops flush with
		// getRight() (-3). Any non-zero accumulated pendingOffset then sends message 3 and returns
		// 1, so -2 and -3 survive only when nothing is pending.
		int mode = -1;
		if (scheduler != null && scheduler.isReady() && offset!=0) {
			if (pageQueue.size() > 0) {
				if (!scheduler.isPageLoaded(pageQueue.get(0).getPage())
						&& pageQueue.get(0).getLeft()+offset>0) {
					offset = -(int)pageQueue.get(0).getLeft();
					mode = -2;
				}else if(!scheduler.hasNextPage(pageQueue.getLast().getPage())
						&& pageQueue.getLast().getRight()+offset<getRight()){
					offset = (int)(getRight()-pageQueue.getLast().getRight());
					mode = -3;
				}
			}
			pendingOffset += offset;

			jb.activity.mbook.utils.log.Logger.info(this.getClass()
					.getSimpleName() + ">>>intendOffset>" + pendingOffset);
			if (pendingOffset != 0) {
				handler.sendEmptyMessage(3);
				mode = 1;
			}
		}
		return mode;
	}

	protected void initView() {
		flipPage();
		if (pageQueue.size() > 0 && scheduler.hasNextPage(pageQueue.getFirst().getPage())) {

			// Scrolls left by the first page's right edge, bringing the following page to x 0; a
			// first page at 0..1080 gives -1080. touchState 3 blocks touches until computeScroll
			// sees the scroller finish.
			int scrollLeft = (int) -pageQueue.getFirst().getRight();
			jb.activity.mbook.utils.log.Logger.debug("scroll>>>" + "scrollLeft:" + scrollLeft + "  ");
			if (scrollLeft != 0) {
				setTouchState(3);
				scroller.start(0, 0, 0, scrollLeft, 0, Math.abs(1));
				postInvalidate();
			}
		}
	}

	protected void scrollRight() {
		flipPage();
		if (pageQueue.size() > 0 && scheduler.isPageLoaded(pageQueue.getLast().getPage())) {
			// Scrolls right by the distance from the last page's left edge to the view's right
			// edge, so that page's left edge ends at getRight().
			int scrollLeft = (int) (getRight() - pageQueue.getLast().getLeft());
			if (scrollLeft != 0) {
				setTouchState(3);
				scroller.start(0, 0, 0, scrollLeft, 0, Math.abs(1));
				postInvalidate();
			}
		}
	}

	@Override
	public void computeScroll() {
		jb.activity.mbook.utils.log.Logger.debug("computeScroll>>>");
		if (scroller.computeScroll()) {
			// Only the step since the previous frame is applied, because the origin moves to the
			// current position each time. A scroll toward -1080 that reaches -400, then -700,
			// yields -400, then -300.
			int intent = scroller.getCurrent() - scroller.getOrigin();
			scroller.setOrigin(scroller.getCurrent());

			int ret = getPageIndex(intent);
			
			// When getPageIndex applied nothing, a redraw is still requested so computeScroll runs
			// on the next frame.
			if (ret < 0) {
				postInvalidate();
			}

			jb.activity.mbook.utils.log.Logger.debug("computeScroll>>>" + this.getClass().getSimpleName() + ".computeScroll:" + intent + "    " + ret);
		} else if (touchState == 3) {
			// The turn moves the pages in one step, which leaves the page it moved off the
			// screen first in the queue: drop it before the reader asks for the page shown.
			flipPage();
			if (pageCallback != null) {
				pageCallback.onRefreshLayout();
			}
			setTouchState(0);
			postInvalidate();
		}
	}

	/**
	 * 布局更新
	 */
	@Override
	protected void flipPage() {
		Logger.debug(this.getClass().getSimpleName(), "layoutItems run() mScheduler=" + scheduler + ", mScheduler.hasPage()=" + (scheduler != null && scheduler.isReady()));
		// Without a ready scheduler, the queue is emptied and the redraw shows the loading screen.
		if (scheduler == null || !scheduler.isReady()) {
			pageQueue.clear();
			invalidate();
			return;
		}
		
		int last;
		int first;
		if (pageQueue.size() != 0) {
			first = (int) pageQueue.getFirst().getLeft();
			last = (int) pageQueue.getLast().getRight();
		} else {
			first = 0;
			last = 0;
		}

		// Example with a 1080 px view, one page at 0..1080 and pendingOffset -300. Nothing is
		// removed or added at the head, and fillTail appends the next page since 1080 - 300 <
		// 1080. positionChildren(-300) then places the pages at -300..780 and 780..1860, and
		// pendingOffset is consumed.
		headOffset = first;
		Logger.debug(this.getClass().getSimpleName(), "layoutItems intentOffset=" + pendingOffset);
		removeInvisibleItems(pendingOffset);
		fillHead(first, pendingOffset);
		fillTail(last, pendingOffset);

		positionChildren(headOffset + pendingOffset);
		pendingOffset = 0;
		headOffset = 0;
		invalidate();
	}

	private ItemView addItem(TextPage c, int index) {
		ItemView v = new ItemView();
		v.setPage(c);
		// Index 0 prepends and any other value appends; each item takes the view's measured size.
		if (index == 0) {
			pageQueue.addFirst(v);
		} else {
			pageQueue.addLast(v);
		}
		v.setWidth(getMyMeasuredWidth());
		v.setHeight(getMyMeasuredHeight());
		return v;
	}

	/**
	 * 尾部填充
	 */
	private void fillTail(int pageRight, int offset) {
		ItemView curView = null;
		if (pageQueue.size() > 0) {
			curView = pageQueue.getLast();
		}
		// An empty queue passes null to the scheduler to get the starting page. Pages are appended
		// until the shifted right edge reaches the view's right edge or there is no next page.
		while (pageRight + offset < getRight() && scheduler.hasNextPage(curView == null ? null : curView.getPage())) {
			TextPage f = scheduler.nextPage(curView == null ? null : curView.getPage());

			curView = addItem(f, -1);
			jb.activity.mbook.utils.log.Logger.info(this.getClass().getSimpleName() + ">>fillTailView addAndMeasureChild>>" + pageQueue.size());
			pageRight += curView.getWidth();
		}
	}

	/**
	 * 头部填充
	 */
	private void fillHead(int pageLeft, int offset) {
		ItemView curView = null;
		if (pageQueue.size() > 0) {
			curView = pageQueue.getFirst();
			// Prepends previous pages while a gap would open at the left, lowering headOffset by
			// each new width so existing pages keep their positions. Does nothing on an empty
			// queue.
			while (pageLeft + offset > 0 && scheduler.isPageLoaded(curView.getPage())) {
				curView = addItem(scheduler.prevPage(curView.getPage()), 0);
				jb.activity.mbook.utils.log.Logger.info(this.getClass().getSimpleName() + ">>fillHeadView addAndMeasureChild>>" + pageQueue.size());
				pageLeft -= curView.getWidth();
				headOffset -= curView.getWidth();
			}
		}
	}

	/**
	 * 删除不可见区域
	 */
	private void removeInvisibleItems(int offset) {
		int viewCount = pageQueue.size();
		jb.activity.mbook.utils.log.Logger.info(this.getClass().getSimpleName() + ">>removeInvisibleView offset=" + offset + ", childCount=" + viewCount);
		// 根据偏移量，决定回收哪一页
		if (viewCount > 1) {
			ItemView e = pageQueue.getFirst();

			jb.activity.mbook.utils.log.Logger.info(this.getClass().getSimpleName() + ">>>firstChild.getRight>" + e.getRight() + ">>>offset>" + offset);
			while (e != null && e.getRight() + offset <= 0) {
				jb.activity.mbook.utils.log.Logger.info(this.getClass().getSimpleName() + ">>>removeInvisibleView from head");
				recyclePage(pageQueue.removeFirst());
				--viewCount;

				headOffset += e.getWidth();
				if (viewCount > 1) {
					e = pageQueue.getFirst();
				} else {
					e = null;
				}
			}
		}

		// Tail pages whose shifted left edge is at or past the view width are recycled. headOffset
		// is unaffected because layout starts from the head.
		if (viewCount > 1) {
			ItemView e = pageQueue.getLast();
			while (e != null && (e.getLeft() + offset) >= getWidth()) {
				jb.activity.mbook.utils.log.Logger.info(this.getClass().getSimpleName() + ">>>removeInvisibleView from end");
				recyclePage(pageQueue.removeLast());
				--viewCount;
				if (viewCount > 1) {
					e = pageQueue.getLast();
				} else {
					e = null;
				}
			}
		}
	}

	/**
	 * Lays pages side by side from left and sets each frame to the visible part in page
	 * coordinates. With width 1080, a page at -300 gets 300..1080 and one at 780 gets 0..300.
	 */
	private void positionChildren(int left) {
		for (ItemView e : pageQueue) {
			int width = (int) e.getWidth();
			int height = (int) e.getHeight();
			int top = 0;
			e.setBounds(left, top, left + width, top + height);
			Rect frame = e.getRect();

			frame.top = 0;
			frame.bottom = height;

			if (left < 0) {
				frame.left = -left;
				frame.right = width;
			} else {
				frame.left = 0;
				frame.right = width - left;
			}
			left += width;
		}
	}


	@Override
	protected void onDraw(Canvas canvas) {
		if (pageQueue.size() == 0) {
			drawLoading(canvas);
		} 
		else if (pageQueue.size() > 0 && scheduler.getState() == 3) {
			// Draws each page's surface bitmap at its running x position, then overlays any
			// selection. Only scheduler state 3 is drawn; other states just flush pending work.
			int left = (int) pageQueue.getFirst().getLeft();
			for (ItemView e : pageQueue) {
				TextPage p = e.getPage();
				if (p != null) {
					Bitmap bmp = p.getSurfaceBitmap();
					if (bmp != null) {
						canvas.drawBitmap(bmp, left, 0, paint);
					}
				}
				drawItem(canvas, p, left);
				left += e.getWidth();
			}
		} else if (scheduler.getState() != 3) {
			flushPending();
		}

		// Color and size are set after drawing, so they apply to the next frame.
		paint.setColor(MeasureTool.getInstance().getPageLoader().linkColor);
		paint.setTextSize(MeasureTool.getInstance().getLineSpacing());
	}

	protected void drawItem(Canvas canvas, TextPage p, int left) {
		if (RemarkSelector.getInstance().hasActiveHandle()) {
			RemarkSelector.getInstance().drawSelection(canvas, p, left, 0);
			// Handles are drawn in page coordinates inside a save and translate; restoreToCount
			// undoes the shift before the next page.
			int count = canvas.save();
			
			canvas.translate(left, 0);
			RemarkSelector.getInstance().drawHandles(canvas, p);
			
			RemarkSelector.getInstance().drawMagnifier(canvas, p, left, 0);
			canvas.restoreToCount(count);
		}
	}

	@Override
	protected void handleCustomMessage(Message msg) {
		switch (msg.what) {
		// Messages 1 and 5 run initView, and 2 and 6 run scrollRight, each after telling the
		// callback.
		case 1:
		case 5:
			if (pageCallback != null) {
				pageCallback.onFlipStart();
			}
			initView();
			break;
		case 2:
		case 6:
			if (pageCallback != null) {
				pageCallback.onFlipEnd();
			}
			scrollRight();
			break;
		}

	}

	@Override
	public void turnPage(boolean highSpeed, boolean direct) {
		// Ignored while an animation runs. direct sends message 1 when the first page has a next
		// page, otherwise it calls onPageTurnRight. The other branch mirrors this with message 2
		// and onPageTurnLeft.
		if (touchState == 3) {
			return;
		}
		if (direct) {

			if (pageQueue.size() > 0 && scheduler.hasNextPage(pageQueue.getFirst().getPage())) {
				handler.sendEmptyMessage(1);
			} else {
				if (pageCallback != null) {
					pageCallback.onPageTurnRight();
				}
			}
		} else {
			if (pageQueue.size() > 0 && scheduler.isPageLoaded(pageQueue.getLast().getPage())) {
				handler.sendEmptyMessage(2);
			} else {
				if (pageCallback != null) {
					pageCallback.onPageTurnLeft();
				}

			}
		}

	}

}
