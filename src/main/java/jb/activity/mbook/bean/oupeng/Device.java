/*
 * Device fields for OuPengBean; unlike MobDevice, connection type and operator are strings and
 * identifiers sit at top level.
 */
package jb.activity.mbook.bean.oupeng;

public class Device {
    public String os;
    public Version os_version;
    public String model;
    public String vendor;
    public String imei;
    public String android_id;
    public String ip;
    public String connection_type;
    public String operator_id;
    public Screen screen_size;
}
