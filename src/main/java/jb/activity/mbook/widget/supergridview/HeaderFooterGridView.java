package jb.activity.mbook.widget.supergridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import jb.activity.mbook.widget.supergridview.HeaderFooterItems.ItemType;

/**
 * GridView whose layout figures the grid animations read. It has no header or footer rows yet, so
 * every position is a NORMAL item.
 */
public class HeaderFooterGridView extends GridView {

    public HeaderFooterGridView(Context context) {
        super(context);
    }

    public HeaderFooterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemType getItemType(int position) {
        return ItemType.NORMAL;
    }

    public int getNumColumnsCompat() {
        return getNumColumns();
    }

    public int getColumnWidthCompat() {
        return getColumnWidth();
    }

    public int getHorizontalSpacingCompat() {
        return getHorizontalSpacing();
    }

    public int getVerticalSpacingCompat() {
        return getVerticalSpacing();
    }
}
