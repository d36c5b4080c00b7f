package com.jb.callback;

import com.jb.book.render.PageRenderer;
import com.jb.text.reader.model.Segment;

/**
 * What the reader core asks of the reading screen's controller, besides rendering: whether the
 * content is ready, volume keys, page changes and the text of a range.
 */
public interface ICallBack extends PageRenderer {
	boolean isContentReady();

	boolean handleVolumeKey(int keyCode);

	void onPageChanged(Segment segment, boolean isPreview, boolean endOfBook, boolean inCache);

	String getRangeText(int start, int end);
}
