/*
 * Holds the web page addresses the app opens, each built by appending a fixed path to
 * GlobalVar.host. The static initializer calls reload when the class first loads. The fields are
 * plain mutable statics, so every address keeps the old host until reload runs again after a host
 * change. isOwnPage compares a URL's host with the configured one, and isErrorCode flags three
 * result codes.
 */
package com.obvino.protocol;

import android.net.Uri;
import android.text.TextUtils;

import com.obvino.GlobalVar;

public class WebUrls {

    /**
     * Readers see whatever host was current at the last reload; within this class, only reload
     * writes these fields.
     */
    public static String indexUrl;
    public static String categoryUrl;
    public static String vipUrl;
    public static String freeExchangeUrl;
    public static String moneyListUrl;
    public static String coinCityUrl;
    public static String payUrl;
    public static String rankUrl;
    public static String categoryListUrl;
    public static String signInWelfareUrl;
    public static String freeAreaUrl;
    public static String serviceTermsUrl;
    public static String privacyPolicyUrl;
    public static String searchUrl;
    public static String introduceUrl;
    public static String fuzzySearchUrl;
    public static String purchaseHistoryUrl;
    public static String giftRecordUrl;
    public static String rechargeRecordUrl;

    static {
        reload();
    }

    /**
     * Whether the address is on GlobalVar.host: the only web pages the web screens load in their
     * own views, where the JS bridges answer; a page of any other site goes to the browser.
     */
    public static boolean isOwnPage(String url) {
        return TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(GlobalVar.host).getHost());
    }

    /**
     * Builds every address on the current GlobalVar.host; called again once the start config
     * switches the host.
     */
    public static void reload() {
        // Addresses ending in ? take query parameters appended directly. vipUrl already carries
        // one parameter, and freeAreaUrl ends in cute= so only the value is appended. A null host
        // makes every address start with "null".
        indexUrl = GlobalVar.host + "/webApp/volcano/index.html?";

        categoryUrl = GlobalVar.host + "/webApp/volcano/category.html?";

        //VIP
        vipUrl = GlobalVar.host + "/webApp/volcano/vip.html?cute=3";

        //免费换书
        freeExchangeUrl = GlobalVar.host + "/webApp/volcano/exchangebyread/index_free.html";

        //活动
        moneyListUrl = GlobalVar.host + "/webApp/volcano/SignInWelfare/moneyList.html";
        coinCityUrl = GlobalVar.host + "/webApp/volcano/CoinCommercialCity/index.html";

        //充值
        payUrl = GlobalVar.host + "/webApp/volcano/pay.html";

        //排行榜
        rankUrl = GlobalVar.host + "/webApp/volcano/rank.html?";

        //分类列表
        categoryListUrl = GlobalVar.host + "/webApp/volcano/category.html?";


        //签到福利
        signInWelfareUrl = GlobalVar.host + "/webApp/volcano/SignInWelfare/index.html?";
        //限免专区
        freeAreaUrl = GlobalVar.host + "/webApp/volcano/freeArea.html?cute=";

        //服务条款
        serviceTermsUrl = GlobalVar.host + "/webApp/volcano/serviceTerms.html";
        //隐私协议
        privacyPolicyUrl = GlobalVar.host + "/webApp/volcano/privacyPolicy.html";


        searchUrl = GlobalVar.host + "/webApp/volcano/search.html?";

        introduceUrl = GlobalVar.host + "/webApp/volcano/introduce.html?";


        fuzzySearchUrl = GlobalVar.host + "/webApp/volcano/fuzzySearch.html?";

        /**
         * 购买记录
         */
        purchaseHistoryUrl = GlobalVar.host + "/webApp/volcano/purchaseHistory.html?";


        /**
         * 受赠书籍金币
         * /webApp/volcano/giftRecord.html
         */
        giftRecordUrl = GlobalVar.host + "/webApp/volcano/giftRecord.html?";

        /**
         * 充值记录
         * /webApp/volcano/rechargeRecord.html
         */
        rechargeRecordUrl = GlobalVar.host + "/webApp/volcano/rechargeRecord.html?";
    }

    /**
     * True only for 4009, 4010 and 4021; any other value, including 0, gives false.
     */
    public static final boolean isErrorCode(int code) {
        final boolean isError;
        if (4009 == code || 4010 == code || 4021 == code) {
            isError = true;
        } else {
            isError = false;
        }

        return isError;
    }

}
