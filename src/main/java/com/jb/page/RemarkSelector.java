/*
 * Tracks a text selection on the reader page and turns it into notes. A touch inside the text area
 * starts a selection through startSelection, which pins all three handles to one glyph and
 * allocates the magnifier bitmaps. onHandleTouchDown and onTouchEvent then move the start or end
 * handle as the finger drags, swapping them when one crosses the other. On ACTION_UP, createRemark
 * builds NoteInfo objects and either saves one or opens a NotePopup. The draw methods paint the
 * selection, the cursor handles, saved notes with their tip icons and a circular lens around the
 * active handle. State lives in a lazily created singleton plus a static popup, and release resets
 * it and recycles the bitmaps.
 */
package com.jb.page;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import com.obvino.notes.NotePopup;
import com.obvino.notes.Notes;
import com.obvino.protocol.data.NoteInfo;
import com.jb.book.render.ReaderControl;
import com.jb.book.theme.ReaderTheme;
import com.jb.f.layout.GlyphPosition;
import com.jb.f.layout.LineLayout;
import com.jb.f.layout.TextLayout;
import com.jb.f.layout.TextPage;
import com.jb.f.layout.TextRun;
import com.jb.reader.view.PageReadView;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

public class RemarkSelector {

	/**
	 * Phases of a selection. nul means none; prepare is set by startSelection; selecting lasts
	 * while a handle is dragged; released follows the finger lifting with the selection kept. In
	 * remarking, ACTION_UP saves the note directly instead of opening the popup, and
	 * drawHandlesWith draws no cursors.
	 */
	public enum SelectionState {
		nul, 
		prepare, 
		remarking, 
		selecting, 
		released;
	}
	
	/**
	 * Callbacks into the view hosting the selection, stored by startSelection and dropped by
	 * release. setScrollDirection receives 1, -1 or 0 from updateMenuAt to ask for the next page,
	 * the previous page or no page turn.
	 */
	public interface SelectionHost {
		void invalidate();
		int getPageScrollMode();
		void setScrollDirection(int scrollDirection);
		void onSelectionStart();
		Context getContext();
	}

	private SelectionState state = SelectionState.nul;
	/**
	 * One TextLayout per TextPage, kept ordered by TextLayout.isBefore so that list indexes follow
	 * reading order; createRemark and updateMenuAt compare the indexes of the handles' layouts.
	 */
	private List<TextLayout> segmentList = new ArrayList<TextLayout>();

	private GlyphPosition startHandle = null;

	private GlyphPosition endHandle = null;

	/**
	 * Refers to the same object as startHandle or endHandle, whichever the finger is dragging;
	 * startHandle is kept no later than endHandle, and a null activeHandle is how the public
	 * methods tell that no selection exists.
	 */
	private GlyphPosition activeHandle = null;

	private Paint highlightPaint = new Paint();

	/**
	 * Last raw touch position, used by drawMagnifier to place the lens near the finger; release
	 * resets it to 0,0.
	 */
	private float dragX = 0, dragY = 0;

	private BitmapDrawable magnifierBg = null;

	private BitmapDrawable cursorDrawable = null;

	private BitmapDrawable tipDrawable = null;

	private Matrix matrix = new Matrix();

	/**
	 * Hit and draw areas of the two cursor bitmaps in page coordinates: the start cursor sits
	 * above its glyph, the end cursor below it.
	 */
	private Rect startRect = null;
	private Rect endRect = null;

	/**
	 * Set to -1 when the start cursor was grabbed, 1 for the end cursor and 0 otherwise; in
	 * selecting state onTouchEvent shifts the probe point by half the cursor height so the glyph
	 * under the cursor, not under the finger, is targeted.
	 */
	private int selectionDirection=0;

	/**
	 * One twentieth of the lens background width; drawMagnifier subtracts it from half the width
	 * to get the circle radius, so a 200 px background gives 10 and a circle radius of 100 - 10 =
	 * 90.
	 */
	private int magnifierRadius = 0;

	private int cursorWidth = 0;

	private int cursorHeight = 0;

	private Rect magnifierRect;

	/**
	 * ARGB target that receives the finished lens: an opaque circle is drawn first, then the
	 * RGB_565 copy of the page through SRC_IN, so only pixels inside the circle remain and the
	 * corners stay transparent.
	 */
	private Bitmap magnifierBitmap;
	
	private Bitmap magnifierBitmapRgb;

	private Canvas magnifierCanvas;

	private Canvas magnifierCanvasRgb;

	private Paint bitmapPaint;

	private PorterDuffXfermode xfermode;
	/**
	 * Copied from the host when a selection starts. 0 limits the page-turn zones to the
	 * bottom-right and top-left corners; any other value adds the bottom-left and top-right
	 * corners.
	 */
	private int scrollMode = 0;
	
	/**
	 * Lazily created singleton; the static anchor helpers and the popup listener reach the
	 * selector through this field.
	 */
	private static RemarkSelector instance;
	
	/**
	 * Only one popup is tracked here; showRemarkPopup dismisses the previous one before creating
	 * another.
	 */
	private static NotePopup currentPopup;
	
	private SelectionHost host;
	
	private RemarkSelector() {
	}
	
	public static RemarkSelector getInstance() {
		if(instance == null) instance = new RemarkSelector();
		return instance;
	}

	/**
	 * Returns false when no host is given, a selection is already active, the touch is outside the
	 * text area, or no glyph is found there; a failed lookup also calls release. ox and oy are
	 * subtracted to get page coordinates. On success every handle is pinned to the found glyph,
	 * the drawables are loaded and both lens bitmaps are sized to the background drawable, to be
	 * recycled by release.
	 */
	public boolean startSelection(TextPage curPage, float ox, float oy, MotionEvent event, SelectionHost hostIn) {
		if(hostIn == null || activeHandle != null) return false;
		float x = event.getX();
		float y = event.getY();
		if(!isInsideView(x,y)) return false;
		final GlyphPosition fp = this.findHandle(curPage, x - ox, y - oy, true);
		if (fp == null) {
			release(false);
			return false;
		}
		
		host=hostIn;
		
		activeHandle = fp;
		endHandle = fp;
		startHandle = fp;
		state = SelectionState.prepare;
		Resources res = hostIn.getContext().getResources();
		magnifierBg = (BitmapDrawable) res
				.getDrawable(R.drawable.mb_readlib_remark_magnifier_bg);
		cursorDrawable = (BitmapDrawable) res.getDrawable(R.drawable.mb_readlib_remark_cursor);
		this.magnifierRect = new Rect();
		this.magnifierRect.right = magnifierBg.getIntrinsicWidth();
		this.magnifierRect.bottom = magnifierBg.getIntrinsicHeight();
		this.magnifierBitmap = Bitmap.createBitmap(magnifierRect.right, magnifierRect.bottom,
				Bitmap.Config.ARGB_8888);
		this.magnifierBitmapRgb = Bitmap.createBitmap(magnifierRect.right, magnifierRect.bottom,
				Bitmap.Config.RGB_565);
		this.magnifierCanvas = new Canvas(magnifierBitmap);
		this.magnifierCanvasRgb = new Canvas(magnifierBitmapRgb);
		this.bitmapPaint = new Paint();
		this.bitmapPaint.setStyle(Paint.Style.FILL);
		this.bitmapPaint.setFilterBitmap(true);
		this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
		this.magnifierRadius = magnifierRect.right / 20;
		this.cursorWidth = cursorDrawable.getIntrinsicWidth();
		this.cursorHeight = cursorDrawable.getIntrinsicHeight();
		this.startRect = new Rect();
		this.updateStartRect(fp);
		this.endRect = new Rect();
		this.updateEndRect(fp);
		setDragOffset(x,y);
		this.scrollMode = host.getPageScrollMode();
		host.onSelectionStart();
		host.invalidate();
		return true;
	}
	/**
	 * Centres the cursor horizontally on the glyph's left edge and puts it directly above the
	 * glyph. For example, left 100, top 50 and a 20x30 cursor give the rect (90, 20, 110, 50).
	 */
	private void updateStartRect(GlyphPosition fp) {
		int left1 = (int) (fp.bounds.left - cursorWidth / 2);
		int right1 = left1 + cursorWidth;
		int top1 = (int) (fp.bounds.top - cursorHeight);
		int bottom1 = (int) fp.bounds.top;
		this.startRect.set(left1, top1, right1, bottom1);
	}
	/**
	 * Mirror of updateStartRect: centred on the glyph's right edge and hanging below its bottom,
	 * where drawEndHandle draws the cursor rotated.
	 */
	private void updateEndRect(GlyphPosition fp) {
		int left1 =(int) ( fp.bounds.right - cursorWidth / 2);
		int right1 = left1 + cursorWidth;
		int top1 =  (int)fp.bounds.bottom;
		int bottom1 =  (int)(fp.bounds.bottom + cursorHeight);
		this.endRect.set(left1, top1, right1, bottom1);
	}
	private void setDragOffset(float x,float y) {
		this.dragX = x;
		this.dragY = y ;
	}

	public boolean hasActiveHandle() {
		return activeHandle != null;
	}
	public boolean isReleased() {
		return state == SelectionState.released;
	}
	/**
	 * Tests a raw touch point against the text box reported by MeasureTool: left edge at the
	 * horizontal page spacing and top at the header bottom, with the right and bottom edges
	 * excluded.
	 */
	private boolean isInsideView(float x, float y) {
		MeasureTool measureTool = MeasureTool.getInstance();
		float left = measureTool.getPageHorizontalSpacing();
		float right = left + measureTool.getContentWidth();
		float top = measureTool.getHeaderBottom();
		float bottom = top + measureTool.getUsableHeight();
		return x >= left && x < right && y >= top && y < bottom;
	}
	// 1 scrolls to the next page, -1 to the previous one, 0 does not scroll
	private int getScrollZone(float x, float y) {
		MeasureTool measuretool = MeasureTool.getInstance();
		int screenWidth = measuretool.getScreenWidth();
		int screenHeight = measuretool.getScreenHeight();
		// Each corner zone reaches footer height plus font size in from the screen edges. With 40
		// + 20 on a 1080x1920 screen, the next-page zone in mode 0 is x >= 1020 and y >= 1860.
		float dist = measuretool.getFooterHeight() + measuretool.getFontSize();
		float rightBound = screenWidth - dist;
		float bottomBound = screenHeight - dist;
		if (scrollMode == 0) {
			if ((x >= rightBound && y >= bottomBound)) {
				return 1;
			} else if ((x <= dist && y <= dist)) {
				return -1;
			}
		} else {
			if ((x >= rightBound && y >= bottomBound)
					|| (x <= dist && y >= bottomBound)) {
				return 1;
			} else if ((x <= dist && y <= dist)
					|| (x >= rightBound && y <= dist)) {
				return -1;
			}
		}
		return 0;
	}

	/**
	 * Lets a touch grab an existing cursor when at least one handle belongs to this page. The
	 * start cursor is tested first, so where the two rects overlap the start handle wins. A hit
	 * sets selecting state and the matching selectionDirection; a miss returns false without
	 * changing anything.
	 */
	public boolean onHandleTouchDown(TextPage page, float ox, float oy,	MotionEvent event) {
		boolean isStartHandleOnFile = isHandleOnFile(page, startHandle);
		boolean isEndHandleOnFile = isHandleOnFile(page, endHandle);
		if (isStartHandleOnFile || isEndHandleOnFile) {
			float x = event.getX();
			float y = event.getY();
			int xtmp = (int) (x - ox);
			int ytmp = (int) (y - oy);
			if (isStartHandleOnFile
					&& startRect.contains(xtmp, ytmp)) {
				activeHandle = startHandle;
				state = SelectionState.selecting;
				selectionDirection = -1;
				return true;
			}
			if (isEndHandleOnFile
					&& endRect.contains(xtmp, ytmp)) {
				activeHandle = endHandle;
				state = SelectionState.selecting;
				selectionDirection = 1;
				return true;
			}
			
		}
		return false;
	}
	/**
	 * Drives the selection through one gesture. ox and oy are the raw touch point stored for the
	 * magnifier, and subtracting downX and downY gives the coordinates used by findHandle and the
	 * cursor rects. Returns false with no host or no active handle. For moves it returns true only
	 * when the active handle lands on a different glyph.
	 */
	public boolean onTouchEvent(TextPage page, float ox, float oy,	int action, float downX, float downY) {
		if(host==null) return false;
		if (activeHandle == null) return false;
		this.setDragOffset(ox, oy);
		float x = ox - downX;
		float y = oy - downY;
		if (action == MotionEvent.ACTION_MOVE) {
			// After an ACTION_DOWN that missed both cursors the state is nul, so the remaining
			// moves of that gesture are ignored.
			if (state == SelectionState.nul) return false;
			dismissPopup();
			float alignDist = 0;
			// With a 30 px cursor, dragging the start handle moves the probe point 15 px down
			// toward its glyph, since that cursor hangs above the glyph; dragging the end handle
			// moves it 15 px up.
			if(selectionDirection!=0){
				if(state == SelectionState.selecting){
					alignDist = cursorHeight / 2;
					if(selectionDirection == -1){
						y += alignDist;
					}else{
						y -= alignDist;
					}
				}
			}
			GlyphPosition rp = findHandle(page, x, y, false);
			// No glyph change: only the page-turn zone is checked again, so holding a handle in a
			// corner keeps requesting a scroll.
			if (rp == activeHandle) {
				this.updateMenuAt(ox, oy);
				host.invalidate();
				return false;
			}
			if(state == SelectionState.prepare) {
				state = SelectionState.selecting;
			} 
			// If the dragged start handle is no longer before the end, the old end becomes the
			// start and the dragged glyph becomes the end, keeping startHandle first. The mirror
			// swap applies when the end handle moves before the start. selectionDirection is
			// cleared on a swap because the finger now holds the other cursor.
			if (activeHandle == startHandle) {
				if (rp.isBefore(endHandle)) {
					activeHandle = rp;
					startHandle = rp;
				} else {
					startHandle = endHandle;
					activeHandle = rp;
					endHandle = rp;
					this.selectionDirection = 0;
				}
			} else if (rp.isBefore(this.startHandle)) {
				endHandle = startHandle;
				activeHandle = rp;
				startHandle = rp;
				this.selectionDirection = 0;
			} else {
				this.activeHandle = rp;
				endHandle = rp;
			}
			this.updateStartRect(startHandle);
			this.updateEndRect(endHandle);
			// Reaching a new glyph cancels any pending page-turn request.
			host.setScrollDirection(0);
			host.invalidate();
			return true;
		} else if (action == MotionEvent.ACTION_DOWN) {
			int tmpX = (int)x,  tmpY = (int)y;
			if (startRect.contains(tmpX, tmpY)) {
				activeHandle = startHandle;
				state = SelectionState.selecting;
				selectionDirection = -1;
				return true;
			} else if (endRect.contains(tmpX, tmpY)) {
				activeHandle = endHandle;
				state = SelectionState.selecting;
				selectionDirection = 1;
				return true;
			} else {
				state = SelectionState.nul;
				return false;
			}
		} else if (action == MotionEvent.ACTION_UP) {
			if (state == SelectionState.nul) {
				release(true);
			} else {
				if (state == SelectionState.remarking) {
					createRemark(downX, downY);
					release(true);
				} else if(state == SelectionState.prepare || state == SelectionState.selecting) {
					createRemark(downX, downY);
					state = SelectionState.released;
					host.setScrollDirection(0);
					host.invalidate();
				}
			}
			this.selectionDirection =0;
			return true;
		} else if (action == MotionEvent.ACTION_CANCEL) {
			release(true); 
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the singleton to its idle state. It clears the handles, layouts and drawables, tells
	 * the host to stop scrolling (repainting only when asked) and forgets it, recycles both lens
	 * bitmaps and closes any popup.
	 */
	public void release(boolean invalidateScreen) {
		this.endHandle = null;
		this.startHandle = null;
		this.activeHandle = null;
		this.state = SelectionState.nul;
		this.segmentList.clear();
		this.setDragOffset(0,0);
		tipDrawable = null;
		cursorDrawable = null;
		magnifierBg = null;
		magnifierRect = null;
		this.cursorHeight = 0;
		this.cursorWidth = 0;
		this.endRect = null;
		this.startRect = null;
		this.selectionDirection =0;
		this.scrollMode = 0;
		if (host != null) {
			host.setScrollDirection(0);
			if (invalidateScreen) {
				host.invalidate();
			}
			host = null;
		}
		// Recycling frees the pixel memory at once; startSelection allocates new bitmaps for the
		// next selection.
		if (magnifierBitmap != null) {
			magnifierBitmap.recycle();
			this.magnifierBitmap = null;
		}
		if(this.magnifierBitmapRgb != null) {
			magnifierBitmapRgb.recycle();
			magnifierBitmapRgb = null;
		}
		this.magnifierCanvas = null;
		this.magnifierCanvasRgb = null;
		this.bitmapPaint = null;
		this.xfermode = null;
		dismissPopup();
	}

	/**
	 * Maps a page-coordinate point to a glyph in the page's layout. With isStart,
	 * TextLayout.findGlyph is used; otherwise findGlyphFrom is given the handle opposite the
	 * active one. When nothing is found it falls back to activeHandle, so onTouchEvent sees no
	 * change; in startSelection that fallback is null.
	 */
	public GlyphPosition findHandle(TextPage page, float x, float y,	boolean isStart) {
		TextLayout textLayout = getSegments(page);
		if (textLayout == null)  return null;
		GlyphPosition rp = null;
		if (isStart) {
			rp = textLayout.findGlyph(this.activeHandle, x, y);
		} else {
			GlyphPosition rtmp = (activeHandle == endHandle) ? startHandle
					: endHandle;
			rp = textLayout.findGlyphFrom(rtmp, x, y);
		}
		if (rp == null) {
			rp = activeHandle;
		}
		return rp;
	}

	/**
	 * Returns the cached layout whose book is this exact page. Otherwise it builds one and inserts
	 * it after every entry it is not before, keeping segmentList in reading order: a new layout
	 * that is not before the first entry but is before the second goes in at index 1.
	 */
	public TextLayout getSegments(TextPage src) {
		TextLayout textLayout = null;
		for (TextLayout sl : segmentList) {
			if (sl.book == src) {
				return sl;
			}
		}
		textLayout = new TextLayout(src);
		int targetIndex = 0;
		int total = segmentList.size();
		while (targetIndex < total && !textLayout.isBefore(segmentList.get(targetIndex))) {
			++targetIndex;
		}
		segmentList.add(targetIndex, textLayout);
		
		return textLayout;
	}

	/**
	 * When the start handle's layout is before this page and the end handle's layout is after it,
	 * every line of the page is highlighted. Otherwise only the part around the handle or handles
	 * on this page is drawn. Returns true on every path.
	 */
	public boolean drawSelection(Canvas canvas, TextPage page, float ox, float ov) {
		if (this.activeHandle == null) return true;
		boolean isStartHandleOnFile = isHandleOnFile(page, startHandle);
		boolean isEndHandleOnFile = isHandleOnFile(page, endHandle);
		TextLayout startPc = startHandle.line.paragraph;
		TextLayout endPc = endHandle.line.paragraph;
		
		updatePaintColor();
		
		if (startPc.isBefore(page) && endPc.isAfter(page)) {
			 TextLayout textLayout = getSegments(page);
			if (textLayout != null) {
				int saveCount = canvas.save();
				canvas.translate(ox, ov);
				textLayout.drawLines(canvas, this.state, 0, (textLayout.lines.length - 1), highlightPaint);
				canvas.restoreToCount(saveCount);
				return true;
			}
		}
		if (isStartHandleOnFile==false && isEndHandleOnFile==false) return true;
		int saveCount = canvas.save();
		canvas.translate(ox, ov);
		drawHandlesFor(canvas,isStartHandleOnFile,isEndHandleOnFile, state);
		canvas.restoreToCount(saveCount);
		return true;
	}

	/**
	 * The highlight colour comes from the theme's clockColor; with no theme the previous colour
	 * stays.
	 */
	private void updatePaintColor() {
		final ReaderTheme readerTheme = MeasureTool.getInstance().getPageLoader();
		if (readerTheme != null) {
			highlightPaint.setColor(readerTheme.clockColor);
		}
	}
	

	/**
	 * Highlights saved notes on this page. A note is skipped unless its sync status is 2 or it
	 * matches the page source's end offset and depth. Its range, begin and end plus
	 * getCharIndexInChapter, is compared with each line's range from left to left + chars.length -
	 * 1, and the overlapping glyphs are painted. A tip icon follows the last glyph when the note
	 * has remark text and ends on that line.
	 */
	public void drawRemarks(Canvas canvas,TextPage page,float ox,float oy){
		List<NoteInfo> remarks = page.getNotes();
		if(remarks==null || remarks.size()==0) return;
		TextLayout textLayout = getSegments(page);
		LineLayout[] lines = textLayout.lines;
		
		MeasureTool measurer = MeasureTool.getInstance();
		int savePos = page.getSource().position.getEndOffset();
		int cursorPos = page.getSource().position.getDepth();
		int saveCount = canvas.save();
		canvas.translate(ox, oy);
		int headerHeight = 0;
		for(NoteInfo remark:remarks){
			if(remark.getSyncStatus() != 2 && (!remark.matchesSegment(savePos, cursorPos))) continue;
			
			int start = remark.getBeginIndex() + remark.getCharIndexInChapter();
			int end = remark.getEndIndex() + remark.getCharIndexInChapter();
			
			int remarkColor = remark.getColorType();
			ReaderTheme readerTheme = measurer.getPageLoader();
			if(remarkColor != 0 && readerTheme != null)
				highlightPaint.setColor(readerTheme.getTextColor(remarkColor));
			else if(readerTheme != null)
				highlightPaint.setColor(readerTheme.clockColor);
			for(int i=0;i<lines.length;i++){
				GlyphPosition[] chars = lines[i].chars;
				TextRun run = lines[i].line.owner;
				// headerHeight stays 0 unless asyncMode is on, in which case the run's context
				// startLine is added to the line's offset.
				if(shouldOffsetByHeader(run)){
					headerHeight = run.getContext().position.startLine;
				}
				int left = lines[i].line.startIndex + run.getTopOffset() - run.getTextStart() + headerHeight;
				int right = left + chars.length;
				// A line with left 100 and 20 glyphs covers 100..119. A note spanning 110..130
				// starts inside and runs on, so glyphs 10..19 are painted; on the next line
				// (120..139) it ends at glyph 10 and the loop breaks.
				if (end < left || start >= right)
					continue;
				if (start < left && end>=right) {
					textLayout.drawSpan(canvas,SelectionState.remarking, chars, 0, chars.length-1,highlightPaint);
				}else if(start >= left && end < right ){
					int lastIndex = end-left;
					textLayout.drawSpan(canvas, SelectionState.remarking, chars, start-left, lastIndex, highlightPaint);
					if(remark.hasRemark()){
						textLayout.drawTip(canvas,chars,lastIndex,this.getTipDrawable().getBitmap());
					}
				}else if(start >= left) {
					textLayout.drawSpan(canvas,SelectionState.remarking,chars,start-left,chars.length-1,highlightPaint);
				}else if(end < right) {
					int lastIndex=end-left;
					textLayout.drawSpan(canvas, SelectionState.remarking, chars, 0, lastIndex, highlightPaint);
					if(remark.hasRemark()){
						textLayout.drawTip(canvas,chars,lastIndex, this.getTipDrawable().getBitmap());
					}
					// The note ends on this line, so no later line can overlap it.
					break;
				}
			}
		}
		canvas.restoreToCount(saveCount);
		
	}
	
	/**
	 * Hit-tests the tip icons. It takes notes whose getPId equals the page source's end offset and
	 * whose end falls on a line here, and asks TextLayout.getTipBounds whether (x, y) hits the
	 * icon after the last glyph. On a hit the icon rectangle is copied into imgBounds and that
	 * note is returned; the first hit in list order wins, otherwise null.
	 */
	public NoteInfo findRemarkAt(TextPage page,float x,float y,RectF imgBounds){
		List<NoteInfo> remarks = page.getNotes();
		if(remarks==null || remarks.size()==0) return null;
		TextLayout textLayout = getSegments(page);
		LineLayout[] lines = textLayout.lines;
		for(NoteInfo remark:remarks){
			int chapterIndex = remark.getPId();
			int chapterCurIndex = page.source.position.getEndOffset();
			if (chapterIndex != chapterCurIndex)
				continue;
			int start = remark.getBeginIndex() + remark.getCharIndexInChapter();
			int end = remark.getEndIndex() + remark.getCharIndexInChapter();
			for(int i=0;i<lines.length;i++){
				GlyphPosition[] chars = lines[i].chars;
				TextRun run = lines[i].line.owner;
				int left = lines[i].line.startIndex + run.getTopOffset() - run.getTextStart();
				if(shouldOffsetByHeader(run)){
					left = left + run.getContext().position.startLine;
				}
				int right = left + chars.length;
				if ((start >= left && end < right)
						|| (end>=left && end<right)) {
					int endCharPos = end - left;
					if(remark.hasRemark()){
						RectF  imgBound = textLayout.getTipBounds(chars, endCharPos,this.getTipDrawable().getBitmap(),x,y);
						if(imgBound!=null) {
							imgBounds.set(imgBound);
							return remark;
						}
					}
				}
			}
		}
		return null;
	}
	/**
	 * Loaded on first use from PageReadView's resources and cached until release clears it.
	 */
	public BitmapDrawable getTipDrawable() {
		if(tipDrawable == null)
		tipDrawable = (BitmapDrawable)  PageReadView.getInstance().getResources().getDrawable(R.drawable.mb_readlib_remark_tip);
		return tipDrawable;
	}

	
	/**
	 * Draws the cursor bitmaps for the handles on this page, using the highlight paint; nothing is
	 * drawn in remarking state.
	 */
	public void drawHandles(Canvas canvas, TextPage source) {
		drawHandlesWith(canvas, source, this.highlightPaint);
	}
	private void drawHandlesWith(Canvas canvas, TextPage source,Paint paint) {
		if(this.state == SelectionState.remarking) return;
		boolean isStartHandleOnFile = isHandleOnFile(source, startHandle);
		boolean isEndHandleOnFile = isHandleOnFile(source, endHandle);
		// The shared highlight paint carries the theme colour's alpha, so it is forced opaque
		// before it is used for the cursor bitmaps.
		paint.setAlpha(255);
		if (isStartHandleOnFile) {
			drawStartHandle(canvas, paint);
		}
		if (isEndHandleOnFile) {
			drawEndHandle(canvas, paint);
		}
	}
	
	private void drawHandlesFor(Canvas canvas,boolean startHandleOnFile,boolean endHandleOnFile,SelectionState fstate) {
		drawHandlesOn(canvas, startHandleOnFile, endHandleOnFile, fstate,this.highlightPaint);
	}
	
	/**
	 * Draws through the layout of a handle that is on this page, passing null in place of a handle
	 * that belongs to another page.
	 */
	private void drawHandlesOn(Canvas canvas,boolean startHandleOnFile,boolean endHandleOnFile,SelectionState fstate,Paint p) {
		if(startHandleOnFile && endHandleOnFile){
			startHandle.line.paragraph.drawSelection(canvas, fstate,startHandle, endHandle,p);
		}else if(startHandleOnFile){
			startHandle.line.paragraph.drawSelection(canvas, fstate,startHandle, null,p);
		}else if(endHandleOnFile){
			endHandle.line.paragraph.drawSelection(canvas, fstate,null,endHandle,p);
		}
	}


	/**
	 * Draws the lens in prepare, selecting or remarking state, and only when the active handle is
	 * on this page. A source rect the size of the lens is copied from the page's surface bitmap
	 * into the RGB bitmap. The selection and cursors are drawn on top, and the result is masked to
	 * a circle and drawn with its background near the finger.
	 */
	public void drawMagnifier(Canvas canvas, TextPage page, float ox, float oy) {
		if(state == SelectionState.nul || state == SelectionState.released) return;
		if(isHandleOnFile(page, this.activeHandle)==false) return;
		boolean isStartHandleOnFile = isHandleOnFile(page, startHandle);
		boolean isEndHandleOnFile = isHandleOnFile(page, endHandle);
		GlyphPosition fp = this.activeHandle;
		int sx = (int) fp.bounds.left;
		int sy = (int) fp.bounds.top;
		int ex = (int) fp.bounds.right;
		int ey = (int) fp.bounds.bottom;
		Rect charFileRect = new Rect(sx, sy, ex, ey);
		int padding = this.magnifierRect.right >> 1;
		int radius = (padding - magnifierRadius);
		
		int paddingY=this.magnifierRect.bottom/2;
		int minXDis = (int) (fp.bounds.width());
		int minYDis = (int) (fp.bounds.height());
		// The start handle's rect is centred on the glyph's left and bottom edges, the end
		// handle's on its right and top edges. A 200x100 lens with a 20x30 start glyph at (100,
		// 50) gives left 0, right 200, top 30, bottom 130, exactly the lens size.
		if(fp==startHandle) {
			charFileRect.left=charFileRect.left-padding;
			charFileRect.right=charFileRect.right+padding-minXDis;
			charFileRect.top=charFileRect.top-paddingY+minYDis;
			charFileRect.bottom=charFileRect.bottom+paddingY;
		}else {
			charFileRect.left=charFileRect.left-padding+minXDis;
			charFileRect.right=charFileRect.right+padding;
			charFileRect.top=charFileRect.top-paddingY;
			charFileRect.bottom=charFileRect.bottom+paddingY-minYDis;
		}
		
		// The source rect is slid back inside 0..screen width; the left edge is checked first, so
		// a rect wider than the screen stays aligned to 0.
		int twidth = MeasureTool.getInstance().getScreenWidth();
		if(charFileRect.left<0){
			charFileRect.offset(-charFileRect.left,0);
		}else if(charFileRect.right>twidth){
			charFileRect.offset(twidth-charFileRect.right, 0);
		}
		// dstTop holds the touch x and dstLeft the touch y, both relative to ox and oy.
		float dstTop = (dragX - ox);
		float dstLeft = dragY - oy;
		
		// The lens is centred horizontally on the finger, clamped to the screen width, and placed
		// 1.5 lens heights above the touch. If that would go above the raw top, it goes half a
		// lens height below instead: with a 100 px lens and raw y 120, 120 - 150 < 0, so y becomes
		// dstLeft + 50.
		float y = (float) (magnifierRect.bottom * 1.5);
		float x = dstTop - padding;
		if (x < 0)
			x = 0;
		else if (x + magnifierRect.right > twidth)
			x = twidth - magnifierRect.right;
		if (this.dragY - y < 0) {
			y = dstLeft + paddingY;
		} else {
			y = dstLeft - y;
		}
		int cpadding = magnifierRect.right >> 1;
		if(page.getSurfaceBitmap()!=null) {
			magnifierCanvasRgb.drawBitmap(page.getSurfaceBitmap(), charFileRect, magnifierRect, null);
		}
		int flags = magnifierCanvasRgb.save();
		// Translating by the source rect's origin lets the page-coordinate selection and cursor
		// drawing land in the right place on the lens bitmap.
		magnifierCanvasRgb.translate(-charFileRect.left, -charFileRect.top);
		updatePaintColor();
		
		drawHandlesFor(magnifierCanvasRgb,isStartHandleOnFile,isEndHandleOnFile,state);
		drawHandles(magnifierCanvasRgb,page);
		
		magnifierCanvasRgb.restoreToCount(flags);
		// drawColor(0) clears the ARGB bitmap to transparent before the mask circle is drawn. The
		// xfermode is removed for the circle and set again for the copy, so each frame starts from
		// the same state.
		magnifierCanvas.drawColor(0);
		bitmapPaint.setXfermode(null);
		magnifierCanvas.drawCircle(cpadding, cpadding, radius, bitmapPaint);
		bitmapPaint.setXfermode(xfermode);
		
		if(magnifierBitmapRgb != null){
			magnifierCanvas.drawBitmap(magnifierBitmapRgb, 0, 0, bitmapPaint);
		}
		if (magnifierBitmap != null) {
			canvas.drawBitmap(magnifierBitmap, x, y, null);
		}
		if(magnifierBg != null){
			Bitmap drawBitmap = magnifierBg.getBitmap();
			if(drawBitmap != null)
				canvas.drawBitmap(drawBitmap,x, y,null);
		}
	}
	
	private void drawStartHandle(Canvas canvas, Paint p) {
		canvas.drawBitmap(cursorDrawable.getBitmap(), startRect.left,
				startRect.top, p);
	}

	/**
	 * The same cursor bitmap is rotated 180 degrees about its centre, then moved to endRect's
	 * corner, so it appears flipped below the glyph.
	 */
	private void drawEndHandle(Canvas canvas, Paint p) {
		matrix.reset();
		matrix.postRotate(180, cursorWidth / 2, cursorHeight / 2);
		matrix.postTranslate(endRect.left, endRect.top);
		canvas.drawBitmap(cursorDrawable.getBitmap(), matrix, p);
	}

	/**
	 * A handle is on a page when its line's layout holds that same TextPage object; a null handle
	 * is on no page.
	 */
	private boolean isHandleOnFile(TextPage src, GlyphPosition handle) {
		return handle != null && src == handle.line.paragraph.book;
	}
	
	/**
	 * Turns the finger position into a scroll request for the host: 0 outside the corner zones,
	 * otherwise the zone's 1 or -1. When the handles' layouts are more than two indexes apart in
	 * segmentList, the request is dropped if it would stretch the selection further, that is, the
	 * start handle toward the previous page or the end handle toward the next.
	 */
	private void updateMenuAt(float x, float y) {
        int button = 0;
        if(activeHandle == null){
        	host.setScrollDirection(button);
        	return;
        }
        int zone = getScrollZone(x, y);
        if (zone == 0) {
        	host.setScrollDirection(button);
            return;
        } 
		int pageSection = segmentList.indexOf(startHandle.line.paragraph);
        int endSegment = segmentList.indexOf(endHandle.line.paragraph);
        if(endSegment - pageSection > 2){
        	if((zone == -1 && activeHandle == startHandle) || (zone == 1 && activeHandle == endHandle)){
                host.setScrollDirection(button);
                return;
        	}
        }
        button |= zone;
        host.setScrollDirection(button);
	}
	
	/**
	 * Returns null unless the active handle shares a layout with the start handle.
	 */
	private PointF getStartAnchor() {
		boolean b = activeHandle.line.paragraph == startHandle.line.paragraph;
		if(b){
			return computeTopAnchor(startHandle,endHandle);
		} 
		return null;
	}

	/**
	 * Midpoint between the start glyph's left edge and the right edge of either the end glyph,
	 * when both share a line, or the last glyph of the start line, one cursor height above the
	 * start glyph. Start left 100, end right 300, top 500 and a 30 px cursor give (200, 470).
	 * Returns null without a start or before the singleton exists.
	 */
	public static PointF computeTopAnchor(GlyphPosition start,GlyphPosition end){
		if(start==null || instance==null) return null;
		
		LineLayout fl = start.line;

		int index = fl.chars.length-1;

		GlyphPosition gp = end!=null && start.line==end.line ? end : fl.chars[index];
		float x = (gp.bounds.right + start.bounds.left) / 2;
		float y = start.bounds.top - instance.cursorHeight;

		return new PointF(x, y);
	}
	
	private PointF getEndAnchor() {
		boolean b = (activeHandle.line.paragraph == endHandle.line.paragraph);
		if( b){
			return computeBottomAnchor(startHandle,endHandle);
		} 
		return null;
	}

	/**
	 * Mirror of computeTopAnchor: one cursor height below the end glyph, horizontally between its
	 * right edge and the start glyph or the first glyph of the end line.
	 */
	public static PointF computeBottomAnchor(GlyphPosition start,GlyphPosition end){
		if(end==null || instance==null) return null;
		
		LineLayout ll = end.line;

		int index = 0;
		GlyphPosition firstGp = start != null && start.line == end.line ? start : ll.chars[index];
		float x = (end.bounds.right + firstGp.bounds.left) / 2;
		float y = end.bounds.bottom + instance.cursorHeight;

		return new PointF(x, y);
	}
	
    /**
     * Finds the glyph for a chapter character index. A line's offset is its start index plus the
     * run's top offset minus its text start, with the context startLine added in async mode. The
     * whole layout's range is checked first, then each line's own range: a line starting at 120
     * with 15 glyphs serves 120..134, and index 125 returns chars[5].
     */
    public static GlyphPosition findNodeAt(TextLayout pl, int charIndex) {
        if (pl.lines == null || pl.lines.length == 0) {
            return null;
        }

        LineLayout first = pl.lines[0];
        LineLayout last = pl.lines[pl.lines.length - 1];
        int begin, end;
  		begin = first.line.startIndex + first.line.owner.getTopOffset() - first.line.owner.getTextStart();
  		end = last.line.startIndex + last.line.owner.getTopOffset()
  				+ last.chars.length - last.line.owner.getTextStart();
        if(ReaderControl.asyncMode){
        	begin += first.line.owner.getContext().position.startLine;
        	end += last.line.owner.getContext().position.startLine;
        }

        if (charIndex < begin || charIndex >= end) {
            return null;
        }

        for (LineLayout line : pl.lines) {
            begin = line.line.startIndex + line.line.owner.getTopOffset() - line.line.owner.getTextStart();
            if (ReaderControl.asyncMode ) {
                begin += line.line.owner.getContext().position.startLine;
            }
            end = begin + line.chars.length;

            if (charIndex < begin || charIndex >= end) {
                continue;
            }
            int laIndex = charIndex - begin;
            return line.chars[laIndex];
        }
        return null;
    }

	// Builds one note for each chapter the selection spans, then saves the last one or shows the popup
	private void createRemark(float x,float y){
		if(this.activeHandle==null) return;
		int startSegment = this.segmentList.indexOf(startHandle.line.paragraph);
		int endSegment=this.segmentList.indexOf(endHandle.line.paragraph);
		boolean isStart = activeHandle==startHandle;



		LineLayout startLl = startHandle.line;
		TextRun startRun = startHandle.line.line.owner;
		
		// start is an index into the run's text; beginIndex is the chapter-relative position of the
		// first selected character.
		int start = startLl.line.startIndex + startHandle.index;
		int beginIndex = startLl.line.owner.getTopOffset()+start-startLl.line.owner.getTextStart();
		int isNightmode=PageReadView.getInstance().getController().getNightMode();
		List<NoteInfo> remarks = new ArrayList<NoteInfo>();
		NoteInfo remark = null;
		
		StringBuilder content = new StringBuilder();
		
		TextRun endRun = null;
		// chapterIndex comes from the first run and labels every note built here, while update
		// receives each run's own end offset and depth.
		int chapterIndex = startRun.getContext().position.getStartOffset();
		int percent=0;
		float percentF=0.0f;
		// Each anchor is null unless the active handle shares a layout with that handle;
		// showRemarkPopup then skips offsetting it.
		PointF anchor1 = getStartAnchor();
		PointF anchor2 = getEndAnchor();
		LineLayout endLl = null;
		// Walks every line from the start handle's line to the end handle's line through the
		// layouts in between. Lines of the current run are skipped; at each new run, the text from
		// start to the run's text end is appended, followed by the separator character.
		for(int s=startSegment;s<=endSegment;s++){
			TextLayout textLayout = segmentList.get(s);
			LineLayout[] lines = textLayout.lines;
			int startPos = 0;
			int endPos = lines.length - 1;
			if(s==startSegment){
				startPos = startHandle.line.index;
			}
			if(s == endSegment){
				endPos = endHandle.line.index;
			}
			for(int i=startPos;i<=endPos;i++){
				endLl = lines[i];
				endRun = endLl.line.owner;
				if(endRun==startRun) continue;
				content.append(startRun.getText().substring(start, startRun.getTextEnd()));
				content.append('§');
				int startChapterIndex = startRun.getContext().position.getEndOffset();
				int charPos = startRun.getContext().position.getDepth();
				int endChapterIndex = endRun.getContext().position.getEndOffset();
				int endCharPos = endRun.getContext().position.getDepth();
				// charPos and endCharPos are the depths of the two runs, so a note is cut when the
				// chapter index or the depth changes.
				if(startChapterIndex != endChapterIndex || (startChapterIndex==endChapterIndex && charPos != endCharPos)){
					NoteInfo noteInfo = new NoteInfo(String.valueOf(chapterIndex));
					// segmentEnd is the current run's last chapter offset, closing the note just
					// before the new run.
					int segmentEnd = startRun.getBottomOffset() - 1;
					if(shouldOffsetByHeader(startRun)){
						percent=startRun.getContext().position.startLine;
						percentF=PageReadView.getInstance().percentOf(startLl.line, beginIndex);
					}
					noteInfo.update(startChapterIndex, charPos, beginIndex, segmentEnd,percent,percentF, content.toString(),isNightmode);
					remarks.add(noteInfo);
					content.delete(0, content.length());
					beginIndex = endRun.getTopOffset() + endLl.line.startIndex - endRun.getTextStart();
				}
				// When the runs differ but no cut is made, text keeps accumulating into the same
				// note, with separators between runs.
				start = endLl.line.startIndex;
				startLl = endLl;
				startRun = endRun;
			}
		}
		// The final note ends at the end handle's glyph; substring's exclusive end needs endIndex
		// + 1 to include it.
		LineLayout lastLine = endHandle.line;
		int endIndex = lastLine.line.startIndex + endHandle.index;

		content.append(startRun.getText().substring(start, endIndex + 1));
		int endPosition = lastLine.line.owner.getTopOffset() + endIndex - lastLine.line.owner.getTextStart();
		
		int targetEndChapterIndex=startRun.getContext().position.getEndOffset();
		int charEndPos=endRun.getContext().position.getDepth();
		if(shouldOffsetByHeader(startRun)){
			percent=startRun.getContext().position.startLine;
			percentF=PageReadView.getInstance().percentOf(endLl.line, beginIndex);
		}
		remark = new NoteInfo(String.valueOf(chapterIndex));
		remark.update(targetEndChapterIndex, charEndPos, beginIndex, endPosition,percent,percentF, content.toString(),isNightmode);
		remarks.add(remark);
		for(NoteInfo rem:remarks){
		}
		// In remarking state only the last note built is stored and a redraw requested; otherwise
		// every note goes to the popup.
		if(this.state == SelectionState.remarking){
			Notes.addNote(remark);
			PageReadView.getInstance().getScheduler().requestRedraw();
		}else{
			showRemarkPopup(remarks, anchor1, anchor2, x, y, isStart, 0);
		}
		
	}
	/**
	 * If a popup with id 1 is open, the call only closes it and returns; any other open popup is
	 * replaced. Anchors are moved by ox and oy in place, so the caller's PointF objects change.
	 * Listener action 2 only releases the selection, 3 only refreshes the page, and any other
	 * action does both.
	 */
	public static void showRemarkPopup(List<NoteInfo> remarks, PointF start, PointF end, float ox,
			float oy, boolean isReverse,int popupId){
		if(currentPopup != null){
			if(currentPopup.getPopupId() == 1){
				dismissPopup();
				return;
			}else{
				dismissPopup();
			}
		}
		if(start != null){
			start.x += ox;
			start.y += oy;
		}
		if(end != null){
			end.x += ox;
			end.y += oy;
		}
		currentPopup = new NotePopup(PageReadView.getInstance().getContext(), start, end, isReverse);
		
		currentPopup.setListener(new NotePopup.NotePopupListener() {
			
			@Override
			public void onAction(int action) {
				if(action == 2){
					if(RemarkSelector.instance != null)
						RemarkSelector.instance.release(true);
				}else if(action == 3){
					PageReadView.getInstance().refreshCurrentPage();
				}else{
					PageReadView.getInstance().refreshCurrentPage();
					if(RemarkSelector.instance != null)
						RemarkSelector.instance.release(true);
				}
			}
		});
		currentPopup.showNotes(remarks, popupId);
	}
	/**
	 * Returns true only when a showing popup was closed.
	 */
	public static boolean dismissPopup(){
		if(currentPopup != null && currentPopup.isShowing()){
			currentPopup.dismiss();
			currentPopup = null;
			return true;
		}else return false;
	}
	/**
	 * Ignores its argument: whether line offsets include the context startLine depends only on the
	 * static ReaderControl.asyncMode flag.
	 */
	private boolean shouldOffsetByHeader(TextRun run) {
		return ReaderControl.asyncMode;
	}

	
	

}
