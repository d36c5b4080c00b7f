package com.cs.bd.commerce.util.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the commerce SDK's thread helper, which no registry serves: posts to the main
 * thread.
 */
public class ThreadExecutor {

    private static final ThreadExecutor INSTANCE = new ThreadExecutor();

    public static ThreadExecutor getInstance() {
        return INSTANCE;
    }

    public void runOnMainThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
