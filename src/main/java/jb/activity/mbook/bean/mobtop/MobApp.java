/*
 * Wraps an AppVersion as the app part of MobData.
 */
package jb.activity.mbook.bean.mobtop;

public class MobApp {
    public AppVersion app_version;
}
