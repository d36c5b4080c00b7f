/*
 * Stand-in for the cs ad SDK's MoPub native-ad settings, which no registry serves.
 */
package com.cs.bd.ad.sdk;

import com.mopub.nativeads.MoPubStaticNativeAdRenderer;

public class MoPubNativeConfig {

    public MoPubNativeConfig(MoPubStaticNativeAdRenderer renderer, Object requestParameters) {
    }
}
