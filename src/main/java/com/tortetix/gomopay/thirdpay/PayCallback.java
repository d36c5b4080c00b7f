/*
 * Callback for web payment results: success with the order, or failure with a code and a message.
 */
package com.tortetix.gomopay.thirdpay;

import com.tortetix.gomopay.bean.OrderInfo;

/**
 * 描述： 第三方Web 支付回调
 */
public interface PayCallback {
    void onPaySuccess(OrderInfo orderInfo);
    void onPayFailure(OrderInfo orderInfo, int code, String errMsg);
}
