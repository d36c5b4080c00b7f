/*
 * Stand-in for the AdMob SDK's interstitial ad, which no registry serves here. The stand-in ad SDK
 * never hands one out.
 */
package com.google.android.gms.ads;

public class InterstitialAd {

    public void show() {
    }

    public void setAdListener(AdListener listener) {
    }
}
