package com.jb.text.reader;

import java.util.List;

/**
 * Receives a text book's chapter titles in batches as they are found, then the end of the scan.
 */
public interface LineListener {
	void onLines(List<String> lines);

	void onFinished();
}
