/*
 * Declares callbacks for reporting a page change and looking up a page's title.
 */
package com.jb.text.reader;

import com.jb.text.reader.model.Segment;

public interface PageListener {
    public void onPageChanged(Segment seg, boolean isFromSlideHall, boolean isToNext, boolean needAnim);
    public String getPageTitle(int bookmark, int lineIdx) ;
}
