/*
 * Holds the plain state for one side-menu row: its display fields, the id that SlideMenuAdapter
 * matches in bind and onItemClick, and the view holder that getView stores so the row's view is
 * reused.
 */
package com.obvino.slidemenu;

public class SlideMenuItem {
    private boolean enabled = false;
    /**
     * Written by the holder's setPointVisible each time the dot is shown or hidden.
     */
    private boolean dotShown = false;

    private String title;
    private String itemId;
    private int iconResId;
    private String iconUrl;
    private String subtitle = "";
    /**
     * Set by the adapter's getView when the row is first inflated. While it is non-null, getView
     * returns that holder's view instead of inflating a new one.
     */
    private SlideMenuAdapter.SlideMenuViewHolder holder = null;

    public void setDotShown(boolean shown) {
        dotShown = shown;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }

    public String getItemId() {
        return itemId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public SlideMenuAdapter.SlideMenuViewHolder getHolder() {
        return holder;
    }

    public void setHolder(SlideMenuAdapter.SlideMenuViewHolder holder) {
        this.holder = holder;
    }
}
