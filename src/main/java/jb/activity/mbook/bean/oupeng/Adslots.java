/*
 * Requested ad slot with an id, a size and a count, listed in OuPengBean.adslots.
 */
package jb.activity.mbook.bean.oupeng;

public class Adslots {
    public String id;
    public Screen size;
    public int count;
}
