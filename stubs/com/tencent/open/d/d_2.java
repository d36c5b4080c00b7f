package com.tencent.open.d;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the QQ SDK's (name-obfuscated) globals, which no registry serves: the application
 * context it is given and preferences files read through it.
 */
public class d_2 {

    private static Context context;

    public static void a(Context context) {
        d_2.context = context.getApplicationContext();
    }

    public static SharedPreferences a(String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
