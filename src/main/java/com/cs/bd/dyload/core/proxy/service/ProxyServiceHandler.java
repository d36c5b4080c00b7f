package com.cs.bd.dyload.core.proxy.service;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

/**
 * Plugin-side counterpart of BaseProxyService. Each method gets the matching Service callback.
 * handleStartCommand's result goes back to the system, except for replayed queued commands.
 */
public abstract class ProxyServiceHandler {

    public abstract IBinder handleBind(Intent intent);

    public abstract void handleRebind(Intent intent);

    public abstract boolean handleUnbind(Intent intent);

    public abstract void handleTaskRemoved(Intent rootIntent);

    public abstract void handleCreate();

    public abstract void handleDestroy();

    public abstract void handleLowMemory();

    public abstract void handleTrimMemory(int level);

    public abstract void handleStart(Intent intent, int startId);

    public abstract int handleStartCommand(Intent intent, int flags, int startId);

    public abstract void handleConfigurationChanged(Configuration newConfig);
}
