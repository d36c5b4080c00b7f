/*
 * Stand-in for the AdMob SDK's rewarded video ad, which no registry serves here. The stand-in ad
 * SDK never hands one out.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

public interface RewardedVideoAd {

    boolean isLoaded();

    void show();

    void destroy(Context context);
}
