package com.cs.bd.dyload.core.proxy.receiver;

import android.content.BroadcastReceiver;

import com.cs.bd.dyload.core.DyContext;
import com.cs.bd.dyload.core.proxy.ProxyCallbacks;

/**
 * Receiver base holding a plugin delegate and its host context.
 */
public abstract class BaseProxyReceiver extends BroadcastReceiver implements ProxyCallbacks {

    private ReceiverDelegate proxy = null;
    private DyContext host = null;
}
