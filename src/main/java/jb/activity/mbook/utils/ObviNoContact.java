package jb.activity.mbook.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.analytics.agent.AnalyticsUtils;
import com.obvino.BaseActivity;
import com.obvino.GlobalVar;
import com.obvino.account.UserInfoManager;
import com.obvino.database.BookManager;
import com.obvino.protocol.ProtocolHandler;
import com.obvino.protocol.WebUrls;
import com.obvino.protocol.control.dataControl.JsonHelper;
import com.obvino.recharge.RechargeActivity;
import com.obvino.recharge.RechargeJsInterface;
import com.obvino.recharge.RechargeWebViewClient;
import com.obvino.util.AppUtils;
import com.obvino.util.ToastUtils;
import com.obvino.webView.DownloadUtils;
import com.tortetix.gomopay.GomoPayApi;
import com.tortetix.gomopay.TranPurpose;
import com.tortetix.gomopay.bean.OrderInfo;
import com.tortetix.gomopay.googlepay.callback.IPayListener;
import com.tortetix.gomopay.googlepay.core.PayResult;
import com.jb.sign.SignUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import jb.activity.mbook.BurnApp;
import jb.activity.mbook.R;
import jb.activity.mbook.UserModel;
import app.activity.mbook.business.comic.ComicIntroduceActivity;
import jb.activity.mbook.business.login.UserLoginActivity;
import jb.activity.mbook.ui.dialog.FeedDialog;
import jb.activity.mbook.utils.log.Logger;
import jb.activity.mbook.utils.webview.WebViewHost;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObviNoContact extends RechargeJsInterface {

    private WebViewHost webView;
    private Activity mPureActivity;
    private RechargeWebViewClient webViewClient;

    public ObviNoContact(BaseActivity act, RechargeWebViewClient webViewClient, WebViewHost webView) {
        mPureActivity = act;
        this.webViewClient = webViewClient;
        this.webView = webView;
        viewFreeIntegral = mPureActivity.findViewById(R.id.rlly_mission);
        viewIntegralClose = mPureActivity.findViewById(R.id.imv_mission_close);
        viewMissionPage = mPureActivity.findViewById(R.id.imv_mission_page);
    }

    public ObviNoContact(Activity mPureActivity, RechargeWebViewClient webViewClient, WebViewHost webView) {
        this.mPureActivity = mPureActivity;
        this.webViewClient = webViewClient;
        this.webView = webView;
        viewFreeIntegral = mPureActivity.findViewById(R.id.rlly_mission);
        viewIntegralClose = mPureActivity.findViewById(R.id.imv_mission_close);
        viewMissionPage = mPureActivity.findViewById(R.id.imv_mission_page);
    }

    @JavascriptInterface
    @Override
    public void showOpringTip() {
        mPureActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mPureActivity.showDialog(69905);
            }
        });
    }

    @JavascriptInterface
    @Override
    public void sms(final String server, final String number, final String content, final String appID) {
        mPureActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webViewClient.sendSmsAndNotify(server, number, content, appID, true);
            }
        });
    }

    @JavascriptInterface
    @Override
    public void closeOpringTip(final String content) {
        mPureActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (content != null && content.length() > 0) {
                    Toast.makeText(mPureActivity, content, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @JavascriptInterface
    @Override
    public void AliPay(final String url, final String orderNo) {
        mPureActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webViewClient.requestOrder(url, orderNo);
            }
        });
    }

    @JavascriptInterface
    @Override
    public void AliPayNew(final String state) {
        mPureActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webViewClient.onPayStateChanged(state);
            }
        });
    }

    @JavascriptInterface
    @Override
    public void call(String number) {
        if (AppUtils.hasPermission("android.permission.CALL_PHONE", mPureActivity)) {
            try {
                Uri uri = Uri.parse("tel:" + number);
                Intent intent = new Intent(Intent.ACTION_CALL, uri);
                mPureActivity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Toast.makeText(mPureActivity, mPureActivity.getResources().getString(R.string.exception),
                            Toast.LENGTH_LONG).show();
                    Uri uri = Uri.parse("tel:" + number);
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    mPureActivity.startActivity(intent);
                } catch (Exception e1) {
                    Toast.makeText(mPureActivity, mPureActivity.getString(R.string.exception), Toast.LENGTH_LONG)
                            .show();
                }
            }
        } else {
            String result = mPureActivity.getString(R.string.rechargeactivity_1) + number;
        }
    }

    @JavascriptInterface
    @Override
    public void WxPay(final String noncestr, final String pkg, final String prepayid, final String timestamp) {
        mPureActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (GlobalVar.wxApi != null && GlobalVar.wxApi.getWXAppSupportAPI() >= 0x22000001) {
                    PayReq req = new PayReq();
                    req.appId = GlobalVar.startData.getWxPayAppId();
                    req.partnerId = GlobalVar.startData.getWxPartnerId();
                    req.prepayId = prepayid;
                    req.nonceStr = noncestr;
                    req.timeStamp = timestamp;
                    req.packageValue = pkg;

                    List<NameValuePair> signParams = new LinkedList<NameValuePair>();
                    signParams.add(new BasicNameValuePair("appid", req.appId));
                    signParams.add(new BasicNameValuePair("appkey", GlobalVar.startData.getWxAppKey()));
                    signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
                    signParams.add(new BasicNameValuePair("package", req.packageValue));
                    signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
                    signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
                    signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

                    req.sign = SignUtils.sign(signParams);

                    GlobalVar.wxApi.sendReq(req);
                } else {
                    Toast.makeText(mPureActivity, mPureActivity.getString(R.string.rechargeactivity_2), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @JavascriptInterface
    @Override
    public void WxPayV3(final String prepayid, final String noncestr, final String timestamp, final String sign) {
        mPureActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (GlobalVar.wxApi != null && GlobalVar.wxApi.getWXAppSupportAPI() >= 0x22000001) {
                    PayReq req = new PayReq();
                    req.appId = GlobalVar.startData.getWxPayAppId();
                    req.partnerId = GlobalVar.startData.getWxPartnerId();
                    req.prepayId = prepayid;
                    req.nonceStr = noncestr;
                    req.timeStamp = timestamp;
                    req.packageValue = GlobalVar.startData.getWxPackageValue();
                    req.sign = sign;
                    GlobalVar.wxApi.sendReq(req);
                } else {
                    Toast.makeText(mPureActivity, mPureActivity.getString(R.string.rechargeactivity_2), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @JavascriptInterface
    @Override
    public void SmsRegex(String server, String number, String content) {
        webViewClient.setOrderInfo(server, number, content);
    }

    @JavascriptInterface
    @Override
    public void close() {
        mPureActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mPureActivity != null)
                    mPureActivity.finish();
            }
        });
    }

    @JavascriptInterface
    @Override
    public void smsBg(final String server, final String number, final String content, final String appID) {
        mPureActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webViewClient.sendSmsAndNotify(server, number, content, appID, false);
            }
        });
    }

    @JavascriptInterface
    @Override
    public void googlePlayPay(String url, String orderNo) {
        mPureActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    mPureActivity.getPackageManager().getApplicationInfo("com.android.vending",
                            PackageManager.GET_UNINSTALLED_PACKAGES);
                } catch (PackageManager.NameNotFoundException e) {
                    ToastUtils.showLongToastResource(mPureActivity, R.string.installGoogleplay);
                }
            }
        });
    }

    @JavascriptInterface
    @Override
    public void fortumoPay(final String url) {
        mPureActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @JavascriptInterface
    @Override
    public void jumpInto(final String url) {
        mPureActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ProtocolHandler.handleJsonAction(mPureActivity, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    @Override
    public void setTitleText(String text) {
        webView.setTitleText(text);
    }

    @Override
    @JavascriptInterface
    public void setTitleTextWithAlign(String text, int align) {
    }

    @JavascriptInterface
    @Override
    public void setTitleColor(String color) {
        webView.setTitleColor(color);
    }

    @JavascriptInterface
    @Override
    public void setTitleVisible(int visible) {
        webView.setTitleVisible(visible);
    }

    @JavascriptInterface
    @Override
    public void setTitleViewColor(String color) {
        webView.setTitleViewColor(color);
    }

    private View viewFreeIntegral, viewIntegralClose, viewMissionPage;

    @JavascriptInterface
    public void openFreeIntergral() {
        mPureActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewFreeIntegral.setVisibility(View.VISIBLE);
                viewIntegralClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewFreeIntegral.setVisibility(View.GONE);
                    }
                });
                viewMissionPage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mPureActivity, RechargeActivity.class);
                        intent.putExtra("url", WebUrls.coinCityUrl);
                        mPureActivity.startActivity(intent);
                    }
                });
            }
        });
    }

    @JavascriptInterface
    @Override
    public void download(String url, String name) {
        if (name == null || name.equals("") || url == null || url.equals("")) {
            return;
        }

        final String fileName = name;
        final String finalUrl = url;
        mPureActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DownloadUtils.download(mPureActivity, finalUrl, fileName);
            }
        });
    }

    @JavascriptInterface
    @Override
    public void getBalance(String resultJSON) {
        UserInfoManager userInfoManager = UserInfoManager.getInstance();
        String cointBalance = resultJSON;
        if (userInfoManager != null) {
            cointBalance = String.valueOf(userInfoManager.getUserInfo().getBalance());
        }
        webView.evaluateJs("javascript:getBalanceCallback(" + cointBalance + ")");
    }

    @JavascriptInterface
    @Override
    public void getIMSI() {
        if (webView != null) {
            webView.evaluateJs("javascript:getIMSICallback(" + GlobalVar.imsi + ")");
        }
    }

    @JavascriptInterface
    @Override
    public void getIMEI() {
        if (webView != null) {
            webView.evaluateJs("javascript:getIMEICallback(" + GlobalVar.getKA() + ")");
        }
    }

    @JavascriptInterface
    @Override
    public void getChannel() {
        if (webView != null) {
            webView.evaluateJs("javascript:getChannelCallback(" + GlobalVar.channel + ")");
        }
    }

    @JavascriptInterface
    @Override
    public void getVersion() {
        if (webView != null) {
            webView.evaluateJs("javascript:getVersionCallback(" + GlobalVar.getVersionNumberString() + ")");
        }
    }

    @JavascriptInterface
    @Override
    public void checkVersion(int versionCode) {

    }

    @JavascriptInterface
    @Override
    public void startComicIntroActivity(String comicId, String comicName) {
        Intent intent = new Intent(mPureActivity, ComicIntroduceActivity.class);
        intent.putExtra("comic_id", comicId);
        intent.putExtra("comic_name", comicName);
        mPureActivity.startActivity(intent);
    }

    private void loginForResult(int requestCode) {
        String userId = GlobalVar.getGGNum();
        if (TextUtils.isEmpty(userId)) {
            Intent it = new Intent(mPureActivity, UserLoginActivity.class);
            mPureActivity.startActivityForResult(it, requestCode);
        }
    }

    @JavascriptInterface
    @Override
    public void startLoginActivity() {
        loginForResult(256);
    }

    @JavascriptInterface
    @Override
    public void getGGNum() {
        webView.evaluateJs("javascript:getGGNumCallback(" + GlobalVar.getGGNum() + ")");
    }

    @JavascriptInterface
    @Override
    public void startRechargeActivity() {
        if (!(mPureActivity instanceof RechargeActivity)) {
            Intent intent = new Intent(mPureActivity, RechargeActivity.class);
            mPureActivity.startActivity(intent);
        }
    }

    @JavascriptInterface
    @Override
    public void startRechargeActivityWithFigure(int figure) {

    }

    @JavascriptInterface
    @Override
    public void addBookshelf(String books) {
        showOpringTip();
        if (!TextUtils.isEmpty(books)) {
            try {
                JSONArray jsonArray = new JSONArray(books);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    BookManager.getInstance().addBook(JsonHelper.getInt("bookid", jsonObject),
                            JsonHelper.getString("bookname", jsonObject), JsonHelper.getString("imagehigh", jsonObject));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        webView.evaluateJs("javascript:addBookshelfCallback()");
    }

    @JavascriptInterface
    @Override
    public void getSecretToken() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channel", GlobalVar.channel).put("imei", GlobalVar.getKA()).put("locale", BurnApp.getWebLang()).put("macaddress", GlobalVar.macAdr).put("platform", "android" + Build.VERSION.RELEASE).put("producttype", GlobalVar.getProductType()).put("softid", "128").put("token", GlobalVar.freeToken).put("version", GlobalVar.freeVersionName).put("versionname", GlobalVar.freeVersionName).put("versioncode", GlobalVar.freeVersionCode).put("vps", GlobalVar.VPS).put("isUserBuy", GlobalVar.isUserBuy() ? 1 : 0).put("userid", UserModel.ggid);
            Logger.log("getSecretToken");
            webView.evaluateJs("javascript:getSecretTokenCallback(" + jsonObject.toString() + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    @Override
    public void getUserInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("loginType", UserModel.logintype).put("avatar", UserModel.avatarurl).put("nickName", UserModel.nickname);
            webView.evaluateJs("javascript:getUserInfoCallback(" + jsonObject.toString() + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    @Override
    public void setComicRecord(String bookId, String bookName) {

    }

    @JavascriptInterface
    @Override
    public void isVipWebView() {
        if (mPureActivity instanceof RechargeActivity) {
            mPureActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((RechargeActivity) mPureActivity).topView.setSearchVisibility(View.GONE);
                    ((RechargeActivity) mPureActivity).topView.setSelcetorVisibility(View.GONE);
                    ((RechargeActivity) mPureActivity).topView.setCustom1Resource(R.drawable.ico_topview_record);
                    ((RechargeActivity) mPureActivity).topView.setCustom2Resource(R.drawable.ico_topview_info);
                    ((RechargeActivity) mPureActivity).topView.getViewCustom1().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mPureActivity, RechargeActivity.class);
                            intent.putExtra("url", "https://pay./front/webApp/vip/order.html");
                            mPureActivity.startActivity(intent);
                        }
                    });
                    ((RechargeActivity) mPureActivity).topView.getViewCustom2().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mPureActivity, RechargeActivity.class);
                            intent.putExtra("url", "https://pay./front/webApp/vip/explain.html");
                            mPureActivity.startActivity(intent);
                        }
                    });
                }
            });

        }
    }

    @JavascriptInterface
    @Override
    public void setUMEvent(final String event, final String json) {

        mPureActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(json) && json.contains("{")) {
                    String jsonObject = json;
                    Map<String, String> map = new HashMap<String, String>();
                    jsonObject = jsonObject.replace("{", "").replace("}", "").replace("\"", "");
                    StringTokenizer st = new StringTokenizer(jsonObject, ",");
                    while (st.hasMoreTokens()) { //循环取出数据
                        StringTokenizer pairTokens = new StringTokenizer(st.nextToken(), ":");
                        map.put(pairTokens.nextToken(), pairTokens.hasMoreTokens() ? pairTokens.nextToken() : null);
                    }
                    AnalyticsUtils.sendEvent(mPureActivity, event, map);
                } else {
                    AnalyticsUtils.sendEvent(mPureActivity, event);
                }
            }
        });

    }

    @JavascriptInterface
    @Override
    public void getAppInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            String productType = GlobalVar.getProductType();
            String mlocale = PreferenceUtils.getLocaleSetting(mPureActivity).toString();
            jsonObject.put("productType", productType).put("mlocale", mlocale);
            webView.evaluateJs("javascript:getAppInfoCallback(" + jsonObject.toString() + ")");
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    @Override
    public void getCommentsData(String commentId, int page_num, int lastIndex) {

    }

    @JavascriptInterface
    @Override
    public void submitReplyComment(String reply, String original, String replyName) {

    }

    @JavascriptInterface
    @Override
    public void praise(String commentid, String praiseFlag) {

    }

    @JavascriptInterface
    public void showKeyboard() {
        mPureActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @JavascriptInterface
    public void showMarkDialog() {
        mPureActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FeedDialog feedDialog = new FeedDialog(mPureActivity);
                if (!feedDialog.shouldShow()) {
                    feedDialog.show();
                }
            }
        });
    }

    @JavascriptInterface
    public void googlePay(String productCode, String prodectName, long coinAmount) {
        String ggid = GlobalVar.getGGNum();
        Log.e("ObviNoContact", "ggid:" + ggid + ",sku:" + productCode + ",body:" + prodectName);
        if (ggid == null) {
            return;
        }
        OrderInfo orderInfo = new OrderInfo(ggid, productCode, prodectName, coinAmount);
        GomoPayApi.googlePay(mPureActivity, 274, TranPurpose.VCOIN_RECHARGE, orderInfo, new IPayListener() {
            @Override
            public void onOrderSuccess(OrderInfo orderInfo) {
                Log.e("ObviNoContact", "onOrderSuccess = ");
            }

            @Override
            public void onPaySuccess(OrderInfo orderInfo) {
                Log.e("ObviNoContact", "onPaySuccess = ");
                mPureActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPureActivity != null) {
                            Toast.makeText(mPureActivity, R.string.tv_pay_success, Toast.LENGTH_SHORT).show();
                            mPureActivity.setResult(Activity.RESULT_OK);
                            mPureActivity.finish();
                        }
                    }
                });

            }

            @Override
            public void onPayFailure(OrderInfo orderInfo, PayResult payResult) {
                Log.e("ObviNoContact", "result = " + payResult.getMessage());
                mPureActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mPureActivity, R.string.tv_pay_cancel, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

}
