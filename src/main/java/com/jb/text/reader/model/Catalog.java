/*
 * Serializable holder of Segment entries and four int positions; first and last start at -1, start
 * and end at 0.
 */
package com.jb.text.reader.model;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class Catalog implements Serializable {
	/**目录内容*/
	public List<Segment> entries = new LinkedList<Segment>();

	public int end;

	public int first = -1;

	public int last = -1;

	public int start;
}
