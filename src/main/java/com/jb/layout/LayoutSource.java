/*
 * Joins page listening and page rendering with checks for loaded state and index validity.
 */
package com.jb.layout;

import com.jb.text.reader.PageListener;
import com.jb.book.render.PageRenderer;

/**
 * Describe：页面布局来源
 */
public interface LayoutSource extends PageListener, PageRenderer {
    boolean isLoaded();
    boolean isValidIndex(int index);
}
