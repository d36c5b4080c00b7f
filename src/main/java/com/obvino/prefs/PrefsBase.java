/*
 * Base for the preference stores. It holds a SharedPreferences handle that each subclass opens in
 * its own init, put methods that commit immediately, and get methods that fall back to the default
 * and store it when a read throws.
 */
package com.obvino.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsBase {

    protected SharedPreferences prefs;
    /**
     * Static, so every subclass that calls super.init shares the most recently set application
     * context.
     */
    protected static Context appContext;

    public void init(final Context context) {
        appContext = context.getApplicationContext();
    }

    public void putBoolean(final String prefKey, final Boolean prefValue) {
        prefs.edit().putBoolean(prefKey, prefValue).commit();
    }

    public void putInt(final String prefKey, final int prefValue) {
        prefs.edit().putInt(prefKey, prefValue).commit();
    }

    public void putLong(final String prefKey, final long prefValue) {
        prefs.edit().putLong(prefKey, prefValue).commit();
    }

    public void putString(final String prefKey, final String prefValue) {
        prefs.edit().putString(prefKey, prefValue).commit();
    }

    /**
     * If the read throws, for example because the key holds a value of another type, the default
     * overwrites the stored value and is returned.
     */
    public Boolean getBoolean(final String key, final Boolean defVal) {
        try {
            return prefs.getBoolean(key, defVal);
        } catch (final Exception e) {
            putBoolean(key, defVal);
            return defVal;
        }
    }

    public int getInt(final String key, final int defVal) {
        try {
            return prefs.getInt(key, defVal);
        } catch (final Exception e) {
            putInt(key, defVal);
            return defVal;
        }
    }

    public String getString(final String key, final String defVal) {
        try {
            return prefs.getString(key, defVal);
        } catch (final Exception e) {
            putString(key, defVal);
            return defVal;
        }
    }
}
