/*
 * Stand-in for the MoPub ad SDK's native-ad renderer, which no registry serves.
 */
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
