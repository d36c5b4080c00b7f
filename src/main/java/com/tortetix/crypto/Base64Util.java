package com.tortetix.crypto;

import android.util.Base64;

/**
 * Base64 for the pay SDK: signatures, the Basic auth header and the device field.
 */
public class Base64Util {

    /** Standard alphabet with padding, on one line. */
    public static String encodeToString(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * chunked breaks the output into lines of 76 characters ending in CRLF; urlSafe uses '-' and
     * '_' for '+' and '/' and leaves out the padding.
     */
    public static byte[] encode(byte[] data, boolean chunked, boolean urlSafe) {
        int flags = chunked ? Base64.CRLF : Base64.NO_WRAP;
        if (urlSafe) {
            flags |= Base64.URL_SAFE | Base64.NO_PADDING;
        }
        return Base64.encode(data, flags);
    }
}
