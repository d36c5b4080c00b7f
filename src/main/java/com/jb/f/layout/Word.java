/*
 * Holds one word's text range, with end exclusive, and its measured width.
 */
package com.jb.f.layout;

public class Word
{
	public int	start	= 0;
	public int	end		= 0;

	public float width = 0;
	
	@Override
	public String toString() {
		String ret = "Word:";
		ret += "start:" + start + " ";
		ret += "end:" + end;
		ret += "\n";
		return ret;
	}
}
