/*
 * Stand-in for the VasSonic engine config (ProGuard name c; not served), with its builder a_2.
 */
package com.tencent.b.a;

public class c_2 {

    public static class a_2 {
        /** Builds the config. */
        public c_2 a() {
            return new c_2();
        }
    }
}
