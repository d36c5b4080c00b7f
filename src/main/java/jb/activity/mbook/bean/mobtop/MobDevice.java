/*
 * Device description for MobData, with numeric OS and device type codes, hardware strings and
 * identifiers grouped in MobUdid.
 */
package jb.activity.mbook.bean.mobtop;

public class MobDevice {
    public int os_type;
    public AppVersion os_version;
    public int device_type;
    public String manufacturer;
    public String model;
    public String board;
    public String hardware;
    public String device;
    public String display;
    public String totalRam;
    public String totalRom;
    public String vendor;
    public MobUdid udid;
    /**
     * Typed as the oupeng Screen, not the Screen class in this package.
     */
    public jb.activity.mbook.bean.oupeng.Screen screen_size;
}
