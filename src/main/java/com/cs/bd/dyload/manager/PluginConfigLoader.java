package com.cs.bd.dyload.manager;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The plugin configurations, by plugin package name.
 */
class PluginConfigLoader {

    /** The app ships no plugin configuration (no dyloadconfig.xml), so no plugin is configured. */
    static Map<String, PluginConfig> load(Context context, boolean autoLoad) {
        return new HashMap<String, PluginConfig>();
    }
}
