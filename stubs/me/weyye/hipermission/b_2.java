package me.weyye.hipermission;

/**
 * Stand-in for the HiPermission library's (name-obfuscated) result callback, which no registry
 * serves: a() the request was closed, b() every permission is granted, a(permission, position)
 * one was denied, b(permission, position) one was granted.
 */
public interface b_2 {
    void a();

    void b();

    void a(String permission, int position);

    void b(String permission, int position);
}
