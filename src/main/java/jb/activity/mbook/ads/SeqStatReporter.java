/*
 * Formats purchase-flow statistics (entrance, product result, purchase) into one "||"-delimited
 * record and uploads it through StatisticsManager under business number 59 with event id 1656.
 * Each of the three report methods fills in a fixed page code ("f000", "j005" or "p001") and the
 * Google id from BurnApp, then hands off to sendEvent. sendEvent reads the device, network,
 * version and IMSI data at the moment of the call.
 */
package jb.activity.mbook.ads;

import android.content.Context;
import android.util.Log;

import com.obvino.GlobalVar;
import com.cs.statistic.StatisticsManager;
import com.cs.statistic.util.DeviceInfo;
import com.cs.statistic.util.Logger;

import jb.activity.mbook.BurnApp;

/**
 * Builds "||"-separated statistic records under business number 59 and hands them to
 * StatisticsManager for upload.
 */
public class SeqStatReporter {

    private static final String TAG = "BaseSeq59";

    /**
     * Only the entrance number varies here; the product list "vip_month_1#vip_month_12", result
     * code 1 and product type "2" are fixed.
     */
    public static void reportEntrance(Context mContext, int entrance) {
        Log.e(TAG, "f000 entrance=" + entrance);
        sendEvent(mContext, 1656, "vip_month_1#vip_month_12", "f000", entrance, "", "", 1, "2", BurnApp.getGoogleId(mContext));
    }

    public static void reportProductResult(Context mContext, int entrance, String productId, String productType, int resultCode, String currencyType, String paySize) {
        Log.e(TAG, "j005 productId=" + productId + ",resultCode=" + resultCode + ",productType=" + productType);
        // By sendEvent's parameter order, resultCode lands in the subBusiness column and
        // productType in the result column.
        sendEvent(mContext, 1656, productId, "j005", entrance, currencyType, paySize, resultCode, productType, BurnApp.getGoogleId(mContext));
    }

    public static void reportPurchase(Context mContext, String code, int vippage, String currencyType,
                                      String paySize, String productid) {
        // The purchase code fills the productId column, productid fills the result column, and
        // subBusiness is fixed at 1.
        sendEvent(mContext, 1656, code, "p001", vippage, currencyType, paySize, 1, productid, BurnApp.getGoogleId(mContext));
    }

    /**
     * 拼接以"||"分隔的统计字段并上报
     *
     * @param context      context
     * @param business     事件id
     * @param productId    商品id
     * @param pageId       页面id
     * @param position     页面位置
     * @param currencyType 货币类型
     * @param paySize      价格
     * @param subBusiness  结果码
     * @param result       商品类型
     * @param clientId     谷歌身份
     */
    public static void sendEvent(Context context, int business, String productId, String pageId, int position, String currencyType,
                                 String paySize, int subBusiness, String result, String clientId) {
        // The append order is the record layout: adding or removing a field shifts every later
        // column. The empty-string, "200" and "0" entries keep their columns in place, and the
        // record also ends with a "||" after clientId.
        StringBuffer sb = new StringBuffer();
        sb.append(59).append("||") //业务号固定为59
                .append(DeviceInfo.getUserId(context)).append("||")
                .append(Logger.formatTime(System.currentTimeMillis())).append("||")
                .append(business).append("||")
                .append(productId).append("||")
                .append(pageId).append("||")
                .append(subBusiness).append("||")
                .append(DeviceInfo.getNetworkType(context,
                        true)).append("||")
                .append("200").append("||")
                .append(GlobalVar.versionCode).append("||")
                .append(GlobalVar.version).append("||")
                .append(position).append("||")
                .append("").append("||")
                .append(currencyType).append("||")
                .append("0").append("||")
                .append(StatisticsManager.getImsi(context)).append("||")
                .append(paySize).append("||")
                .append("").append("||")
                .append(result).append("||")
                .append(clientId).append("||");
        // The business number and event id are passed to upload separately, in addition to being
        // embedded at the front of the record.
        StatisticsManager.getInstance(context).upload(59, business, sb.toString());
    }


}
