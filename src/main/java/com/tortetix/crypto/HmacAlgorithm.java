/*
 * Maps each supported HMAC variant to the JCA algorithm name that toString returns.
 */
package com.tortetix.crypto;

public enum HmacAlgorithm {
    HMAC_SHA_256("HmacSHA256");

    private final String algorithmName;

    HmacAlgorithm(String algorithmName) {
        this.algorithmName = algorithmName;
    }

    @Override
    public String toString() {
        return this.algorithmName;
    }
}
