/*
 * Parses one product-details JSON text into typed fields: SKU id, type, display price, price
 * amount as a long, currency code, title and description. The raw text is kept unchanged and
 * returned by getmJson and toString.
 */
package com.tortetix.gomopay.googlepay.core;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private String mItemType;
    private String mSku;
    private String mType;
    private String mPrice;
    private String mTitle;
    private String mDescription;
    private String mJson;
    private long mPriceAmountMicros;
    private String mPricecurrencyCode;

    /**
     * Assumes item type "inapp" when the caller does not give one.
     */
    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this("inapp", jsonSkuDetails);
    }

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        // Throws JSONException only when the text is not a valid JSON object. Each missing key is
        // then filled by an opt getter, giving "" for strings and 0 for the price amount.
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
        // A missing or non-numeric price_amount_micros value gives 0, and a numeric string is
        // converted to a long.
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPricecurrencyCode = o.optString("price_currency_code");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mType;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }


    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPricecurrencyCode() {
        return mPricecurrencyCode;
    }

    public String getmJson() {
        return mJson;
    }

    public String getDescription() {
        return mDescription;
    }

    public String toString() {
        return "SkuDetails:" + mJson;
    }

}
