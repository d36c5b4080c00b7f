/*
 * Top-level object of the mobtop tree: a token and a signature alongside the MobData payload.
 */
package jb.activity.mbook.bean.mobtop;

public class MobBean {

    public String apptoken;
    public String sign;
    public MobData data;
}
