package com.d.a;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK's (name-obfuscated) entry, which no registry serves. There
 * is no analytics server: setup and page visits are taken and dropped.
 */
public class b_2 {

    /**
     * Setup: context, app key and channel.
     */
    public static class b_3 {
        public b_3(Context context, String appKey, String channel) {
        }
    }

    public static void a(b_3 config) {
    }

    /**
     * A screen comes to the front.
     */
    public static void b(Context context) {
    }

    /**
     * A screen leaves the front.
     */
    public static void a(Context context) {
    }
}
