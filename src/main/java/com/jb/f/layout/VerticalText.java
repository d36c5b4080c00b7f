/*
 * Lays out a run as one block whose size comes from the unit size times its scales, shrunk to fit
 * the line width and the usable height. The block is placed in the last free region that fits it,
 * or against the page edges. It may then add a type-2 region beside the block so that
 * HorizontalText runs flow next to it. measure() sets fontHeight, which later serves as the
 * horizontal gap between the block and that region.
 */
package com.jb.f.layout;

import com.jb.page.MeasureTool;

public class VerticalText extends TextRun {
    private int selectionStart;
    private int selectionEnd;
    /**
     * Set through setAvailableWidth and setScaleY. getExtraWidths replaces negative values with 1.
     */
    private float scaleX;
    private float scaleY;
    private boolean selected;
    /**
     * -1 means measure() uses the tool's font size for fontHeight.
     */
    private float fixedHeight = -1F;
    private float fontHeight = 0F;
    private boolean marked = false;

    public VerticalText(String str, int ts, int te) {
        super(str, ts, te);
        this.kind = 4;
    }

    @Override
    protected void measure() {
        super.measure();
        if (this.fixedHeight == -1F) {
            MeasureTool tool = MeasureTool.getInstance();
            this.fontHeight = tool.getFontSize();
        } else {
            this.fontHeight = toPixels(this.unitType, this.fixedHeight);
        }
    }

    /**
     * 按对齐方式在图形旁边添加可环绕的剩余空间
     */
    private void alignAfter(RemainSpace aRS) {
        // 对齐方式 1: 靠左, 2: 靠右, 3: 居中
        if (!this.hasFloats || this.alignment == 3)
            return;
        // Alignment 1 opens a region to the right of the block, and alignment 2 a region to the
        // left. Any other value adds nothing.
        if (this.alignment == 1) {
            placeAfter(aRS);
        } else if (this.alignment == 2) {
            placeBefore(aRS);
        }
    }

    private void placeBefore(RemainSpace aRS) {
        MeasureTool measureTool = MeasureTool.getInstance();
        TextLine firstLine = lines.get(0);
        float rb = firstLine.getBottom();
        // The region ends one fontHeight to the left of the block and covers the block's vertical
        // span.
        float lb = firstLine.left - getInset(true);
        float lt = firstLine.top;
        float fl = aRS == null ? measureTool.getPageHorizontalSpacing() : aRS.bounds.left;

        RemainSpace newSpace = new RemainSpace(this, 2, fl, lt, lb, rb);
        this.floatArea = newSpace;
        this.exclusions.add(newSpace);
    }

    private void placeAfter(RemainSpace aRS) {
        MeasureTool measureTool = MeasureTool.getInstance();
        TextLine lastLine = lines.get(0);
        float rb = lastLine.getBottom();
        // Example: left 20, width 100 and fontHeight 16 start the region at 136. It extends to the
        // region's or the page's right edge.
        float lb = lastLine.left + lastLine.width + getInset(true);
        float maxRight = maxLineWidth + measureTool.getPageHorizontalSpacing();
        float rf = aRS == null ? maxRight : aRS.bounds.right;

        RemainSpace newSpace = new RemainSpace(this, 2, lb, lastLine.top, rf, rb);
        this.floatArea = newSpace;
        this.exclusions.add(newSpace);
    }

    private void positionLine(RemainSpace aRS, float aBottom) {
        TextLine lastLine = null;
        if (this.previousRun != null)
            lastLine = this.previousRun.getLastLine();
        // Alignment 1 places the block at the left edge, 2 at the right edge and 3 in the centre.
        // Any other value leaves its position unchanged.
        if (this.alignment == 1) {
            this.alignEnd(aRS, aBottom, lastLine);
        } else if (this.alignment == 2) {
            this.alignStart(aRS, aBottom, lastLine);
        } else if (this.alignment == 3) {
            this.alignCenter(aRS, aBottom, lastLine);
        }

    }

    /**
     * 从结尾对齐
     */
    private void alignStart(RemainSpace aRS, float aPrevBottom, TextLine aPrevLine) {
        TextLine firstLine = lines.get(0);
        if (aRS != null) {
            // 在已有的空间上对齐
            float dX = aRS.bounds.left + aRS.bounds.width() - firstLine.width;
            firstLine.left = dX;
            firstLine.top = aRS.bounds.top;
            // Inside a region, the block's height plus descent is taken from that region.
            aRS.advanceTop(firstLine.getHeightWithDescent());
        } else {
            MeasureTool measureTool = MeasureTool.getInstance();
            // 空间是撑满正个页面的
            float dX = measureTool.getPageHorizontalSpacing() + maxLineWidth - firstLine.width;
            firstLine.left = dX;
            // Without a previous line, top keeps its default value.
            if (aPrevLine != null) {
                // The block goes below whichever is lower: the previous line or the first region's
                // bottom.
                firstLine.top = aPrevBottom > aPrevLine.getBottom() ? aPrevBottom : aPrevLine.getBottom();
            }

        }
    }

    private void alignCenter(RemainSpace aRS, float aPrevBottom, TextLine aPrevLine) {
        TextLine firstLine = lines.get(0);
        if (aRS != null) {
            // 在已有的空间上对齐
            float dX = aRS.bounds.left + (aRS.bounds.width() - firstLine.width) / 2;
            firstLine.left = dX;
            firstLine.top = aRS.bounds.top;
            aRS.advanceTop(firstLine.getHeightWithDescent());
        } else {
            MeasureTool measureTool = MeasureTool.getInstance();
            float dX = measureTool.getPageHorizontalSpacing() + (maxLineWidth - firstLine.width) / 2;
            firstLine.left = dX;
            if (aPrevLine != null) {
                firstLine.top = aPrevBottom > aPrevLine.getBottom() ? aPrevBottom : aPrevLine.getBottom();
            }

        }

    }

    /**
     * 由开头对齐
     */
    private void alignEnd(RemainSpace aRS, float aPrevBottom, TextLine aPrevLine) {
        TextLine firstLine = lines.get(0);
        if (aRS != null) {
            // 在已有的空间上对齐
            float dX = aRS.bounds.left;
            firstLine.left = dX;
            firstLine.top = aRS.bounds.top;
            aRS.advanceTop(firstLine.getHeightWithDescent());
        } else {
            MeasureTool measureTool = MeasureTool.getInstance();
            // 空间是撑满正个页面的
            float dX = measureTool.getPageHorizontalSpacing();
            firstLine.left = dX;
            if (aPrevLine != null) {
                firstLine.top = aPrevBottom > aPrevLine.getBottom() ? aPrevBottom : aPrevLine.getBottom();
            }
        }

    }

    /**
     * 布局图片
     */
    @Override
    protected void layoutContent() {
        // Clearing the lines makes each layout start from scratch with a single line.
        lines.clear();
        createLine();
        // Read before findFit, which may pop regions from the list.
        float bottom = RemainSpace.bottomOf(exclusions);
        TextLine firstLine = lines.get(0);
        // Regions too small for the block are popped. A null result means the block is placed
        // against the page instead.
        RemainSpace aRS = RemainSpace.findFit(exclusions, firstLine.width, firstLine.height);
        positionLine(aRS, bottom);
        alignAfter(aRS);
    }

    private void createLine() {
        float[] extraWidths = getExtraWidths();
        float contentWidth = extraWidths[0];
        float contentHeight = extraWidths[1];
        TextLine line = new TextLine();
        // The text padding is used both above and below the block.
        line.lineTop = getInset(false);
        line.height = contentHeight;
        line.width = contentWidth;
        // width and contentWidth are equal, so the block has no slack for alignment.
        line.contentWidth = contentWidth;
        line.descent = getInset(false);
        line.owner = this;
        line.startIndex = textStart;
        line.endIndex = textEnd;
        line.index = lines.size();
        lines.add(line);
    }

    private float getInset(boolean aHorizon) {
        MeasureTool measureTool = MeasureTool.getInstance();
        if (aHorizon) {
            // true returns the horizontal gap (fontHeight); false returns the vertical padding.
            return fontHeight;
        } else {
            return measureTool.getTextPadding();
        }
    }

    @Override
    public float[] getExtraWidths() {
        float dWidth = unitSize(unitType);
        if (scaleX < 0)
            scaleX = 1.0f;
        if (scaleY < 0)
            scaleY = 1.0f;
        // Example: unit size 200 at scale 2 by 1 gives 400 by 200. A maximum line width of 300
        // scales this to 300 by 150, and a usable height of 100 scales it again to 200 by 100.
        // Each step keeps the aspect ratio.
        float contentWidth = dWidth * scaleX;
        float contentHeight = dWidth * scaleY;

        float maxLeftWidth = getMaxLineWidth();
        if (contentWidth > maxLeftWidth) {
            // 缩小
            contentHeight = contentHeight * maxLeftWidth / contentWidth;
            contentWidth = maxLeftWidth;
        }

        MeasureTool measureTool = MeasureTool.getInstance();
        float maxHeight = measureTool.getUsableHeight();
        if (contentHeight > maxHeight) {
            contentWidth = contentWidth * maxHeight / contentHeight;
            contentHeight = maxHeight;
        }
        return new float[] { contentWidth, contentHeight };
    }

    public String getImagePath() {
        // Null when the selection range is empty.
        if( this.selectionStart >= this.selectionEnd ) return null;
        return text.substring(this.selectionStart, this.selectionEnd);
    }

    public void setSelection(int aStart, int aEnd) {
        this.selectionStart = aStart;
        this.selectionEnd = aEnd;
    }

    public String measureLineHeight() {
        // The whole run text, or null when the range is empty.
        if (this.textStart >= this.textEnd)
            return null;
        return text.substring(this.textStart, this.textEnd);
    }

    public void setAvailableWidth(float aWidth) {
        // Stores the horizontal scale that getExtraWidths applies to the unit size.
        this.scaleX = aWidth;
    }

    public void setScaleY(float aHeight) {
        this.scaleY = aHeight;
    }

    public boolean isImageLoaded() {
        return this.selected;
    }

    public void setImageLoaded(boolean aSel) {
        this.selected = aSel;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean aMarked) {
        this.marked = aMarked;
    }

    @Override
    public String toString() {
        String str = this.getClass().getSimpleName() + '\n';
        str += "str:图\n";
        str += this.text.substring(this.textStart, this.textEnd) + '\n';
        str += this.getTrailingText() + '\n';
        str += describeLines();
        return str;
    }

}
