package com.tortetix.gomopay.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public enum ExecutorHelper {
    INSTANCE;

    private BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
    /**
     * An {@link java.util.concurrent.Executor} that can be used to execute tasks in parallel.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 5, 60,
            TimeUnit.SECONDS, queue);

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
