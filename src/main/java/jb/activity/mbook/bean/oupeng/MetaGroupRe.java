/*
 * One creative group: title, media, interaction and material types, and a click URL.
 */
package jb.activity.mbook.bean.oupeng;

public class MetaGroupRe {
    public String title;
    public String interaction_type;
    public String media;
    public String material_type;
    public String clk_url;
}
