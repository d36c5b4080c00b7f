package com.cs.bd.buychannel;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the buy-channel SDK's settings, which no registry serves: its preferences file.
 */
public class BuyChannelSettings {

    private static BuyChannelSettings instance;

    public static synchronized BuyChannelSettings getInstance(Context context) {
        if (instance == null) {
            instance = new BuyChannelSettings();
        }
        return instance;
    }

    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("buychannel", Context.MODE_PRIVATE);
    }
}
