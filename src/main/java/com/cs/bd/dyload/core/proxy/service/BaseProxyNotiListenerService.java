package com.cs.bd.dyload.core.proxy.service;

import android.annotation.TargetApi;
import android.service.notification.NotificationListenerService;

import com.cs.bd.dyload.core.proxy.ProxyCallbacks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * NotificationListenerService needs API 18. The copy-on-write list can be iterated while entries
 * are added.
 */
@TargetApi(18)
public abstract class BaseProxyNotiListenerService extends NotificationListenerService implements ProxyCallbacks {

    private List<Object> listeners = new CopyOnWriteArrayList<Object>();

    private volatile boolean initialized = false;
}
