/*
 * Describes one segment of a book by line range, offset range, depth, mode and an optional payload
 * and text. The no-arg constructor marks startOffset, endOffset, depth, startLine and endLine as
 * unset with -1 and allocates the children list. The five-argument constructor runs it first and
 * then overwrites the offsets, depth, mode and payload.
 */
package com.jb.text.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍段结构
 */
public class Segment {

	/**开始行号*/
	public int startLine;
	/**结束行号*/
	public int endLine;
	public int kind;
	public int offset;
	public int length;
	private int startOffset;
	private int endOffset;
	
	private int depth;
	/**是否隐藏*/
	public boolean hidden;

	public Object payload;
	public int mode;
	
	/**
	 * A mode of 0, which the no-arg constructor leaves in place, makes both isStart and isTerminal
	 * false.
	 */
	public static final int MODE_DIV_START = 1;
	public static final int MODE_DIV_END = 2;
	public static final int MODE_LINEAR_START = 3;
	public static final int MODE_LINEAR_END = 4;

	private List<Bookmark> children;
	public String text;
	
	public Segment() {
		startOffset = -1;
		endOffset = -1;
		depth = -1;
		
		hidden = false;
		text = null;
		startLine = -1;
		endLine = -1;
		
		children = new ArrayList<Bookmark>();
		
	}

	/**
	 * isStart and isTerminal recognise only the MODE_ constants passed as mode.
	 */
	public Segment(int startOffset, int endOffset, int depth, int mode, Object payload) {
		// Must come first, so children exists and the line fields are -1 before the arguments
		// overwrite the offsets and depth.
		this();
		
		setStartOffset(startOffset);
		setEndOffset(endOffset);
		setDepth(depth);
		
		this.mode = mode;
		this.payload = payload;
	}

	public boolean isTerminal() {
		return MODE_DIV_END == this.mode || MODE_LINEAR_END == this.mode;
	}

	public boolean isStart() {
		return MODE_DIV_START == this.mode || MODE_LINEAR_START == this.mode;
	}

	public int getStartOffset() {
		return startOffset;
	}

	public void setStartOffset(int startOffset) {
		this.startOffset = startOffset;
	}

	public int getEndOffset() {
		return endOffset;
	}

	public void setEndOffset(int endOffset) {
		this.endOffset = endOffset;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public int getKind() {
		return this.kind;
	}
}
