package jb.activity.mbook.bean;

/**
 * An ad or start-screen offer from the server: its picture, where a tap goes, and the addresses
 * that count its showing and its click.
 */
public class ApiReBean {
    public String imgurl;
    public String gotourl;
    public String click_url;
    public String count_url;
}
