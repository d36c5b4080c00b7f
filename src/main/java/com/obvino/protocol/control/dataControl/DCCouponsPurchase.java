/*
 * Holds one coupon offered for a purchase, filled from a JSON object or rebuilt from an Android
 * Parcel, plus a selection flag. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order. The checked flag is in neither, so an unparcelled copy starts
 * unchecked.
 */
package com.obvino.protocol.control.dataControl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class DCCouponsPurchase implements Parcelable {

    private int couponsId;
    private String name;
    private String type;
    private int balance;
    private int discount;

    /**
     * Selection state kept only in memory; neither JSON nor parcel input sets it.
     */
    private boolean checked;

    public boolean getChecked(){
        return checked;
    }

    public void setChecked(boolean checked){
        this.checked = checked;
    }


    public DCCouponsPurchase(JSONObject jsonObject) {

        // A null object leaves every field at its default: zero for the numbers and null for the
        // strings.
        if (jsonObject == null) return ;
        try {
            couponsId = JsonHelper.getInt("couponsId", jsonObject);
            name = JsonHelper.getString("name", jsonObject);
            type = JsonHelper.getString("type", jsonObject);
            balance = JsonHelper.getInt("balance", jsonObject);
            discount = JsonHelper.getInt("discount", jsonObject);
        } catch (JSONException exp) {
            exp.printStackTrace();
        }

    }

    public int getCouponsId() {
        return couponsId;
    }

    public String getType() {
        return type;
    }

    public int getBalance() {
        return balance;
    }

    public int getDiscount() {
        return discount;
    }

    @Override
    public String toString() {
        return "DCCouponsPurchase{" +
                "couponsID=" + couponsId +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", balance=" + balance +
                ", discount=" + discount +
                '}';
    }

    /**
     * Reads must mirror writeToParcel exactly: int, string, string, int, int.
     */
    protected DCCouponsPurchase(Parcel in) {
        couponsId = in.readInt();
        name = in.readString();
        type = in.readString();
        balance = in.readInt();
        discount = in.readInt();
    }

    /**
     * Parcelable factory the platform uses to rebuild single instances and arrays.
     */
    public static final Creator<DCCouponsPurchase> CREATOR = new Creator<DCCouponsPurchase>() {
        @Override
        public DCCouponsPurchase createFromParcel(Parcel in) {
            return new DCCouponsPurchase(in);
        }

        @Override
        public DCCouponsPurchase[] newArray(int size) {
            return new DCCouponsPurchase[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(couponsId);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeInt(balance);
        dest.writeInt(discount);
    }
}
