/*
 * Turns one text line into an array of glyph rectangles and answers hit tests against them. The
 * constructor lays the glyphs out at once, either as a vertical column of squares or as word runs
 * along one row. charAt, findCharAt and findCharNear then scan that array and rely on its order
 * following reading order.
 */
package com.jb.f.layout;

import android.graphics.RectF;

import com.jb.page.MeasureTool;

import java.util.List;

public class LineLayout
{
	public GlyphPosition[] chars;
    public int			   spacing	  = 0;
	public int			   indent	  = 0;
	public int			   offset	  = 0;
	public int			   mode		  = 0;
	public TextLine line;
	public TextLayout paragraph;
	public int			   index;

    /**
     * paragraph and line must be assigned before layoutChars runs, because layout reads
     * paragraph.book and the line's fields.
     */
    public LineLayout(TextLayout owner,int index,TextLine line) {
    	paragraph = owner;
    	this.line = line;
    	this.index = index;
        
        layoutChars();
    }

	private void layoutChars() {
		int count = line.endIndex - line.startIndex;
		
		// A negative span returns before chars is assigned, so chars stays null; the finders and
		// toString treat that as having no glyphs.
		if(count < 0){
			return;
		}
		
		float[] glyphWidths = line.owner.glyphWidths;
		float left = line.left;
		float top = paragraph.book.toScreenY(line.top);
		
		// kind 8: glyphs are stacked top to bottom in one column
		if (line.owner.getKind() == 8) {
			float glyphSize = line.width;
			float right = left + glyphSize;
			
			offset = (int)line.leadingIndent / 2;
			chars = new GlyphPosition[count];
			for(int i = 0; i < count; i++){
				// Each glyph is a square whose side is the line width: with width 20 and top 100,
				// glyph 0 spans 100 to 120 and glyph 1 spans 120 to 140.
				chars[i] = new GlyphPosition(this,i, left, top, right, top + glyphSize);
				top += glyphSize;
			}
			mode = 1;
		} else {
			float s = line.extraTop;
			
			List<Word> marks = line.marks;
			int n = marks.size();

			spacing = (int)MeasureTool.getInstance().toTextSize(line.height) / 4;
			indent = (int)(line.fontSize / 2.0F);
			float bottom =  line.height + top + line.fontSize;
			// This local index shadows the field of the same name; the field keeps its constructor
			// value while this one counts glyphs across words.
			int index = 0;
	
			// Glyphs come from the words in marks, not from startIndex..endIndex, so the array is
			// sized by first summing the word lengths.
			for (int i = 0; i < n; i++) {
				Word word = marks.get(i);

				index += word.end - word.start;
			}
			
			chars = new GlyphPosition[index];
			index = 0;
			
			for (int i = 0; i < n; i++) {
				Word word = marks.get(i);
				// Word offsets are absolute, so subtracting textStart gives glyphWidths indices:
				// with textStart 100, a word spanning 105..108 uses widths 5, 6 and 7.
				int start = word.start - line.owner.textStart;
				int end = word.end - line.owner.textStart;
				for (; start < end; start++, index++) {
                    float right = left + glyphWidths[start];
					chars[index] = new GlyphPosition(this,index, left, top, right, bottom);
                    left = right;
				}

                left += s;
			}
		}
	}
	
	public GlyphPosition charAt(float x, float y){
		return findCharAt(0, x, y, true);
	}
	
	/**
	 * Forward searches chars[start..last] and backward searches chars[0..start]. A point above or
	 * left of the range's first glyph, or below or right of its last, is rejected before the scan.
	 * Otherwise the first matching glyph (forward) or the last one (backward) is returned, and
	 * points in gaps give null.
	 */
	public GlyphPosition findCharAt(int start, float x, float y, boolean forward){
		if(chars == null || chars.length == 0 || start >= chars.length || start < 0){
			return null;
		}
		
		int min = start;
		int max = chars.length - 1;
		
		if(!forward){
			min = 0;
			max = start;
		}

		RectF rect = chars[min].bounds;

		if(x < rect.left || y < rect.top){
			return null;
		}

		rect = chars[max].bounds;
		
		if(x > rect.right || y > rect.bottom){
			return null;
		}
		
		if(forward){
			for(int i = min; i <= max; i++){
				if(chars[i].bounds.contains(x, y)){
					return chars[i];
				}
			}
		}else{
            for(int i = max; i >= min; i--){
                if(chars[i].bounds.contains(x, y)){
                    return chars[i];
                }
            }
		}

		return null;
	}
	
	/**
	 * Forward returns the first glyph for which isPointBefore is false, or null when even the last
	 * glyph reports true. Backward mirrors this from the end using isPointAfter.
	 */
	public GlyphPosition findCharNear(float x, float y, boolean forward){
		if(chars == null || chars.length == 0){
			return null;
		}
		
		int count = chars.length;
		
		if(forward){
			if(chars[count - 1].isPointBefore(x, y)){
				return null;
			}
			
			for(int i = 0; i < count; i++){
				if(!chars[i].isPointBefore(x, y)){
					return chars[i];
				}
			}
		}else{
			if(chars[0].isPointAfter(x, y)){
				return null;
			}
			
			for(int i = count - 1; i >= 0; i--){
				if(!chars[i].isPointAfter(x, y)){
					return chars[i];
				}
			}			
		} 
		
		return null;
	}
	
	@Override
	public String toString() {
		String ret = null;
		if(chars!=null && chars.length!=0) {
			int len = chars.length;
			RectF rect0 = chars[0].bounds;
			RectF rect1 = chars[len-1].bounds;
			
			ret = "[" + rect0.left + "," + rect0.top
					+ "," + rect1.right + "," + rect1.bottom
					+ "]" + line.toString();
		}
		return ret;
	}
}
