/*
 * Lays out child runs side by side inside one rectangular root line and then positions that
 * rectangle on the page. layoutContent runs these steps in order: choose the top from the outer
 * exclusions and the previous run, size the width, lay out the children in local coordinates
 * through layoutAll with their own exclusions list, size the height, pick a fitting float space
 * from the outer exclusions, align the rectangle, optionally reserve a float area beside it, then
 * shift every child line into absolute position. Because getLastLine returns rootLine, earlier and
 * later runs see the whole group as a single line.
 */
package com.jb.f.layout;

import com.jb.page.MeasureTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 段落分组，负责其子段落的并排布局。
 */
public class TextRunGroup extends TextRun {
    protected List<TextRun> children;
    protected int childAlignment;
    /**
     * A value of -1 selects the full-screen variants in computeRootWidth, placeLines and
     * computeVerticalOffset and disables adjacent floats.
     */
    private float childWidthRatio, childHeightRatio;

    @Override
    public void attachTo(TextBlock context, int blockIndex) {
        super.attachTo(context, blockIndex);
        for (TextRun child : children) {
            // Children all get block index 0, so they share the group's context but not its
            // position in the block.
            child.attachTo(context, 0);
        }
    }

    protected TextRunGroup() {
        // The group holds no text span of its own, so rootLine covers [0, 0) until textStart or
        // textEnd are set elsewhere.
        super(null, 0, 0);
    }

    @Override
    protected void layoutContent() {
        rootLine = new TextLine();
        rootLine.children = new ArrayList<>();
        rootLine.owner = this;
        rootLine.index = 0;
        rootLine.startIndex = textStart;
        rootLine.endIndex = textEnd;
        // The top is set before the width: it is the lower of the outer exclusions' bottom and the
        // previous run's last line bottom (see computeWidth).
        rootLine.top = computeWidth();
        lines.add(rootLine);
        computeRootWidth();
        // 在分组宽度内布局子段落
        List<RemainSpace> retList = layoutAll(children, availableWidth, rootLine.width);
        float maxBottom = maxChildHeight();
        placeLines(retList, maxBottom);
        // Starting top used by the alignment helpers when no float space fits.
        float startLeft = RemainSpace.bottomOf(exclusions);
        // 查找可容纳分组的浮动空间
        RemainSpace fit = RemainSpace.findFit(exclusions, rootLine.width, rootLine.height);
        alignLine(fit, startLeft);
        addAdjacentFloat(fit);
        MeasureTool tool = MeasureTool.getInstance();
        // Child lines already include the page margin, so only the group's offset beyond it is
        // added.
        float offsetX = rootLine.left - tool.getPageHorizontalSpacing();
        float offsetY = rootLine.top + computeVerticalOffset(maxBottom);
        // 重新调整子段落的绝对位置
        shiftChildren(offsetX, offsetY);
    }

    private float computeVerticalOffset(float maxBottom) {
        float offs = 0f;
        if (rootLine.height > maxBottom) {
            // Alignment 3 centres children vertically and 2 bottom-aligns them: height 200 with
            // content bottom 120 gives offsets 40 and 80.
            if (childAlignment == 3) {
                offs = (rootLine.height - maxBottom) / 2;
            } else if (childAlignment == 2) {
                offs = rootLine.height - maxBottom;
            }
        }
        if (childHeightRatio == -1f) {
            offs -= MeasureTool.getInstance().getHeaderBottom();
        }
        return offs;
    }

    protected void shiftChildren(float dx, float dy) {
        for (TextRun child : children) {
            for (TextLine line : child.lines) {
                line.left += dx;
                line.top += dy;
                // Only two levels are moved; deeper descendants of child lines are not shifted
                // here.
                if (line.children == null) continue;
                // 双层结构移动
                for (TextLine second : line.children) {
                    second.left += dx;
                    second.top += dy;
                }
            }
        }
    }

    private void computeRootWidth() {
        MeasureTool tool = MeasureTool.getInstance();
        if (childWidthRatio == -1f) {
            rootLine.width = tool.getScreenWidth();
        } else {
            // Unit type 2 uses the smaller screen side: ratio 0.5 on a 1080 × 1920 screen gives
            // 540, raised to a child's minimum of 600, then capped at maxLineWidth.
            rootLine.width = toPixels(2, childWidthRatio);
            // 宽度不能小于子项的最大宽度
            float width = maxExtraWidth();
            if (rootLine.width < width) rootLine.width = width;
            // 不能大于允许的最大宽度
            if (rootLine.width > maxLineWidth) rootLine.width = maxLineWidth;
        }
    }

    private float maxExtraWidth() {
        float maxWidth = 0f;
        for (TextRun child : children) {
            float[] widths = child.getExtraWidths();
            if (widths == null) continue;
            if (maxWidth < widths[0]) {
                maxWidth = widths[0];
            }
        }
        return maxWidth;
    }

    private float maxChildHeight() {
        float maxBottom = 0;
        float bottom = 0;
        for (TextRun child : children) {
            TextLine childLine = child.getLastLine();
            // A child without a last line reuses the previous child's bottom, which cannot raise
            // the maximum.
            if (childLine != null) bottom = childLine.getBottom();
            if (bottom > maxBottom) maxBottom = bottom;
        }
        return maxBottom;
    }

    private void placeLines(List<RemainSpace> leftLines, float maxBottom) {
        MeasureTool tool = MeasureTool.getInstance();
        // With no leftover float spaces from the children the height is their lowest bottom;
        // otherwise it is the bottom of the first remaining space.
        if (leftLines.size() == 0) {
            rootLine.height = maxBottom;
        } else {
            RemainSpace fit = leftLines.get(0);
            rootLine.height = fit.bounds.bottom;
        }
        float height;
        if (childHeightRatio == -1f) {
            height = tool.getScreenHeight();
        } else {
            // The height ratio scales screen width, not height: ratio 0.25 on a 1080-wide screen
            // gives a minimum of 270.
            height = tool.getScreenWidth() * childHeightRatio;
        }
        rootLine.height = Math.max(rootLine.height, height);
        height = tool.getScreenHeight();
        // 不能大于可用的最大高度
        if (rootLine.height > height) rootLine.height = height;
    }

    private void alignLine(RemainSpace fit, float startLeft) {
        TextLine previousLine = null;
        if (previousRun != null) {
            previousLine = previousRun.getLastLine();
        }
        if (alignment == 1) {// 左对齐
            placeLeftAligned(fit, startLeft, previousLine);
        } else if (alignment == 2) {// 右对齐
            placeRightAligned(fit, startLeft, previousLine);
        } else if (alignment == 3) {// 居中
            placeCentered(fit, startLeft, previousLine);
        }
    }

    private void placeRightAligned(RemainSpace fit, float startLeft, TextLine previousLine) {
        if (fit != null) {
            // Inside a fit the group is flush with the fit's right edge; the fit's top then
            // advances by the group height so later groups stack below.
            rootLine.left = fit.bounds.left + fit.bounds.width() - rootLine.width;
            rootLine.top = fit.bounds.top;
            // 向底部推进一段距离
            fit.advanceTop(rootLine.height);
        } else {
            float pageMargin = MeasureTool.getInstance().getPageHorizontalSpacing();
            rootLine.left = pageMargin + maxLineWidth - rootLine.width;
            if (previousLine != null) {
                // 取较大值
                if (startLeft > previousLine.getBottom()) {
                    rootLine.top = startLeft;
                } else {
                    rootLine.top = previousLine.getBottom();
                }
            }
        }
    }

    private void placeCentered(RemainSpace fit, float startLeft, TextLine previousLine) {
        if (fit != null) {
            // Centred in the fit: fit width 600 and group width 400 put the left edge 100 past the
            // fit's left.
            rootLine.left = fit.bounds.left + (fit.bounds.width() - rootLine.width) / 2f;
            rootLine.top = fit.bounds.top;
            // 向底部推进一段距离
            fit.advanceTop(rootLine.height);
        } else {
            float pageMargin = MeasureTool.getInstance().getPageHorizontalSpacing();
            rootLine.left = pageMargin + (maxLineWidth - rootLine.width) / 2f;
            if (previousLine != null) {
                // 取较大值
                if (startLeft > previousLine.getBottom()) {
                    rootLine.top = startLeft;
                } else {
                    rootLine.top = previousLine.getBottom();
                }
            }
        }
    }

    private void placeLeftAligned(RemainSpace fit, float startLeft, TextLine previousLine) {
        if (fit != null) {
            rootLine.left = fit.bounds.left;
            rootLine.top = fit.bounds.top;
            // 向底部推进一段距离
            fit.advanceTop(rootLine.height);
        } else {
            rootLine.left = MeasureTool.getInstance().getPageHorizontalSpacing();
            if (previousLine != null) {
                // 取较大值
                if (startLeft > previousLine.getBottom()) {
                    rootLine.top = startLeft;
                } else {
                    rootLine.top = previousLine.getBottom();
                }
            }
        }
    }

    private void addAdjacentFloat(RemainSpace fit) {
        // Floats are reserved only when hasFloats is set, the group is not centred and its height
        // ratio is not -1.
        if (!hasFloats
                // 居中时无法分配浮动区域
                || alignment == 3
                || childHeightRatio == -1f) {
            return;
        }
        if (alignment == 1) {// 左对齐，将右侧分割为浮动区域
            addRightFloat(fit);
        } else if (alignment == 2) {// 右对齐，将左侧分割为浮动区域
            addLeftFloat(fit);
        }
    }

    @Override
    public void setText(String str) {
        super.setText(str);
        for (TextRun child : children) {
            child.setText(str);
        }
    }

    // 在分组左侧留出浮动区域
    private void addLeftFloat(RemainSpace fit) {
        MeasureTool tool = MeasureTool.getInstance();
        float bottom = rootLine.getBottom();
        // The float spans the group's full height and ends textPadding short of the group's left
        // edge.
        float right = rootLine.left - tool.getTextPadding();
        float top = rootLine.top;
        float left;
        if (fit == null) {
            left = tool.getPageHorizontalSpacing();
        } else {
            left = fit.bounds.left;
        }
        // The float area is tagged with kind 2 and added to the shared outer exclusions, so later
        // runs in the same pass can flow beside the group.
        floatArea = new RemainSpace(this, 2, left, top, right, bottom);
        exclusions.add(floatArea);
    }

    // 在分组右侧留出浮动区域
    private void addRightFloat(RemainSpace fit) {
        MeasureTool tool = MeasureTool.getInstance();
        float bottom = rootLine.getBottom();
        float left = rootLine.left + rootLine.width + tool.getTextPadding();
        float top = rootLine.top;
        float right;
        if (fit == null) {
            // Without a fit the float reaches the right edge of the content area, which is page
            // margin plus maxLineWidth.
            right = maxLineWidth + tool.getPageHorizontalSpacing();
        } else {
            right = fit.bounds.right;
        }
        floatArea = new RemainSpace(this, 2, left, top, right, bottom);
        exclusions.add(floatArea);
    }

    /**
     * Returns a top position, not a width: the larger of the outer exclusions' bottom and the
     * previous run's last line bottom.
     */
    private float computeWidth() {
        float width = RemainSpace.bottomOf(exclusions);
        TextLine previousLine = null;
        if (previousRun != null) {
            previousLine = previousRun.getLastLine();
        }
        if (previousLine != null) {
            if (!(width > previousLine.getBottom())) {
                width = previousLine.getBottom();
            }
        }
        return width;
    }

    @Override
    protected TextLine getLastLine() {
        // Exposes the whole group as one line to adjacency and chain lookups; it is null before
        // the first layout.
        return rootLine;
    }

    public List<TextRun> measureMaxWidth() {
        return children;
    }

    @Override
    public boolean hasTrailingText() {
        // A group not yet laid out reports no trailing text even if a child has some.
        if (rootLine == null) return false;
        for (TextRun run : children) {
            if (run.hasTrailingText()) return true;
        }
        return false;
    }

    @Override
    public String toString() {
        String ret = this.getClass().getSimpleName() + "\n";
        Iterator<TextRun> iterator = children.iterator();
        while (iterator.hasNext()) {
            ret += iterator.next().toString();
        }
        return ret;
    }
}
