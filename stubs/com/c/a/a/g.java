package com.c.a.a;

import android.content.Context;

/**
 * Stand-in for the (name-obfuscated) reader of the channel written into the installed package,
 * which no registry serves. The stand-in package carries no channel, so it reads none.
 */
public class g {

    public static String a(Context context) {
        return null;
    }
}
