/*
 * Measures a run of text and lays it out as horizontal lines that flow through the shared list of
 * free regions (exclusions). measure() converts unit-based sizes to pixels and picks a typeface.
 * layoutContent() then loops: it takes the last region, or the page width when there is none,
 * counts how many glyphs fit, and builds and positions a TextLine that uses up part of that
 * region. finishLines() aligns the last line, splits words and may append a new region after the
 * last line so the next run can continue beside it. measure() has to run before layoutContent(),
 * which reads lineSpacing, baseSpacing and typeface.
 */
package com.jb.f.layout;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.obvino.typeface.TypefaceManager;
import com.jb.page.MeasureTool;

public class HorizontalText extends TextRun {

    /**
     * Set by setAvailableWidth; the value -2 makes lineWidth() replace it with widthRatio * 2.
     */
    protected float fixedWidth = 0f;
    protected float paddingLeft = 0f;
    protected float paddingTop = 0f;
    protected float paddingBottom = 0f;
    /**
     * -1 means measure() derives lineSpacing from resolvedWidth instead of this value.
     */
    protected float fixedHeight = -1f;
    /**
     * -1 means measure() computes baseSpacing through the measure tool instead of using this
     * value.
     */
    protected float fixedLineHeight = -1f;
    /**
     * With both indices at their -1 defaults, getRunText() returns null because start >= end.
     */
    protected int startIndex = -1;
    protected int endIndex = -1;
    protected float marginLeft = 0f;
    protected float marginRight = 0f;
    protected float marginTop = 0f;
    protected float marginBottom = 0f;
    protected float lineSpacing = 0;
    protected float baseSpacing = 0;
    protected Typeface typeface = null;
    protected boolean bold = false;

    public HorizontalText(String str, int ts, int te) {
        super(str, ts, te);
        // Tags the run with kind 3; VerticalText uses 4.
        this.kind = 3;
    }

    /**
     * 字段的测量
     */
    @Override
    protected void measure() {
        super.measure();
        // The two horizontal margins come from lineWidth() and paddingLeft. Only the first line of
        // the run is indented by them.
        this.marginLeft = toPixels(this.unitType, this.lineWidth());
        this.marginRight = toPixels(this.unitType, this.paddingLeft);
        this.marginTop = toPixels(this.unitType, this.paddingTop);
        this.marginBottom = toPixels(this.unitType, this.paddingBottom);

        MeasureTool measureTool = MeasureTool.getInstance();
        if (this.fixedHeight == -1f) {
            // lineSpacing later serves as both the gap above each later line and each line's
            // descent.
            this.lineSpacing = measureTool.toTextSize(this.resolvedWidth);
        } else {
            this.lineSpacing = toPixels(this.unitType, this.fixedHeight);
        }
        if (this.fixedLineHeight == -1f) {
            float ratio = -1f;
            // Bold text passes the tool's line-spacing ratio; other text passes -1.
            if (this.bold)
                ratio = measureTool.getLineSpacingRatio();
            this.baseSpacing = measureTool.computeSpacing(this.resolvedWidth, ratio);
        } else {
            this.baseSpacing = toPixels(this.unitType, this.fixedLineHeight);
        }
        // getRunText() yields null until startIndex < endIndex.
        typeface = TypefaceManager.getInstance().getTypeface(getRunText());
    }

    /**
     * 布局字符
     */
    @Override
    protected void layoutContent() {
        // Empty or missing text produces no lines at all, and finishLines is skipped.
        if (this.text == null || this.text.length() == 0)
            return;
        MeasureTool measureTool = MeasureTool.getInstance();
        Paint p = measureTool.getPaint();
        p.setTypeface(typeface);
        p.setTextSize(this.resolvedWidth);
        float lineHeight = this.lineSpacing;
        float topEdge = this.baseSpacing;
        float fSize = measureTool.toTextSize(this.resolvedWidth);
        int ts = this.textStart, te = this.textEnd;
        // One glyph width for each character in [textStart, textEnd).
        this.glyphWidths = new float[te - ts];
        p.getTextWidths(this.text, ts, te, this.glyphWidths);
        // Bottom of the first region in the list, or 0 when there is none. The first line uses it
        // as a floor for its top.
        float prevBottom = RemainSpace.bottomOf(this.exclusions);
        TextLine prevLine = (this.previousRun != null) ? previousRun.getLastLine() : null;

        int current = ts;
        while (current < te) {
            boolean hasContentLine = lines.size() != 0;
            // For the first line, the previous run's last line serves as the line above.
            TextLine lastLine = hasContentLine ? lines.get(lines.size() - 1) : prevLine;
            RemainSpace remainSpace = RemainSpace.last(this.exclusions);
            // A type-2 region is one a VerticalText placed beside its block. findSpan trims it to
            // startX..endX and pops regions narrower than one resolvedWidth or shorter than
            // resolvedWidth + lineHeight.
            if (remainSpace != null && remainSpace.type == 2) {
                float sH = this.resolvedWidth + lineHeight;
                float sV = this.resolvedWidth;
                remainSpace = RemainSpace.findSpan(this.exclusions,
                        this.startX, this.endX, sV, sH, !hasContentLine);
            }
            float spaceWidth = widthOf(remainSpace);
            // Width left for glyphs after the left and top insets are taken off.
            float maxAvailable = spaceWidth - this.resolvedLeftInset - this.resolvedTopInset;
            float leading = 0, trailing = 0f;
            // Only the run's first line pays for the margins.
            if (lines.size() == 0) {
                leading = this.marginLeft;
                trailing = this.marginRight;
                maxAvailable = maxAvailable - this.marginLeft - this.marginRight;
            }
            // If less than one resolvedWidth is left, the insets and margins are set to zero on
            // the fields themselves, so later lines lose them as well. For example, with
            // spaceWidth 30, insets 5 + 5 and margins 10 + 5, the available width is 5. With a
            // resolvedWidth of 16 the width becomes 16 when maxWidth > 0, and 30 otherwise.
            if (maxAvailable < this.resolvedWidth) {
                maxAvailable = this.maxWidth > 0 ? this.resolvedWidth
                        : spaceWidth;
                this.resolvedTopInset = 0.0f;
                this.resolvedLeftInset = 0.0f;
                this.marginRight = 0.0f;
                this.marginLeft = 0.0f;
                leading = 0f;
            }

            current = skipWhitespace(current);
            // The result holds the measured width at [0] and the number of characters that fit at
            // [1].
            float[] wArr = measureWidthUpTo(this.text, current, te, maxAvailable);
            int n = (int) wArr[1];
            n = adjustBreak(current, n);
            float lineHeightForThis = this.resolvedWidth;
            // No character fits in this region. The region's top moves down one line plus spacing,
            // and it is dropped once exhausted, before the loop retries.
            if (n == 0) {
                if (remainSpace != null) {
                    advanceRemain(remainSpace, lineHeightForThis
                            + lineHeight);
                }
                continue;

            }

            TextLine aLine = new TextLine();
            // The first line sits baseSpacing below what precedes it; each later line sits
            // lineSpacing below.
            aLine.lineTop = lines.size() == 0 ? topEdge : lineHeight;
            aLine.height = lineHeightForThis;
            aLine.descent = lineHeight;
            aLine.fontSize = fSize;
            aLine.owner = this;
            aLine.startIndex = current;
            current += n;
            aLine.endIndex = current;
            aLine.index = lines.size();
            // width is the full space available and contentWidth the measured text. findBreakLine
            // aligns using the gap between them.
            aLine.width = maxAvailable;
            aLine.contentWidth = wArr[0];
            aLine.leadingIndent = leading;
            aLine.trailingIndent = trailing;
            lines.add(aLine);
            // Places the line and consumes its height from the region.
            positionRun(aLine, lastLine, prevBottom, remainSpace);
        }

        this.finishLines();
    }

    private void finishLines() {
        MeasureTool.getInstance();
        int size = lines.size();
        if (size <= 0)
            return;
        // Both branches pick the last line, so alignment is applied only to the last line of the
        // run.
        if (size > 1)
            findBreakLine(lines.get(size - 1));
        else {
            findBreakLine(lines.get(0));
        }
        for (TextLine aLine : lines) {
            splitWords(lines, aLine);
        }
        // May create floatArea. When it does, the descent adjustment below is skipped.
        this.linkRemainder();
        // The last line's descent becomes baseSpacing, and the last region's top moves by the
        // difference. For example, a descent of 8 and a baseSpacing of 12 move the top 4 down. A
        // type-1 region instead jumps its top to its bottom.
        if (this.floatArea == null) {
            TextLine lastLine = lines.get(lines.size() - 1);
            RemainSpace remainSpace = RemainSpace.last(this.exclusions);

            float lineH = this.baseSpacing;
            if (remainSpace != null) {
                float dH = lineH - lastLine.descent;
                remainSpace.advanceTop(dH);
            }
            lastLine.descent = lineH;
        }
    }

    /**
     * Example without a region: startX 40, endX -1, maxLineWidth 300, page spacing 20. The end
     * becomes 320, so the width is 280. A non-positive span falls back to maxLineWidth.
     */
    private float widthOf(RemainSpace range) {
        float availableWidth = 0f;
        if (range != null) {
            availableWidth = range.bounds.width();
        } else if (this.startX == -1 && this.endX == -1) {
            availableWidth = this.maxLineWidth;
        } else {
            MeasureTool measureTool = MeasureTool.getInstance();
            float start = this.startX, end = this.endX;
            if (start == -1) {
                start = measureTool.getPageHorizontalSpacing();
            }
            if (end == -1) {
                end = maxLineWidth + measureTool.getPageHorizontalSpacing();
            }
            availableWidth = end - start;
            if (availableWidth <= 0) {
                availableWidth = this.maxLineWidth;
            }
        }
        return availableWidth;
    }

    private void advanceRemain(RemainSpace range, float aDeltaHeight) {
        if (range == null)
            return;
        range.advanceTop(aDeltaHeight);
        // Dropping an exhausted region lets RemainSpace.last() return the region before it on the
        // next pass.
        if (range.isExhausted()) {
            RemainSpace.removeSpace(this.exclusions, range);
        }
    }

    /**
     * 按对齐方式调整行的水平位置
     */
    private void findBreakLine(TextLine aLine) {
        // Example for centring: width 300 and contentWidth 200 add 50 to left. Any alignment other
        // than 2 or 3 leaves left unchanged.
        if (this.alignment == 3) {
            // 水平居中
            aLine.left += (aLine.width - aLine.contentWidth) / 2;
        } else if (this.alignment == 2) {
            // 右对齐
            aLine.left = aLine.left + aLine.width - aLine.contentWidth - aLine.trailingIndent - this.resolvedTopInset;
        }
    }

    /**
     * 确定行的位置
     */
    private void positionRun(TextLine aLine, TextLine aPrevLine,
            float aPrevBottom, RemainSpace aRS) {
        // The line has already been added, so a size of 1 means this is the run's first line.
        boolean atTop = lines.size() == 1;
        if (aRS != null) {
            aLine.left = aRS.bounds.left;
            aLine.left += atTop ? aLine.leadingIndent : 0;
            aLine.left += this.resolvedLeftInset;
            aLine.top = aRS.bounds.top;
            // 首行且空间不是跟随类型时，调整与前一行的位置关系
            if (atTop && aRS.type != 2) {
                // Only the first line in a region that is not type 2 is adjusted against the
                // previous line.
                adjustLinePosition(aLine, aPrevLine);
            }
            float dH = aLine.getHeightWithDescent();
            // The line's full height including descent is taken from the region, which is removed
            // once exhausted.
            this.advanceRemain(aRS, dH);
        } else {
            MeasureTool measureTool = MeasureTool.getInstance();
            if (this.startX != -1) {
                aLine.left = startX;
            } else {
                aLine.left = measureTool.getPageHorizontalSpacing();
            }
            aLine.left += atTop ? aLine.leadingIndent : 0;
            aLine.left += this.resolvedLeftInset;
            // Without a previous line, top keeps its default value.
            if (aPrevLine != null) {
                if (!atTop) {
                    aLine.top = aPrevLine.getBottom();
                } else {
                    // The first line goes below whichever is lower: the previous line or the first
                    // region's bottom.
                    aLine.top = aPrevBottom > aPrevLine.getBottom() ? aPrevBottom : aPrevLine.getBottom();
                }
            }
        }
    }

    /**
     * 如果最后一行有剩余空间，这加入到环绕数组里
     */
    private void linkRemainder() {
        // A trailing region is built only for runs with floats and alignment 1; every other case
        // clears floatArea.
        if (!this.hasFloats || this.alignment != 1) {
            this.floatArea = null;
            return;
        }
        TextLine aLine = lines.get(lines.size() - 1);
        float fl = aLine.left + aLine.contentWidth;
        float fb = aLine.getBottom();
        MeasureTool measureTool = MeasureTool.getInstance();
        RemainSpace aRS = RemainSpace.last(this.exclusions);
        // The right edge is the last region's right side, or the page's right edge when there are
        // no regions.
        float ww = aRS == null ? (maxLineWidth + measureTool.getPageHorizontalSpacing()) : aRS.bounds.right;
        // Type 1 covers the rest of the last line from the end of its text. Any advanceTop on it
        // uses up its height at once.
        RemainSpace newSpace = new RemainSpace(this, 1, fl, aLine.top, ww, fb);
        this.floatArea = newSpace;
        this.exclusions.add(newSpace);
    }

    public void setAvailableWidth(float aResidualWidth) {
        this.fixedWidth = aResidualWidth;
    }

    public void setBold(boolean aBold) {
        this.bold = aBold;
    }

    /**
     * Replaces the -2 value the first time it is read and returns fixedWidth from then on.
     */
    private float lineWidth() {
        if (this.fixedWidth == -2f) {
            this.fixedWidth = this.widthRatio * 2;
        }
        return this.fixedWidth;
    }

    @Override
    public float[] getExtraWidths() {
        // Only extra[0] is filled, with the sum of the converted widths; extra[1] stays 0.
        float[] extra = new float[2];
        // widthRatio counts only when the run's range is non-empty.
        float contentWidth = this.textEnd > this.textStart ? toPixels(this.unitType, this.widthRatio) : 0f;
        contentWidth += toPixels(this.unitType, this.lineWidth());
        contentWidth += toPixels(this.unitType, this.paddingLeft);
        contentWidth += toPixels(this.unitType, this.leftInset);
        contentWidth += toPixels(this.unitType, this.topInset);
        extra[0] = contentWidth;
        return extra;
    }

    /**
     * 获取文字的内容
     */
    public String getRunText() {
        if (startIndex >= endIndex)
            return null;
        return text.substring(startIndex, endIndex);
    }

    /**
     * 获取typeface
     */
    public Typeface computeStartEnd() {
        // Falls back to Typeface.DEFAULT when measure() has not set a typeface.
        return typeface == null ? Typeface.DEFAULT : typeface;
    }

}
