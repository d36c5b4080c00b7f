/*
 * Transaction purposes whose getType returns the same text as the constant's name; googlePay
 * compares it to detect subscriptions.
 */
package com.tortetix.gomopay;

public enum TranPurpose {

    PRODUCT_PURCHASE("PRODUCT_PURCHASE"),
    PRODUCT_SUBSCRIPTION("PRODUCT_SUBSCRIPTION"),
    VCOIN_RECHARGE("VCOIN_RECHARGE");

    private String type;

    TranPurpose(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

}
