/*
 * Stand-in for the VasSonic session config (ProGuard name o; not served), with its builder a_2.
 */
package com.tencent.b.a;

public class o {

    public static class a_2 {
        private boolean flag;

        /** A switch of the session config (kept, not used). */
        public a_2 a(boolean flag) {
            this.flag = flag;
            return this;
        }

        /** Builds the config. */
        public o a() {
            return new o();
        }
    }
}
