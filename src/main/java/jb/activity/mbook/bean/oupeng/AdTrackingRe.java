/*
 * Names one tracking event and the list of URLs attached to it in an AdsRe.
 */
package jb.activity.mbook.bean.oupeng;

import java.util.List;

public class AdTrackingRe {
    public String tracking_event;
    public List<String> tracking_url;
}
