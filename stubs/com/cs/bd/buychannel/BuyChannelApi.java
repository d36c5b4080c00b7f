package com.cs.bd.buychannel;

import android.content.Context;

/**
 * Stand-in for the buy-channel SDK's entry point, which no registry serves. It asks no server
 * where the install came from: every install is organic (not from a paid campaign).
 */
public class BuyChannelApi {

    private static final BuyChannelBean ORGANIC = new BuyChannelBean();

    public static void preInit(boolean isMainProcess, Context context) {
    }

    public static void setDebugMode() {
    }

    public static void init(Context context, BuySdkInitParams params) {
    }

    /**
     * The listener hears the channel at once, since it never changes.
     */
    public static void registerBuyChannelListener(Context context, BuyChannelUpdateListener listener) {
        listener.onBuyChannelUpdate(ORGANIC.e());
    }

    public static BuyChannelBean getBuyChannelBean(Context context) {
        return ORGANIC;
    }
}
