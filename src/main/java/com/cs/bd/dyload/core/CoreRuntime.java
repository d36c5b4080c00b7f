package com.cs.bd.dyload.core;

/**
 * The plugin loader's runtime, held by PluginManager.
 */
public class CoreRuntime {
}
