package me.weyye.hipermission;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the HiPermission library's (name-obfuscated) request builder, which no registry
 * serves. It shows no explanation screen and asks the system for nothing: each permission the app
 * names is reported granted, then the whole request, so the app goes on as after a grant.
 */
public class a_2 {
    private List<c_2> permissions = new ArrayList<c_2>();

    public static a_2 a(Context context) {
        return new a_2();
    }

    /** The title of the explanation screen. */
    public a_2 a(String title) {
        return this;
    }

    /** The message of the explanation screen. */
    public a_2 b(String message) {
        return this;
    }

    public a_2 a(List<c_2> permissions) {
        this.permissions = permissions;
        return this;
    }

    /** The screen's animation style. */
    public a_2 a(int style) {
        return this;
    }

    /** Starts the request. */
    public void a(b_2 callback) {
        for (int i = 0; i < permissions.size(); i++) {
            callback.b(permissions.get(i).permission, i);
        }
        callback.b();
    }
}
