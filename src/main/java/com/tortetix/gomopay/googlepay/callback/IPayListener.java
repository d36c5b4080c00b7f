package com.tortetix.gomopay.googlepay.callback;

import com.tortetix.gomopay.bean.OrderInfo;
import com.tortetix.gomopay.googlepay.core.PayResult;

/**
 * pay listener
 */
public interface IPayListener {
    /**
     * order success
     */
    void onOrderSuccess(OrderInfo info);

    /**
     * success
     */
    void onPaySuccess(OrderInfo info);

    /**
     * failure
     *
     * @param info order
     * @param result result code msg
     */
    void onPayFailure(OrderInfo info, PayResult result);
}
