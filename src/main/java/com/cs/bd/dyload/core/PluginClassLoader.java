package com.cs.bd.dyload.core;

import dalvik.system.DexClassLoader;

/**
 * Loads a plugin's classes from its file, and knows the plugin's package name.
 */
public class PluginClassLoader extends DexClassLoader {

    private String packageName;

    public PluginClassLoader(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, librarySearchPath, parent);
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
