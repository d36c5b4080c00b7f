/*
 * Stand-in for the AdMob SDK's native content ad, which no registry serves here. The stand-in ad
 * SDK never hands one out.
 */
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeContentAd extends NativeAd {

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract List<NativeAd.Image> getImages();

    public abstract void destroy();
}
