/*
 * Holds the device identifiers, each as a string, for MobDevice.udid.
 */
package jb.activity.mbook.bean.mobtop;

public class MobUdid {

    public String imei;
    public String mac;
    public String idfa;
    public String android_id;
}
