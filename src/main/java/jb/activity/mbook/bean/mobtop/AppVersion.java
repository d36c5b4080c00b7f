/*
 * Plain holder for a three-part version number: major, minor and micro.
 */
package jb.activity.mbook.bean.mobtop;

public class AppVersion {
    public int major;
    public int minor;
    public int micro;
}
