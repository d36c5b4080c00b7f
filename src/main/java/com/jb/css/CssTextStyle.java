/*
 * Text-specific settings on top of CssItem; as wrapper types they stay null unless CssParser finds
 * a non-empty value.
 */
package com.jb.css;

public class CssTextStyle extends CssItem {
	public Integer vertical;	
	public Integer italic;
	public Integer bold;
	public Integer line;
	public Integer color;
	public Float marginLeft;		
	public Float marginRight;	
    public Float paddingLeft;
	public Float paddingRight;
	public Float paddingTop;
}
