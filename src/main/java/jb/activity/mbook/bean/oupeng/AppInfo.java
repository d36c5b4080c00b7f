/*
 * Identifies the requesting app by package name and channel id.
 */
package jb.activity.mbook.bean.oupeng;

public class AppInfo {
    public String app_package_name;
    public String channel_id;
}
