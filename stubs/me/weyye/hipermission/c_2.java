package me.weyye.hipermission;

/**
 * Stand-in for the HiPermission library's (name-obfuscated) permission item, which no registry
 * serves: a permission, the name shown for it and its icon.
 */
public class c_2 {
    public String permission;
    public String name;
    public int icon;

    public c_2(String permission, String name, int icon) {
        this.permission = permission;
        this.name = name;
        this.icon = icon;
    }
}
