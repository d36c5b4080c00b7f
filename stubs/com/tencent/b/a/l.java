/*
 * Stand-in for a VasSonic cache session (ProGuard name l; not served). The engine stand-in never
 * makes one; this holds the client bound to it.
 */
package com.tencent.b.a;

public class l {

    private SessionClient client;

    /** Binds the client that loads the session's page into a web view. */
    public boolean a(SessionClient client) {
        this.client = client;
        return true;
    }

    /** The bound client. */
    public SessionClient o() {
        return client;
    }
}
