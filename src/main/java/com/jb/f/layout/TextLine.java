/*
 * One laid-out line: the range [startIndex, endIndex) of its owning run's text, plus its geometry.
 * Its vertical extent runs from top to top + height + descent.
 */
package com.jb.f.layout;

import java.util.List;

public class TextLine {
    public List<TextLine> children;
    public float left, top;
    public int startIndex = 0, endIndex = 0, index = -1;
    public TextRun owner = null;
    public List<Word> marks = null;
    public float extraTop = 0f;
    public float height = 0f;
    public float lineTop = 0f;
    public float descent = 0f;
    public float leadingIndent = 0f;
    public float trailingIndent = 0f;
    public float contentWidth;
    public float width;
    public float fontSize = 0f;

    @Override
    public String toString() {
        String str = "Line:";
        if (this.owner != null) {
            str += getText();
            str += '\n';
        }
        return str;
    }

    /**
     * Returns "" after printing the stack trace when the owner is null or the indices are out of
     * range.
     */
    public String getText() {
        String s = "";
        try {
            return this.owner.getText().substring(this.startIndex,
                    this.endIndex);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return s;
    }

    public float getBottom() {
        return this.top + this.height + this.descent;
    }

    /**
     * 返回包含基线的高度
     */
    public float getHeightWithDescent() {
        return this.height + this.descent;
    }

    /**
     * 是否包含该点
     */
    public boolean contains(float aX, float aY) {
        // The horizontal test uses contentWidth, not width, and all edges are inclusive.
        return aX >= left && aX <= (left + contentWidth) && aY >= top
                && aY <= top + height + descent;
    }
}
