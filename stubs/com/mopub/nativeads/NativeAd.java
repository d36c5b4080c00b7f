/*
 * Stand-in for the MoPub ad SDK's native ad, which no registry serves. The stand-in ad SDK never
 * hands one out.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class NativeAd {

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    public View createAdView(Context context, ViewGroup parent) {
        return new View(context);
    }

    public void renderAdView(View view) {
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
    }

    public void prepare(View view) {
    }

    public void destroy() {
    }
}
