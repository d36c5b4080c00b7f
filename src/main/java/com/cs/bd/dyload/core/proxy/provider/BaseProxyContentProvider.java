package com.cs.bd.dyload.core.proxy.provider;

import android.content.ContentProvider;

import com.cs.bd.dyload.core.DyContext;
import com.cs.bd.dyload.core.proxy.ProxyCallbacks;

import java.util.HashMap;

public abstract class BaseProxyContentProvider extends ContentProvider implements ProxyCallbacks {

    private static final HashMap<String, Object> locks = new HashMap<String, Object>();

    private static final HashMap<String, Boolean> readyFlags = new HashMap<String, Boolean>();

    private ProviderDelegate proxy = null;
    private DyContext host = null;
    private volatile boolean initialized = false;

    /**
     * Marks the tag ready and wakes every thread waiting on its lock. The lock object is created
     * here if no waiter registered one first.
     */
    public static void signalReady(String tag) {
        synchronized (readyFlags) {
            readyFlags.put(tag, true);
            if (locks.get(tag) == null) {
                locks.put(tag, new Object());
            }
        }
        final Object lock = locks.get(tag);
        // 在新线程中唤醒等待该标记的线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }).start();
    }
}
