package com.cs.bd.dyload.manager;

/**
 * Hears how plugins load. Called on a background thread.
 */
public interface PluginListener {

    void onAutoLoadPluginsStart();

    void onAutoLoadPluginsFinish();

    void onPluginLoadStart(String pluginPkgName);

    void onPluginLoadSuccess(String pluginPkgName);

    void onPluginLoadFailed(String pluginPkgName, int errorType, String errorMsg);

    void onSdcardPluginFileError(String pluginPkgName, int errorType, String errorMsg);
}
