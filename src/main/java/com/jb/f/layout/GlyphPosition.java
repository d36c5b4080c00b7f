/*
 * Stands for one glyph, given as its line and its index within that line, together with its
 * on-screen rectangle. It orders glyphs against each other and against touch points. isBefore
 * compares positions across the whole document, and the point tests read the rectangle by the
 * line's mode.
 */
package com.jb.f.layout;

import android.graphics.RectF;

public class GlyphPosition {

	public LineLayout line;
	public int index;
	public RectF bounds;
	
	public GlyphPosition(LineLayout line, int index, float left, float top, 
						float right, float bottom){
		this.line = line;
		this.index = index;
		bounds = new RectF(left, top, right, bottom);
	}
	
	public boolean isBefore(GlyphPosition head){
		if(this.line == head.line){
			return this.index < head.index;
		}else{
			if(this.line.paragraph == head.line.paragraph){
				return this.line.index < head.line.index;
			}else{
				if(this.line.paragraph.originX == head.line.paragraph.originX
						&& this.line.paragraph.originY == head.line.paragraph.originY){
					return this.line.paragraph.book.index < head.line.paragraph.book.index;
				}else{
					if(this.line.paragraph.originX == head.line.paragraph.originX){
						return this.line.paragraph.originY < head.line.paragraph.originY;
					}else{
						return this.line.paragraph.originX < head.line.paragraph.originX;
					}
				}
			}
		}
	}
	
	/**
	 * In mode 0 the point is past this glyph if it is below the rectangle, or on the same row and
	 * to its right. In other modes it is past if it is left of the column, or within the column
	 * and below the glyph.
	 */
	public boolean isPointBefore(float x, float y){
		if(this.line.mode == 0){
			return y > bounds.bottom || (y >= bounds.top && y < bounds.bottom && x > bounds.right);
		}else{
			return x < bounds.left || (x >= bounds.left && x < bounds.right && y > bounds.bottom);
		}
	}
	
	public boolean isPointAfter(float x, float y){
		if(this.line.mode == 0){
			return y < bounds.top || (y >= bounds.top && y < bounds.bottom && x < bounds.left);
		}else{
			return x > bounds.right || (x >= bounds.left && x < bounds.right && y < bounds.top);
		}
	}
	
	@Override
	public String toString(){
		// The character is taken from the owner's text at the line's start index plus this glyph's
		// index.
		String line = this.line.line.owner.getText();
		return line.substring(this.line.line.startIndex+index, this.line.line.startIndex+index+1);
	}
}
