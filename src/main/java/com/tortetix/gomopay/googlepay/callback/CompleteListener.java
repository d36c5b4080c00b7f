package com.tortetix.gomopay.googlepay.callback;

import com.tortetix.gomopay.bean.OrderInfo;
import com.tortetix.gomopay.googlepay.core.PayResult;

/**
 * Reports the end of an order. A failure carries the order together with the response code and
 * message.
 */
public interface CompleteListener {
    /**
     * success
     *
     * @param info order
     */
    void onSuccess(OrderInfo info);

    /**
     * failure
     *
     * @param info order
     * @param result code msg
     */
    void onFailure(OrderInfo info, PayResult result);
}
