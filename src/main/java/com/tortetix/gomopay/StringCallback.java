/*
 * Delivers a result string, or a failure code and message.
 */
package com.tortetix.gomopay;

public interface StringCallback {
    void onSuccess(String data);

    void onFailure(int code, String message);
}
