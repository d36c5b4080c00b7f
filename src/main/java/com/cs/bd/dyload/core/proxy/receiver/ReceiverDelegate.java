package com.cs.bd.dyload.core.proxy.receiver;

/**
 * Plugin-side counterpart of a BaseProxyReceiver.
 */
public abstract class ReceiverDelegate {
}
