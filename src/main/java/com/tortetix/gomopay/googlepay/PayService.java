/*
 * Drives Google Play in-app and subscription purchases through one static service. It creates a
 * billing helper, asks the backend for an order id, launches the Play purchase flow, sends the
 * purchase to server verification and, for consumable in-app items, consumes it. Each order in
 * progress is written to the SPUtils store named by INCOMPLETE, keyed by product id, so that
 * completeRetry, pay and the already-owned path can find Play purchases left unfinished and verify
 * them again. All state is static and shared across calls: the helper, the setup flag, the last
 * activity and request code, and a listener that is cleared after it reports. paySetup must run
 * first, and payResultHandler must receive the activity result while a purchase flow is open.
 */
package com.tortetix.gomopay.googlepay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tortetix.response.HttpResponse2;
import com.tortetix.sdk.GomoLogger;
import com.tortetix.gomopay.GomoPayApi;
import com.tortetix.gomopay.TranPurpose;
import com.tortetix.gomopay.bean.OrderInfo;
import com.tortetix.gomopay.bean.PaymentInfo;
import com.tortetix.gomopay.googlepay.callback.CompleteListener;
import com.tortetix.gomopay.googlepay.callback.IPayListener;
import com.tortetix.gomopay.googlepay.core.Inventory;
import com.tortetix.gomopay.googlepay.core.PayException;
import com.tortetix.gomopay.googlepay.core.PayHelper;
import com.tortetix.gomopay.googlepay.core.PayResult;
import com.tortetix.gomopay.googlepay.core.Purchase;
import com.tortetix.gomopay.googlepay.verify.Verify;
import com.tortetix.gomopay.utils.ExecutorHelper;
import com.tortetix.gomopay.utils.HttpUtil;
import com.tortetix.gomopay.utils.LoadingDialogUtil;
import com.tortetix.gomopay.utils.SPUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayService {

    public static final String TAG = "PayService";

    /**
     * INCOMPLETE names the store for unfinished orders, and INCOMPLETE_INFO is the key prefix.
     * Product "gold" is kept under "incomplete_info_gold", and completeRetry strips the prefix to
     * get the SKU back.
     */
    public static final String INCOMPLETE = "incomplete";
    public static final String INCOMPLETE_INFO = "incomplete_info_";

    //验证测试
    private static final boolean IS_PAY_VERIFY_TEST = false;
    private static final boolean IS_COMPLETE_VERIFY_TEST = false;

    /**
     * Bound to the main looper. Results computed on executor threads are posted through it so that
     * sListener and dialogs run on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Last activity given to pay or purchase, held weakly so that a finished activity is not kept
     * alive. It is used to show the loading and retry dialogs, and it is reset to null after a
     * successful consume.
     */
    private static WeakReference<Activity> sActivityWeakReference;
    /**
     * Request code of the current purchase flow; payResultHandler forwards an activity result to
     * the helper only when the codes match.
     */
    private static int sRequestCode;

    /**
     * Context from paySetup. Every SPUtils store of pending orders is opened with it, so paySetup
     * must run before any method that reads or writes those orders.
     */
    private static Context sContext;
    // The helper object
    private static PayHelper sHelper;
    /**
     * True after the helper reports a successful setup, and false after a failure or a
     * disconnection. purchase and payResultHandler refuse to proceed while it is false.
     */
    public static boolean sSetup;

    private static boolean sAsync;

    /**
     * Listener stored by pay. Once a failure or final success has been reported to it, it is set
     * to null so that a later callback for the same order cannot report twice.
     */
    private static IPayListener sListener;

    /**
     * Optional observer of setup. When set, paySetup forwards the setup result to it instead of
     * starting completeRetry itself.
     */
    private static PayHelper.OnIabSetupFinishedListener sSetupFinishedListener;

    /**
     * The 5000-range codes and the negative codes below are created locally for PayResult
     * failures. -4 is also reused for CONSUME_FAIL.
     */
    private static final int SERVER_BUSY_CODE = 5002;
    private static final String SERVER_BUSY = "SERVER_BUSY";
    private static final String SERVER_BUSY_MSG = "Server is busy";

    private static final int INITIAL_ERROR_CODE = 5000;
    private static final String INITIAL_ERROR = "INITIAL_ERROR";
    private static final String INITIAL_ERROR_MSG = "Can not connect to Google play";

    private static final int PRE_ORDER_ERROR_CODE = 5005;
    private static final String PRE_ORDER_ERROR = "NULL_ORDER_ID";
    private static final String PRE_ORDER_ERROR_MSG = "customerOrderId Can not be null";

    private static final int VERIFY_INVALID_PARAM_CODE = 5004;

    private static final int JSON_EXCEPTION_CODE = -1;
    private static final String JSON_EXCEPTION = "JSON_EXCEPTION";

    private static final int NETWORK_ERROR_CODE = -2;
    private static final String NETWORK_ERROR = "NETWORK_ERROR";

    private static final int SDK_NEVER_INIT_CODE = -3;
    private static final String SDK_NEVER_INIT = "SDK_NEVER_INIT";

    private static final int TOKEN_NULL_CODE = -4;
    private static final String TOKEN_NULL = "TOKEN_NULL";

    private static final String VERIFY_FAIL = "VERIFY_FAIL";
    private static final String VERIFY_INVALID_PARAM = "VERIFY_INVALID_PARAM";

    /**
     * Retry dialog shown when verification fails with AUTH_TOKEN_FAIL or times out. It is static
     * so that its button handlers and a later showRetryDialog call can dismiss it.
     */
    private static AlertDialog sRetryDialog;

    /**
     * 初始化 一直保持初始化成功，goole商店的service 初始化完成后会回调OnIabSetupFinishedListener success or fail
     * @param context applicationcontext
     * @param googlePlayPublicKey key
     */
    public static void paySetup(Context context, String googlePlayPublicKey) {

        // The context is stored before the helper check, so later SPUtils calls use the newest
        // context even when a connected helper is reused.
        sContext = context;

        //客户端初始化
        if (sHelper == null || sHelper.isDisconnected()) {
            //创建
            sHelper = new PayHelper(context, googlePlayPublicKey);

            // Reached only when there is no helper or the old one has disconnected, so repeated
            // calls while connected keep the current connection. Setup reports back through this
            // listener.
            sHelper.startSetup(new PayHelper.OnIabSetupFinishedListener() {
                // Notify that the setup process is complete.
                public void onIabSetupFinished(PayResult result) {
                    GomoLogger.log(TAG, result.getMessage());
                    // sSetup mirrors the result, so after a failed setup the next purchase call
                    // tries paySetup again.
                    sSetup = result.isSuccess();
                    if (sSetupFinishedListener != null) {
                        sSetupFinishedListener.onIabSetupFinished(result);
                    } else {
                        // With no external listener, a successful connection immediately scans for
                        // unfinished orders. The empty token means each stored order keeps its own
                        // token.
                        if (sSetup) {
                            completeRetry("");
                        }
                    }
                }

                @Override
                public void onServiceDisconnected() {
                    // Marks the service as unusable, so the next purchase call rebuilds the helper
                    // through paySetup.
                    sSetup = false;
                    if (sSetupFinishedListener != null) {
                        sSetupFinishedListener.onServiceDisconnected();
                    }
                }
            });
        }
    }

    /**
     * Registering a listener here turns off the automatic completeRetry after setup, because
     * paySetup then only forwards the result.
     */
    public static void setOnIabSetupFinishedListener(PayHelper.OnIabSetupFinishedListener listener) {
        sSetupFinishedListener = listener;
    }

    /**
     * 在每次服务连接上时检查是否有未结束的订单
     */
    public static void completeRetry(final String token) {
        //服务已断开 不检查未完成订单
        if (sHelper == null) {
            return;
        }

        //正在异步执行方法
        if (sHelper.isAsyncInProgress()) {
            return;
        }

        //查询补单订单
        final SPUtils spUtils = new SPUtils(sContext, INCOMPLETE);
        // Every pending order is stored under its product id, so the key set of this store lists
        // the SKUs to check. An empty store ends the method without any query.
        Map<String, ?> incompleteInfo = spUtils.getAll();
        if (incompleteInfo.size() == 0) {
            return;
        }

        List<String> skuList = new ArrayList<>();
        for (String s : incompleteInfo.keySet()) {
            GomoLogger.log(TAG, "key = " + s);
            // For example, "incomplete_info_gold" becomes "gold". A key that is only the prefix
            // gives an empty string and is skipped.
            String skuId = s.replace(INCOMPLETE_INFO, "");
            if (!TextUtils.isEmpty(skuId)) {
                skuList.add(skuId);
            }
        }

        //查询订单
        queryInventory(skuList, "inapp", new PayHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(PayResult result, Inventory inventory) {
                //查询失败，不处理
                if (result.isFailure()) {
                    return;
                }

                // Only SKUs that Play still reports as owned are passed to completeOrder. A stored
                // entry whose purchase no longer exists is not touched by this loop.
                List<String> skuIdList = inventory.getAllOwnedSkus();
                for (String skuId : skuIdList) {
                    String orderInfoJson = spUtils.getString(INCOMPLETE_INFO + skuId);
                    if (!TextUtils.isEmpty(orderInfoJson)) {
                        OrderInfo orderInfo = OrderInfo.jsonToItem(orderInfoJson);
                        // A non-empty token passed in replaces the stored one, so old orders are
                        // verified with the current session token.
                        if (!TextUtils.isEmpty(token)) {
                            orderInfo.setToken(token);
                        }
                        // With a null result and a null listener, completeOrder verifies and
                        // consumes silently. It removes the entry without any callback when Play
                        // no longer holds the purchase.
                        completeOrder(orderInfo, null, null);
                    }
                }
            }
        });
    }

    /**
     * Entry point for a purchase. It records the activity, request code and listener in the static
     * fields and shows the loading dialog. It then either settles a stored unfinished order for
     * the same product first, or goes straight to preOrder. The null listener given to preOrder
     * routes its results to sListener and continues into purchase.
     */
    public static void pay(final Activity activity,
                           final int requestCode,
                           final TranPurpose purpose,
                           final OrderInfo orderInfo,
                           final boolean isConsumable,
                           final IPayListener orderListener) {

        //SDK没有初始化
        if (!GomoPayApi.isInit()) {
            if (orderListener != null) {
                // Fails with SDK_NEVER_INIT (-3) before any static state changes, so the activity
                // and listener of an earlier purchase stay in place.
                orderListener.onPayFailure(orderInfo, new PayResult(SDK_NEVER_INIT_CODE, SDK_NEVER_INIT, SDK_NEVER_INIT));
            }

            //SDK因为某些原因没有初始化或者初始化失败，不能够使用 防止因为没有初始化导致的启动时的闪退，一般不会发生
            return;
        }

        // Later asynchronous steps read these statics rather than parameters, so they always
        // describe the most recent pay call.
        sRequestCode = requestCode;
        sActivityWeakReference = new WeakReference<>(activity);
        sListener = orderListener;

        //检查是否有支付流程未完成订单
        final SPUtils spUtils = new SPUtils(sContext, INCOMPLETE);
        // Only one pending order per product can exist, because the key is the product id.
        final String orderInfoJson = spUtils.getString(INCOMPLETE_INFO + orderInfo.getProductId());

        // Opened before the pending check so that it covers both recovery and order creation;
        // later steps close it.
        LoadingDialogUtil.showGooglePayStyleDialog(sActivityWeakReference.get(), false);
        if (!TextUtils.isEmpty(orderInfoJson)) {
            final OrderInfo unFinishInfo = OrderInfo.jsonToItem(orderInfoJson);
            // The old order's server id is copied onto this request so that completeOrder reports
            // against it. The non-null PayResult makes completeOrder call onSuccess when Play no
            // longer holds the purchase, so the new purchase continues either way.
            orderInfo.setCustomerOrderId(unFinishInfo.getCustomerOrderId());
            completeOrder(orderInfo, new PayResult(-5, "QUERY_FAIL", "query_fail"), new CompleteListener() {
                @Override
                public void onSuccess(OrderInfo outTransactionId) {
                    // Once the old purchase is settled, a new server order is created; this id is
                    // then replaced by the new tran_id.
                    preOrder(activity, requestCode, purpose, orderInfo, isConsumable, null);
                }

                @Override
                public void onFailure(OrderInfo orderId, PayResult googleResult) {
                    // The loading dialog shown above is closed and the failure goes to the pay
                    // listener; no new order is created.
                    LoadingDialogUtil.dismiss();
                    if (orderListener != null) {
                        orderListener.onPayFailure(orderId, googleResult);
                    }
                }
            });
        } else {
            preOrder(activity, requestCode, purpose, orderInfo, isConsumable, null);
        }
    }

    /**
     * Delegates with a null activity and request code 0. When orderListener is non-null, preOrder
     * reports onOrderSuccess or onPayFailure to it and stops before any purchase flow.
     */
    public static void preOrder(final TranPurpose purpose, OrderInfo orderInfo,
                                boolean isConsumable,
                                IPayListener orderListener) {
        preOrder(null, 0, purpose, orderInfo, isConsumable, orderListener);
    }

    /**
     * Creates a server order. With an explicit listener, the result goes only to that listener,
     * called on the executor thread. With a null listener, the result goes to sListener on the
     * main thread, and a successful order proceeds to purchase, or straight to verification for an
     * active subscription.
     */
    public static void preOrder(final Activity activity,
                                final int requestCode,
                                final TranPurpose purpose,
                                final OrderInfo orderInfo,
                                final boolean isConsumable,
                                final IPayListener orderListener) {

        // The provider is set before anything else, so even the early-failure callbacks carry it.
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setTranProvider("google");
        orderInfo.setPaymentInfo(paymentInfo);

        String token = orderInfo.getToken();
        String accountId = orderInfo.getAccountId();
        // Order creation needs at least one of token and accountId. When both are empty, the call
        // fails with TOKEN_NULL (-4) before any network request.
        if (TextUtils.isEmpty(token) && TextUtils.isEmpty(accountId)) {

            LoadingDialogUtil.dismiss();
            if (null == orderListener) {
                if (sListener != null) {
                    //token 和 accountId 均为空
                    sListener.onPayFailure(orderInfo, new PayResult(TOKEN_NULL_CODE, TOKEN_NULL));
                    sListener = null;
                }
            } else {
                orderListener.onPayFailure(orderInfo, new PayResult(TOKEN_NULL_CODE, TOKEN_NULL));
            }
            return;
        }

        // The HTTP request runs on the shared executor. Only callbacks to sListener are posted
        // back to the main thread.
        ExecutorHelper.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {

                // The values are read again inside the task, so the request uses the order as it
                // stands when the task runs.
                final String accountId = orderInfo.getAccountId();
                final String token = orderInfo.getToken();

                final HttpResponse2 response = HttpUtil.preOrder(accountId, token, purpose, orderInfo.getAmount(), orderInfo.getProductId(),
                        orderInfo.getBody(), orderInfo.getDetail(), orderInfo.getCurrencyCode(), orderInfo.getAttachInfo());
                if (response != null) {
                    final String responseMessage = response.getBody();
                    try {
                        final JSONObject result = new JSONObject(responseMessage);

                        // The response body must hold an error_result object, whose error_code
                        // decides the outcome, plus a tran_id that becomes the order id.
                        JSONObject errResult = result.optJSONObject("error_result");
                        final String errCode = errResult.optString("error_code");
                        final String errMsg = errResult.optString("error_msg");

                        // Only "SUCCESS" gives 0. Every other code, listed or not, takes the
                        // failure branch below with the server's own code and message.
                        int status = -1;
                        switch (errCode) {
                            case "SUCCESS":
                                status = 0;
                                break;
                            case "VERIFY_FAIL":
                                status = 1;
                                break;
                            case "VERIFY_INVALID_PARAM":
                                status = 2;
                                break;
                        }

                        //非成功走失败回调 成功走成功回调 统一在下方进行处理
                        if (status != 0) {
                            sAsync = false;
                            if (null == orderListener) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (sListener != null) {
                                            // The failure carries the HTTP status code together
                                            // with the server's error code and message.
                                            sListener.onPayFailure(orderInfo, new PayResult(response.getStatusCode(), errCode, errMsg));
                                            sListener = null;
                                        }
                                    }
                                });
                                // Closes the loading dialog opened by pay, because no purchase
                                // flow will follow.
                                LoadingDialogUtil.dismiss();
                            } else {
                                orderListener.onPayFailure(orderInfo, new PayResult(response.getStatusCode(), errCode, errMsg));
                            }
                        } else {
                            //获取订单id
                            String tranId = result.optString("tran_id");
                            // The server transaction id becomes the customer order id; purchase
                            // refuses to start while this id is empty.
                            orderInfo.setCustomerOrderId(tranId);
                            if (null == orderListener) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (sListener != null) {
                                            sListener.onOrderSuccess(orderInfo);
                                        }
                                    }
                                });

                                // A subscription with no old SKUs to replace is checked against
                                // Play. An existing auto-renewing subscription for the same
                                // product goes straight to verification instead of opening a new
                                // purchase flow. getSubPurchase runs a blocking inventory query
                                // here, on the executor thread.
                                if (orderInfo.getItemType().equals("subs")) {
                                    //无升降级
                                    if (orderInfo.getOldSkus() == null || orderInfo.getOldSkus().size() == 0) {
                                        final Purchase purchase = getSubPurchase(orderInfo.getProductId());
                                        if (purchase != null && purchase.getAutoRenewing()) {

                                            orderInfo.setPurchase(purchase);
                                            payVerify(purchase, orderInfo, isConsumable, null);
                                            return;
                                        }
                                    }
                                }
                                // Otherwise the dialog is closed and the Play purchase flow opens
                                // with a null listener, so purchase reports only through
                                // sListener.
                                LoadingDialogUtil.dismiss();
                                purchase(activity, requestCode, orderInfo, isConsumable, null);
                            } else {
                                sAsync = false;
                                // With an explicit listener the flow ends once the order is
                                // created, and no purchase is launched here.
                                orderListener.onOrderSuccess(orderInfo);
                            }
                        }
                    } catch (final JSONException e) {
                        // A body that is not valid JSON ends the flow with code -1 and the
                        // parser's message.
                        sAsync = false;
                        if (null == orderListener) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (sListener != null) {
                                        //json解析失败
                                        sListener.onPayFailure(orderInfo, new PayResult(JSON_EXCEPTION_CODE, JSON_EXCEPTION, e.getMessage()));
                                        sListener = null;
                                    }
                                }
                            });
                            LoadingDialogUtil.dismiss();
                        } else {
                            orderListener.onPayFailure(orderInfo, new PayResult(JSON_EXCEPTION_CODE, JSON_EXCEPTION, e.getMessage()));
                        }
                    }
                } else { //网络问题
                    // A null response is treated as a network failure with code -2.
                    sAsync = false;
                    if (null == orderListener) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (sListener != null) {
                                    sListener.onPayFailure(orderInfo, new PayResult(NETWORK_ERROR_CODE, NETWORK_ERROR, "can't connect to server"));
                                    sListener = null;
                                }
                            }
                        });
                        LoadingDialogUtil.dismiss();
                    } else {
                        orderListener.onPayFailure(orderInfo, new PayResult(NETWORK_ERROR_CODE, NETWORK_ERROR, "can't connect to server"));
                    }
                }
            }
        });
    }

    /**
     * Launches the Play purchase flow for an order that already has a customer order id. The
     * checks run in this order: SDK initialised, helper present, setup (retried once through
     * paySetup), helper not busy, order id present. Each failed check reports to both sListener
     * and payListener and returns. The order is saved as pending before launch, so it can be
     * resumed if verification never happens.
     */
    public static void purchase(final Activity activity,
                                final int requestCode,
                                final OrderInfo orderInfo,
                                final boolean isConsumable,
                                final IPayListener payListener) {

        //SDK没有初始化
        if (!GomoPayApi.isInit()) {
            if (sListener != null) {
                sListener.onPayFailure(orderInfo, new PayResult(SDK_NEVER_INIT_CODE, SDK_NEVER_INIT, SDK_NEVER_INIT));
                sListener = null;
            }

            if (payListener != null) {
                payListener.onPayFailure(orderInfo, new PayResult(SDK_NEVER_INIT_CODE, SDK_NEVER_INIT, SDK_NEVER_INIT));
            }

            //SDK因为某些原因没有初始化或者初始化失败，不能够使用 防止因为没有初始化导致的启动时的闪退，一般不会发生
            return;
        }

        if (sHelper == null) {
            if (sListener != null) {
                sListener.onPayFailure(orderInfo, new PayResult(INITIAL_ERROR_CODE, INITIAL_ERROR, INITIAL_ERROR));
                sListener = null;
            }

            if (payListener != null) {
                payListener.onPayFailure(orderInfo, new PayResult(INITIAL_ERROR_CODE, INITIAL_ERROR, INITIAL_ERROR));
            }
            return;
        }

        //若初始化失败，则再次尝试一次 但不回调 因为可能是网络问题
        if (!sSetup || sHelper.isDisconnected()) {
            // Setup is retried with the application context and the configured key. The same
            // condition is checked again right after, and the purchase fails with INITIAL_ERROR
            // (5000) if it still holds when paySetup returns.
            paySetup(GomoPayApi.getApplicationContext(), GomoPayApi.GOOGLE_PLAY_PUBLIC_KEY);
        }

        if (!sSetup || sHelper.isDisconnected()) {
            //初始化失败回调
            if (sListener != null) {
                sListener.onPayFailure(orderInfo, new PayResult(INITIAL_ERROR_CODE, INITIAL_ERROR, INITIAL_ERROR_MSG));
                sListener = null;
            }

            if (payListener != null) {
                payListener.onPayFailure(orderInfo, new PayResult(INITIAL_ERROR_CODE, INITIAL_ERROR, INITIAL_ERROR_MSG));
            }
            return;
        }

        // Only one asynchronous helper operation may run at a time. A busy helper yields
        // SERVER_BUSY (5002) instead of queueing the purchase.
        if (sHelper.isAsyncInProgress()) {
            if (sListener != null) {
                sListener.onPayFailure(orderInfo, new PayResult(SERVER_BUSY_CODE, SERVER_BUSY, SERVER_BUSY_MSG));
                sListener = null;
            }

            if (payListener != null) {
                payListener.onPayFailure(orderInfo, new PayResult(SERVER_BUSY_CODE, SERVER_BUSY, SERVER_BUSY_MSG));
            }
            return;
        }

        String productId;
        String productName;

        productId = orderInfo.getProductId();
        productName = orderInfo.getBody();

        if (sHelper.isAsyncInProgress()) { // there is async, need wait async finish
            if (sListener != null) {
                sListener.onPayFailure(orderInfo, new PayResult(SERVER_BUSY_CODE, SERVER_BUSY, SERVER_BUSY_MSG));
                sListener = null;
            }

            if (payListener != null) {
                payListener.onPayFailure(orderInfo, new PayResult(SERVER_BUSY_CODE, SERVER_BUSY, SERVER_BUSY_MSG));
            }

            return;
        }

        // The id set by preOrder is required. Without it the purchase is refused with 5005 and
        // nothing is saved.
        if (TextUtils.isEmpty(orderInfo.getCustomerOrderId())) {
            if (sListener != null) {
                sListener.onPayFailure(orderInfo, new PayResult(PRE_ORDER_ERROR_CODE, PRE_ORDER_ERROR, PRE_ORDER_ERROR_MSG));
                sListener = null;
            }

            if (payListener != null) {
                payListener.onPayFailure(orderInfo, new PayResult(PRE_ORDER_ERROR_CODE, PRE_ORDER_ERROR, PRE_ORDER_ERROR_MSG));
            }

            return;
        }

        //存储订单信息 下次成功进入activity时查询订单并继续处理
        final String orderInfoJson = OrderInfo.itemToJson(orderInfo);
        SPUtils spUtils = new SPUtils(sContext, INCOMPLETE);
        spUtils.putString(INCOMPLETE_INFO + orderInfo.getProductId(), orderInfoJson);

        // Set only when no reference exists yet, which serves callers that reach purchase without
        // pay. An activity and request code already recorded by pay are kept.
        if (null == sActivityWeakReference) {
            sActivityWeakReference = new WeakReference<>(activity);
            sRequestCode = requestCode;
        }

        //支付
        sHelper.launchPurchaseFlow(activity, productId, orderInfo.getItemType(), orderInfo.getOldSkus(),
                requestCode, new PayHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(final PayResult result, final Purchase info) {

                        GomoLogger.log("onIabPurchaseFinished:" + result.isSuccess());

                        //支付失败
                        if (result.isFailure()) {
                            GomoLogger.log(TAG, result.getMessage());

                            sAsync = false;
                            // 7: 商品已拥有
                            if (result.getResponse() == 7) {
                                // An already-owned consumable in-app item is treated as an
                                // unfinished earlier purchase. completeOrder verifies and consumes
                                // it on the main thread, and that outcome is reported as the
                                // result of this purchase.
                                if (orderInfo.getItemType().equals("inapp") && isConsumable) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            LoadingDialogUtil.showGooglePayStyleDialog(sActivityWeakReference.get(), true, "You have an order waiting to be completed. Please wait a second.");
                                            completeOrder(orderInfo, result, new CompleteListener() {
                                                @Override
                                                public void onSuccess(OrderInfo outTradeSn) {
                                                    LoadingDialogUtil.dismiss();
                                                    if (sListener != null) {
                                                        //补单成功
                                                        sListener.onPaySuccess(outTradeSn);
                                                        sListener = null;
                                                    }
                                                    if (payListener != null) {
                                                        payListener.onPaySuccess(outTradeSn);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(OrderInfo outTradeSn, PayResult googleResult) {
                                                    LoadingDialogUtil.dismiss();
                                                    if (sListener != null) {
                                                        sListener.onPayFailure(outTradeSn, googleResult);
                                                        sListener = null;
                                                    }
                                                    if (payListener != null) {
                                                        payListener.onPayFailure(outTradeSn, googleResult);
                                                    }
                                                }
                                            });
                                        }
                                    });
                                    return;
                                }
                            }

                            // Any other failure, including an owned subscription or
                            // non-consumable, is reported as is, and the pending entry written
                            // before launch is removed.
                            if (sListener != null) {
                                sListener.onPayFailure(orderInfo, result);
                                sListener = null;
                            }

                            if (payListener != null) {
                                payListener.onPayFailure(orderInfo, result);
                            }

                            SPUtils spUtils = new SPUtils(sContext, INCOMPLETE);
                            spUtils.remove(INCOMPLETE_INFO + orderInfo.getProductId());
                            return;
                        }

                        //显示不可取消的加载框后进行验证
                        LoadingDialogUtil.showGooglePayStyleDialog(sActivityWeakReference.get(), true);

                        // The Play purchase is attached to the order so that verification and
                        // later callbacks can read it. The non-cancellable dialog shown just
                        // before stays open until verification settles.
                        orderInfo.setPurchase(info);
                        payVerify(info, orderInfo, isConsumable, payListener);
                    }
                }, productName);
    }

    /**
     * Returns the price string of productId, or "" when there is no helper, no owned purchase, no
     * SKU details, or the query throws. The inventory query is synchronous, and both callers run
     * it on executor threads.
     */
    private static String getPurchasePrize(String productId, String itemType) {
        if (sHelper == null) {
            return "";
        }

        String payment = "";
        List<String> productIds = new ArrayList<>();
        productIds.add(productId);
        try {
            Inventory inventory = sHelper.queryInventory(true, itemType, productIds);
            if (inventory != null) {
                if (inventory.hasPurchase(productId)) {
                    if (inventory.getSkuDetails(productId) != null) {
                        payment = inventory.getSkuDetails(productId).getPrice();
                    }
                }
            }
        } catch (PayException e) {
            GomoLogger.logError(e.getMessage());
        }
        return payment;
    }

    /**
     * Blocking query of owned subscriptions for productId. Returns the Purchase, or null when
     * there is none, no helper exists, or the query throws.
     */
    private static Purchase getSubPurchase(String productId) {
        if (sHelper == null) {
            return null;
        }

        List<String> productIds = new ArrayList<>();
        productIds.add(productId);
        try {
            Inventory inventory = sHelper.queryInventory(false, "subs", productIds);
            if (inventory != null) {
                return inventory.getPurchase(productId);
            }
        } catch (PayException e) {
            GomoLogger.logError(e.getMessage());
        }
        return null;
    }

    /**
     * Reports INITIAL_ERROR straight to the listener when there is no helper; otherwise hands the
     * consume to the helper.
     */
    private static void consumeAsync(Purchase purchase, final PayHelper.OnConsumeFinishedListener listener) {

        if (sHelper == null) {
            if (listener != null) {
                listener.onConsumeFinished(purchase, new PayResult(INITIAL_ERROR_CODE, INITIAL_ERROR, INITIAL_ERROR));
            }
            return;
        }

        sHelper.consumeAsync(purchase, listener);
    }

    /**
     * Consumes a verified purchase and finishes the order. On success, the pending entry is
     * removed and both listeners get onPaySuccess on the main thread. On failure, both get
     * CONSUME_FAIL with code -4 and the entry is kept, so a later completeRetry can consume it.
     */
    public static void consumeAsync(Purchase purchase, final OrderInfo orderInfo, final IPayListener listener) {

        consumeAsync(purchase, new PayHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(final Purchase purchase, final PayResult result) {
                sAsync = false;
                LoadingDialogUtil.dismiss();
                if (result.isFailure()) {
                    if (sListener != null) {
                        sListener.onPayFailure(orderInfo, new PayResult(TOKEN_NULL_CODE, "CONSUME_FAIL", "consume fail"));
                        sListener = null;
                    }

                    if (listener != null) {
                        listener.onPayFailure(orderInfo, new PayResult(TOKEN_NULL_CODE, "CONSUME_FAIL", "consume fail"));
                    }
                }
                else {
                    GomoLogger.log(TAG, purchase.getSku() + " consume success ");

                    SPUtils incomplete = new SPUtils(sContext, INCOMPLETE);
                    incomplete.remove(INCOMPLETE_INFO + orderInfo.getProductId());

                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Clearing the weak reference lets the next purchase record a fresh
                            // activity, because purchase only fills it when it is null.
                            sActivityWeakReference = null; //重置弱引用

                            if (sListener != null) {
                                sListener.onPaySuccess(orderInfo);
                                sListener = null;
                            }

                            if (listener != null) {
                                listener.onPaySuccess(orderInfo);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Verifies a Play purchase with the server on an executor thread. On success, a consumable
     * in-app item goes on to consumeAsync, and other items finish at once. On failure, one of
     * three outcomes applies: success is reported for a subscription Play still holds, a retry
     * dialog is shown for AUTH_TOKEN_FAIL, or the error is reported.
     */
    private static void payVerify(final Purchase purchase, final OrderInfo orderInfo,
                                  final boolean isConsumable, final IPayListener payListener) {

        final String packageName = purchase.getPackageName();
        final String productId = purchase.getSku();
        final String googleToken = purchase.getToken();

        ExecutorHelper.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    // The price goes into the verification request and is "" when unavailable.
                    final String payment = getPurchasePrize(productId, orderInfo.getItemType());
                    GomoLogger.log("(" + productId + ")'s prize is " + payment);

                    //订单号为空时上报默认字符串
                    String googleOrderId = purchase.getOrderId();
                    if(TextUtils.isEmpty(googleOrderId))googleOrderId = "default order";
                    orderInfo.setGoogleOrderId(googleOrderId);

                    Verify.payVerify(orderInfo.getAccountId(), orderInfo.getToken(), googleOrderId,
                            packageName, productId, orderInfo.getOldSkus(), googleToken, payment, orderInfo, new Verify.IVerifyListener() {
                        @Override
                        public void onSuccess(OrderInfo orderInfo) {
                            GomoLogger.log("pay verify successorderId = " + orderInfo.getCustomerOrderId());

                            SPUtils incompleteSp = new SPUtils(sContext, INCOMPLETE);

                            // The order is stored again, now with the fields set during
                            // verification. If the consume never completes, the entry is still
                            // there for completeRetry.
                            if (orderInfo.getItemType().equals("inapp") && isConsumable) {
                                String orderInfoJson = OrderInfo.itemToJson(orderInfo);
                                incompleteSp.putString(INCOMPLETE_INFO + orderInfo.getProductId(), orderInfoJson);

                                consumeAsync(purchase, orderInfo, payListener);
                            } else {

                                // Subscriptions and non-consumables need no consume, so the
                                // pending entry is dropped and success is reported right away.
                                incompleteSp.remove(INCOMPLETE_INFO + orderInfo.getProductId());

                                //订阅和消耗品消耗都成功
                                if (sListener != null) {
                                    sListener.onPaySuccess(orderInfo);
                                    sListener = null;
                                }

                                if (payListener != null) {
                                    payListener.onPaySuccess(orderInfo);
                                }
                                LoadingDialogUtil.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(final OrderInfo orderInfo, final PayResult result) {
                            sAsync = false;
                            // For a subscription that Play still lists as owned, a failed
                            // verification is reported as onPaySuccess rather than as failure.
                            // When sListener is present, the order is first marked with
                            // setPay(false).
                            if (orderInfo.getItemType().equals("subs")
                                    && getSubPurchase(orderInfo.getProductId()) != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (sListener != null) {
                                            orderInfo.setPay(false);
                                            sListener.onPaySuccess(orderInfo);
                                            sListener = null;
                                        }

                                        if (payListener != null) {
                                            payListener.onPaySuccess(orderInfo);
                                        }
                                    }
                                });
                            } else if ("AUTH_TOKEN_FAIL".equals(result.getErrorCode())) {
                                //受到生命周期影响显示不出来 只有处于在前台时才显示弹窗
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        GomoLogger.log("pay verify fail");
                                        // On AUTH_TOKEN_FAIL, neither listener is told yet and the
                                        // pending entry stays. The dialog lets the user repeat
                                        // verification with the same Play purchase.
                                        showRetryDialog(purchase, orderInfo, result, isConsumable, payListener);
                                    }
                                });
                            } else {
                                if (sListener != null) {
                                    sListener.onPayFailure(orderInfo, result);
                                    sListener = null;
                                }

                                if (payListener != null) {
                                    payListener.onPayFailure(orderInfo, result);
                                }
                            }

                            //重复订单直接消耗（不跟进消耗情况了）
                            if ("DUPLICATE_TRAN_ORDER".equals(result.getErrorCode())) {
                                // On DUPLICATE_TRAN_ORDER, after the failure has been reported
                                // above, a consumable purchase is consumed and the pending entry
                                // is removed whatever the consume result.
                                if (isConsumable) {
                                    consumeAsync(purchase, new PayHelper.OnConsumeFinishedListener() {
                                        @Override
                                        public void onConsumeFinished(Purchase purchase, PayResult result) {
                                            SPUtils spUtils = new SPUtils(sContext, INCOMPLETE);
                                            spUtils.remove(INCOMPLETE_INFO + orderInfo.getProductId());
                                        }
                                    });
                                }
                            }

                            LoadingDialogUtil.dismiss();
                        }
                    });
                } catch (Exception e) {
                    // Exceptions from the price lookup or from starting verification close the
                    // loading dialog. Only a message of exactly "timeout" offers the retry dialog.
                    // Any other exception ends here without a listener call, leaving the pending
                    // entry for a later completeRetry.
                    GomoLogger.logError(e.getMessage());
                    //验证过程产生异常
                    LoadingDialogUtil.dismiss();

                    if ("timeout".equals(e.getMessage())) {
                        showRetryDialog(purchase, orderInfo, new PayResult(JSON_EXCEPTION_CODE, JSON_EXCEPTION, e.getMessage()), isConsumable, payListener);
                    }
                }
            }
        });
    }

    /**
     * Verification used for recovering orders. After a successful verification it consumes the
     * purchase whatever the item type, and it reports through a CompleteListener. Unlike
     * payVerify, it sends the Play order id as it is, even when empty, and shows no dialogs.
     */
    private static void completeVerify(final Purchase purchase, final OrderInfo orderInfo, final CompleteListener listener) {

        final String packageName = purchase.getPackageName();
        final String productId = purchase.getSku();
        final String googleToken = purchase.getToken();

        ExecutorHelper.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {

                try {

                    final String payment = getPurchasePrize(productId, orderInfo.getItemType());

                    final String googleOrderId = purchase.getOrderId();

                    //异步验证
                    Verify.payVerify(orderInfo.getAccountId(), orderInfo.getToken(), googleOrderId,
                            packageName, productId, orderInfo.getOldSkus(), googleToken, payment, orderInfo, new Verify.IVerifyListener() {
                                @Override
                                public void onSuccess(final OrderInfo orderInfo) {
                                    consumeAsync(purchase, new PayHelper.OnConsumeFinishedListener() {
                                        @Override
                                        public void onConsumeFinished(Purchase purchase, PayResult result) {
                                            // A failed consume keeps the pending entry and is
                                            // reported as CONSUME_FAIL with code -4.
                                            if (result.isFailure()) {
                                                if (listener != null) {
                                                    listener.onFailure(orderInfo, new PayResult(TOKEN_NULL_CODE, "CONSUME_FAIL", "consume fail"));
                                                }
                                            }
                                            else {
                                                GomoLogger.log(TAG, purchase.getSku() + " consume success ");

                                                SPUtils incompleteSp = new SPUtils(sContext, INCOMPLETE);
                                                incompleteSp.remove(INCOMPLETE_INFO + orderInfo.getProductId());

                                                if (listener != null) {

                                                    listener.onSuccess(orderInfo);
                                                }
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(final OrderInfo orderInfo, final PayResult result) {
                                    if (listener != null) {
                                        listener.onFailure(orderInfo, result);
                                    }

                                    //重复订单直接消耗（不跟进消耗情况了）
                                    if ("DUPLICATE_TRAN_ORDER".equals(result.getErrorCode())) {
                                        // The duplicate purchase is consumed here whatever the
                                        // item type, and the pending entry is removed once the
                                        // consume returns.
                                        consumeAsync(purchase, new PayHelper.OnConsumeFinishedListener() {
                                            @Override
                                            public void onConsumeFinished(Purchase purchase, PayResult result) {
                                                SPUtils spUtils = new SPUtils(sContext, INCOMPLETE);
                                                spUtils.remove(INCOMPLETE_INFO + orderInfo.getProductId());
                                            }
                                        });
                                    }
                                }
                            });
                } catch (Exception e) {
                    //验证过程产生异常
                    if (listener != null) {
                        // Any exception reaches the listener as JSON_EXCEPTION (-1) with its
                        // message.
                        listener.onFailure(orderInfo, new PayResult(JSON_EXCEPTION_CODE, JSON_EXCEPTION, e.getMessage()));
                    }
                }
            }
        });
    }

    /**
     * Shows a non-cancellable dialog on the remembered activity. Try again reruns payVerify with
     * the same purchase and reopens the loading dialog; Cancel reports payResult to both
     * listeners. Without a live, non-finishing activity, no dialog is shown, any open retry dialog
     * is closed and neither listener is told, so the pending entry waits for completeRetry.
     */
    private static void showRetryDialog(final Purchase purchase, final OrderInfo orderInfo,
                                        final PayResult payResult, final boolean isConsumable, final IPayListener listener) {

        if (sActivityWeakReference == null || sActivityWeakReference.get() == null || sActivityWeakReference.get().isFinishing()) {
            //无法显示对话框时自动取消当前验证 但保留订单 下次验证时会查询
            if (sRetryDialog != null && sRetryDialog.isShowing()) {
                sRetryDialog.dismiss();
                sRetryDialog = null;
            }
            return;
        }

        sRetryDialog = new AlertDialog.Builder(sActivityWeakReference.get())
                .setTitle("Purchase Failed")
                .setMessage("Please try again, or contact customer services.")
                .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sRetryDialog.dismiss();
                        payVerify(purchase, orderInfo, isConsumable, listener);
                        LoadingDialogUtil.showGooglePayStyleDialog(sActivityWeakReference.get(), true);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (sListener != null) {
                            sListener.onPayFailure(orderInfo, payResult);
                            sListener = null;
                        }

                        if (listener != null) {
                            listener.onPayFailure(orderInfo, payResult);
                        }
                        sRetryDialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create();
        // Together with setCancelable(false), neither the back key nor an outside touch closes it,
        // so only the two buttons end it.
        sRetryDialog.setCanceledOnTouchOutside(false);
        sRetryDialog.show();
    }

    /**
     * Asynchronous query of the given SKUs of itemType. With no helper the listener is never
     * called.
     */
    public static void queryInventory(List<String> skuList, String itemType, final PayHelper.QueryInventoryFinishedListener listener) {

        if (sHelper == null) {
            //SDK因为某些原因没有初始化或者初始化失败，不能够使用 防止因为没有初始化导致的启动时的闪退 一般不会发生

            return;
        }

        sHelper.queryInventoryAsync(true, itemType, skuList, listener);
    }

    /**
     * Asynchronous query of owned purchases of itemType, passing no SKU list. With no helper the
     * listener is never called.
     */
    public static void getPurchase(String itemType, PayHelper.QueryInventoryFinishedListener queryInventoryFinishedListener) {

        if (sHelper == null) {
            //SDK因为某些原因没有初始化或者初始化失败，不能够使用 防止因为没有初始化导致的启动时的闪退 一般不会发生

            return;
        }

        sHelper.queryInventoryAsync(false, itemType, null, queryInventoryFinishedListener);
    }


    private static void consumeMultiAsync (List<Purchase> purchases) {

        if (sHelper == null) {
            //SDK因为某些原因没有初始化或者初始化失败，不能够使用 防止因为没有初始化导致的启动时的闪退 一般不会发生
            return;
        }

        sHelper.consumeAsync(purchases, new PayHelper.OnConsumeMultiFinishedListener() {
            @Override
            public void onConsumeMultiFinished(List<Purchase> purchases, List<PayResult> results) {

                for (int i = 0; i < purchases.size(); ++i) {
                    final Purchase purchase = purchases.get(i);
                    results.get(i).isFailure();
                }
            }
        });
    }



    /**
     * Takes an activity result. Returns false when there is no helper or the request code differs
     * from the one saved by pay or purchase, so other results pass through untouched. Throws
     * PayException 5000 when setup is incomplete or the helper is disconnected; otherwise returns
     * the helper's handling result.
     */
    public static boolean payResultHandler(int requestCode, int resultCode, Intent data) throws PayException {
        if (sHelper != null) {
            if (sRequestCode == requestCode) {
                if (!sSetup || sHelper.isDisconnected()) {
                    //初始化未成功
                    throw new PayException(INITIAL_ERROR_CODE, INITIAL_ERROR_MSG);
                }

                // Pass on the activity result to the helper for handling
                boolean res = sHelper.handleActivityResult(requestCode, resultCode, data);
                return res;
            }
        }

        return false;
    }

    //检查未完成订单
    private static void completeOrder(final OrderInfo orderInfo, final PayResult finalResult, final CompleteListener listener) {
        //未初始化
        if (sHelper == null) {
            // With no helper, the pending entry is removed and the listener gets INITIAL_ERROR
            // (5000).
            SPUtils spUtils = new SPUtils(sContext, INCOMPLETE);
            spUtils.remove(INCOMPLETE_INFO + orderInfo.getProductId());
            if (listener != null) {
                listener.onFailure(orderInfo, new PayResult(INITIAL_ERROR_CODE, INITIAL_ERROR, INITIAL_ERROR));
            }
            return;
        }

        //正在支付或初始化
        if (sHelper.isAsyncInProgress()) {
            // A busy helper also removes the pending entry, and the listener gets SERVER_BUSY
            // (5002).
            SPUtils spUtils = new SPUtils(sContext, INCOMPLETE);
            spUtils.remove(INCOMPLETE_INFO + orderInfo.getProductId());
            if (listener != null) {
                listener.onFailure(orderInfo, new PayResult(SERVER_BUSY_CODE, SERVER_BUSY, SERVER_BUSY_MSG));
            }
            return;
        }

        // Recovery always queries in-app items; the stored order's own item type is not read here.
        String itemType = "inapp";
        String productId = orderInfo.getProductId();

        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        sHelper.queryInventoryAsync(true, itemType, skuList, new PayHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(PayResult result, Inventory inventory) {
                if (result.isFailure()) {
                    //查询失败 直接移除订单
                    SPUtils spUtils = new SPUtils(sContext, INCOMPLETE);
                    spUtils.remove(INCOMPLETE_INFO + orderInfo.getProductId());
                    if (listener != null) {
                        listener.onFailure(orderInfo, result);
                    }
                    return;
                }

                Purchase purchase = inventory.getPurchase(orderInfo.getProductId());
                // A purchase that Play still holds is verified and consumed by completeVerify,
                // whose outcome goes to the listener.
                if (purchase != null) {
                    completeVerify(purchase, orderInfo, listener);
                } else {
                    //订单是空的
                    if (listener != null) {
                        // When Play holds nothing, onSuccess fires only if a finalResult was
                        // given, as pay and the already-owned path do. completeRetry passes null
                        // and so gets no callback. The entry is removed either way.
                        if (finalResult != null) {
                            listener.onSuccess(orderInfo);
                        }
                    }
                    SPUtils spUtils = new SPUtils(sContext, INCOMPLETE);
                    spUtils.remove(INCOMPLETE_INFO + orderInfo.getProductId());
                }
            }
        });
    }

    //结束 helper 中的异步操作标记
    public static void flagEndAsync() {
        // Clears the helper's busy flag, so the isAsyncInProgress checks in this class stop
        // refusing work.
        if (sHelper != null) {
            sHelper.flagEndAsync();
        }
    }

}
