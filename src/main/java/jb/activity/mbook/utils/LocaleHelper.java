/*
 * Resolves the device's current locale once and caches it, mapping zh-CN and zh-TW to the
 * simplified and traditional Chinese constants and anything else to the JVM default. A lazily
 * created singleton holds the cache, and resetLocale clears it so the next getLocale reads the
 * system again. On Android N and later the system LocaleList is captured at construction and on
 * reset, while older versions read the app configuration's single locale.
 */
package jb.activity.mbook.utils;

import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

import jb.activity.mbook.BurnApp;

public class LocaleHelper {
    private Locale cachedLocale;
    private LocaleList localeList;
    private static LocaleHelper instance;

    private LocaleHelper() {
        //default system locale
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            localeList = LocaleList.getDefault();
        }
    }

    public static LocaleHelper getInstance() {
        // Creation is synchronized so concurrent first calls build a single instance.
        synchronized (LocaleHelper.class) {
            if (instance == null) {
                instance = new LocaleHelper();
            }
        }

        return instance;
    }

    /**
     * 获取android自带的当前语言环境
     * @return  当前语言
     */
    public Locale getLocale() {
        if (cachedLocale != null)
            return cachedLocale;

        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // An empty or missing list falls back to the first locale of the app's own
            // configuration, and the list is refreshed for later use.
            if (localeList != null && localeList.size() > 0)
                locale = localeList.get(0);
            else {
                localeList = LocaleList.getDefault();
                locale = BurnApp.getInstance()
                        .getResources()
                        .getConfiguration()
                        .getLocales()
                        .get(0);
            }
        }
        else {
            locale = BurnApp.getInstance()
                    .getResources()
                    .getConfiguration()
                    .locale;
        }

        // Builds a language-country key: zh with TW gives "zh-TW"; a locale with no country gives
        // e.g. "en-", which falls to the default branch.
        String language = locale.getLanguage() + "-" + locale.getCountry();
        if ("zh-CN".equals(language)) {
            cachedLocale = Locale.SIMPLIFIED_CHINESE;
        }
        else if ("zh-TW".equals(language)) {
            cachedLocale = Locale.TRADITIONAL_CHINESE;
        }
        else {
            cachedLocale = Locale.getDefault();
        }

        return cachedLocale;
    }

    /**
     * The next getLocale re-resolves from the system's default locale list, captured again here.
     */
    public void resetLocale() {
        cachedLocale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            localeList = LocaleList.getDefault();
        }
    }
}
