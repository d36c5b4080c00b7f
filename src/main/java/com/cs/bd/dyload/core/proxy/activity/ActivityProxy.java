package com.cs.bd.dyload.core.proxy.activity;

/**
 * Plugin-side counterpart of a host activity, made by PluginInfo#loadActivityPlugin.
 */
public abstract class ActivityProxy {
}
