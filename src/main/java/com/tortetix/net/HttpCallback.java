package com.tortetix.net;

import com.tortetix.response.HttpResponse2;

/**
 * The end of an enqueued call, on the client's worker thread: the response, whatever its status,
 * or the exception that stopped the exchange.
 */
public interface HttpCallback {
    void onComplete(HttpResponse2 response);

    void onError(Exception e);
}
