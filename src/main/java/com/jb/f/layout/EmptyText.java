/*
 * A horizontal run created with no text and an empty range. It always reports trailing text, and
 * can return the substring between its selection bounds.
 */
package com.jb.f.layout;

/**
 * 表示空行
 */
public class EmptyText extends HorizontalText {
    private int selectionStart;
    private int selectionEnd;

    public String measureMaxWidth() {
        if (this.selectionStart >= this.selectionEnd)
            return null;
        return text.substring(this.selectionStart, this.selectionEnd);
    }

    @Override
    public boolean hasTrailingText() {
        return true;
    }

    protected EmptyText() {
        super(null, 0, 0);
    }

}
