/*
 * Stand-in for the VasSonic session client (not served; the app's code never names this type,
 * only extends it and calls it through the session): a() answers a resource request, b() is told
 * that a page finished.
 */
package com.tencent.b.a;

public abstract class SessionClient {

    /** A cached answer for the url: none. */
    public Object a(String url) {
        return null;
    }

    /** The page at url finished loading. */
    public void b(String url) {
    }
}
