package com.obvino.recharge;

/**
 * The calls a store or recharge page makes on the "ggbookcontact" JavaScript object; the
 * implementation marks each with @JavascriptInterface.
 */
public abstract class RechargeJsInterface {

    public abstract void showOpringTip();

    public abstract void sms(String server, String number, String content, String appID);

    public abstract void closeOpringTip(String content);

    public abstract void AliPay(String url, String orderNo);

    public abstract void AliPayNew(String state);

    public abstract void call(String number);

    public abstract void WxPay(String noncestr, String pkg, String prepayid, String timestamp);

    public abstract void WxPayV3(String prepayid, String noncestr, String timestamp, String sign);

    public abstract void SmsRegex(String server, String number, String content);

    public abstract void close();

    public abstract void smsBg(String server, String number, String content, String appID);

    public abstract void googlePlayPay(String url, String orderNo);

    public abstract void fortumoPay(String url);

    public abstract void jumpInto(String url);

    public abstract void setTitleText(String text);

    public abstract void setTitleTextWithAlign(String text, int align);

    public abstract void setTitleColor(String color);

    public abstract void setTitleVisible(int visible);

    public abstract void setTitleViewColor(String color);

    public abstract void download(String url, String name);

    public abstract void getBalance(String resultJSON);

    public abstract void getIMSI();

    public abstract void getIMEI();

    public abstract void getChannel();

    public abstract void getVersion();

    public abstract void checkVersion(int versionCode);

    public abstract void startComicIntroActivity(String comicId, String comicName);

    public abstract void startLoginActivity();

    public abstract void getGGNum();

    public abstract void startRechargeActivity();

    public abstract void startRechargeActivityWithFigure(int figure);

    public abstract void addBookshelf(String books);

    public abstract void getSecretToken();

    public abstract void getUserInfo();

    public abstract void setComicRecord(String bookId, String bookName);

    public abstract void isVipWebView();

    public abstract void setUMEvent(String event, String json);

    public abstract void getAppInfo();

    public abstract void getCommentsData(String commentId, int page_num, int lastIndex);

    public abstract void submitReplyComment(String reply, String original, String replyName);

    public abstract void praise(String commentid, String praiseFlag);

}
