/*
 * Groups the app, device, network, GPS and ad slot parts under the one object MobBean holds.
 */
package jb.activity.mbook.bean.mobtop;

public class MobData {
    public MobApp app;
    public MobDevice device;
    public Network network;
    public Gps gps;
    public MobAdslot adslot;
}
