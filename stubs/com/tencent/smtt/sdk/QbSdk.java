package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * Stand-in for the X5 web engine's setup entry, which no registry serves. There is no X5 engine
 * to download or install: web pages use the system android.webkit WebView, so the listener
 * would never be called and is not kept.
 */
public class QbSdk {

    /**
     * Told when the engine is ready; the stand-in calls nothing on it.
     */
    public interface PreInitCallback {
    }

    public static void setTbsListener(TbsListener listener) {
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
    }
}
