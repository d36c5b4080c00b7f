/*
 * Stand-in for the MoPub ad SDK's banner view, which no registry serves. The stand-in ad SDK never
 * hands one out.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

    public MoPubView(Context context) {
        super(context);
    }

    public void destroy() {
    }
}
