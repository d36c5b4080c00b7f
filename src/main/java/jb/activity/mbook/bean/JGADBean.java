/*
 * An ad response holding a return code, ad count and id, plus AdContent entries, each with image,
 * text, click link and lists of tracking URLs.
 */
package jb.activity.mbook.bean;

import java.util.List;

public class JGADBean {

    public String returncode;
    public String adnum;
    //广告id
    public String adid;
    public List<AdContent> ads;

    public class AdContent{
        //图片地址
        public String imgurl;
        public String displaytext;
        public String displaytitle;
        //链接地址
        public String clickurl;

        public List<String> imgtracking;
        public List<String> thclkurl;
    }

}
