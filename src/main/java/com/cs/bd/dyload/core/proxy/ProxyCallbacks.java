package com.cs.bd.dyload.core.proxy;

/**
 * A host component that stands in for a class inside a plugin: names the plugin and the class.
 */
public interface ProxyCallbacks {

    String getPluginPackageName();

    String getPluginClassName();
}
