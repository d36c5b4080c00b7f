package com.jb.page;

import android.graphics.Rect;

import com.jb.f.layout.TextPage;

/**
 * One laid-out page held by a page view: the page and where it is drawn in the view. Its width
 * and height are set when it is queued; its bounds when it is placed.
 */
public class ItemView {
	private TextPage page;
	/** The part of the page inside the view, which the page views set after placing it. */
	private final Rect rect = new Rect();
	private float left;
	private float top;
	private float right;
	private float bottom;
	private float width;
	private float height;

	public TextPage getPage() {
		return page;
	}

	public void setPage(TextPage page) {
		this.page = page;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public void setBounds(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		rect.set(left, top, right, bottom);
	}

	public Rect getRect() {
		return rect;
	}

	public float getLeft() {
		return left;
	}

	public float getTop() {
		return top;
	}

	public float getRight() {
		return right;
	}

	public float getBottom() {
		return bottom;
	}
}
