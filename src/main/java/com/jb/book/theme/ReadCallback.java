package com.jb.book.theme;

import android.content.Context;

/**
 * The reading view, told when the reader's theme changes.
 */
public interface ReadCallback {
	void onThemeChanged(Context context, ReaderTheme theme);
}
