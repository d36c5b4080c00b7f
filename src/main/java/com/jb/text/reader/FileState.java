package com.jb.text.reader;

import java.io.Serializable;
import java.util.Vector;

/**
 * The saved state of a UMD book: its header fields and chapter table, so a reopened book need not
 * be scanned again.
 */
class FileState implements Serializable {
	byte format;
	String[] titles;
	long totalSize;
	long resumeOffset;
	String[] pageTexts;
	Vector<Long> pageStarts;
	int[] pageOffsets;

	FileState(byte format, String[] titles, long totalSize, long resumeOffset, String[] pageTexts,
			Vector<Long> pageStarts, int[] pageOffsets) {
		this.format = format;
		this.titles = titles;
		this.totalSize = totalSize;
		this.resumeOffset = resumeOffset;
		this.pageTexts = pageTexts;
		this.pageStarts = pageStarts;
		this.pageOffsets = pageOffsets;
	}
}
