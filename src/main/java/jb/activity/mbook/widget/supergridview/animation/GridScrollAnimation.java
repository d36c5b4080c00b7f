/*
 * Slides grid cells from their previous slot into their current one, from a target position out to
 * the last visible cell, each cell starting 30 ms after the one before. setTargetPosition measures
 * the layout and must run before start. start recomputes the total duration from the number of
 * cells involved. Each frame moves the cells by raw elapsed time rather than by the interpolated
 * fraction. When the grid is scrolled to its bottom and the last item starts a new row, wrapped
 * mode also lifts cells by scrollOffset. Completion is reported through onShiftFinished.
 */
package jb.activity.mbook.widget.supergridview.animation;

import android.view.View;
import android.view.animation.Interpolator;

import com.evrotia.view.ViewHelper;

import jb.activity.mbook.widget.supergridview.HeaderFooterGridView;
import jb.activity.mbook.widget.supergridview.HeaderFooterItems.ItemType;
import jb.activity.mbook.widget.supergridview.ItemInfo;

/**
 * Grid滾動動畫
 * 
 */
public class GridScrollAnimation extends TimedAnimation {

	private int rowHeight = 30;
	private int scrollOffset = 0;
	private int itemHeight = 0;
	private int columnWidth = 0;
	private int rowWidth = 0;
	private boolean wrapped = false;
	private int visibleSpan = 0;
	private int firstVisible = 0;
	private boolean edgeReached = false;
	private int lastTargetPosition;
	private int targetPosition;
	protected final HeaderFooterGridView grid;
	protected final ItemInfo item;
	private long totalDuration;

	public GridScrollAnimation(HeaderFooterGridView grid, ItemInfo item,
			long duration, Interpolator interpolator) {
		super(grid, duration, interpolator);
		// totalDuration has no initializer, so this always copies the constructor's duration; it
		// is the per-cell tween length and the base of the whole run.
		if (this.totalDuration == 0) {
			this.totalDuration = duration;
		}
		this.grid = grid;
		this.item = item;
	}

	public void setTargetPosition(int targetPosition) {
		// Targeting the last item leaves nothing after it to shift, so completion is reported at
		// once and no layout is measured.
		if (targetPosition == grid.getCount() - 1) {
			this.item.onShiftFinished();
		} else {
			this.targetPosition = targetPosition;
			prepare();
		}
	}

	private void prepare() {
		wrapped = false;
		firstVisible = grid.getFirstVisiblePosition();
		int lastVisiblePosition = grid.getLastVisiblePosition();
		if (grid.getNumColumnsCompat() > 1) {
			// columnWidth is one step right; rowWidth is the step from the last column back to the
			// first, e.g. 4 columns 100 wide with spacing 10 give 110 and 330.
			columnWidth = grid.getColumnWidthCompat()
					+ grid.getHorizontalSpacingCompat();
			rowWidth = (grid.getColumnWidthCompat() + grid
					.getHorizontalSpacingCompat())
					* (grid.getNumColumnsCompat() - 1);
		} else {
			columnWidth = 0;
			rowWidth = 0;
		}
		View targetView = grid.getChildAt(targetPosition - firstVisible);
		if (targetView != null) {
			itemHeight = targetView.getHeight() + grid.getVerticalSpacingCompat();
		} else {
			itemHeight = 0;
		}
		// Wrapped mode applies only when the grid is scrolled away from its top, shows the last
		// item, and the last item starts a new row.
		if ((firstVisible == 0 && grid.getChildAt(0).getTop() >= grid
				.getPaddingTop())
				|| lastVisiblePosition != grid.getCount() - 1
				|| lastVisiblePosition % grid.getNumColumnsCompat() != 0) {
			return;
		}
		wrapped = true;
		edgeReached = true;
		View lastRow = grid.getChildAt(grid.getChildCount() - 1);
		// This is a row's height plus spacing, minus how far the last row already extends past the
		// bottom padding.
		scrollOffset = lastRow.getMeasuredHeight()
				+ grid.getVerticalSpacingCompat()
				- (lastRow.getBottom() - (grid.getMeasuredHeight() - grid
						.getPaddingBottom()));
		View topItem = grid.getChildAt(0);
		lastTargetPosition = topItem.getTop();
		if (firstVisible != 0) {
			return;
		}
		// At the very top, the lift is capped by how far the first row sits above the top padding;
		// height - bottom + paddingTop equals paddingTop - top.
		edgeReached = false;
		int remainHeight = topItem.getMeasuredHeight()
				- topItem.getBottom()
				+ grid.getPaddingTop();
		scrollOffset = scrollOffset <= remainHeight ? scrollOffset
				: remainHeight;
	}

	@Override
	public void start() {
		elapsed = 0;
		// If the grid has scrolled to position 0 since prepare, the lift is remeasured from the
		// top cell's current top against the one recorded in prepare.
		if (firstVisible != grid.getFirstVisiblePosition()) {
			firstVisible = grid.getFirstVisiblePosition();
			if (edgeReached && firstVisible == 0) {
				View topItem = grid.getChildAt(0);
				scrollOffset = topItem.getMeasuredHeight() + topItem.getTop()
						+ grid.getVerticalSpacingCompat() - lastTargetPosition;
			}
		}
		computeDuration();
		super.start();
	}

	@Override
	public void finish() {
		super.finish();
		item.onShiftFinished();
	}

	private void computeDuration() {
		visibleSpan = grid.getLastVisiblePosition() - targetPosition;
		if (wrapped) {
			int upper = targetPosition - firstVisible;
			int lower = grid.getLastVisiblePosition() - targetPosition;
			visibleSpan = upper > lower ? upper : lower;
		}
		// For example, totalDuration 300 and a span of 5 give 300 + 30 * 5 = 450 ms, so the last
		// cell, starting 150 ms late, still finishes.
		duration = totalDuration + rowHeight * visibleSpan;
	}

	@Override
	protected void applyProgress(float value) {
		// easeProgress needs raw elapsed time to apply each cell's delay. The final
		// applyProgress(1) from finish runs with elapsed at least duration, so every cell reaches
		// progress 0 offset and all translations return to 0.
		animate(elapsed);
	}

	public void animate(long mElapse) {
		if (firstVisible != grid.getFirstVisiblePosition()) {
			firstVisible = grid.getFirstVisiblePosition();
		}
		for (int i = 0; i <= visibleSpan; i++) {
			if (wrapped) {
				if (targetPosition - 1 - i >= grid.getFirstVisiblePosition()) {
					moveItem(targetPosition - 1 - i, 0f, -scrollOffset
							* easeProgress(i, mElapse));
				}
				if (targetPosition + i <= grid.getLastVisiblePosition()) {
					// A cell that ends a row starts at the next row's first column, one row height
					// down and rowWidth to the left; other cells start one column to their right.
					if ((targetPosition + i + 1) % grid.getNumColumnsCompat() == 0) {
						moveItem(targetPosition + i, -rowWidth
								* easeProgress(i, mElapse), (itemHeight - scrollOffset)
								* easeProgress(i, mElapse));
					} else {
						moveItem(targetPosition + i, columnWidth
								* easeProgress(i, mElapse), -scrollOffset
								* easeProgress(i, mElapse));
					}
				}
			} else if ((targetPosition + i + 1) % grid.getNumColumnsCompat() == 0) {
				moveItem(targetPosition + i, -rowWidth * easeProgress(i, mElapse),
						itemHeight * easeProgress(i, mElapse));
			} else {
				moveItem(targetPosition + i, columnWidth * easeProgress(i, mElapse), 0f);
			}
		}
	}

	// 每個位置依序延遲 rowHeight 毫秒開始
	private float easeProgress(int i, float elapsed) {
		// For example, i 2, elapsed 100 and totalDuration 300 give (100 - 60) / 300, about 0.133.
		// The returned value counts down from 1 to 0, so offsets shrink away.
		float f = (elapsed - i * rowHeight) / totalDuration;
		f = f > 1 ? 1 : (f < 0 ? 0 : f);
		return 1 - interpolator.getInterpolation(f);
	}

	private void moveItem(int position, float dx, float dy) {
		View target = grid.getChildAt(position - firstVisible);
		if (target == null) {
			return;
		}
		// Regular cells and header or footer items move on both axes, header views only
		// vertically, and footer views stay put.
		ItemType type = grid.getItemType(position);
		if (type == ItemType.NORMAL || type == ItemType.HEADERITEM
				|| type == ItemType.FOOTERITEM) {
			ViewHelper.setTranslationX(target, dx);
			ViewHelper.setTranslationY(target, dy);
		} else if (type == ItemType.HEADERVIEW) {
			ViewHelper.setTranslationY(target, dy);
		} else if (type == ItemType.FOOTERVIEW) {
			// do nothing
		}
	}

	@Override
	public void setDuration(long duration) {
		// Sets the per-cell length; start adds the per-cell delays on top of it.
		totalDuration = duration;
	}
}
