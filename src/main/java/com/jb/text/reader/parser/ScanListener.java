package com.jb.text.reader.parser;

/**
 * Told by KeywordScanner of each chapter heading it finds in a text file, and of the scan's end.
 * Positions are character offsets into the file.
 */
public interface ScanListener {
	void onChapterFound(String line, long offset, int requestId);

	void onScanFinished(int requestId, long offset);

	void onScanStopped(int requestId, long offset);
}
