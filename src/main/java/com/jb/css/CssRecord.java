/*
 * Extends CssItem with nullable boxed scaleX, scaleY and zIndex fields.
 */
package com.jb.css;

public class CssRecord extends CssItem {
	
	public Float scaleX;
	public Float scaleY;
	
	public Integer zIndex;
}
