/*
 * Ad slot entry pairing a slot id with a size of the oupeng Screen type.
 */
package jb.activity.mbook.bean.mobtop;

public class MobAdslot {

    public String adslot_id;
    public jb.activity.mbook.bean.oupeng.Screen adslot_size;
}
