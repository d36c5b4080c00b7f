/*
 * Stand-in for the cs ad SDK's load request, which no registry serves. It keeps the listener the
 * answer goes to.
 */
package com.cs.bd.ad.params;

import android.content.Context;

import com.cs.bd.ad.manager.AdSdkManager;
import com.cs.bd.ad.sdk.MoPubAdConfig;

public class AdSdkParamsBuilder {

    public final AdSdkManager.ILoadAdvertDataListener listener;

    private AdSdkParamsBuilder(Builder builder) {
        listener = builder.listener;
    }

    public static class Builder {
        private final AdSdkManager.ILoadAdvertDataListener listener;

        public Builder(Context context, int adPosition, String buyChannel, Integer userFrom, String tab,
                       AdSdkManager.ILoadAdvertDataListener listener) {
            this.listener = listener;
        }

        public Builder buyuserchannel(String channel) {
            return this;
        }

        public Builder cdays(int days) {
            return this;
        }

        public Builder isNeedPreResolve(boolean value) {
            return this;
        }

        public Builder isPreResolveBeforeShow(boolean value) {
            return this;
        }

        public Builder needShownFilter(boolean value) {
            return this;
        }

        public Builder moPubAdConfig(MoPubAdConfig config) {
            return this;
        }

        public AdSdkParamsBuilder build() {
            return new AdSdkParamsBuilder(this);
        }
    }
}
