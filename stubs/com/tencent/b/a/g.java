/*
 * Stand-in for the VasSonic web cache engine (ProGuard name g; not served). It keeps no sessions:
 * a() (createSession) gives null, so the web screens load their pages straight into the web view.
 */
package com.tencent.b.a;

public class g {

    private static g instance;

    /** Whether the engine was made. */
    public static synchronized boolean b() {
        return instance != null;
    }

    /** Makes the engine once, with the app's runtime and a config. */
    public static synchronized g a(Object runtime, c_2 config) {
        if (instance == null) {
            instance = new g();
        }
        return instance;
    }

    /** The engine made by a(runtime, config). */
    public static synchronized g a() {
        if (instance == null) {
            throw new IllegalStateException("the web cache engine was not made");
        }
        return instance;
    }

    /** A cache session for the url: none here. */
    public l a(String url, o config) {
        return null;
    }
}
