/*
 * Two-part version number; unlike mobtop AppVersion it has no micro part.
 */
package jb.activity.mbook.bean.oupeng;

public class Version {
    public int major;
    public int minor;
}
