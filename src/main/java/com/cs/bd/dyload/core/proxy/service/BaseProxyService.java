package com.cs.bd.dyload.core.proxy.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;

import com.cs.bd.commerce.util.Logger;
import com.cs.bd.commerce.util.thread.ThreadExecutor;
import com.cs.bd.dyload.core.DyContext;
import com.cs.bd.dyload.core.proxy.ProxyCallbacks;
import com.cs.bd.dyload.manager.PluginInfo;
import com.cs.bd.dyload.manager.PluginManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Forwards each lifecycle call to the plugin handler named by getPluginPackageName and
 * getPluginClassName. Until a handler is attached, callbacks are skipped and start commands are
 * queued.
 */
public abstract class BaseProxyService extends Service implements ProxyCallbacks {
    protected ProxyServiceHandler proxy;
    private DyContext hostContext;

    /**
     * Start commands that arrive before startPlugin finishes. They are replayed once, in arrival
     * order.
     */
    private List<PendingStart> pendingCommands = new CopyOnWriteArrayList<PendingStart>();
    private volatile boolean started = false;
    private volatile boolean destroyed = false;


    public void attachProxy(ProxyServiceHandler proxy, DyContext remote) {
        this.proxy = proxy;
        this.hostContext = remote;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return proxy != null ? proxy.handleBind(intent) : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("dy0load", "BaseProxyService#onCreate() called");
        // If the plugin is not loaded yet, loading runs on a worker thread and startPlugin is
        // posted to the main thread, so onCreate returns without waiting.
        if (PluginManager.getInstance(this).isPluginLoaded(this.getPluginPackageName())) {
            startPlugin();
        } else {
            // 插件未加载时先在子线程中加载，完成后再启动
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    PluginManager.getInstance(
                            BaseProxyService.this).getPlugin(BaseProxyService.this.getPluginPackageName(), true);
                    ThreadExecutor.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (destroyed) {
                                return;
                            }
                            startPlugin();
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Loads and attaches the handler, calls handleCreate, then sets started and replays queued
     * commands. started is set even when no handler was loaded. Later commands then get only
     * super's default result.
     */
    protected void startPlugin() {
        PluginInfo plugin = PluginManager.getInstance(
                BaseProxyService.this).getPlugin(BaseProxyService.this.getPluginPackageName(), true);
        if (plugin != null) {
            ProxyServiceHandler proxy = plugin.loadServicePlugin(BaseProxyService.this.getPluginClassName(), BaseProxyService.this);
            BaseProxyService.this.attachProxy(proxy, plugin.getHostContext());
        } else {
            Logger.e("dy0load", "[BaseProxyService#onCreate] DyPluginInfo is null, targePkgName=[" + this.getPluginPackageName() + "], targetClass=[" + this.getPluginClassName() + ", ]");
        }
        if (proxy != null) {
            proxy.handleCreate();
        }
        // Commands queued before this point are replayed below. After it, onStartCommand forwards
        // directly.
        started = true;

        if (proxy != null && pendingCommands.size() > 0) {
            // The queue is copied and then cleared, so the loop works on a fixed snapshot.
            // Replayed results are discarded, because the system already received super's default.
            List<PendingStart> list = new ArrayList<PendingStart>();
            list.addAll(pendingCommands);
            pendingCommands.clear();
            for (PendingStart pending : list) {
                proxy.handleStartCommand(pending.intent, pending.flags, pending.startId);
            }
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (proxy != null) {
            proxy.handleStart(intent, startId);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Until started is set, super's default is returned and the command is queued.
        int ret = super.onStartCommand(intent, flags, startId);
        if (started) {
            if (proxy != null) {
                ret = proxy.handleStartCommand(intent, flags, startId);
            }
        } else {
            pendingCommands.add(new PendingStart(intent, flags, startId));
        }
        return ret;
    }

    @Override
    public void onDestroy() {
        Logger.d("dy0load", "BaseProxyService#onDestroy() called");
        destroyed = true;
        if (proxy != null) {
            proxy.handleDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (proxy != null) {
            proxy.handleConfigurationChanged(newConfig);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        if (proxy != null) {
            proxy.handleLowMemory();
        }
        super.onLowMemory();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTrimMemory(int level) {
        if (proxy != null) {
            proxy.handleTrimMemory(level);
        }
        super.onTrimMemory(level);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // super's result is returned only when no handler is attached.
        boolean ret = super.onUnbind(intent);
        return proxy != null ? proxy.handleUnbind(intent) : ret;
    }

    @Override
    public void onRebind(Intent intent) {
        if (proxy != null) {
            proxy.handleRebind(intent);
        }
        super.onRebind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (proxy != null) {
            proxy.handleTaskRemoved(rootIntent);
        }
        super.onTaskRemoved(rootIntent);
    }

    private class PendingStart {
        private Intent intent;
        private int flags;
        private int startId;

        private PendingStart(Intent intent, int flags, int startId) {
            this.intent = intent;
            this.flags = flags;
            this.startId = startId;
        }
    }
}
