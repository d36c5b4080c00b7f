/*
 * Holds one book record read from a JSON object. The constructor copies each field through
 * JsonHelper using its server key, and the getters expose the subset the list screens read. If the
 * JSONObject is null, every field keeps its Java default: zero for numbers and null for strings.
 * toString prints all fields for logging.
 */
package jb.activity.mbook.business.feature;

import com.obvino.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureDetailModel {

    /**
     * Fields keep the types the keys are read with: counts such as wordsum, readallcount and
     * comcount are held as strings, and prices as floats.
     */
    private int bookId;
    private String bookName;
    private String author;
    private String imgSrc;
    private String detail;
    private int status;
    private String source;
    private int sourceId;
    private String type;
    private int typeId;
    private float price;
    private float allPrice;
    private int newestId;
    private String newestName;
    private String newestTime;
    private int isVip;
    private int isFree;
    private String wordSum;
    private String vipWordSum;
    private String readAllCount;
    private String comCount;
    private float unitPrice;
    private int btnStatus;
    private String imageMid;
    private String imageHigh;

    /**
     * The JSON keys must match the server's spelling exactly, including the mixed case of
     * VipWordSum and btnStatus, because JsonHelper looks each one up by that literal string.
     * JSONException is declared, so the caller has to handle a parse failure.
     */
    public FeatureDetailModel(JSONObject jsonObject) throws JSONException {
        // Returning early gives a record whose text getters return null and whose numeric getters
        // return 0, rather than failing.
        if (null == jsonObject) {
            return;
        }
        bookId = JsonHelper.getInt("bookid", jsonObject);
        bookName = JsonHelper.getString("bookname", jsonObject);
        author = JsonHelper.getString("author", jsonObject);
        imgSrc = JsonHelper.getString("imgsrc", jsonObject);
        detail = JsonHelper.getString("detail", jsonObject);
        status = JsonHelper.getInt("status", jsonObject);
        source = JsonHelper.getString("source", jsonObject);
        sourceId = JsonHelper.getInt("sourceid", jsonObject);
        type = JsonHelper.getString("type", jsonObject);
        typeId = JsonHelper.getInt("typeid", jsonObject);
        price = JsonHelper.getFloat("price", jsonObject);
        allPrice = JsonHelper.getFloat("allprice", jsonObject);
        newestId = JsonHelper.getInt("newestid", jsonObject);
        newestName = JsonHelper.getString("newestname", jsonObject);
        newestTime = JsonHelper.getString("newesttime", jsonObject);
        isVip = JsonHelper.getInt("isvip", jsonObject);
        isFree = JsonHelper.getInt("isfree", jsonObject);
        wordSum = JsonHelper.getString("wordsum", jsonObject);
        vipWordSum = JsonHelper.getString("VipWordSum", jsonObject);
        readAllCount = JsonHelper.getString("readallcount", jsonObject);
        comCount = JsonHelper.getString("comcount", jsonObject);
        unitPrice = JsonHelper.getFloat("unitprice", jsonObject);
        btnStatus = JsonHelper.getInt("btnStatus", jsonObject);
        imageMid = JsonHelper.getString("imagemid", jsonObject);
        imageHigh = JsonHelper.getString("imagehigh", jsonObject);
    }

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getAuthor() {
        return author;
    }

    public String getDetail() {
        return detail;
    }

    public float getAllPrice() {
        return allPrice;
    }

    /**
     * Despite the is- prefix, this returns the raw int read from the isvip key rather than a
     * boolean, so the caller decides what a nonzero value means; isFree works the same way with
     * isfree.
     */
    public int isVip() {
        return isVip;
    }

    public int isFree() {
        return isFree;
    }

    /**
     * FeatureDetailAdapter uses this URL both as the cache key and as the view tag for the row's
     * cover.
     */
    public String getImageMid() {
        return imageMid;
    }

    @Override
    public String toString() {
        // Also prints fields that have no getter, such as status, source, newestName and
        // unitPrice, so a log line shows the whole parsed record.
        return "FeatureDetailModel{" +
                "bookid=" + bookId +
                ", bookname='" + bookName + '\'' +
                ", author='" + author + '\'' +
                ", imgsrc='" + imgSrc + '\'' +
                ", detail='" + detail + '\'' +
                ", status=" + status +
                ", source='" + source + '\'' +
                ", sourceid=" + sourceId +
                ", type='" + type + '\'' +
                ", typeid=" + typeId +
                ", price=" + price +
                ", allprice=" + allPrice +
                ", newestid=" + newestId +
                ", newestname='" + newestName + '\'' +
                ", newesttime='" + newestTime + '\'' +
                ", isvip=" + isVip +
                ", isfree=" + isFree +
                ", wordsum='" + wordSum + '\'' +
                ", vipwordsum='" + vipWordSum + '\'' +
                ", readallcount='" + readAllCount + '\'' +
                ", comcount='" + comCount + '\'' +
                ", unitprice=" + unitPrice +
                ", btnStatus=" + btnStatus +
                ", imageMid='" + imageMid + '\'' +
                ", imageHeight='" + imageHigh + '\'' +
                '}';
    }
}
