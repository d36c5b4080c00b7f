package com.obvino.protocol;

import com.obvino.GlobalVar;

public class WebUrls {

    public static final String indexUrl = GlobalVar.host + "/webApp/volcano/index.html?";

    public static final String categoryUrl = GlobalVar.host + "/webApp/volcano/category.html?";

    //VIP
    public static final String vipUrl = GlobalVar.host + "/webApp/volcano/vip.html?cute=3";

    //免费换书
    public static final String freeExchangeUrl = GlobalVar.host + "/webApp/volcano/exchangebyread/index_free.html";

    //活动
    public static final String moneyListUrl = GlobalVar.host + "/webApp/volcano/SignInWelfare/moneyList.html";
    public static final String coinCityUrl = GlobalVar.host + "/webApp/volcano/CoinCommercialCity/index.html";

    //充值
    public static final String payUrl = GlobalVar.host + "/webApp/volcano/pay.html";

    //排行榜
    public static final String rankUrl = GlobalVar.host + "/webApp/volcano/rank.html?";

    //分类列表
    public static final String categoryListUrl = GlobalVar.host + "/webApp/volcano/category.html?";


    //签到福利
    public static final String signInWelfareUrl = GlobalVar.host + "/webApp/volcano/SignInWelfare/index.html?";
    //限免专区
    public static final String freeAreaUrl = GlobalVar.host + "/webApp/volcano/freeArea.html?cute=";

    //服务条款
    public static final String serviceTermsUrl = GlobalVar.host + "/webApp/volcano/serviceTerms.html";
    //隐私协议
    public static final String privacyPolicyUrl = GlobalVar.host + "/webApp/volcano/privacyPolicy.html";


    public static final String searchUrl = GlobalVar.host + "/webApp/volcano/search.html?";

    public static final String introduceUrl = GlobalVar.host + "/webApp/volcano/introduce.html?";


    public static final String fuzzySearchUrl = GlobalVar.host + "/webApp/volcano/fuzzySearch.html?";

    /**
     * 购买记录
     */
    public static final String purchaseHistoryUrl = GlobalVar.host + "/webApp/volcano/purchaseHistory.html?";


    /**
     * 受赠书籍金币
     * /webApp/volcano/giftRecord.html
     */
    public static final String giftRecordUrl = GlobalVar.host + "/webApp/volcano/giftRecord.html?";

    /**
     * 充值记录
     * /webApp/volcano/rechargeRecord.html
     */
    public static final String rechargeRecordUrl = GlobalVar.host + "/webApp/volcano/rechargeRecord.html?";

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
