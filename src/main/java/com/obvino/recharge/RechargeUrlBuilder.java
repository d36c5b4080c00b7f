package com.obvino.recharge;

import android.content.Context;

import com.obvino.GlobalVar;
import com.obvino.util.UrlParams;

/**
 * The address of a top-up page with the account and app facts the page needs to tell who pays.
 */
public class RechargeUrlBuilder {

    /**
     * Adds gg, token, channel and versioncode to url, and key=value when both are given; a null
     * url is taken as empty.
     */
    public static String buildRechargeUrl(String url, String key, String value, Context context) {
        if (url == null) {
            url = "";
        }
        if (url.indexOf('?') < 0) {
            url = url + "?";
        }
        url = UrlParams.setParam(url, "gg", GlobalVar.getGGNum());
        url = UrlParams.setParam(url, "token", GlobalVar.ggToken);
        url = UrlParams.setParam(url, "channel", GlobalVar.channel);
        url = UrlParams.setParam(url, "versioncode", GlobalVar.versionCode);
        if (key != null && value != null) {
            url = UrlParams.setParam(url, key, value);
        }
        return url;
    }
}
