/*
 * Stand-in for the AdMob SDK's banner view, which no registry serves here. The stand-in ad SDK
 * never hands one out.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void destroy() {
    }
}
