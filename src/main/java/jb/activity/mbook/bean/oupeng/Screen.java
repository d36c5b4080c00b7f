/*
 * Float width and height, also used by the mobtop MobAdslot and MobDevice.
 */
package jb.activity.mbook.bean.oupeng;

public class Screen {
    public float width;
    public float height;
}
