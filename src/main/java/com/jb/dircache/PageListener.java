/*
 * Receives one page of catalog entries, or code 44 with null lists on failure.
 */
package com.jb.dircache;

import java.util.List;

public interface PageListener {
	void onPageData(int resultCode, String bookId, int totalItems,
			int firstItem, int itemCount, List<String> pageNames,
			List<Integer> pageCodes, String lastUpdateTime);
}
