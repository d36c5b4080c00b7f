package com.tortetix.gomopay.googlepay.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the pay SDK's helper in front of Google Play billing (the in-app billing service
 * on the device), which can't be had here. Billing is never available: setup, queries, purchase
 * flows and consumes all answer BILLING_UNAVAILABLE, so nothing reads as purchased. Answers go to
 * the callers' listeners on the main thread, as the billing service's would.
 */
public class PayHelper {

    /** The billing API's response code for "billing is not available on this device". */
    private static final int BILLING_UNAVAILABLE = 3;

    private static final String[] RESPONSE_NAMES = {"OK", "User canceled", "Service unavailable",
            "Billing unavailable", "Item unavailable", "Developer error", "Error", "Item already owned",
            "Item not owned"};

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(PayResult result);

        void onServiceDisconnected();
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(PayResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(PayResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, PayResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<PayResult> results);
    }

    public PayHelper(Context context, String base64PublicKey) {
    }

    /** The billing codes 0 to 8 by name; any other code, such as an HTTP status, as its number. */
    public static String getResponseDesc(int code) {
        if (code >= 0 && code < RESPONSE_NAMES.length) {
            return RESPONSE_NAMES[code];
        }
        return String.valueOf(code);
    }

    private static PayResult unavailable() {
        return new PayResult(BILLING_UNAVAILABLE, "Billing service unavailable on device.");
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(unavailable());
            }
        });
    }

    /** No service connection was ever made, so none was lost. */
    public boolean isDisconnected() {
        return false;
    }

    public boolean isAsyncInProgress() {
        return false;
    }

    public void flagEndAsync() {
    }

    public Inventory queryInventory(boolean querySkuDetails, String itemType, List<String> moreSkus)
            throws PayException {
        throw new PayException(unavailable());
    }

    public void queryInventoryAsync(boolean querySkuDetails, String itemType, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(unavailable(), null);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, List<String> oldSkus,
                                   int requestCode, final OnIabPurchaseFinishedListener listener,
                                   String extraData) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(unavailable(), null);
            }
        });
    }

    /** No purchase flow ever starts, so no activity result is this helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, unavailable());
            }
        });
    }

    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<PayResult> results = new ArrayList<>();
                for (int i = 0; i < purchases.size(); i++) {
                    results.add(unavailable());
                }
                listener.onConsumeMultiFinished(purchases, results);
            }
        });
    }
}
