package com.cs.bd.dyload.manager;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

/**
 * Makes the PluginInfo of a plugin file.
 */
class PluginFactory {

    static PluginInfo create(Context context, File file, PackageInfo packageInfo, PluginConfig config) {
        return new FilePluginInfo(context, file, packageInfo, config);
    }

    /**
     * The host knows no entry class of any plugin, so no plugin instance is made and the
     * plugin reads as not valid.
     */
    static class FilePluginInfo extends PluginInfo {

        FilePluginInfo(Context context, File file, PackageInfo packageInfo, PluginConfig config) {
            super(context, file, packageInfo, config);
        }

        @Override
        protected void onInitialize() {
        }
    }
}
