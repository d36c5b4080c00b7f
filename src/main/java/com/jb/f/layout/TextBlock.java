/*
 * Represents one logical block of text, made of ordered TextRun units and the TextPage pages that
 * layout splits it into. The constructor gives each run a back-reference to the block and the
 * run's position in the list. Layout code appends finished pages through addSegment, and neighbour
 * and lookup queries then walk that page list by identity. isAdjacentAfter and isAdjacentBefore
 * compare this block's Segment position with another block's. resolveNames must run before
 * getResolvedSeparator or getResolvedBookTitle return anything other than null.
 */
package com.jb.f.layout;

import com.jb.page.MeasureTool;
import com.jb.text.reader.model.Segment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>一段逻辑文本，包含其布局单元及分页结果
 */
public class TextBlock {
    /**
     * Pages in the order layout appended them; finishSegment sets each page's index to the list
     * size at the moment it is added, so index equals list position.
     */
    private List<TextPage> segments = new ArrayList<>();
    private HashMap<String, TextRun> runsByName = null;
    /**
     * Must be set on both blocks before either adjacency check runs, because both dereference it
     * without a null check.
     */
    public Segment position = null;
    private List<TextRun> runs = new ArrayList<>();
    private String extraLeading = "";
    private String separator = "";
    private String bookTitleFormat = "";
    private boolean visible = true;
    private String resolvedSeparator = null;
    private String resolvedBookTitle = null;

    /**
     * With null runs the block keeps its empty list and a null name map, so getRunCount returns 0
     * and getRunByName returns null.
     */
    public TextBlock(List<TextRun> runs, HashMap<String, TextRun> runsByName) {
        if (runs == null) return;
        this.runs = runs;
        for (int i = 0, count = runs.size(); i < count; i++) {
            // Each run learns its owning block and index; runs rely on this context when measure
            // resolves prefix and suffix names.
            runs.get(i).attachTo(this, i);
        }
        this.runsByName = runsByName;
    }

    public void addSegment(TextPage segment) {
        segments.add(segment);
    }

    public int getSegmentCount() {
        return segments.size();
    }

    public TextPage getSegment(int i) {
        // Returns null only for an empty list; on a non-empty list an out-of-range i throws
        // IndexOutOfBoundsException.
        return segments.size() == 0 ? null : segments.get(i);
    }

    public void clearSegments() {
        segments.clear();
    }

    public TextPage getLastSegment() {
        int cnt = segments.size();
        return cnt > 0 ? segments.get(cnt - 1) : null;
    }

    public boolean isFirstSegment(TextPage segment) {
        int buffCount = segments.size();
        if (buffCount < 0) return false;
        // indexOf matches by equals, so a page that was never added gives -1 and the result is
        // false.
        int pos = segments.indexOf(segment);
        return pos == 0;
    }

    public boolean isLastSegment(TextPage segment) {
        int buffCount = segments.size();
        if (buffCount < 0) return false;
        int pos = segments.indexOf(segment);
        return pos == buffCount - 1;
    }

    public TextPage getPreviousSegment(TextPage segment) {
        int pos = segments.indexOf(segment);
        // A missing page also gives pos -1 and so returns null.
        return pos > 0 ? segments.get(pos - 1) : null;
    }

    public TextPage getNextSegment(TextPage segment) {
        int pos = segments.indexOf(segment);
        return pos < segments.size() - 1 ? segments.get(pos + 1) : null;
    }

    public int indexOfSegment(TextPage segment) {
        return segments.indexOf(segment);
    }

    /**
     * Scans pages in order and returns the first one whose containsOffset accepts the offset, or
     * null when none does.
     */
    public TextPage findSegmentByOffset(int offset) {
        for (TextPage seg : segments) {
            if (seg.containsOffset(offset)) return seg;
        }
        return null;
    }

    public TextRun getRunByName(String name) {
        return runsByName == null ? null : runsByName.get(name);
    }

    /**
     * True when the other block sits directly after this one: either both end at the same offset
     * and the other is exactly one level deeper (end 10 at depth 0 versus end 10 at depth 1), or
     * it ends one offset later at depth 0 (end 10 versus end 11 at depth 0).
     */
    public boolean isAdjacentAfter(TextBlock block) {
        Segment posBlock = block.position;
        if (position.getEndOffset() == posBlock.getEndOffset()) {
            return posBlock.getDepth() - position.getDepth() == 1;
        } else {
            return posBlock.getEndOffset() - position.getEndOffset() == 1 && posBlock.getDepth() == 0;
        }
    }

    /**
     * Mirror of isAdjacentAfter with the roles swapped, so a.isAdjacentBefore(b) equals
     * b.isAdjacentAfter(a).
     */
    public boolean isAdjacentBefore(TextBlock block) {
        Segment posBlock = block.position;
        if (position.getEndOffset() == posBlock.getEndOffset()) {
            return position.getDepth() - posBlock.getDepth() == 1;
        } else {
            return position.getEndOffset() - posBlock.getEndOffset() == 1 && position.getDepth() == 0;
        }
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getRunCount() {
        return runs == null ? 0 : runs.size();
    }

    public TextRun getRunAt(int index) {
        if (runs == null || index < 0 || index >= runs.size()) return null;
        return runs.get(index);
    }

    public List<TextRun> getRuns() {
        return runs;
    }

    public void setBookTitleFormat(String bookTitleFormat) {
        // Stores the title wrapped between two fixed bracket characters; resolveNames later
        // truncates the wrapped string, not the bare title.
        this.bookTitleFormat = "\u300a" + bookTitleFormat + "\u300b";
    }

    public static boolean isBreakChar(char ch) {
        // Matches code point 0xa7 as well as newline, carriage return and tab.
        return (ch == 0xa7 || ch == '\n' || ch == '\r' || ch == '\t');
    }

    /**
     * Caches truncated copies of the separator and the bracketed title; call it again after either
     * setter, because the getters return only these cached values.
     */
    public void resolveNames() {
        resolvedSeparator = MeasureTool.getInstance().truncateTitle(separator);
        resolvedBookTitle = MeasureTool.getInstance().truncateTitle(bookTitleFormat);
    }

    public String getResolvedBookTitle() {
        return resolvedBookTitle;
    }

    public String getResolvedSeparator() {
        return resolvedSeparator;
    }
}
