/*
 * Lazily created singleton; creating it makes sure the covers directory under the book storage
 * directory exists.
 */
package com.jb.text.reader;

import android.graphics.Bitmap;

import com.jb.book.config.StoragePaths;

import java.io.File;

public class CoverCache {
	static final String coverDir = StoragePaths.getBookDirectory() + "/covers/";

	static CoverCache instance = null;

	private CoverCache() {
		File file = new File(coverDir);
		if (!file.exists() || !file.isDirectory()) {
			file.mkdirs();
		}
	}

	public static CoverCache getInstance() {
		if (instance == null) {
			instance = new CoverCache();
		}
		return instance;
	}

	public void saveCover(int bookId, Bitmap cover) {
	}
}
