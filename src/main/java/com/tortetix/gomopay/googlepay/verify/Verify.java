/*
 * Checks a purchase with the payment server and reports the outcome through IVerifyListener.
 * payVerify sends the purchase details through HttpUtil and reads the JSON reply. It then routes
 * the reply either to verifySuccess, which still requires a true pay_success flag before marking
 * the order paid, or to verifyFail. Network and parse problems become failures with their own
 * negative codes, and no report is made when the listener is null.
 */
package com.tortetix.gomopay.googlepay.verify;

import com.tortetix.response.HttpResponse2;
import com.tortetix.gomopay.bean.OrderInfo;
import com.tortetix.gomopay.googlepay.core.PayResult;
import com.tortetix.gomopay.utils.HttpUtil;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付校验类
 */
public class Verify {
    private static final String VERIFY_FAIL = "VERIFY_FAIL";
    private static final String VERIFY_FAIL_MSG = "Pay order verify fail";
    private static final String JSON_EXCEPTION = "JSON_EXCEPTION";
    private static final String NETWORK_ERROR = "NETWORK_ERROR";
    public static final String VERIFY_INVALID_PARAM = "INVALID_PARAM";
    public static final String VERIFY_SUCCESS = "SUCCESS";
    private static final int VERIFY_FAIL_CODE = 5001;
    private static final int JSON_EXCEPTION_CODE = -1;
    private static final int NETWORK_ERROR_CODE = -2;

    /**
     * Receives at most one callback per payVerify call: onSuccess with the order already marked
     * paid, or onFailure with a PayResult that says why.
     */
    public interface IVerifyListener {
        void onSuccess(OrderInfo orderInfo);
        void onFailure(OrderInfo orderInfo, PayResult payResult);
    }


    /**
     * The request also carries the item type and customer order id taken from orderInfo, so
     * orderInfo must not be null. IOException from the HTTP call is not caught here and reaches
     * the caller.
     */
    public static void payVerify(String token, String packageName, String productId, String purchaseToken,
            String payType, List<String> itemInfoList, String token1, String orderId,
            OrderInfo orderInfo, IVerifyListener verifyListener)
            throws IOException {
        HttpResponse2 response = HttpUtil.payVerify(token, packageName, productId, purchaseToken,
                orderInfo.getItemType(), payType, itemInfoList, token1, orderId, orderInfo.getCustomerOrderId());
        // A null response is reported as a network failure with code -2.
        if (response != null) {
            try {
                String responseBody = response.getBody();
                JSONObject jsonObject = new JSONObject(responseBody);
                // Status and message come from the nested error_result object, while pay_success
                // is read from the top level in verifySuccess.
                JSONObject resultObject = jsonObject.optJSONObject("error_result");
                String verifyStatus = resultObject.optString("error_code");
                String error_msg = resultObject.optString("error_msg");
                // The PayResult pairs the HTTP status code with the server's own error code, so a
                // failure report carries both.
                PayResult payResult = new PayResult(response.getStatusCode(), verifyStatus, error_msg);
                // Only the exact string SUCCESS goes on to verifySuccess. FAIL, INVALID_PARAM, any
                // unknown code, and the empty string that optString returns for a missing field
                // all end in verifyFail.
                switch (verifyStatus) {
                    case VERIFY_SUCCESS:
                        verifySuccess(jsonObject, orderInfo, payResult, verifyListener);
                        return;
                    case VERIFY_FAIL:
                    case VERIFY_INVALID_PARAM:
                    default:
                        verifyFail(orderInfo, payResult, verifyListener);
                        return;
                }
            } catch (JSONException e) {
                if (verifyListener != null) {
                    verifyListener.onFailure(orderInfo, new PayResult(JSON_EXCEPTION_CODE,
                            JSON_EXCEPTION, e.getMessage()));
                }
            }
        } else {
            if (verifyListener != null) {
                verifyListener.onFailure(orderInfo, new PayResult(NETWORK_ERROR_CODE, NETWORK_ERROR,
                        "net error"));
            }
        }
    }

    private static void verifySuccess(JSONObject jsonObject, OrderInfo orderInfo,
            PayResult payResult, IVerifyListener verifyListener) {
        // A SUCCESS code alone is not enough. optBoolean returns false when pay_success is
        // missing, and the result then goes out as a failure that still carries the SUCCESS
        // PayResult.
        boolean paySuccess = jsonObject.optBoolean("pay_success");
        if (paySuccess) {
            if (verifyListener != null) {
                // The order is flagged as paid before onSuccess, so the listener sees the updated
                // state.
                orderInfo.setPay(true);
                verifyListener.onSuccess(orderInfo);
            }
        } else {
            verifyFail(orderInfo, payResult, verifyListener);
        }
    }

    private static void verifyFail(OrderInfo orderInfo, PayResult payResult,
            IVerifyListener verifyListener) {
        if (verifyListener != null) {
            verifyListener.onFailure(orderInfo, payResult);
        }
    }
}
