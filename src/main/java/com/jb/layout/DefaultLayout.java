/*
 * A Book that carries no content of its own: the lifecycle methods do nothing, and most page,
 * cover, outline and progress queries return null, false or -1. Its only logic compares segment
 * end offsets, in canDraw and isAdjacent. It also forwards page-change and page-title calls to the
 * PageListener given through setListener, so setListener has to run before either of those two
 * calls.
 */
package com.jb.layout;

import android.graphics.Bitmap;

import com.jb.text.reader.Book;
import com.jb.text.reader.PageListener;
import com.jb.text.reader.model.Segment;
import com.jb.text.reader.model.BookOutline;

/**
 * Describe：默认布局
 */
public class DefaultLayout extends Book {

    private PageListener listener;
    /**
     * Uses book id 0, layout kind -1 and no pages file.
     */
    public DefaultLayout() {
        this(0, -1, null);
    }

    public DefaultLayout(int bookId, int layoutKind, String pagesFile){
        super(bookId, layoutKind, pagesFile);
    }

    public void setListener(PageListener l){
        this.listener = l;
    }

    @Override
    public void open() {

    }

    @Override
    public Bitmap renderPage(Object arg0, int arg1, int arg2, int arg3,
                                int arg4) {
        return null;
    }

    @Override
    public void release() {

    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void recycle() {

    }

    @Override
    public boolean hasPage(Segment page) {
        return false;
    }

    @Override
    public Bitmap getCover() {
        return null;
    }

    @Override
    public boolean canDraw(Segment page) {
        // A null segment can never be drawn; otherwise only a segment whose end offset is exactly
        // 1 qualifies.
        if(page == null){
            return false;
        }

        return page.getEndOffset() == 1; }

    @Override
    public boolean isAdjacent(Segment page1, Segment page2){
        // Two segments are adjacent only when the second's end offset is one more than the
        // first's, e.g. 4 then 5; order matters, so 5 then 4 gives false.
        if(page1 != null && page2 != null){
            return isNext(page1.getEndOffset(), page2.getEndOffset());}

        return false;
    }

    @Override
    public Segment getPrevPage(Segment page) {
        return null;
    }

    @Override
    public Segment getNextPage(Segment page){ return null; }

    @Override
    public Segment getPageAt(int x, int y) {
        return null;
    }

    @Override
    public Segment getPageByProgress(float progress) {
        return null;
    }

    @Override
    public Segment hitTest(int x, int y) {
        return null;
    }

    @Override
    public BookOutline getOutline() {
        return null;
    }

    @Override
    public boolean isEnd() {
        return false;
    }

    @Override
    public boolean isPageRendered(Segment page) {
        if(page == null){
            return false;
        }

        return false;
    }

    @Override
    public float getProgress(int x, int y) {
        return -1;
    }

    @Override
    public void onPageChanged(Segment page, boolean isNext, boolean isFlipped, boolean pagePartialRendered){
        listener.onPageChanged(page, isNext, isFlipped, pagePartialRendered);
    }

    @Override
    public String getPageTitle(int x, int y) {
        // Only x is passed through; the listener always gets 0 as its second argument.
        return listener.getPageTitle(x, 0);
    }

    private boolean isNext(int chapterIndex, int nextChapterIndex){
        return chapterIndex + 1 == nextChapterIndex;
    }
}
