package com.cs.statistic.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the statistics SDK's id store, which no registry serves: a preferences file of
 * this app. There is no other app's statistics provider to ask, so none is available.
 */
public class IdPreferences {

    private final SharedPreferences prefs;

    public IdPreferences(Context context) {
        prefs = context.getSharedPreferences("statistics_ids", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getCachedGoId() {
        return getString("go_id");
    }

    public String getCachedGaId() {
        return getString("ga_id");
    }

    public String queryFromProvider(Context context, String key) {
        return null;
    }

    public static boolean isProviderAvailable(Context context) {
        return false;
    }
}
