package com.tortetix.net;

import com.tortetix.gomopay.utils.ExecutorHelper;
import com.tortetix.net.call.HttpCall;

/**
 * Runs enqueued calls on the SDK's worker threads.
 */
public class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void enqueue(HttpCall call) {
        ExecutorHelper.INSTANCE.execute(call);
    }
}
