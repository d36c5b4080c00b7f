/*
 * Static entry point that sets up the SDK and forwards payment calls. init stores the application
 * context and public key, loads credentials through CommonConfig and starts PayService. After
 * that, Google Play purchases, subscriptions and consumption go to PayService, while server
 * queries and third-party payments go to HttpUtil. The static fields are shared process-wide, and
 * methods that use applicationContext, such as setTest, depend on init having run first. Activity
 * results must be passed to payResultHandler so both payment helpers see them.
 */
package com.tortetix.gomopay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.tortetix.sdk.GomoLogger;
import com.tortetix.gomopay.bean.OrderInfo;
import com.tortetix.gomopay.common.Machine;
import com.tortetix.gomopay.googlepay.PayService;
import com.tortetix.gomopay.googlepay.callback.IPayListener;
import com.tortetix.gomopay.googlepay.core.PayException;
import com.tortetix.gomopay.googlepay.core.PayHelper;
import com.tortetix.gomopay.googlepay.core.Purchase;
import com.tortetix.gomopay.thirdpay.GomoPayHelper;
import com.tortetix.gomopay.utils.HttpUtil;

import java.io.File;
import java.util.List;

public class GomoPayApi {

    /**
     * Written by the first init call only, since later calls return early.
     */
    public static String GOOGLE_PLAY_PUBLIC_KEY;
    private static Context applicationContext;
    private static boolean isInit = false;
    private static boolean isTest = false;
    private static Context sResContext;
    private static GomoPayHelper.IntentLauncher sLauncher;

    public static void init(Context context, String google_play_public_key) {
        // Repeat calls are ignored, so the first context and public key stay in effect.
        if (isInit) {
            return;
        }
        applicationContext = context;
        GOOGLE_PLAY_PUBLIC_KEY = google_play_public_key;
        // When the six-argument overload ran first, CommonConfig already holds its strings, and
        // this resource load returns without reading anything.
        CommonConfig.initConfig(context);
        PayService.paySetup(context, google_play_public_key);
        //只有当sd卡下面有目录或者文件夹gomopayapi的时候才启用日志
        File f = new File(Environment
                .getExternalStorageDirectory() + "/gomopayapi");
        // This step can only turn logging on; without the path, the logger state is left as it
        // was.
        boolean exists = f.exists();
        if (exists) {
            enableLog(true);
        }
        GomoLogger.log("gomo pay sdk init success");
        isInit = true;
    }

    public static void init(Context context, String google_play_public_key, String clientId, String clientSecret, String signKey, String secretKey) {
        // The credentials are stored before init's guard runs, so they replace earlier values even
        // when the SDK was already initialized.
        CommonConfig.initConfig(clientId, clientSecret, signKey, secretKey);
        init(context, google_play_public_key);
    }

    public static void setResContext(Context context) {
        sResContext = context;
    }

    public static Context getResContext() {
        return sResContext;
    }

    public static boolean isInit() {
        return isInit;
    }

    public static void enableLog(boolean isDebug) {
        GomoLogger.setEnabled(isDebug);

    }

    public static boolean isTest() {
        return isTest;
    }

    public static void setTest(boolean test) {
        // The toast and the config reload both use applicationContext, so init must have run
        // first; CommonConfig rejects a null context with IllegalArgumentException.
        if (test) {
            Toast.makeText(applicationContext, "支付 SDK 进入测试环境", Toast.LENGTH_LONG).show();
        }
        // Reloads credentials from the test or regular raw resource, unless they were supplied as
        // strings, in which case they stay unchanged. HttpUtil then switches its host.
        CommonConfig.initConfig(applicationContext, test);
        HttpUtil.setHost(test);
        isTest = test;
    }

    public static Context getApplicationContext() {
        if (applicationContext == null) {
            // Reports through GomoPaySdkException when init has not yet stored a context.
            GomoPaySdkException.illegalArgument("The SDK has not been initialized, make sure to call GomoPayApi.init() first.");
        }
        return applicationContext;
    }

    public static void completeGooglePay(String orderId) {
        PayService.completeRetry(orderId);
    }

    public static void setChannel(String channel) {
        Machine.setChannel(channel);
    }

    public static void googlePay(Activity context, int requestCode, TranPurpose tranPurpose, OrderInfo order,
                                 IPayListener listener) {
        //针对google有一次性订阅的
        if (TranPurpose.PRODUCT_SUBSCRIPTION.getType().equals(tranPurpose.getType())) {
            order.setItemType("subs");
        } else {
            order.setItemType("inapp");
        }
        // The order already carries its item type: subs for PRODUCT_SUBSCRIPTION and inapp
        // otherwise. This call passes true where googlePayWithoutConsume, googleSubs and
        // googleSubsUpdate pass false. A null tranPurpose fails at the getType check above.
        PayService.pay(context, requestCode, tranPurpose, order, true, listener);
    }

    public static void googlePayWithoutConsume(Activity context, int requestCode, TranPurpose tranPurpose, OrderInfo order,
                                               IPayListener listener) {
        // Always uses inapp, whatever tranPurpose says, unlike googlePay.
        order.setItemType("inapp");
        PayService.pay(context, requestCode, tranPurpose, order, false, listener);
    }

    public static void googleConsume(Purchase purchase, OrderInfo orderInfo, IPayListener listener) {
        PayService.consumeAsync(purchase, orderInfo, listener);
    }

    public static void googleSubs(Activity context, int requestCode, OrderInfo orderInfo, IPayListener listener) {
        orderInfo.setItemType("subs");
        PayService.pay(context, requestCode, TranPurpose.PRODUCT_SUBSCRIPTION, orderInfo, false, listener);
    }

    public static void googleSubsUpdate(Activity context, int requestCode, OrderInfo orderInfo, List<String> oldSkus, IPayListener listener) {
        orderInfo.setItemType("subs");
        // oldSkus travel on the order into PayService.pay; otherwise the call is identical to
        // googleSubs.
        orderInfo.setOldSkus(oldSkus);
        PayService.pay(context, requestCode, TranPurpose.PRODUCT_SUBSCRIPTION, orderInfo, false, listener);
    }

    public static void setOnIabSetupFinishedListener(PayHelper.OnIabSetupFinishedListener onIabSetupFinishedListener) {
        PayService.setOnIabSetupFinishedListener(onIabSetupFinishedListener);
    }

    public static void googleSubscriptionsQuery(String userId, final StringCallback callBack) {
        // Differs from googleSubscriptionsQueryByAccountId only in the false flag passed to
        // HttpUtil.
        HttpUtil.googleSubscriptionsQuery(userId, false, callBack);
    }

    public static void googleSubscriptionsQueryByAccountId(String accountId, StringCallback callBack) {
        HttpUtil.googleSubscriptionsQuery(accountId, true, callBack);
    }


    public static void queryInventory(List<String> skus, String itemType, PayHelper.QueryInventoryFinishedListener listener) {
        PayService.queryInventory(skus, itemType, listener);
    }

    public static void googlePreOder(TranPurpose tranPurpose, OrderInfo order, IPayListener iPayCallBack) {
        PayService.preOrder(tranPurpose, order, true, iPayCallBack);
    }

    public static void googlePayWithOrderInfo(Activity context, int requestCode, OrderInfo orderInfo,
                                              IPayListener listener) {
        PayService.purchase(context, requestCode, orderInfo, true, listener);
    }

    /**
     * Both helpers receive every result, GomoPayHelper first. If the first call throws, PayService
     * never sees the result.
     */
    public static void payResultHandler(int requestCode, int resultCode, Intent data) throws PayException {
        GomoPayHelper.getInstance().payResultHandler(requestCode, resultCode, data);
        PayService.payResultHandler(requestCode, resultCode, data);
    }

    public static void molPay(Activity context, final int requestCode, final TranPurpose tranPurpose, final PayType payType, final OrderInfo order, String bankCode, final IPayListener listener) {
        HttpUtil.molPay(context, requestCode, tranPurpose, payType, order, bankCode, listener);
    }

    public static void codaPay(Activity context, final int requestCode, final TranPurpose tranPurpose, final PayType payType, final OrderInfo order, String bankCode, final IPayListener listener) {
        HttpUtil.codaPay(context, requestCode, tranPurpose, payType, order, bankCode, listener);
    }

    public static void redirectPay(Activity context, final String url, final int requestCode, final TranPurpose tranPurpose, final PayType payType, final OrderInfo order, String bankCode, final IPayListener listener) {
        HttpUtil.redirectPay(context, url, requestCode, tranPurpose, payType, order, bankCode, listener);
    }

    /**
     * firstOrderListPage and nextOrderListPage both delegate to HttpUtil and report through the
     * same OrderListCallback type.
     */
    public static void firstOrderListPage(String accountId, long startTime, long endTime, String status, final int pageSize, final OrderListCallback orderListCallback) {
        HttpUtil.firstOrderListPage(accountId, startTime, endTime, status, pageSize, orderListCallback);
    }

    public static void nextOrderListPage(String accountId, String nextPageToken, final OrderListCallback orderListCallback) {
        HttpUtil.nextOrderListPage(accountId, nextPageToken, orderListCallback);
    }

    public static void setIntentLauncher(GomoPayHelper.IntentLauncher launcher) {
        // Stored in a static field and handed back by getIntentLauncher; it is null until set.
        sLauncher = launcher;
    }

    public static GomoPayHelper.IntentLauncher getIntentLauncher() {
        return sLauncher;
    }

    public static boolean isGooglePaySetup() {
        // Reads PayService's static sSetup flag directly, so it reflects the setup state at the
        // moment of the call.
        return PayService.sSetup;
    }

    public static void googlePayFlagEndAsync() {
        PayService.flagEndAsync();
    }
}
