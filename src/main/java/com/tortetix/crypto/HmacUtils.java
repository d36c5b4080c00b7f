/*
 * Builds initialized javax.crypto Mac objects and computes HMAC-SHA256 digests, turning string
 * inputs into UTF-8 bytes first. Every Mac is created in createMacByName, which turns the checked
 * JCA exceptions into IllegalArgumentException, so callers need no try blocks.
 */
package com.tortetix.crypto;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtils {
    /**
     * A fresh Mac is built on each call, so calls share no Mac state. An IllegalStateException
     * from doFinal is rethrown as IllegalArgumentException.
     */
    public static byte[] computeHmac(byte[] key, byte[] data) {
        try {
            return createHmacSha256Mac(key).doFinal(data);
        } catch (IllegalStateException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Mac createHmacSha256Mac(byte[] key) {
        return createMac(HmacAlgorithm.HMAC_SHA_256, key);
    }

    public static Mac createMac(HmacAlgorithm algorithm, byte[] key) {
        return createMacByName(algorithm.toString(), key);
    }

    public static Mac createMacByName(String algorithmName, byte[] key) {
        // computeHmacOfStrings reaches this check when its key string is null, because toBytes
        // maps null to null.
        if (key == null) {
            throw new IllegalArgumentException("Null key");
        } else {
            try {
                SecretKeySpec signingKey = new SecretKeySpec(key,
                        algorithmName);
                Mac mac = Mac.getInstance(algorithmName);
                mac.init(signingKey);
                return mac;
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalArgumentException(e);
            } catch (InvalidKeyException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    public static byte[] computeHmacOfStrings(String key, String data) {
        return computeHmac(toUtf8Bytes(key), toUtf8Bytes(data));
    }

    private static byte[] toBytes(String str, Charset encoding) {
        return str == null ? null : str.getBytes(encoding);
    }

    public static byte[] toUtf8Bytes(String str) {
        return toBytes(str, Charset.forName("UTF-8"));
    }
}
