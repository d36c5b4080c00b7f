/*
 * Base layout unit for the span [textStart, textEnd) of a shared text string. relayout compares
 * cached metrics with MeasureTool; when they differ, measure re-reads them, converts the
 * unit-based width and insets to pixels and resolves start and end x, then layoutContent (a no-op
 * here) builds lines. Runs are chained through previousRun and nextRun, and getLastLine falls back
 * along that chain. The static layoutAll lays out runs over one shared exclusions list, and
 * layoutBlock also packs the resulting lines into TextPage pages on a block. Word splitting and
 * break adjustment read glyphWidths, which is indexed relative to textStart.
 */
package com.jb.f.layout;

import android.graphics.Typeface;

import com.jb.page.MeasureTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 段落布局单元的基类。
 */
public class TextRun {
    /**
     * Returned by getTextColorOrder; TextBlock's constructor only sets blockIndex, so this changes
     * only through setIndex.
     */
    protected int index;
    protected int order;
    // 排除区域（浮动区域）列表
    protected List<RemainSpace> exclusions;
    // 本段落占用的浮动区域
    protected RemainSpace floatArea;

    // 前导文本的起止位置
    private int leadingStart, leadingEnd;
    // 尾随文本的起止位置
    private int trailingStart, trailingEnd;
    // 前缀及后缀文本
    private int prefixStart, prefixEnd, suffixStart, suffixEnd;

    // 对齐方式
    protected int alignment = 1;
    // 宽度/缩进的单位类型
    protected int unitType = 1;
    // 宽度的倍率，单位由unitType决定
    protected float widthRatio = 1f;
    // 缩进的倍率，单位由unitType决定
    protected float leftInset = 0f, topInset = 0f, rightInset = 0f, bottomInset = 0f;
    /**
     * When set, a TextRunGroup reserves a float area beside itself after layout (see
     * addAdjacentFloat).
     */
    protected boolean hasFloats = false;
    private boolean startsWithBreak = false;
    private boolean endsWithBreak = false;
    private float minWidth = 0f;
    protected int lineCount = 0;

    // 最大可用宽度
    protected float availableWidth = 0f;
    /**
     * Pixel values derived in measure from widthRatio and the insets via toPixels(unitType, …).
     */
    protected float resolvedWidth = 0f;
    protected float resolvedLeftInset = 0f, resolvedTopInset = 0f, resolvedRightInset = 0f, resolvedBottomInset = 0f;
    /**
     * An upper cap for maxLineWidth when positive; 0 or less means the content width alone limits
     * lines.
     */
    protected float maxWidth = 0f;
    // 实际布局缓存
    protected TextLine rootLine;
    /**
     * Filled by layoutContent; measure clears it first, so a relayout never keeps lines from an
     * earlier pass.
     */
    protected List<TextLine> lines = new ArrayList<>();
    protected TextRun nextRun, previousRun;
    /**
     * -1 means unresolved; computeStartEnd sets them from the prefix and suffix runs and resets
     * both to -1 when they would overlap.
     */
    protected float startX = -1, endX = -1;
    // 缺省对齐与实际生效的对齐
    private int defaultAlignment = 0;
    private int effectiveAlignment = 0;
    protected TextBlock context;
    // 起止偏移
    protected int topOffset = -1, bottomOffset = -1;
    private int blockIndex = 0;

    private String spareText = null;
    /**
     * Kind 7 marks a TextRunGroup: adjustLinePosition casts on it and layoutBlock places such a
     * run as a single root line.
     */
    protected byte kind = 0;
    protected String text = "";
    // 在文本中的起止偏移量
    protected int textStart = 0, textEnd = 0;
    // 字体
    protected Typeface regularTypeface = null, emphasisTypeface = null;
    // 每个字符的宽度
    float[] glyphWidths = null;

    private boolean flagged;

    /**
     * Font size cached by measure; it stands in for any glyph width still NaN in measureWidthUpTo,
     * and isStale compares it against the current font size.
     */
    protected float defaultCharWidth = 0f;
    // 最大行宽
    protected float maxLineWidth = 0f;
    protected float lineHeight = 0f;
    protected float spareMetric = 0f;

    public TextRun(String text, int textStart, int textEnd) {
        this.text = text;
        this.textStart = textStart;
        this.textEnd = textEnd;
    }

    /**
     * Order matters: computeStartEnd runs last and needs context already attached by attachTo,
     * otherwise getRunByName is called on null.
     */
    protected void measure() {
        lines.clear();
        MeasureTool tool = MeasureTool.getInstance();
        defaultCharWidth = tool.getFontSize();
        measureMaxWidth();
        measureLineHeight();

        regularTypeface = tool.getBoldTypeface();
        emphasisTypeface = tool.getNormalTypeface();

        resolvedWidth = toPixels(unitType, widthRatio);
        resolvedLeftInset = toPixels(unitType, leftInset);
        resolvedTopInset = toPixels(unitType, topInset);
        resolvedRightInset = toPixels(unitType, rightInset);
        resolvedBottomInset = toPixels(unitType, bottomInset);

        computeStartEnd();
    }

    private void measureMaxWidth() {
        MeasureTool tool = MeasureTool.getInstance();
        if (maxWidth > 0f) {
            // With content width 700 and maxWidth 500 lines are capped at 500; with maxWidth 0
            // they get the full 700.
            maxLineWidth = Math.min(tool.getContentWidth(), maxWidth);
        } else {
            maxLineWidth = tool.getContentWidth();
        }
    }

    private void measureLineHeight() {
        MeasureTool tool = MeasureTool.getInstance();
        lineHeight = tool.getUsableHeight();
    }

    // 根据前缀、后缀所指的段落确定起止横坐标
    private void computeStartEnd() {
        // Prefix and suffix text hold names of other runs in the same block; an empty range gives
        // a null name, and getRunByName then looks up null.
        String prefix = getPrefixText();
        TextRun prefixRun = context.getRunByName(prefix);
        if (prefixRun != null) {
            TextLine line = prefixRun.getLastLine();
            if (line != null) {
                // Starts at the left edge of the prefix run's last line (or the last line of the
                // nearest earlier run that has one).
                startX = line.left;
            }
        }
        String suffix = getSuffixText();
        TextRun suffixRun = context.getRunByName(suffix);
        if (suffixRun != null) {
            TextLine line = suffixRun.getLastLine();
            if (line != null) {
                // Ends at the right edge of the suffix run's last line, so startX=40 and endX=200
                // bound this run to that horizontal band.
                endX = line.left + line.width;
            }
        }
        // An inverted or empty band (endX 30 with startX 40) is dropped entirely rather than kept
        // half-resolved.
        if (endX != -1 && endX <= startX) {
            endX = -1;
            startX = -1;
        }
    }

    public synchronized boolean isStale() {
        MeasureTool tool = MeasureTool.getInstance();
        // Cached values start at 0, so the first relayout proceeds unless the tool also reports
        // zeros; typefaces compare by reference, not by equals.
        return defaultCharWidth != tool.getFontSize() || maxLineWidth != tool.getContentWidth()
                || lineHeight != tool.getUsableHeight()
                || emphasisTypeface != tool.getNormalTypeface() || regularTypeface != tool.getBoldTypeface();
    }

    protected TextLine getLastLine() {
        int len = lines.size();
        if (len > 0) return lines.get(len - 1);
        // Recurses backward through the chain, so a run with no lines reports the last line of the
        // closest earlier run that has one, or null.
        if (previousRun != null) return previousRun.getLastLine();
        return null;
    }

    protected float toPixels(int unitType, float value) {
        // Zero short-circuits without touching MeasureTool; otherwise the value is a multiple of
        // unitSize, such as 0.5 × 1080 = 540.
        if (value == 0f) return 0f;
        float unitSize = unitSize(unitType);
        return unitSize * value;
    }

    protected static float unitSize(int unitType) {
        MeasureTool metric = MeasureTool.getInstance();
        float w = 0f;
        float h = 0f;
        // Unit 1 is the font size; unit 2 takes screen width and height; unit 3 takes content
        // width and usable height; any other type gives 0.
        if (unitType == 1) {
            w = metric.getFontSize();
            h = w;
        } else if (unitType == 2) {
            w = metric.getScreenWidth();
            h = metric.getScreenHeight();
        } else if (unitType == 3) {
            w = metric.getContentWidth();
            h = metric.getUsableHeight();
        }
        // The unit is the smaller dimension, so a 1080 × 1920 screen under unit 2 yields 1080.
        if (w > h) w = h;
        return w;
    }

    /**
     * Inverse of toPixels: 540 pixels under unit 2 on a 1080 × 1920 screen gives 0.5; if the unit
     * size is 0 the division gives Infinity or NaN.
     */
    public static float ratio(int unitType, int value) {
        if (value == 0) return 0;
        return value / unitSize(unitType);
    }

    private void setExclusions(List<RemainSpace> exclusions) {
        this.exclusions = exclusions;
    }

    private void setAvailableWidth(float width) {
        this.availableWidth = width;
    }

    /**
     * Bottom-aligns the new line last with prev on a shared row; if last is taller than every line
     * already on that row, earlier lines are pushed down instead.
     */
    protected void adjustLinePosition(TextLine last, TextLine prev) {
        if (last.height <= prev.height) {
            last.top = prev.top + prev.height - last.height;
            return;
        }
        TextLine line = findBreakLine(prev);
        // Last is no taller than the tallest line sharing prev's bottom, so it can simply align
        // its bottom with prev.
        if (last.height <= line.height) {
            last.top = prev.top + prev.height - last.height;
            return;
        }
        // 当前行高于同一基线上的各行时，整体下移前面的段落
        last.top = line.top;
        // Example: prev top 100 height 20 and tallest top 90; a last line of height 40 gets top 90
        // and offset 90 + 40 − 100 − 20 = 10.
        float offset = last.top + last.height - prev.top - prev.height;
        // 逐段下移末行、子段落及其浮动区域
        TextRun cur = prev.owner;
        while (true) {
            TextLine pline = cur.getLastLine();
            if (pline != null) pline.top += offset;
            // For a group, its children move too, so their absolute lines stay inside the shifted
            // root line.
            if (cur.getKind() == 7) ((TextRunGroup) cur).shiftChildren(0, offset);
            RemainSpace fit = cur.floatArea;
            if (fit != null) {
                fit.advanceTop(offset);
                // A float area pushed past its own extent is removed from the shared exclusions so
                // later fits ignore it.
                if (fit.isExhausted()) {
                    RemainSpace.removeSpace(exclusions, fit);
                }
            }
            cur = cur.previousRun;
            // Walks back only while the line just moved is the first line of its run, that is
            // while runs share this row.
            if (cur == null || pline == null || pline.index != 0) break;
        }
    }

    /**
     * Returns the tallest line among prev and the last lines of earlier runs whose bottom equals
     * prev's, walking back while the line inspected is the first line of its run; if none is
     * taller, prev itself is returned.
     */
    private TextLine findBreakLine(TextLine prev) {
        float bottom = prev.top + prev.height;
        TextLine last = prev;
        TextRun cur = prev.owner;
        while (true) {
            if (prev.index != 0) break;
            cur = cur.previousRun;
            if (cur == null) break;
            prev = cur.getLastLine();
            if (prev == null) {
                break;
            }
            if (prev.top + prev.height == bottom && prev.height > last.height) {
                last = prev;
            }
        }
        return last;
    }

    public int getTextColorOrder() {
        return index;
    }

    public void setWidthRatio(float widthRatio) {
        this.widthRatio = widthRatio;
    }

    public void setUnitType(int unitType) {
        this.unitType = unitType;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getOrder() {
        return order;
    }

    public String getLeadingText() {
        // These accessors return null for an empty or inverted range, never an empty string.
        return leadingStart >= leadingEnd ? null : text.substring(leadingStart, leadingEnd);
    }

    public String getTrailingText() {
        return trailingStart >= trailingEnd ? null : text.substring(trailingStart, trailingEnd);
    }

    public String getPrefixText() {
        return prefixStart >= prefixEnd ? null : text.substring(prefixStart, prefixEnd);
    }

    public String getSuffixText() {
        return suffixStart >= suffixEnd ? null : text.substring(suffixStart, suffixEnd);
    }

    public void setPreviousRun(TextRun previousRun) {
        this.previousRun = previousRun;
    }

    public void setNextRun(TextRun nextRun) {
        this.nextRun = nextRun;
    }

    public boolean isStartsWithBreak() {
        return startsWithBreak;
    }

    public boolean isEndsWithBreak() {
        return endsWithBreak;
    }

    public float getMinWidth() {
        return minWidth;
    }

    public int getLineCount() {
        return lineCount;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public boolean hasTrailingText() {
        return trailingStart < trailingEnd;
    }


    /**
     * 设置布局对齐方式，包含缺省对齐以及重置。
     *
     * @param align 等于0时，使用缺省对齐；等于11时，保存为缺省对齐并使用；否则仅覆盖对齐方式
     */
    public void setAlignmentOverride(int align) {
        // 0 restores the stored default; 11 is the only value also saved as the new default; any
        // other value overrides just the effective alignment.
        if (align == 0) {
            effectiveAlignment = defaultAlignment;
        } else if (align == 11) {
            defaultAlignment = align;
            effectiveAlignment = defaultAlignment;
        } else {
            effectiveAlignment = align;
        }
    }

    public int getEffectiveAlignment() {
        return effectiveAlignment;
    }

    public int getTopOffset() {
        return topOffset;
    }

    public int getBottomOffset() {
        // Derived lazily: top 100 with text range 5..25 gives 120, which is cached so later
        // changes to textStart or textEnd are not reflected.
        if (topOffset == -1) return -1;
        if (bottomOffset == -1) {
            bottomOffset = topOffset + textEnd - textStart;
        }
        return bottomOffset;
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    public void setBottomOffset(int bottomOffset) {
        this.bottomOffset = bottomOffset;
    }

    public void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * Builds line.marks once per line; the existing null check makes repeat calls no-ops.
     */
    protected void splitWords(List<TextLine> lines, TextLine line) {
        if (line.marks != null) return;
        line.marks = new ArrayList<>();
        // The final line stays one word covering the whole line, so it receives no extra spacing
        // between words.
        if (line.index == lines.size() - 1) {
            // 末行整行作为一个单词
            Word word = new Word();
            word.start = line.startIndex;
            word.end = line.endIndex;
            word.width = line.contentWidth;
            line.marks.add(word);
            return;
        }
        int cur = line.startIndex;
        char lastChar, curChar;
        byte lastClass, curClass;
        float totalWidth = 0;
        while (cur < line.endIndex) {
            // 跳过空格
            do {
                lastChar = text.charAt(cur);
                if (!PunctuationUtils.isSpace(lastChar)) break;
                cur++;
            } while (cur < line.endIndex);
            if (cur >= line.endIndex) break;
            Word word = new Word();
            word.start = cur;
            lastClass = PunctuationUtils.getCharClass(lastChar);
            // 进入一个新的单元，读取后续字符
            cur++;
            while (cur < line.endIndex) {
                curChar = text.charAt(cur);
                // A plain space ends the word at once, whatever the classes.
                if (curChar == ' ') break;
                curClass = PunctuationUtils.getCharClass(curChar);
                if (lastClass != curClass) {
                    // 开括号、引号之后或闭括号、引号之前不断开
                    boolean split = (lastClass != 0
                            || !PunctuationUtils.isOpeningBracket(lastChar)
                            && !PunctuationUtils.isDashOrQuote(lastChar))
                            && (curClass != 0
                            || !PunctuationUtils.isClosingBracket(curChar)
                            && !PunctuationUtils.isDashOrQuote(curChar));
                    if (split) {
                        break;
                    }
                } else if (lastClass == 0
                        && !PunctuationUtils.isOpeningBracket(lastChar)
                        && !PunctuationUtils.isClosingBracket(curChar)
                        && !PunctuationUtils.isDashOrQuote(lastChar)) {
                    break;
                }
                cur++;
                lastChar = curChar;
                lastClass = curClass;
            }
            word.end = cur;
            word.width = spanWidth(word.start, word.end);
            totalWidth += word.width;
            line.marks.add(word);
        }
        if (line.marks.size() > 1) {
            // Spreads the leftover width evenly into the gaps: width 300 with 4 words totalling
            // 240 gives (300 − 240) / 3 = 20 per gap.
            line.extraTop = (line.width - totalWidth) / (line.marks.size() - 1);
        }
    }

    protected void layoutContent() {
    }

    /**
     * 计算指定范围内在最大宽度之内可容纳的宽度及字符数
     *
     * @param start 起始文本位置
     * @param end   终止文本位置（开区间）
     * @param val   最大可用宽度，以像素为单位
     * @return 数组的第一项为实际宽度，第二项为对应的字符数
     */
    protected float[] measureWidthUpTo(String str, int start, int end, float val) {
        float[] result = new float[2];
        start -= textStart;
        end -= textStart;
        float width = 0;
        float charWidth;
        int index = 0;
        // 已容纳的宽度
        float base = 0f;
        while (start < end) {
            charWidth = glyphWidths[start];
            // Float.compare treats NaN as equal to NaN, so unmeasured glyphs are detected here and
            // filled with defaultCharWidth, which is written back into the array.
            if (Float.compare(charWidth, Float.NaN) == 0) {
                charWidth = defaultCharWidth;
                glyphWidths[start] = charWidth;
            }
            width += charWidth;
            // With widths 10, 12, 8 and val 25: 10 and 22 fit, 30 does not, so the result is [22,
            // 2]; the char that overflows is never counted.
            if (width > val) {
                break;
            }
            index++;
            start++;
            base = width;
        }
        result[0] = base;
        result[1] = index;
        return result;
    }

    /**
     * Precondition: index < textEnd; returns the first non-space index, or textEnd when only
     * spaces remain.
     */
    protected int skipWhitespace(int index) {
        while (true) {
            if (PunctuationUtils.isSpace(text.charAt(index))) {
                index++;
            } else {
                break;
            }
            if (index >= textEnd) break;
        }
        return index;
    }

    /**
     * Moves a line break back so a run of same-class characters is not split, but only if the
     * run's start lies within 3 characters; otherwise count is returned unchanged.
     */
    protected int adjustBreak(int start, int count) {
        int pos = start + count;
        // A break at or past the end of the text needs no adjustment.
        if (pos >= textEnd) return count;
        char c = text.charAt(pos);
        byte cs = PunctuationUtils.getCharClass(c);
        int nPos = count;
        boolean movable;
        while (true) {
            movable = true;
            // 最多回退3个字符
            if (nPos <= 0 || count - nPos >= 3) {
                movable = false;
                break;
            }
            // If the char after the break is not a letter, digit or punctuation, breaking there is
            // allowed and count stays as it is.
            if (!PunctuationUtils.isLetter(c)
                    && !PunctuationUtils.isDigit(c)
                    && !PunctuationUtils.isPunctuation(c)) {
                break;
            }
            nPos--;
            c = text.charAt(start + nPos);
            // 是否为相同的分类
            if (PunctuationUtils.getCharClass(c) != cs) {
                nPos++;
                break;
            }
        }
        if (movable) count = nPos;
        return count;
    }

    /**
     * Sums cached glyph widths over [from, to); unlike measureWidthUpTo it does not replace NaN
     * entries.
     */
    protected float spanWidth(int from, int to) {
        from -= textStart;
        to -= textStart;
        float width = 0f;
        for (int i = from; i < to; i++) {
            width += glyphWidths[i];
        }
        return width;
    }

    /**
     * Base runs report no extra widths; TextRunGroup takes element 0 of any non-null result as a
     * minimum group width.
     */
    protected float[] getExtraWidths() {
        return null;
    }

    @Override
    public String toString() {
        String ret = this.getClass().getSimpleName() + "\n";
        ret += "str:\n";
        ret += text.substring(textStart, textEnd);
        ret += "\nlines:\n";
        for (int i = 0; i < lines.size(); i++) {
            ret += text.substring(lines.get(i).startIndex, lines.get(i).endIndex);
            ret += "\n";
        }
        return ret;
    }

    public List<TextLine> getLines() {
        return lines;
    }

    public String getText() {
        return text;
    }

    public int getBlockIndex() {
        return blockIndex;
    }

    public TextBlock getContext() {
        return context;
    }

    public void attachTo(TextBlock context, int blockIndex) {
        this.context = context;
        this.blockIndex = blockIndex;
    }

    public byte getKind() {
        return kind;
    }

    public int getTextStart() {
        return textStart;
    }

    public int getTextEnd() {
        return textEnd;
    }

    /**
     * Dumps the root line, each row under it and each row's child lines, with positions and text,
     * for debugging.
     */
    protected String describeLines() {
        if (rootLine == null) return null;
        String ret = "mockline: x=" + rootLine.left + " y=" + rootLine.top + " " + "\n";
        List<TextLine> rows = rootLine.children;
        for (int i = 0; i < rows.size(); i++) {
            TextLine line = rows.get(i);
            String str = text.substring(line.startIndex, line.endIndex);
            ret += "Line " + i + ": x=" + line.left + " y=" + line.top + " " + str + "\n";
            List<TextLine> columns = line.children;
            if (columns != null) {
                for (int j = 0; j < columns.size(); j++) {
                    TextLine curLine = columns.get(j);
                    str = text.substring(curLine.startIndex, curLine.endIndex);
                    ret += "Line " + j + ": x=" + curLine.left + " y=" + curLine.top + " " + str + "\n";
                }
            }
        }
        return ret;
    }

    /**
     * All runs share one exclusions list, so float areas added by earlier runs constrain later
     * ones; the filled list is returned to the caller.
     */
    public static List<RemainSpace> layoutAll(List<TextRun> rootRuns, float maxWidth, float maxHeight) {
        List<RemainSpace> exclusions = new ArrayList<>();
        for (TextRun run : rootRuns) {
            run.setExclusions(exclusions);
            run.setAvailableWidth(maxWidth);
            run.setMaxWidth(maxHeight);
            run.relayout();
        }
        return exclusions;
    }

    /**
     * <p>对指定布局进行字符排版，并填充入参的段落及排版内容.
     *
     * @param block    文本块
     * @param rootRuns 根Run
     */
    public static void layoutBlock(TextBlock block, List<TextRun> rootRuns) {
        // One exclusions list covers the whole block, and pages are filled line by line in run
        // order.
        List<RemainSpace> exclusions = new ArrayList<>();
        TextPage segment = new TextPage(block);
        for (TextRun run : rootRuns) {
            run.setExclusions(exclusions);
            run.setAvailableWidth(segment.getOffset());
            run.relayout();
            boolean ok;
            // A group is placed as its single root line so its children never straddle a page
            // boundary.
            if (run.kind == 7) {
                ok = segment.addLine(run.rootLine);
                segment = nextSegment(block, segment, ok, run.rootLine);
                continue;
            }
            // 布局并排列每一个段落
            for (TextLine line : run.lines) {
                // 段落放不下则换到一个新的页面内
                ok = segment.addLine(line);
                segment = nextSegment(block, segment, ok, line);
            }
        }
        // The trailing page is kept only if it has items, so an empty block adds no page.
        if (segment.items.size() > 0) {
            finishSegment(block, segment);
        }
    }

    private static void finishSegment(TextBlock block, TextPage segment) {
        // Plain-text pages are dropped here and never join the block's page list.
        if (segment.isPlainText()) return;
        segment.setUseFixedExtent(true);
        segment.setSelected(true);
        // Index is the count before adding, giving consecutive indexes 0, 1, 2 … in insertion
        // order.
        segment.setIndex(block.getSegmentCount());
        block.addSegment(segment);
    }

    private static TextPage nextSegment(TextBlock block, TextPage segment, boolean ok, TextLine line) {
        if (!ok) {
            finishSegment(block, segment);
            // The line that did not fit opens the fresh page; the return value of that second
            // addLine is not checked.
            segment = new TextPage(block);
            segment.addLine(line);
        }
        return segment;
    }

    // 链接相邻的两个段落
    public static void link(TextRun leftRun, TextRun rightRun) {
        // Either side may be null, so this also marks the ends of a chain.
        if (leftRun != null) leftRun.setNextRun(rightRun);
        if (rightRun != null) rightRun.setPreviousRun(leftRun);
    }

    protected float getMaxLineWidth() {
        // Computed lazily when measure has not run yet or left it at 0.
        if (maxLineWidth <= 0) measureMaxWidth();
        return maxLineWidth;
    }

    public synchronized void relayout() {
        // Layout is skipped entirely while the cached metrics still match, so callers can call
        // relayout freely.
        if (!isStale()) return;
        measure();
        layoutContent();
    }
}
