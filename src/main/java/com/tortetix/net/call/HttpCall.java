package com.tortetix.net.call;

import com.tortetix.net.HttpCallback;
import com.tortetix.net.request.HttpRequest;
import com.tortetix.response.HttpResponse2;

/**
 * One request with the callback that hears its end.
 */
public class HttpCall implements Runnable {
    private final HttpRequest mRequest;
    private final HttpCallback mCallback;

    public HttpCall(HttpRequest request, HttpCallback callback) {
        mRequest = request;
        mCallback = callback;
    }

    @Override
    public void run() {
        HttpResponse2 response;
        try {
            response = mRequest.execute();
        } catch (Exception e) {
            mCallback.onError(e);
            return;
        }
        mCallback.onComplete(response);
    }
}
