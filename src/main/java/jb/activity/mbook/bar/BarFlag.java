/*
 * Chooses which system bars to hide or show; BarParams starts at FLAG_SHOW_BAR.
 */
package jb.activity.mbook.bar;

public enum BarFlag {
    FLAG_HIDE_STATUS_BAR,
    FLAG_HIDE_NAVIGATION_BAR,
    FLAG_HIDE_BAR,
    FLAG_SHOW_BAR
}
