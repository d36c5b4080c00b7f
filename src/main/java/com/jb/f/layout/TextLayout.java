/*
 * Lays out one TextPage as an array of LineLayouts and supports text selection over it: finding
 * the glyph under a touch point, drawing the highlight between two glyphs, and drawing and
 * hit-testing a handle bitmap at a glyph. The constructor stores the page source's end offset and
 * depth as originX and originY. Those values, with the page index, order this layout against
 * others in isBefore and isAfter. findGlyph finds the selection head and findGlyphFrom the tail.
 * Each starts from the previous glyph when that glyph lies on this layout, so only lines in the
 * point's direction are scanned.
 */
package com.jb.f.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.jb.page.RemarkSelector.SelectionState;

import java.util.ArrayList;
import java.util.List;

public class TextLayout {

	public TextPage book;
	public int originX = 0;
	public int originY = 0;
	public LineLayout[] lines;
	
	public TextLayout(TextPage book){
		this.book = book;
		
		TextBlock block = book.getSource();
		originX = block.position.getEndOffset();
		originY = block.position.getDepth();
		// Each collected line gets its position in this list as its index, and later searches and
		// orderings use that index as the line number.
		List<TextLine> items = collectItems(book);
		final int size = items.size();
		
		if(size < 0) return;
		lines = new LineLayout[size];
		for(int i = 0; i < size; i++){
			lines[i] = new LineLayout(this, i, items.get(i));
		}
	}
	
	public void drawSelection(Canvas canvas, SelectionState state, GlyphPosition first, GlyphPosition last, Paint paint){
		int fi, li;
		final int sl = lines.length - 1;
		// sl is -1 when there are no lines, so nothing is drawn.
		if(sl < 0) return;
		final int sc = lines[sl].chars.length;
		if(first != null && last != null && first.line.index == last.line.index){
			fi = last.index;
			drawSpan(canvas, state, first.line.chars, first.index, fi, paint);	
		}else{
			fi = 0;
			if(first != null){
				fi = first.line.index;
				int fj = first.index;
				drawSpan(canvas, state,  first.line.chars, fj, first.line.chars.length - 1, paint);
				fi++;
			}
			
			li = sl;
			if(last != null){
				li = last.line.index;
				int lj = last.index;
				drawSpan(canvas, state, last.line.chars, 0, lj, paint);
				li--;
			}
			
			// fi and li were moved past the lines already drawn in part, so only the lines between
			// are drawn here. When those lines are adjacent, start exceeds end and the loop draws
			// nothing.
			drawLines(canvas, state, fi, li, paint);
		}
	}
	
	public void drawLines(Canvas canvas, SelectionState state, int start, int end, Paint paint){
		for(int i = start; i <= end; i++){
			drawSpan(canvas, state, lines[i].chars, 0, lines[i].chars.length - 1, paint);
		}
	}
	
	/**
	 * The box takes its left and top from glyph idx0 and its right and bottom from glyph idx1. The
	 * spacing and indent of idx0's line trim its top and bottom, and the offset of that line
	 * places the remark bar.
	 */
	public void drawSpan(Canvas canvas, SelectionState state, GlyphPosition[] glyphs, int idx0, int idx1, Paint paint){
		RectF r0 = glyphs[idx0].bounds;
		RectF r1 = glyphs[idx1].bounds;
		
		int mode = glyphs[idx0].line.mode;
		float spacing = glyphs[idx0].line.spacing;
		float indent = glyphs[idx0].line.indent;
		float offset = glyphs[idx0].line.offset;
		
		if(state == SelectionState.remarking){
			// a thin mark under (mode 0) or beside the span instead of a filled box
			if(mode == 0){
				// The bar is 4 pixels thick and centred a distance of indent above the last
				// glyph's bottom.
				canvas.drawRect(r0.left, r1.bottom - indent - 2, r1.right, r1.bottom - indent + 2, paint);
			}else{
				// The bar is centred offset to the left of the first glyph's left edge and runs
				// from its top to the last glyph's bottom.
				canvas.drawRect(r0.left - offset - 2, r0.top, r0.left - offset + 2, r1.bottom, paint);
			}
		}else{
			canvas.drawRect(r0.left, r0.top + spacing, r1.right, r1.bottom - indent, paint);
		}
	}
	
	/**
	 * In mode 0 the bitmap sits to the right of the glyph, with its vertical middle at bottom
	 * minus indent. Otherwise it sits below the glyph, with its horizontal middle at left minus
	 * offset. getTipBounds uses the same placement.
	 */
	public void drawTip(Canvas canvas, GlyphPosition[] glyphs, int index, Bitmap bitmap){
		RectF bounds = glyphs[index].bounds;
		int mode = glyphs[index].line.mode;
		float indent = glyphs[index].line.indent;
		float offset = glyphs[index].line.offset;
		
		float left = 0;
		float top = 0;
		
		if(mode == 0){
			left = bounds.right;
			top = (bounds.bottom-indent-bitmap.getHeight()/2);
		}else{
			left = bounds.left-offset-bitmap.getWidth()/2;
			top = bounds.bottom;
		}
		canvas.drawBitmap(bitmap, left, top, null);
	}
	
	/**
	 * Returns the bitmap's own rectangle when (x, y) falls inside it enlarged by half its size on
	 * every side, else null. For a 40 by 20 bitmap, w is 20 and h is 10, so the test area is 80 by
	 * 40.
	 */
	public RectF getTipBounds(GlyphPosition[] glyphs, int index, Bitmap bitmap, float x, float y){
		RectF bounds = glyphs[index].bounds;
		int mode = glyphs[index].line.mode;
		float indent = glyphs[index].line.indent;
		float offset = glyphs[index].line.offset;
		
		int w = bitmap.getWidth()/2;
		int h = bitmap.getHeight()/2;
		
		RectF rect = new RectF();
		if(mode == 0){
			rect.left = bounds.right;
			rect.top = (bounds.bottom-indent-h);
		}else{
			rect.left = bounds.left-offset-w;
			rect.top = bounds.bottom;
		}
		rect.right = rect.left+w+w;
		rect.bottom = rect.top+h+h;
		// test against an enlarged area, then hand back the bitmap's own bounds
		rect.inset(-w, -h);
		if(rect.contains(x, y)){
			rect.inset(w, h);
			return rect;
		}else return null;
	}
	
	/**
	 * Kind-7 groups are expanded through the runs that measureMaxWidth returns, and only their
	 * kind 3 and 8 runs are kept. Items of any other kind are dropped.
	 */
	private List<TextLine> collectItems(TextPage book){
		List<TextLine> items = new ArrayList<TextLine>(); 
		for(TextLine line : book.getItems()){
			byte kind = line.owner.getKind();
			// kinds 3 and 8 give their lines directly, kind 7 is a group of runs
			if(kind == 3 || kind == 8){
				items.add(line);
			}else if(kind == 7){
				TextRunGroup group = (TextRunGroup)line.owner;
				for(TextRun run : group.measureMaxWidth()){
					kind = run.getKind();
					if(kind == 3 || kind == 8){
						items.addAll(run.getLines());
					}
				}
			}
		}
		return items;
	}
	
	/**
	 * With no head, or a head on another page, every line is scanned from the top. When
	 * head.isPointBefore holds, the search goes forward from the next glyph and then through the
	 * following lines. When isPointAfter holds, it goes backward from the previous glyph and then
	 * through the preceding lines. A point on head returns head, and null means no glyph was hit.
	 */
	public GlyphPosition findGlyph(GlyphPosition head, float x, float y){
		GlyphPosition first = null;
		if(head == null || book != head.line.paragraph.book){
			first = searchLines(0, x, y, true);
		}else{
			if(head.isPointBefore(x, y)){
				first = head.line.findCharAt(head.index+1, x, y, true);
				if(first == null) first = searchLines(head.line.index+1, x, y, true);
			}else if(head.isPointAfter(x, y)){
				first = head.line.findCharAt(head.index-1, x, y, false);
				if(first == null) first = searchLines(head.line.index-1, x, y, false);
			}else{
				first = head;
			}
		}
		return first;
	}
	
	/**
	 * Returns the first glyph that charAt hits, or null. A start of lines.length or -1 skips the
	 * loop.
	 */
	private GlyphPosition searchLines(int start, float x, float y, boolean forward){
		GlyphPosition pos = null;
		final int size = lines.length;
		if(forward){
			for(int i = start; i < size; i++){
				pos = lines[i].charAt(x, y);
				if(pos != null) break;
			}
		}else{
			for(int i = start; i >= 0; i--){
				pos = lines[i].charAt(x, y);
				if(pos != null) break;
			}
		}
		return pos;
	}
	 
	public GlyphPosition findGlyphFrom(GlyphPosition tail, float x, float y){
		if(tail == null) return null;
		
		GlyphPosition last = null;
		TextLayout back = tail.line.paragraph;
		if(this == back){
			if(tail.isPointBefore(x, y)){
				last = searchRange(tail.line.index, lines.length - 1, x, y, false);
			}else if(tail.isPointAfter(x, y)){
				last = searchRange(0, tail.line.index, x, y, true);
			}else{
				last = tail;
			}
		}else if(back.isBefore(this)){
			last = searchRange(0, lines.length - 1, x, y, false);
		}else if(back.isAfter(this)){
			last = searchRange(0, lines.length - 1, x, y, true);
		}
		return last;
	}
	
	/**
	 * The flag picks both the scan direction and the value passed to findCharNear. True scans up
	 * from start and false scans down from end, both inclusive.
	 */
	private GlyphPosition searchRange(int start, int end, float x, float y, boolean not){
		GlyphPosition pos = null;
		if(not){
			for(int i = start; i <= end; i++){
				pos = lines[i].findCharNear(x, y, true);
				if(pos != null) break;
			}
		}else{
			for(int i = end; i >= start; i--){
				pos = lines[i].findCharNear(x, y, false);
				if(pos != null) break;
			}
		}
		return pos;
	}
	
	/**
	 * Pages of the same source compare by page index. Otherwise this layout's origin is compared
	 * with the other page source's end offset, then with its depth.
	 */
	public boolean isBefore(TextPage book){
		TextBlock owner = this.book.source;
		if(owner == book.source){
			return this.book.index < book.index;
		}else{
			if(this.originX == book.source.position.getEndOffset()){
				return this.originY < book.source.position.getDepth();
			}else{
				return this.originX < book.source.position.getEndOffset();
			}
		}
	}
	
	/**
	 * Uses the same ordering, but reads the other layout's stored origin instead of its page
	 * source.
	 */
	public boolean isBefore(TextLayout other){
		TextBlock owner = this.book.source;
		if(owner == other.book.source){
			return this.book.index < other.book.index;
		}else{
			if(this.originX == other.originX){
				return this.originY < other.originY;
			}else{
				return this.originX < other.originX;
			}
		}
	}
	
	/**
	 * This is isBefore with the comparisons reversed, so equal positions are neither before nor
	 * after.
	 */
	public boolean isAfter(TextPage book){
		TextBlock owner = this.book.source;
		if(owner == book.source){
			return this.book.index > book.index;
		}else{
			if(this.originX == book.source.position.getEndOffset()){
				return this.originY > book.source.position.getDepth();
			}else{
				return this.originX > book.source.position.getEndOffset();
			}
		}
	}
	
	public boolean isAfter(TextLayout other){
		TextBlock owner = this.book.source;
		if(owner == other.book.source){
			return this.book.index > other.book.index;
		}else{
			if(this.originX == other.originX){
				return this.originY > other.originY;
			}else{
				return this.originX > other.originX;
			}
		}
	}
	
}
