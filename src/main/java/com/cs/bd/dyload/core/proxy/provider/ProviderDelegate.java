package com.cs.bd.dyload.core.proxy.provider;

/**
 * Plugin-side counterpart of a BaseProxyContentProvider.
 */
public abstract class ProviderDelegate {
}
