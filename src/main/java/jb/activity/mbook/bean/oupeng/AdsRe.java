/*
 * One returned ad: the slot id it fills, its creative groups and its tracking entries.
 */
package jb.activity.mbook.bean.oupeng;

import java.util.List;

public class AdsRe {
    public String adslot_id;
    public List<MetaGroupRe> meta_group;
    public List<AdTrackingRe> ad_tracking;
}
