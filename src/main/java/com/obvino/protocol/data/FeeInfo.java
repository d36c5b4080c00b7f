package com.obvino.protocol.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a fee list (block 20008 / 20040 "feelist"). Serializable, so DCFeeList can be
 * written to a Parcel; Cloneable, so the fee screens can change prices on copies while the
 * server's values stay in the list.
 *
 * JSON: feeType (-1 is the row where the reader types a chapter count), message (the label),
 * feeCode, price and originalPrice (coins), discountRate (a fraction, 1 = none),
 * discountFlag (1 shows the discount label), status (0 = cannot be bought), detail, feeParams
 * (the fee string the order carries), buyStat, orderId, buyCount (chapters).
 */
public class FeeInfo implements Serializable, Cloneable {

	private int feeType;
	private String message = "";
	private String feeCode = "";
	private float price;
	private float originalPrice;
	private String priceText = "";
	private float discountRate = 1f;
	private int discountFlag;
	private int status = 1;
	private String detail = "";
	private String feeParams = "";
	private String buyStat = "";
	private String orderId = "";
	private int buyCount;
	private boolean available = true;

	public FeeInfo() {
	}

	public FeeInfo(int feeType) {
		this.feeType = feeType;
	}

	public FeeInfo(JSONObject json) throws JSONException {
		feeType = json.optInt("feeType", 0);
		message = json.optString("message", "");
		feeCode = json.optString("feeCode", "");
		price = (float) json.optDouble("price", 0);
		originalPrice = (float) json.optDouble("originalPrice", price);
		discountRate = (float) json.optDouble("discountRate", 1);
		discountFlag = json.optInt("discountFlag", 0);
		status = json.optInt("status", 1);
		detail = json.optString("detail", "");
		feeParams = json.optString("feeParams", "");
		buyStat = json.optString("buyStat", "");
		orderId = json.optString("orderId", "");
		buyCount = json.optInt("buyCount", 1);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public int getFeeType() {
		return feeType;
	}

	public void setFeeType(int feeType) {
		this.feeType = feeType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFeeCode() {
		return feeCode;
	}

	public void setFeeCode(String feeCode) {
		this.feeCode = feeCode;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(float originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getPriceText() {
		return priceText;
	}

	public void setPriceText(String priceText) {
		this.priceText = priceText;
	}

	public float getDiscountRate() {
		return discountRate;
	}

	public void setDiscountRate(float discountRate) {
		this.discountRate = discountRate;
	}

	public int getDiscountFlag() {
		return discountFlag;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getFeeParams() {
		return feeParams;
	}

	public void setFeeParams(String feeParams) {
		this.feeParams = feeParams;
	}

	public String getBuyStat() {
		return buyStat;
	}

	public void setBuyStat(String buyStat) {
		this.buyStat = buyStat;
	}

	public String getOrderId() {
		return orderId;
	}

	public int getBuyCount() {
		return buyCount;
	}

	public void setBuyCount(int buyCount) {
		this.buyCount = buyCount;
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}
}
