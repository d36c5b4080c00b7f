/*
 * Models a paid offer parsed from a JSON response: links and texts, the balance, VIP flags and
 * discount, a list of FeeInfo price options and a list of DCCouponsPurchase coupons. The byte
 * constructor logs the raw text, reads the scalar fields, then fills the two lists through
 * parseFeeList and parseCouponsPurchases. The object can also travel between Android components as
 * a Parcel, and writeToParcel and the Parcel constructor must handle every field in the same
 * order. bookId, param and bookName are not read from the JSON, so they hold either their defaults
 * or the values carried through a parcel.
 */
package com.obvino.protocol.control.dataControl;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.data.FeeInfo;
import jb.activity.mbook.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCFeeList implements Parcelable, BaseControl {

    private String href;
    private String name;
    private String title;
    private String desc;
    private String url;
    private String balance;
    private String pname;
    private int auto;
    private ArrayList<FeeInfo> feeList;
    private int bookId;
    private String param; //参数

    private int maxChapters; //支持的批量订阅章节数
    private String bookName;

    /**
     * Public and mutable, so callers can replace or edit the coupon list directly. It stays null
     * until parseCouponsPurchases finds couponsPurchaseInfos.
     */
    public ArrayList<DCCouponsPurchase> couponsPurchases;

    private int isVipBook;
    private int isVipUser;
    private float vipAllBookDiscount;
    private String vipPageUrl;

    /**
     * Creates an instance with every field at its default: null strings and lists, and zero
     * numbers.
     */
    public DCFeeList() {

    }

    public DCFeeList(byte[] buffer) throws JSONException {
        String jsonStr = new String(buffer);
        // The whole response is written to the log under the Coupons tag before parsing.
        Logger.log("Coupons", "json : " + jsonStr);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            href = JsonHelper.getString("href", jsonObject);
            name = JsonHelper.getString("name", jsonObject);
            title = JsonHelper.getString("title", jsonObject);
            desc = JsonHelper.getString("desc", jsonObject);
            url = JsonHelper.getString("url", jsonObject);
            balance = JsonHelper.getString("balance", jsonObject);
            pname = JsonHelper.getString("pname", jsonObject);
            auto = JsonHelper.getInt("auto", jsonObject);

            maxChapters = JsonHelper.getInt("maxChapters", jsonObject);
            isVipBook = JsonHelper.getInt("isVipBook", jsonObject);
            isVipUser = JsonHelper.getInt("isVipUser", jsonObject);
            vipPageUrl = JsonHelper.getString("vipPageUrl", jsonObject);

            vipAllBookDiscount = JsonHelper.getFloat("vipAllBookDiscount", jsonObject);
            this.parseFeeList(jsonObject);
            this.parseCouponsPurchases(jsonObject);
        } catch (JSONException e) {
            // Any JSONException in this block is rethrown with a fixed message, and the original
            // cause is dropped.
            throw new JSONException("!!!!!DCFeeList解释JSON数据异常!!!!!");
        }
    }
    public int getIsVipUser() {
        return isVipUser;
    }

    public int getIsVipBook() {
        return isVipBook;
    }

    public float getVipAllBookDiscount() {
        return vipAllBookDiscount;
    }

    public String getBookName(){
        return bookName;
    }

    public int getMaxChapters(){
        return maxChapters;
    }

    public String getParam(){
        return param;
    }

    public int getBookId(){
        return bookId;
    }

    /**
     * Assigns a fresh list each time the key is present; when it is absent or null, the previous
     * value stays. Each element must be a JSON object, but bad fields inside it are swallowed by
     * DCCouponsPurchase.
     */
    public void parseCouponsPurchases(JSONObject object) throws JSONException {
        JSONArray jsonArray;
        if (!object.isNull("couponsPurchaseInfos")) {
            jsonArray = object.getJSONArray("couponsPurchaseInfos");

            couponsPurchases = new ArrayList<>();
            for (int i=0;i<jsonArray.length();i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                DCCouponsPurchase couponsPurchase = new DCCouponsPurchase(jsonObject);

                couponsPurchases.add(couponsPurchase);
            }

        }
    }

    /**
     * Builds the list locally and assigns it through setFeeList only after every element has
     * parsed, so a failure midway leaves feeList unchanged.
     */
    public void parseFeeList(JSONObject object) throws JSONException {
        JSONArray jsonArray;
        if (!object.isNull("feelist")) {
            jsonArray = object.getJSONArray("feelist");

            ArrayList<FeeInfo> arrayList = new ArrayList<>();

            int count = jsonArray.length();

            for (int iLoop = 0; iLoop < count; iLoop++) {
                JSONObject jsonObject = jsonArray.getJSONObject(iLoop);
                FeeInfo fee = new FeeInfo(jsonObject);

                arrayList.add(fee);
            }

            setFeeList(arrayList);
        }
    }

    public String getUrl() {
        return url;
    }

    public String getBalance() {
        return balance;
    }

    public String getDesc() {
        return desc;
    }

    public String getHref() {
        return href;
    }

    public List<FeeInfo> getFeeList() {
        return feeList;
    }

    /**
     * Stores the caller's list itself, so later edits to it show through getFeeList.
     */
    public void setFeeList(ArrayList<FeeInfo> feeList) {
        this.feeList = feeList;
    }

    public String getPname() {
        return pname;
    }

    public ArrayList<DCCouponsPurchase> getCouponsPurchases(){
        return couponsPurchases;
    }

    @Override
    public int getType() {
        // Fixed code, independent of the response content.
        return 20008;
    }

    @Override
    public String toString() {
        return "DCFeeList{" +
                "href='" + href + '\'' +
                ", name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", url='" + url + '\'' +
                ", balance='" + balance + '\'' +
                ", pname='" + pname + '\'' +
                ", auto=" + auto +
                ", feeList=" + feeList +
                ", bookid=" + bookId +
                ", p=" + param +
                ", bookName=" + bookName +
                ", couponsPurchases=" + couponsPurchases +
                ", isVipBook=" + isVipBook +
                ", isVipUser=" + isVipUser +
                ", vipAllBookDiscount=" + vipAllBookDiscount +
                ", vipPageUrl=" + vipPageUrl +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(href);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(url);
        dest.writeString(balance);
        dest.writeString(pname);
        dest.writeInt(auto);
        // writeList tags each element with its type, so FeeInfo and DCCouponsPurchase values must
        // be writable to a Parcel. A null list is written as a null marker.
        dest.writeList(feeList);
        dest.writeList(couponsPurchases);
        dest.writeInt(bookId);
        dest.writeString(param);
        dest.writeInt(maxChapters);
        dest.writeString(bookName);

        // The VIP fields come after the book fields, and the reader below takes them in the same
        // order, with the string before the float.
        dest.writeInt(isVipBook);
        dest.writeInt(isVipUser);
        dest.writeString(vipPageUrl);
        dest.writeFloat(vipAllBookDiscount);
    }

    protected DCFeeList(Parcel in) {
        href = in.readString();
        name = in.readString();
        title = in.readString();
        desc = in.readString();
        url = in.readString();
        balance = in.readString();
        pname = in.readString();
        auto = in.readInt();
        // The class loader lets the parcel find each element's CREATOR when it rebuilds the lists.
        feeList = in.readArrayList(FeeInfo.class.getClassLoader());
        couponsPurchases = in.readArrayList(DCCouponsPurchase.class.getClassLoader());
        bookId = in.readInt();
        param = in.readString();
        maxChapters = in.readInt();
        bookName = in.readString();
        isVipBook = in.readInt();
        isVipUser = in.readInt();
        vipPageUrl = in.readString();
        vipAllBookDiscount = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Factory the platform uses to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<DCFeeList> CREATOR = new Creator<DCFeeList>() {
        @Override
        public DCFeeList createFromParcel(Parcel in)
        {
            return new DCFeeList(in);
        }

        @Override
        public DCFeeList[] newArray(int size) {
            return new DCFeeList[size];
        }
    };
}
