package com.tortetix.net;

import com.tortetix.net.call.HttpCall;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs enqueued calls on a few worker threads.
 */
public class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void enqueue(HttpCall call) {
        mExecutor.execute(call);
    }
}
