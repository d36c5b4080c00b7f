package jb.activity.mbook.widget.supergridview;

/**
 * Kinds of position in a grid with header and footer rows.
 */
public class HeaderFooterItems {
    /**
     * NORMAL: an adapter item; HEADERITEM / FOOTERITEM: a cell of a header or footer row;
     * HEADERVIEW / FOOTERVIEW: a full-width header or footer view.
     */
    public enum ItemType {
        NORMAL, HEADERITEM, FOOTERITEM, HEADERVIEW, FOOTERVIEW
    }
}
