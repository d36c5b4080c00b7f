/*
 * Builds signed requests to a payment gateway, sends them, and turns the JSON replies into
 * listener results. The base URL comes from ServerConfig. Each request carries the X-Crypto
 * header, a secret key and a signed X-Signature header. preOrder and payVerify run synchronously
 * and return the raw HttpResponse2, or null after logging a JSON or IO failure. The other methods
 * enqueue an HttpCall on HttpClient. Their completion handler reads error_result.error_code and
 * takes the success path only when it is "SUCCESS". Every listener call is posted to a main-looper
 * Handler, so results arrive on the UI thread. redirectPay and orderQuery show a loading dialog
 * before enqueuing and dismiss it in both completion and error.
 */
package com.tortetix.gomopay.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tortetix.net.call.HttpCall;
import com.tortetix.net.HttpCallback;
import com.tortetix.net.HttpClient;
import com.tortetix.net.HttpMethod;
import com.tortetix.sdk.GomoLogger;
import com.tortetix.net.request.HttpRequest;
import com.tortetix.response.HttpResponse2;
import com.tortetix.gomopay.CommonConfig;
import com.tortetix.gomopay.GomoPayApi;
import com.tortetix.gomopay.GomoPaySdkException;
import com.tortetix.gomopay.OrderListCallback;
import com.tortetix.gomopay.PayType;
import com.tortetix.gomopay.StringCallback;
import com.tortetix.gomopay.TranPurpose;
import com.tortetix.gomopay.bean.OrderInfo;
import com.tortetix.gomopay.bean.PaymentInfo;
import com.tortetix.gomopay.common.DeviceBase64;
import com.tortetix.gomopay.googlepay.callback.IPayListener;
import com.tortetix.gomopay.googlepay.core.PayResult;
import com.tortetix.gomopay.thirdpay.GomoPayHelper;

import java.io.IOException;
import java.util.List;

import com.obvino.ServerConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {

    /**
     * Base URL for every request. The static block below recomputes it through setHost, and a
     * later setHost call changes it for all requests built afterwards.
     */
    private static String ACCOUNT_HOST = ServerConfig.getServer() + "/paygateway";

    static {
        // Runs during class initialization. The host therefore reflects GomoPayApi.isTest() and
        // the CommonConfig state at the moment HttpUtil is first used.
        setHost(GomoPayApi.isTest());
    }

    /**
     * Names and negative codes for failures detected locally rather than reported by the server:
     * -1 for an unparseable reply body, -2 for a transport error, -3 for an order whose
     * pay_success is false.
     */
    private static final String JSON_EXCEPTION = "JSON_EXCEPTION";
    private static final int JSON_EXCEPTION_CODE = -1;

    private static final String NETWORK_ERROR = "NETWORK_ERROR";
    private static final int NETWORK_ERROR_CODE = -2;

    private static final String PAY_FAIL = "PAY_FAIL";
    private static final int PAY_FAIL_CODE = -3;

    /**
     * Values compared against error_result.error_code. Only SUCCESS reaches a success branch; FAIL
     * and INVALID_PARAM share the default branch with any unknown code.
     */
    private static final String SUCCESS = "SUCCESS";
    private static final String FAIL = "FAIL";
    private static final String INVALID_PARAM = "INVALID_PARAM";


    /**
     * Main-looper handler, assigned in the static block below. Every asynchronous result is posted
     * through it so that listeners run on the UI thread.
     */
    static Handler handler = null;

    /**
     * Paths appended to ACCOUNT_HOST. The %s in the third-party preorder path takes the
     * lower-cased provider name, and the %s in the order-query path takes the customer order id.
     */
    private static final String PAY_PER_ORDER_URI = "/api/v2/google/preorder";
    private static final String THIRD_PAY_PER_ORDER_URI = "/api/v2/%s/preorder";
    private static final String PAY_GOOGLE_SUBSCRIPTION_LIST = "/api/v2/google/subscription";
    private static final String PAY_VERIFY_URI = "/api/v2/google/verification/";
    /**
     * Client id that setHost compares against once CommonConfig reports it is initialized.
     */
    private static final String GLIVE_CLIENT_ID = "glive";

    private static final String PAY_ORDER_QUERY = "/api/v2/order/%s";

    static {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Chooses the base URL in three steps: first the test flag, then whether CommonConfig is
     * initialized with the glive client id, otherwise the remaining case. Each branch derives the
     * URL from ServerConfig.getServer() with the /paygateway suffix.
     */
    public static void setHost(boolean test) {
        if (test) {
            ACCOUNT_HOST = ServerConfig.getServer() + "/paygateway";
        } else if (CommonConfig.isIsInit() && GLIVE_CLIENT_ID.equals(CommonConfig.getClientId())) {
            ACCOUNT_HOST = ServerConfig.getServer() + "/paygateway";
        } else {
            ACCOUNT_HOST = ServerConfig.getServer() + "/paygateway";
        }
    }

    /**
     * Common GET builder. It adds the timestamp in milliseconds, client_id and the Base64 device
     * string as query parameters, plus the crypto header, secret key and signed header. The
     * timestamp is fixed when this method runs, so create one builder per request.
     */
    private static HttpRequest.Builder get() {
        // 公用参数
        String jsonBase64Str = DeviceBase64.base64();
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .addParam("timestamp", String.valueOf(System.currentTimeMillis()))
                .setMethod(HttpMethod.GET)
                .addHeader("X-Crypto", "des")
                .setSecretKey(CommonConfig.getSecretKey())
                .addSignedHeader(true, "X-Signature", CommonConfig.getSignatureKey())
                .addParam("client_id", CommonConfig.getClientId())
                .addParam("device", jsonBase64Str);
        return builder;
    }


    /**
     * Common POST builder with the same signing and timestamp as get(). It adds no device
     * parameter because every POST caller in this class puts the device object inside its JSON
     * body.
     */
    public static HttpRequest.Builder post() {
        // 公用参数
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setMethod(HttpMethod.POST)
                .addHeader("X-Crypto", "des")
                .setSecretKey(CommonConfig.getSecretKey())
                .addParam("client_id", CommonConfig.getClientId())
                .addParam("timestamp", String.valueOf(System.currentTimeMillis()))
                .addSignedHeader(true, "X-Signature", CommonConfig.getSignatureKey());
        return builder;
    }

    /**
     * 预支付接口
     */
    public static HttpResponse2 preOrder(String accountId,
                                        String token,
                                        TranPurpose purpose,
                                        long amount,
                                        String productId,
                                        String body,
                                        String detail,
                                        String currencyCode,
                                        JSONObject attachInfo) {
        // execute() returns the response directly, so the caller waits for the server. A
        // JSONException or IOException is logged and the method returns null, so callers must
        // check for null.
        try {
            JSONObject jsonobj = DeviceBase64.device();

            JSONObject json = new JSONObject();
            json.put("device", jsonobj);
            json.put("tran_purpose", purpose.getType());
            json.put("amount", amount);
            json.put("product_id", productId);
            json.put("body", body);
            json.put("detail", detail);
            // currency_code and attach_info are left out of the body entirely when empty or null,
            // rather than sent as empty values.
            if (!TextUtils.isEmpty(currencyCode)) {
                json.put("currency_code", currencyCode);
            }
            if (attachInfo != null) {
                json.put("attach_info", attachInfo);
            }

            HttpRequest.Builder builder = post()
                    .setBaseUrl(ACCOUNT_HOST)
                    .setPath(PAY_PER_ORDER_URI)
                    .addHeader("Content-Type", "application/json")
                    .setBody(json.toString());

            // Auth headers are optional; a blank token or account id simply omits that header.
            if (!TextUtils.isEmpty(token)) {
                builder.addHeader("X-Auth-Token", token);
            }
            if (!TextUtils.isEmpty(accountId)) {
                builder.addHeader("X-Account-Id", accountId);
            }

            HttpResponse2 resp = builder
                    .build()
                    .execute();
            return resp;
        } catch (JSONException e) {
            GomoLogger.log("Http.java PayVerify", e.toString());
        } catch (IOException e) {
            GomoLogger.log("Http.java PayVerify", e.toString());
        }
        return null;
    }

    /**
     * google支付成功后，上报数据验证
     */
    public static HttpResponse2 payVerify(String accountId, String token, String orderId, String packageName, String productType, String productId, List<String> cancellationProductIds, String token1, String price, String tranId) {
        // token1 is the purchase token sent in the body. token is the gateway auth token sent as a
        // header; the two must not be swapped.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(token1)) {
            GomoPaySdkException.illegalArgument(
                    "orderId or packageName or productId or token can not be null");
        }

        try {
            JSONObject jsonobj = DeviceBase64.device();
            JSONObject json = new JSONObject();
            json.put("device", jsonobj);
            json.put("tran_id", tranId);
            json.put("order_id", orderId);
            json.put("package_name", packageName);
            json.put("token", token1);
            json.put("price", price);
            // cancellation_product_ids is added only for a non-empty list, as a JSON array in list
            // order.
            if (cancellationProductIds != null && cancellationProductIds.size() > 0) {
                JSONArray array = new JSONArray();
                for (String id : cancellationProductIds) {
                    array.put(id);
                }
                json.put("cancellation_product_ids", array);
            }

            // The productType selects the endpoint. "inapp" gives
            // /api/v2/google/verification/product; any other value, including null or "subs",
            // gives /api/v2/google/verification/subscription.
            String path = "inapp".equals(productType) ? PAY_VERIFY_URI + "product" : PAY_VERIFY_URI + "subscription";
            HttpRequest.Builder builder = post()
                    .setBaseUrl(ACCOUNT_HOST)
                    .setPath(path)
                    .addHeader("Content-Type", "application/json")
                    .setBody(json.toString());
            if (!TextUtils.isEmpty(token)) {
                builder.addHeader("X-Auth-Token", token);
            }
            if (!TextUtils.isEmpty(accountId)) {
                builder.addHeader("X-Account-Id", accountId);
            }

            // Like preOrder, this returns the raw response, or null after a logged JSON or IO
            // failure.
            HttpResponse2 resp = builder.build()
                    .execute();
            return resp;
        } catch (JSONException e) {
            GomoLogger.log("Http.java PayVerify", e.toString());
        } catch (IOException e) {
            GomoLogger.log("Http.java PayVerify", e.toString());
        }

        return null;
    }


    public static void codaPay(final Activity activity,
                               final int requestCode,
                               final TranPurpose purpose,
                               final PayType type,
                               final OrderInfo orderInfo,
                               final String subTranProvider,
                               final IPayListener callback) {
        // Calls redirectPay with the provider name fixed to "coda".
        redirectPay(activity, "coda", requestCode, purpose, type, orderInfo, subTranProvider, callback);
    }

    public static void molPay(final Activity activity,
                              final int requestCode,
                              final TranPurpose purpose,
                              final PayType type,
                              final OrderInfo orderInfo,
                              final String subTranProvider,
                              final IPayListener callback) {
        // Calls redirectPay with the provider name fixed to "mol".
        redirectPay(activity, "mol", requestCode, purpose, type, orderInfo, subTranProvider, callback);
    }

    /**
     * Creates a third-party pre-order for tranProvider. When the reply is SUCCESS, it passes the
     * returned redirect URL to GomoPayHelper, which opens the payment page. The caller's OrderInfo
     * is changed along the way and is the object handed back through every listener call.
     */
    public static void redirectPay(final Activity activity,
                                   String tranProvider,
                                   final int requestCode,
                                   final TranPurpose purpose,
                                   final PayType type,
                                   final OrderInfo orderInfo,
                                   final String subTranProvider,
                                   final IPayListener callback) {
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setTranProvider(tranProvider);
        paymentInfo.setSubTranProvider(subTranProvider);

        // PaymentInfo is attached before the request so that the success branch can store the
        // redirect URL on it through getPaymentInfo().
        orderInfo.setPaymentInfo(paymentInfo);

        try {
            JSONObject jsonobj = DeviceBase64.device();
            JSONObject json = new JSONObject();
            json.put("device", jsonobj);
            json.put("tran_purpose", purpose.getType());
            json.put("pay_type", type.getType());
            json.put("amount", orderInfo.getAmount());
            json.put("product_id", orderInfo.getProductId());
            json.put("body", orderInfo.getBody());
            json.put("detail", orderInfo.getDetail());
            String currencyCode = orderInfo.getCurrencyCode();
            if (!TextUtils.isEmpty(currencyCode)) {
                json.put("currency_code", currencyCode);
            }
            if (!TextUtils.isEmpty(subTranProvider)) {
                json.put("sub_tran_provider", subTranProvider);
            }
            JSONObject attachInfo = orderInfo.getAttachInfo();
            if (attachInfo != null) {
                json.put("attach_info", attachInfo);
            }

            // The provider name is lower-cased into the path; for example, "MOL" gives
            // /api/v2/mol/preorder.
            HttpRequest.Builder builder = post()
                    .setBaseUrl(ACCOUNT_HOST)
                    .setPath(String.format(THIRD_PAY_PER_ORDER_URI, tranProvider.toLowerCase()))
                    .addHeader("Content-Type", "application/json")
                    .addHeader("X-Auth-Token", orderInfo.getToken())
                    .setBody(json.toString());

            if (!TextUtils.isEmpty(orderInfo.getToken())) {
                builder.addHeader("X-Auth-Token", orderInfo.getToken());
            }
            if (!TextUtils.isEmpty(orderInfo.getAccountId())) {
                builder.addHeader("X-Account-Id", orderInfo.getAccountId());
            }


            HttpRequest request = builder.build();

            // Completion and error both dismiss the loading dialog first, then post the listener
            // call to the main thread.
            HttpCall call = new HttpCall(request, new HttpCallback() {
                @Override
                public void onComplete(final HttpResponse2 response) {
                    LoadingDialogUtil.dismiss();
                    String result = response.getBody();
                    try {
                        final JSONObject object = new JSONObject(result);
                        final JSONObject errObject = object.optJSONObject("error_result");
                        // tran_id is saved as the customer order id even when the reply reports an
                        // error; orderQuery later builds its path from this value. optString
                        // yields an empty string when the key is absent.
                        final String tranId = object.optString("tran_id");
                        orderInfo.setCustomerOrderId(tranId);
                        final String errorCode = errObject.optString("error_code");
                        final String errorMsg = errObject.optString("error_msg");
                        final String url = object.optString("redirect_url");

                        // Only the exact string SUCCESS counts as success. A missing error_code
                        // becomes an empty string and falls to the failure branch.
                        switch (errorCode) {
                            case SUCCESS:
                                // On the main thread, the code stores the URL, notifies
                                // onOrderSuccess, and only then launches the redirect with
                                // GomoPayApi's intent launcher. The listener therefore sees the
                                // order before the payment page starts.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        orderInfo.getPaymentInfo().setUrl(url);
                                        callback.onOrderSuccess(orderInfo);

                                        GomoPayHelper.getInstance().go(activity, orderInfo, url, requestCode,
                                                GomoPayApi.getIntentLauncher(), callback);
                                    }
                                });
                                break;

                            case FAIL:
                            case INVALID_PARAM:
                            default:
                                // For a server-reported failure, the PayResult carries the HTTP
                                // status together with the server's own error code and message.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onPayFailure(
                                                    orderInfo,
                                                    new PayResult(
                                                            response.getStatusCode(),
                                                            errorCode,
                                                            errorMsg));
                                        }
                                    }
                                });
                                break;
                        }

                    } catch (final JSONException e) {
                        // An unparseable body is reported as JSON_EXCEPTION with code -1, not with
                        // the HTTP status.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onPayFailure(
                                            orderInfo,
                                            new PayResult(
                                                    JSON_EXCEPTION_CODE,
                                                    JSON_EXCEPTION,
                                                    e.getMessage()));
                                }
                            }
                        });

                    }
                }

                @Override
                public void onError(final Exception e) {
                    // A transport failure is reported as NETWORK_ERROR (-2) with the exception
                    // message.
                    LoadingDialogUtil.dismiss();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onPayFailure(
                                        orderInfo,
                                        new PayResult(
                                                NETWORK_ERROR_CODE,
                                                NETWORK_ERROR,
                                                e.getMessage()));
                            }
                        }
                    });
                }
            });

            // The MOL-style dialog is shown synchronously on the calling thread before enqueuing,
            // so the dismiss posted by either callback runs after it.
            LoadingDialogUtil.showMolPayStyleDialog(activity, false);
            HttpClient.getInstance().enqueue(call);
        } catch (JSONException e) {
            // A failure while building the JSON is only logged. No request is sent, no dialog is
            // shown, and the listener is not called.
            GomoLogger.log("Http.java PayVerify", e.toString());
        }
    }

    /**
     * Asks the gateway whether the order with orderInfo's customer order id has been paid, and
     * reports the answer as onPaySuccess or onPayFailure.
     */
    public static void orderQuery(final Activity activity,
                                  final OrderInfo orderInfo,
                                  final IPayListener callback) {
        HttpRequest request = get()
                .setBaseUrl(ACCOUNT_HOST)
                .setPath(String.format(PAY_ORDER_QUERY, "" + orderInfo.getCustomerOrderId()))
                .addHeader("Content-Type", "application/json")
                .addHeader("X-Auth-Token", orderInfo.getToken())
                .build();

        HttpCall call = new HttpCall(request, new HttpCallback() {
            @Override
            public void onComplete(final HttpResponse2 response) {
                LoadingDialogUtil.dismiss();
                String result = response.getBody();
                try {
                    JSONObject object = new JSONObject(result);
                    JSONObject errObject = object.optJSONObject("error_result");
                    final String errorCode = errObject.optString("error_code");
                    final String errorMsg = errObject.optString("error_msg");
                    // pay_success defaults to false when absent, so a SUCCESS reply without it is
                    // reported as PAY_FAIL (-3).
                    final boolean isPay = object.optBoolean("pay_success");
                    switch (errorCode) {
                        case SUCCESS:
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Here SUCCESS only means the query itself worked; whether the
                                    // order is paid comes from pay_success. setPay(true) is
                                    // recorded before onPaySuccess, so the listener sees the
                                    // updated order.
                                    if (isPay) {
                                        orderInfo.setPay(true);
                                        callback.onPaySuccess(orderInfo);
                                    } else {
                                        callback.onPayFailure(
                                                orderInfo,
                                                new PayResult(
                                                        PAY_FAIL_CODE,
                                                        PAY_FAIL,
                                                        "pay fail"));
                                    }
                                }
                            });

                            break;

                        case FAIL:
                        case INVALID_PARAM:
                        default:
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onPayFailure(
                                                orderInfo,
                                                new PayResult(
                                                        response.getStatusCode(),
                                                        errorCode,
                                                        errorMsg));
                                    }
                                }
                            });
                            break;
                    }

                } catch (final JSONException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onPayFailure(
                                        orderInfo,
                                        new PayResult(
                                                JSON_EXCEPTION_CODE,
                                                JSON_EXCEPTION,
                                                e.getMessage()));
                            }
                        }
                    });

                }
            }

            @Override
            public void onError(final Exception e) {
                LoadingDialogUtil.dismiss();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onPayFailure(
                                    orderInfo,
                                    new PayResult(
                                            NETWORK_ERROR_CODE,
                                            NETWORK_ERROR,
                                            e.getMessage()));
                        }
                    }
                });
            }
        });
        // Same dialog lifecycle as redirectPay: shown synchronously here and dismissed by
        // whichever callback fires.
        LoadingDialogUtil.showMolPayStyleDialog(activity, false);
        HttpClient.getInstance().enqueue(call);
    }


    /**
     * Continues a listing with the opaque next_page_query_param from the previous onSuccess. The
     * filter arguments are zeroed because orderList ignores them whenever that string is
     * non-empty.
     */
    public static void nextOrderListPage(String accountId, String nextPageQueryParam, OrderListCallback callback) {
        orderList(accountId, nextPageQueryParam, 0, 0, "", 0, callback);
    }

    /**
     * Starts a listing. The empty query string makes orderList apply the time, provider and size
     * filters instead.
     */
    public static void firstOrderListPage(String accountId, long startTime, long endTime, String tranProvider, int size, OrderListCallback callback) {
        orderList(accountId, "", startTime, endTime, tranProvider, size, callback);
    }

    private static final String PAY_ORDER_LIST = "/api/v2/order";

    /**
     * Builds GET /api/v2/order either from a previous page's query string or from filter
     * arguments. It delivers tran_orders and next_page_query_param as raw strings and shows no
     * loading dialog.
     */
    private static void orderList(String accountId, String nextPageQueryParam, long startTime, long endTime, String tranProvider, int size, final OrderListCallback callback) {
        HttpRequest.Builder builder = get()
                .setBaseUrl(ACCOUNT_HOST)
                .setPath(PAY_ORDER_LIST);
        if (!TextUtils.isEmpty(nextPageQueryParam)) {
            // Each pair is split on its first '=' only. For example, "a=1&b=x=y&c" adds a=1,
            // b="x=y" and c="".
            String[] params = nextPageQueryParam.split("&");
            for (String param : params) {
                String[] ps = param.split("=", 2);
                builder.addParam(ps[0], ps.length > 1 ? ps[1] : "");
            }
        } else {
            // Non-positive times and sizes, and an empty provider, are treated as not set and
            // omitted.
            if (startTime > 0) {
                builder.addParam("start_time", String.valueOf(startTime));
            }
            if (endTime > 0) {
                builder.addParam("end_time", String.valueOf(endTime));
            }
            if (size > 0) {
                builder.addParam("size", String.valueOf(size));
            }
            if (!TextUtils.isEmpty(tranProvider)) {
                builder.addParam("tran_provider", tranProvider);
            }
        }

        // Adds JSON content-type and accept headers; the accountId argument is sent as the
        // X-Auth-Token header.
        HttpRequest request = builder.addSignedHeader(true, "X-Signature", CommonConfig.getSignatureKey())
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("X-Auth-Token", accountId)
                .build();


        HttpCall call = new HttpCall(request, new HttpCallback() {
            @Override
            public void onComplete(final HttpResponse2 response) {
                String result = response.getBody();
                try {
                    JSONObject object = new JSONObject(result);
                    JSONObject errObject = object.optJSONObject("error_result");
                    final String errorCode = errObject.optString("error_code");
                    final String errorMsg = errObject.optString("error_msg");

                    switch (errorCode) {
                        case SUCCESS:
                            // tran_orders is passed on as a string through optString, not parsed
                            // here. An absent next_page_query_param arrives as an empty string,
                            // which nextOrderListPage would treat as a new query without filters.
                            final String tranOrders = object.optString("tran_orders");
                            final String nextPageQueryParam = object.optString("next_page_query_param");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(tranOrders, nextPageQueryParam);

                                }
                            });

                            break;

                        case FAIL:
                        case INVALID_PARAM:
                        default:
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Server failures reach onFailure with the HTTP status, the
                                    // server code and the message wrapped in an Exception. Local
                                    // failures use -1/JSON_EXCEPTION or -2/NETWORK_ERROR with the
                                    // original exception.
                                    callback.onFailure(
                                            response.getStatusCode(),
                                            errorCode,
                                            new Exception(errorMsg));
                                }
                            });
                            break;
                    }

                } catch (final JSONException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(
                                    JSON_EXCEPTION_CODE,
                                    JSON_EXCEPTION,
                                    e);
                        }
                    });

                }
            }

            @Override
            public void onError(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(
                                NETWORK_ERROR_CODE,
                                NETWORK_ERROR,
                                e);
                    }
                });
            }
        });

        HttpClient.getInstance().enqueue(call);
    }

    /**
     * Lists Google subscriptions for one user. id is sent as X-Account-Id when isAccountId is
     * true, otherwise as X-Auth-Token.
     */
    public static void googleSubscriptionsQuery(final String id, boolean isAccountId, final StringCallback callback) {
        HttpRequest.Builder builder = get()
                .setBaseUrl(ACCOUNT_HOST)
                .setPath(PAY_GOOGLE_SUBSCRIPTION_LIST)
                .addHeader("Content-Type", "application/json");
        if (isAccountId) {
            builder.addHeader("X-Account-Id", id);
        } else {
            builder.addHeader("X-Auth-Token", id);
        }
        HttpRequest request = builder.build();

        HttpCall call = new HttpCall(request, new HttpCallback() {
            @Override
            public void onComplete(final HttpResponse2 response) {
                // Dismissing here has no effect when no dialog is showing, because dismiss checks
                // isShowing first.
                LoadingDialogUtil.dismiss();
                String result = response.getBody();
                try {
                    JSONObject object = new JSONObject(result);
                    JSONObject errObject = object.optJSONObject("error_result");
                    final String errorCode = errObject.optString("error_code");
                    final String errorMsg = errObject.optString("error_msg");
                    // subscriptions is read before the code is checked and passed on as a raw
                    // string. The failure callback receives only the status and the message, not
                    // the server's error code.
                    final String subscriptions = object.optString("subscriptions");
                    switch (errorCode) {
                        case SUCCESS:

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(subscriptions);

                                }
                            });

                            break;

                        case FAIL:
                        case INVALID_PARAM:
                        default:
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(
                                            response.getStatusCode(),
                                            errorMsg);
                                }
                            });
                            break;
                    }

                } catch (final JSONException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure(
                                        JSON_EXCEPTION_CODE,
                                        e.getMessage());
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(final Exception e) {
                // A transport failure is reported with code -2 and the exception message.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure(
                                    NETWORK_ERROR_CODE,
                                    e.getMessage());
                        }
                    }
                });
            }
        });

        HttpClient.getInstance().enqueue(call);
    }

}
