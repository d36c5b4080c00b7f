/*
 * Stand-in for the cs ad SDK's MoPub settings, which no registry serves.
 */
package com.cs.bd.ad.sdk;

public class MoPubAdConfig {

    public MoPubAdConfig moPubNativeConfig(MoPubNativeConfig config) {
        return this;
    }
}
