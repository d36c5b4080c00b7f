package com.cs.bd.dyload.manager;

/**
 * How one plugin is loaded: its package, its priority (higher loads first), the plugin file in the
 * app's assets with its version, and the range of loader interface versions it must have.
 */
public class PluginConfig {
    String packageName;
    int priority;
    int innerPluginVersion;
    String fileNameInAssets;
    private boolean autoLoad;
    private boolean loadSoLib;
    private int minInterfaceVersion;
    private int maxInterfaceVersion;

    public boolean isAutoLoad() {
        return autoLoad;
    }

    public boolean isLoadSoLib() {
        return loadSoLib;
    }

    public int getMinInterfaceVersion() {
        return minInterfaceVersion;
    }

    public int getMaxInterfaceVersion() {
        return maxInterfaceVersion;
    }

    public boolean isInterfaceVersionMatch(int interfaceVersion) {
        return interfaceVersion >= minInterfaceVersion && interfaceVersion <= maxInterfaceVersion;
    }

    @Override
    public String toString() {
        return "PluginConfig[" + packageName + ", priority " + priority + ", inner " + fileNameInAssets + " v" + innerPluginVersion + "]";
    }
}
