package com.tortetix.gomopay.googlepay.core;

/**
 * One purchase as billing reports it: the store's order id, the app's package, the product id
 * (sku), the purchase time in milliseconds, the purchase state, the purchase token and whether a
 * subscription renews itself.
 */
public class Purchase {
    private String mOrderId;
    private String mPackageName;
    private String mSku;
    private long mPurchaseTime;
    private int mPurchaseState;
    private String mToken;
    private boolean mAutoRenewing;

    public String getOrderId() {
        return mOrderId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getToken() {
        return mToken;
    }

    public boolean getAutoRenewing() {
        return mAutoRenewing;
    }
}
