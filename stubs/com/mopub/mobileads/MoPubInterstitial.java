/*
 * Stand-in for the MoPub ad SDK's interstitial ad, which no registry serves. The stand-in ad SDK
 * never hands one out.
 */
package com.mopub.mobileads;

public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    public boolean show() {
        return false;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
    }

    public void destroy() {
    }
}
