package com.cs.bd.commerce.util.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the commerce SDK's task executor, which no registry serves: a pool of the given
 * number of threads, which end when idle.
 */
public class Executor {

    private final ThreadPoolExecutor pool;

    public Executor(int threadCount) {
        int count = Math.max(threadCount, 1);
        pool = new ThreadPoolExecutor(count, count, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }
}
