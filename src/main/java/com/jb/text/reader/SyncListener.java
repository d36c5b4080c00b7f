package com.jb.text.reader;

import java.io.Serializable;
import java.util.List;

/**
 * The saved state of a text book: its encoding, length and the chapter lines found so far, so a
 * reopened book need not be scanned again.
 */
class SyncListener implements Serializable {
	int bookId;
	int fileType;
	String filePath;
	String encoding;
	List<TxtPageReader.LineEntry> lines;
	int fileLength;
	boolean loaded;
	int endOffset;
}
