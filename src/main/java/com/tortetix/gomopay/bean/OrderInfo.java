/*
 * Holds the data of one purchase order as it moves through a payment flow, with plain getters and
 * setters over mutable fields. itemToJson and jsonToItem round-trip only part of that data as JSON
 * text: customer order id, product id, amount, body, detail, currency code, token, item type and
 * account id. The Google order id, attach info, product type, purchase, old SKU list, isPay flag
 * and PaymentInfo are not written, so they come back as defaults or null after a round trip.
 */
package com.tortetix.gomopay.bean;

import com.tortetix.gomopay.googlepay.core.Purchase;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo {

    /**
     * Defaults to "inapp" for objects built in code. jsonToItem always overwrites it, and a
     * missing key leaves "" rather than "inapp".
     */
    private String itemType = "inapp";
    private String googleOrderId;
    private String productId;
    private long amount;
    /**
     * body and detail start as "" rather than null, so itemToJson writes these keys even when they
     * were never set.
     */
    private String body = "";
    private String detail = "";
    private String currencyCode;
    private JSONObject attachInfo;
    private String customerOrderId;
    private String productType = "GOOGLE_PRODUCT";
    private Purchase purchase;
    private String accountId;
    private List<String> oldSkus;


    /**
     * Key names shared by itemToJson and jsonToItem, so both sides stay in step. Renaming a key
     * stops older JSON text from being read back into that field. The key USE_LOCAL_CURRENCY
     * carries the currency code string, not a boolean.
     */
    static class JsonConstant {
        public static final String CUSTOMER_ORDER_ID = "customerOrderId";
        public static final String PRODUCT_ID = "productId";
        public static final String AMOUNT = "amount";
        public static final String BODY = "body";
        public static final String DETAIL = "detail";
        public static final String USE_LOCAL_CURRENCY = "useLocalCurrency";
        public static final String TOKEN = "token";
        public static final String ITEM_TYPE = "itemType";
        public static final String ACCOUNT_ID = "accountId";
    }

    /**
     * Starts as "" so the token key is present in itemToJson output even for orders built with the
     * accountId constructor.
     */
    private String token = "";

    public PaymentInfo getPaymentInfo() {
        return mPaymentInfo;
    }

    public void setPaymentInfo(PaymentInfo paymentInfo) {
        this.mPaymentInfo = paymentInfo;
    }

    private PaymentInfo mPaymentInfo;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }


    public boolean isPay() {
        return isPay;
    }

    public void setPay(boolean p) {
        isPay = p;
    }

    //将变量isPay的默认值设置为false
    private boolean isPay = false;



    public String getGoogleOrderId() {
        return googleOrderId;
    }


    public void setGoogleOrderId(String googleOrderId) {
        this.googleOrderId = googleOrderId;
    }


    public OrderInfo() {
    }



    /**
     * Token-based order with an amount. Its parameter order (token, productId, long, String) is
     * all that separates it from the accountId constructor below, which takes (accountId,
     * productId, String, long).
     */
    public OrderInfo(String token, String productId, long money, String productName) {
        this.productId = productId;
        this.amount = money;
        this.body = productName;
        this.token = token;

    }

    /**
     * Leaves amount at 0 and accountId null.
     */
    public OrderInfo(String token, String productId, String productName) {
        this.productId = productId;
        this.body = productName;
        this.token = token;
    }

    /**
     * Sets accountId and leaves token at its default "".
     */
    public OrderInfo(String accountId, String productId, String productName, long money) {
        this.productId = productId;
        this.amount = money;
        this.body = productName;
        this.accountId = accountId;

    }


    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }


    public JSONObject getAttachInfo() {
        return attachInfo;
    }

    public void setAttachInfo(JSONObject attachInfo) {
        this.attachInfo = attachInfo;
    }

    public void setCustomerOrderId(String customerOrderId) {
        this.customerOrderId = customerOrderId;
    }

    public String getCustomerOrderId() {
        return customerOrderId;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productInapp) {
        productType=productInapp;

    }

    public Purchase getPurchase() {
        return purchase;
    }

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }
    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
    public List<String> getOldSkus() {
        return oldSkus;
    }

    public void setOldSkus( List<String> oldSkuList) {
        this.oldSkus = oldSkuList;
    }


    public String getItemType() {
        return itemType;
    }

    public void setItemType(String product) {
        itemType = product;
    }

    /**
     * Serialises the JSON-mapped subset to text. In org.json, put with a null value drops the key,
     * so an unset customer order id, currency code or account id is simply absent. A JSONException
     * is swallowed, so the text returned may hold only the keys written before the failure.
     */
    public static String itemToJson(OrderInfo item) {
        JSONObject object = new JSONObject();
        try {
            object.put(JsonConstant.CUSTOMER_ORDER_ID, item.getCustomerOrderId());
            object.put(JsonConstant.PRODUCT_ID, item.getProductId());
            object.put(JsonConstant.AMOUNT, item.getAmount());
            object.put(JsonConstant.BODY, item.getBody());
            object.put(JsonConstant.DETAIL, item.getDetail());
            object.put(JsonConstant.USE_LOCAL_CURRENCY, item.getCurrencyCode());
            object.put(JsonConstant.TOKEN, item.getToken());
            object.put(JsonConstant.ITEM_TYPE, item.getItemType());
            object.put(JsonConstant.ACCOUNT_ID, item.getAccountId());
        } catch (JSONException ignore) {
        }
        return object.toString();
    }

    /**
     * Builds a new OrderInfo from text written by itemToJson. If the text is not a JSON object,
     * the constructor throws and is caught, and the item returned keeps its field defaults. Once
     * parsing succeeds, the opt getters do not throw, so all nine fields are set together: a
     * missing string key gives "" and a missing amount gives 0.
     */
    public static OrderInfo jsonToItem(String json) {
        OrderInfo item = new OrderInfo();
        try {
            JSONObject object = new JSONObject(json);
            item.setCustomerOrderId(object.optString(JsonConstant.CUSTOMER_ORDER_ID));
            item.setProductId(object.optString(JsonConstant.PRODUCT_ID));
            item.setAmount(object.optLong(JsonConstant.AMOUNT));
            item.setBody(object.optString(JsonConstant.BODY));
            item.setDetail(object.optString(JsonConstant.DETAIL));
            item.setCurrencyCode(object.optString(JsonConstant.USE_LOCAL_CURRENCY));
            item.setToken(object.optString(JsonConstant.TOKEN));
            item.setItemType(object.optString(JsonConstant.ITEM_TYPE));
            item.setAccountId(object.optString(JsonConstant.ACCOUNT_ID));
        } catch (JSONException ignore) {
        }
        return item;
    }
}
