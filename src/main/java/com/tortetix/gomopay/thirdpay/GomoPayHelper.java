/*
 * Singleton that starts the web payment screen and later turns its activity result into a payment
 * outcome. go stores the order, request code, listener and a weak reference to the caller's
 * activity. It then launches GomoPayActivity, or a caller-supplied IntentLauncher, with the URL in
 * the redirect_url extra. payResultHandler must be called afterwards with the activity result.
 * When the request code matches, it either reports a fixed failure or hands the order to
 * HttpUtil.orderQuery, then clears the stored order and listener. GomoPayWebview reads the stored
 * order through getOrderInfo while the page is shown.
 */
package com.tortetix.gomopay.thirdpay;

import android.app.Activity;
import android.content.Intent;

import com.tortetix.gomopay.bean.OrderInfo;
import com.tortetix.gomopay.bean.PaymentInfo;
import com.tortetix.gomopay.googlepay.callback.IPayListener;
import com.tortetix.gomopay.googlepay.core.PayResult;
import com.tortetix.gomopay.utils.HttpUtil;

import java.lang.ref.WeakReference;

/**
 * 描述： 第三方支付H5相关支付操作
 */
public class GomoPayHelper {
    private IPayListener sMPayCallback;
    /**
     * Null once payResultHandler has used it, so a repeated result for the same request code does
     * nothing.
     */
    private static OrderInfo mOrderInfo;
    /**
     * Held weakly, so a pending payment does not keep the launching activity alive. get() may
     * therefore return null by the time the result arrives.
     */
    private static WeakReference<Activity> sActivityWeakReference;
    private static int mRequestCode;

    public OrderInfo getOrderInfo() {
        return mOrderInfo;
    }

    public static GomoPayHelper getInstance() {
        return Holder.instance;
    }

    /**
     * holder
     */
    private static class Holder {
        private final static GomoPayHelper instance = new GomoPayHelper();
    }

    private GomoPayHelper() {
    }


    /**
     * Without a launcher, the default one opens GomoPayActivity from the given activity. All state
     * is stored before the launch, so the new screen can already read the order through
     * getOrderInfo.
     */
    public void go(final Activity activity, OrderInfo orderInfo, String url, final int requestCode, IntentLauncher intentLauncher, IPayListener payListener) {
        if (intentLauncher == null) {
            intentLauncher = new IntentLauncher() {
                @Override
                public Intent createIntent() {
                    return new Intent(activity, GomoPayActivity.class);
                }

                @Override
                public void startActivity(Intent intent) {
                    activity.startActivity(intent);
                }

                @Override
                public void startActivityForResult(Intent intent, int requestCode) {
                    activity.startActivityForResult(intent, requestCode);
                }
            };
        }
        mRequestCode = requestCode;
        mOrderInfo = orderInfo;
        sMPayCallback = payListener;
        sActivityWeakReference = new WeakReference<>(activity);
        Intent intent = intentLauncher.createIntent();
        intent.putExtra("redirect_url", url);
        intentLauncher.startActivityForResult(intent, requestCode);
    }

    public void payResultHandler(int requestCode, int resultCode, Intent data) {
        // Results with another request code are ignored. So are results that arrive after an
        // earlier result has already cleared the order or the listener.
        if (requestCode == mRequestCode && mOrderInfo != null && sMPayCallback != null) {
            PaymentInfo paymentInfo = mOrderInfo.getPaymentInfo();
            String tranProvider = paymentInfo.getTranProvider();
            String subTranProvider = paymentInfo.getSubTranProvider();
            // For provider coda with sub-provider 220 or 221, no query is made. The listener gets
            // failure code 220 with ATM_PAY at once.
            if ("coda".equals(tranProvider)) {
                if ("220".equals(subTranProvider) || "221".equals(subTranProvider)) {
                    sMPayCallback.onPayFailure(mOrderInfo, new PayResult(220, "ATM_PAY"));
                    mOrderInfo = null;
                    sMPayCallback = null;
                    return;
                }
            }

            // In every other case the final status is left to HttpUtil.orderQuery, which gets the
            // activity (possibly null), the order and the listener.
            HttpUtil.orderQuery(sActivityWeakReference.get(), mOrderInfo, sMPayCallback);
            mOrderInfo = null;
            sMPayCallback = null;
        }

    }


    public interface IntentLauncher {
        Intent createIntent();
        void startActivity(Intent intent);
        void startActivityForResult(Intent intent, int requestCode);
    }

}
