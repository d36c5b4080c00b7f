/*
 * Stand-in for the cs ad SDK's entry point, which no registry serves. There is no ad server: every
 * load reports "no ad available" to the caller's listener, so the app shows no ad and goes on.
 */
package com.cs.bd.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.cs.bd.ad.params.AdSdkParamsBuilder;
import com.cs.bd.ad.params.ClientParams;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdWrapper;

public class AdSdkApi {

    /** The SDK's error code for "no ad to show". */
    public static final int NO_AD = 16;

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void initSDK(Context context, String processName, String userId, String googleId,
                               String channel, ClientParams params) {
    }

    /** Answers on the main thread, as the SDK does once its request is over. */
    public static void loadAdBean(final AdSdkParamsBuilder params) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                params.listener.onAdFail(NO_AD);
            }
        });
    }

    public static void sdkAdShowStatistic(Context context, BaseModuleDataItemBean module,
                                          SdkAdSourceAdWrapper wrapper, String tab) {
    }

    public static void sdkAdClickStatistic(Context context, BaseModuleDataItemBean module,
                                           SdkAdSourceAdWrapper wrapper, String tab) {
    }
}
