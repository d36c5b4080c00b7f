/*
 * Holds one coupon read from a JSON object in the coupon list reply.
 * BookCouponsRecordActivity.bindCouponList builds one per array element, and its getters supply
 * the coupon's name, type, dates, discount, par value and linked books to the list adapter.
 */
package jb.activity.mbook.business.bookcoupons;

import com.obvino.protocol.control.dataControl.JsonHelper;
import com.obvino.protocol.data.BookInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券Bean
 */
public class Coupon {
    //couponsId
    private int couponId;
    //name
    private String name;
    //type
    private String type;
    //efficientTime
    private String efficientTime;
    //expireTime
    private String expireTime;
    //discount
    private int discount;
    //couponsBooks
    private List<BookInfo> books ;
    //parValue, 仅PAR类型读取
    private int parValue;

    /**
     * With this constructor books stays null, unlike the JSON constructor.
     */
    public Coupon() {

    }

    /**
     * Every field is read by key through JsonHelper. parValue is only read when type equals "PAR"
     * exactly (case-sensitive); for any other type it stays 0.
     */
    public Coupon(JSONObject json) throws JSONException {
        couponId = JsonHelper.getInt("couponsId",json);
        name = JsonHelper.getString("name",json);
        type = JsonHelper.getString("type",json);
        efficientTime = JsonHelper.getString("efficientTime",json);
        expireTime = JsonHelper.getString("expireTime",json);
        discount = JsonHelper.getInt("discount",json);
        if("PAR".equals(type)){
            parValue = JsonHelper.getInt("parValue",json);
        }
        JSONArray bookArray = JsonHelper.getJSONArray("couponsBooks",json);
        // books is always null at this point in this constructor, so every coupon built from JSON
        // gets a non-null list, even when couponsBooks is absent.
        if(books == null){
            books = new ArrayList<BookInfo>();
        }
        if(bookArray == null){
            return;
        }
        for(int i =0;i<bookArray.length();i++){
            // getJSONObject throws on an element that is not an object. The exception leaves this
            // constructor, and bindCouponList catches it and skips the whole coupon.
            JSONObject object = bookArray.getJSONObject(i);
            int bookId = JsonHelper.getInt("bookId",object);
            // The "bookName" value is what goes into the book's name, despite the local variable's
            // name.
            String cover = JsonHelper.getString("bookName",object);
            BookInfo book = new BookInfo();
            book.setBookId(bookId);
            book.setBookName(cover);
            books.add(book);
        }
    }

    public int getDiscount() {
        return discount;
    }

    public List<BookInfo> getBooks() {
        return books;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getEfficientTime() {
        return efficientTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public int getParValue() {
        return parValue;
    }
}
