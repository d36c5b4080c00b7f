package com.jb.css;

/**
 * A style entry from the server's style list, kept in CssCache under its name. Every field stays
 * null when its JSON key is absent or empty.
 */
public class CssItem {
	public Integer type;
	public String name;
	public Integer canMix;
	public Integer align;
	public Integer sizeType;
	public Float size;

	public String getKey() {
		return name;
	}
}
