/*
 * Result callback for order list paging: data and status, or failure details.
 */
package com.tortetix.gomopay;

public interface OrderListCallback {
    void onSuccess(String data, String status);

    void onFailure(int code, String message, Exception e);
}
