/*
 * Response object holding a request id, an int error code and the list of returned ads.
 */
package jb.activity.mbook.bean.oupeng;

import java.util.List;

public class OuPengReBean {
    public String request_id;
    public int error_code;
    public List<AdsRe> ads;
}
