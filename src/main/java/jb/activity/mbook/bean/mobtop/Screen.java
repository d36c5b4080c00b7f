/*
 * Float width and height; MobAdslot and MobDevice refer to the oupeng Screen rather than this
 * class.
 */
package jb.activity.mbook.bean.mobtop;

public class Screen {
    public float width;
    public float height;
}
