/*
 * Login screen that signs the user in through QQ or WeChat, records the resulting account and
 * closes. For QQ, funcTencentQQLogin starts the SDK login; qqLoginListener stores the openid and
 * token, then requestQqUserInfo fills nickname, gender and avatar and sets pendingOpenId. For
 * WeChat, funcWechatLogin opens WXEntryActivity with request code 200, and onActivityResult reads
 * the profile from GlobalVar.wxUserInfo. finishLogin runs only when the "login" response from
 * requestFirstLogin reaches onResult; it saves the ggid and profile into UserModel, starts the
 * shelf move for pendingOpenId, broadcasts action_ggnum_chg carrying the old ggid, and finishes.
 * uiHandler puts toasts (257) and loading-view toggles (258) onto the main thread.
 */
package jb.activity.mbook.business.login;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.obvino.BaseActivity;
import com.obvino.GlobalVar;
import com.obvino.http.ApiRequest;
import com.obvino.http.HttpRequest;
import com.obvino.http.ResultCallback;
import com.obvino.prefs.UserInfoStore;
import com.obvino.protocol.ProtocolType;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.NamedControl;
import com.obvino.protocol.data.LoginUser;
import jb.activity.mbook.utils.log.Logger;
import com.obvino.util.ToastUtils;
import com.obvino.view.LoadingView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.garbevia.freebook.wxapi.QqLoginManager;
import com.garbevia.freebook.wxapi.WXEntryActivity;

import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.UserModel;
import jb.activity.mbook.utils.PreferenceUtils;

import org.json.JSONObject;

public class UserLoginActivity extends BaseActivity implements AdapterView.OnItemClickListener, ResultCallback {
    private LoadingView loadingView;
    private String avatarUrl;
    private boolean isFirstLogin;
    private LoginUser protocolData;
    private LoginAccountAdapter loginHelper;
    /**
     * Openid whose old shelf finishLogin moves. It is reset to an empty string whenever a login
     * starts and set once the QQ or WeChat profile is in.
     */
    private String pendingOpenId;
    private String openId;
    private String imageUrl;
    private String nickname;
    private String userName;

    private int pendingState = 0;

    private int loginType = -1; // 0 is qq,1 is wechat

    /**
     * A 257 message carries the toast text in obj, and 258 flips the loading view. Because 258
     * toggles instead of setting a state, each show must be paired with exactly one hide:
     * funcWechatLogin sends 258 to show, and when WeChat is missing it sends a second 258 to hide.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 257:
                    String tips = (String) msg.obj;
                    ToastUtils.showShortToast(UserLoginActivity.this, tips);
                    break;
                case 258:
                    // toggles the loading indicator
                    if (loadingView.getVisibility() == View.VISIBLE) {
                        loadingView.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Receives the QQ SDK login result. getString throws for an absent key; that exception is
     * caught and only printed, and the loading view is not toggled back on that path.
     */
    private IUiListener qqLoginListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            if (response != null) {
                try {
                    JSONObject json = (JSONObject) response;
                    String token = json.getString("access_token");
                    String expires = json.getString("expires_in");
                    openId = json.getString("openid");
                    // The openid, token and expiry go to QqLoginManager before requestQqUserInfo,
                    // which runs through the same manager.
                    QqLoginManager.getInstance().setAuthInfo(openId, token, expires);

                    PreferenceUtils.setOpenId(UserLoginActivity.this, openId);
                    PreferenceUtils.setAccessToken(UserLoginActivity.this, token);

                    Logger.debug("UserLogin", "expires = " + expires + "\nopenId = " + openId);
                    requestQqUserInfo();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(UiError e) {
            // Hides the loading view shown by funcTencentQQLogin, then shows the toast; loginType
            // goes back to -1.
            uiHandler.obtainMessage(258).sendToTarget();
            uiHandler.obtainMessage(257, getResources().getString(R.string.userloginview2_3)).sendToTarget();
            loginType = -1;
        }

        @Override
        public void onCancel() {
            Logger.debug("UserLogin", "用户取消授权QQ登录");
            uiHandler.obtainMessage(258).sendToTarget();
            uiHandler.obtainMessage(257, getResources().getString(R.string.userloginview2_4)).sendToTarget();
            loginType = -1;
        }
    };

    private IUiListener qqUserInfoListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            if (response != null) {
                try {
                    JSONObject json = (JSONObject) response;
                    Logger.debug("UserLogin", "json : " + json.toString());
                    nickname = json.getString("nickname");
                    // getString throws for an absent key, so a response without nickname or gender
                    // ends in the catch, and pendingOpenId is not set.
                    String gender = json.getString("gender");

                    Logger.debug("UserLogin", "nickname : " + nickname + "\ngender : " + gender);

                    if (json.has("nickname")) {
                        PreferenceUtils.setNickname(UserLoginActivity.this, json.getString("nickname"));
                    }
                    if (json.has("gender")) {
                        // Gender is saved as 1 when the value equals the string compared here, and
                        // as 2 for any other value, including an empty one.
                        int genderCode = "男".equals(json.getString("gender")) ? 1 : 2;
                        PreferenceUtils.setGender(UserLoginActivity.this, genderCode);
                    }
                    if (json.has("figureurl_qq_2")) {
                        avatarUrl = json.getString("figureurl_qq_2");
                    }
                    // The QQ openid becomes the one whose shelf finishLogin will move.
                    setPendingOpenId(openId);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Failures of the user-info request are ignored, so pendingOpenId stays as
        // funcTencentQQLogin reset it and the loading view stays visible.
        @Override
        public void onError(UiError e) {

        }

        @Override
        public void onCancel() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_login_free);

        initViews();
        final Intent intent = getIntent();
        isFirstLogin = intent.getBooleanExtra("first", false);
    }

    @Override
    protected void onSkinUpdated() {
        super.onSkinUpdated();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 200 is the request code funcWechatLogin uses; the loading view it showed is toggled off
        // first, whatever the outcome.
        if (requestCode == 200) {
            uiHandler.obtainMessage(258).sendToTarget();
            // A null GlobalVar.wxUserInfo means no WeChat profile came back, so loginType returns
            // to -1 and nothing is stored.
            if (null != GlobalVar.wxUserInfo) {
                nickname = GlobalVar.wxUserInfo.getNickname();
                avatarUrl = GlobalVar.wxUserInfo.getHeadUrl();
                setPendingOpenId(GlobalVar.wxUserInfo.getOpenId());
                if (!TextUtils.isEmpty(GlobalVar.wxUserInfo.getNickname())) {
                    PreferenceUtils.setNickname(this, GlobalVar.wxUserInfo.getNickname());
                }
                PreferenceUtils.setGender(this, GlobalVar.wxUserInfo.getGender());
                PreferenceUtils.setUserHeadUrl(this, GlobalVar.wxUserInfo.getHeadUrl());
                PreferenceUtils.setUserHeadType(this, 0x02);

                imageUrl = GlobalVar.wxUserInfo.getOpenId();
                userName = GlobalVar.wxUserInfo.getNickname();
            } else {
                loginType = -1;
            }
        } else if (requestCode == 11101 ||
                requestCode == 10102) {
            // Results under these two codes go to the Tencent SDK together with qqLoginListener,
            // so the QQ callbacks above receive them.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initViews() {
        loadingView = (LoadingView) findViewById(R.id.loadingview);
        restartIfSessionInvalid();
        onSkinUpdated();
    }

    /**
     * 腾讯QQ登录
     */
    public void funcTencentQQLogin(View view) {
        // Clearing pendingOpenId first keeps an openid from an earlier attempt from being synced
        // if this attempt fails.
        pendingOpenId = "";
        Logger.debug("UserLogin", "点击QQ登录");
        uiHandler.obtainMessage(258).sendToTarget();

        loginType = 0;
        QqLoginManager.getInstance().login(this, qqLoginListener);
    }

    /**
     * 微信登录
     */
    public void funcWechatLogin(View view) {
        pendingOpenId = "";
        Logger.debug("UserLogin", "点击微信登录");
        uiHandler.obtainMessage(258).sendToTarget();
        // The loading view was just shown, so the branch for a missing WeChat app sends a second
        // 258 to hide it before the toast.
        if (!isWeChatInstalled()) {
            uiHandler.obtainMessage(258).sendToTarget();
            uiHandler.obtainMessage(257, "请安装微信后再尝试微信登录").sendToTarget();
            return;
        }
        loginType = 1;
        Intent wxLoginIntent = new Intent(UserLoginActivity.this, WXEntryActivity.class);
        wxLoginIntent.putExtra("from_login", true);
        startActivityForResult(wxLoginIntent, 200);
    }

    private void setPendingOpenId(String openId) {
        pendingOpenId = openId;
    }

    /**
     * 同步书架数据
     */
    private void syncFreeShelf(String openId) {
        uiHandler.obtainMessage(258).sendToTarget();
        HttpRequest request = new HttpRequest();
        request.setMethod(HttpRequest.HttpMethod.GET);
        // The gg parameter already holds the new ggid, because finishLogin switches GlobalVar
        // before calling this. The cache key syncshelf is how onResult, onNoNetwork and onSuccess
        // tell this request apart from login.
        request.setUrl(GlobalVar.host + GlobalVar.NEW_INTERFACE_FLAG + "/freeBook/oldBookShelfMove");
        request.addParam("gg", GlobalVar.getGGNum());
        request.addParam("openid", openId);
        request.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
        request.setCallback(this);
        request.setCacheKey("syncshelf");
        jb.activity.mbook.utils.log.Logger.info("synFreeShelf>>>>url : " + request.buildUrl());
        request.start();
    }

    /**
     * The old shelf has been moved to the account, or the move failed: either way there is nothing
     * more to wait for.
     */
    private void onSyncFinished() {
        Logger.debug("UserLogin", "shelf sync finished");
    }

    private void finishLogin(String ggid) {
        // Without a ggid from the server, nothing is saved and the screen stays open.
        if (TextUtils.isEmpty(ggid)) {
            return;
        }
        Log.e("UserLogin", "广播通知全局登录成功");
        // The previous ggid is kept so the broadcast can carry the old value while GlobalVar
        // already holds the new one.
        String old = GlobalVar.getGGNum();
        GlobalVar.setGGNum(ggid);
        UserModel.ggid = ggid;
        UserModel.avatarurl = avatarUrl;
        UserModel.nickname = nickname;
        // Any loginType other than 0, including the reset value -1, is saved as wechat.
        UserModel.logintype = loginType == 0 ? "qq" : "wechat";
        UserModel.save();

        // The shelf move happens only when a QQ or WeChat profile set pendingOpenId on this
        // screen.
        if (!TextUtils.isEmpty(pendingOpenId)) {
            syncFreeShelf(pendingOpenId);
        }
        UserInfoStore.getInstance().saveUserInfo();

        Intent intent = new Intent();
        intent.setAction("action_ggnum_chg");
        intent.putExtra("oldggnum", old);
        sendBroadcast(intent);

        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        protocolData = loginHelper.getSelected();
    }

    @Override
    public void onResult(ApiRequest request, BaseControl control) {
        uiHandler.obtainMessage(258).sendToTarget();
        // Both requests report here, and the cache key selects the handler. Every response first
        // toggles the loading view, balancing the 258 sent when its request started.
        if ("login".equals(request.getCacheKey())) {
            if ((control instanceof NamedControl)) {
                String json = ((NamedControl) control).getText();
                Log.e("UserLogin", "login>>>" + json);
                com.alibaba.fastjson.JSONObject obj = com.alibaba.fastjson.JSONObject.parseObject(json);
                if (obj == null) {
                    return;
                }
                String ggid = obj.getString("ggid");
                String name = obj.getString("name");
                String lastName = obj.getString("last_name");
                // A nickname from QQ or WeChat takes priority; otherwise name is used, then
                // last_name. For example, an empty nickname, a null name and a last_name of "abc"
                // give the nickname "abc".
                if (TextUtils.isEmpty(nickname)) {
                    if (!TextUtils.isEmpty(name)) {
                        nickname = name;
                    } else {
                        if (!TextUtils.isEmpty(lastName)) {
                            nickname = lastName;
                        }
                    }
                }
                finishLogin(ggid);
            }
        } else if ("syncshelf".equals(request.getCacheKey())) {
            onSyncFinished();
        }
    }

    @Override
    public void onNoNetwork(ApiRequest request) {
        // Only a toast is shown; the loading view is not toggled here.
        uiHandler.obtainMessage(257, "网络异常,请稍后重试").sendToTarget();
        if ("syncshelf".equals(request.getCacheKey())) {
            onSyncFinished();
        }
    }

    @Override
    public void onError(ApiRequest request) {

    }

    @Override
    public void onSuccess(ApiRequest request) {
        // Shows the same toast text as onNoNetwork and, for the shelf request, also ends the sync.
        uiHandler.obtainMessage(257, "网络异常,请稍后重试").sendToTarget();
        if ("syncshelf".equals(request.getCacheKey())) {
            onSyncFinished();
        }
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    /**
     * 检查微信是否安装
     */
    public boolean isWeChatInstalled() {
        // Scans every installed package for the name com.tencent.mm, compared without regard to
        // case.
        List<PackageInfo> packList = getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packList.size(); i++) {
            PackageInfo pak = packList.get(i);
            if (pak.packageName.equalsIgnoreCase("com.tencent.mm")) {
                return true;
            }
        }
        return false;
    }

    public void requestQqUserInfo() {
        // Posting to the UI thread keeps the SDK call on the main thread, whichever thread
        // delivered onComplete.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QqLoginManager.getInstance().loadUserInfo(UserLoginActivity.this, qqUserInfoListener);
            }
        });
    }

    /**
     * Sent only from onBackPressed on a first-login screen. Its response returns to onResult under
     * the cache key login, which may then call finishLogin.
     */
    private void requestFirstLogin() {
        HttpRequest request = new HttpRequest();
        request.setMethod(HttpRequest.HttpMethod.GET);
        request.setUrl(GlobalVar.http_host);
        request.addParam("c", "home");
        request.addParam("m", "api");
        request.addParam("a", "login");
        request.addParam("vps", GlobalVar.getKA());
        request.addParam("channel", GlobalVar.channel);
        request.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
        request.setCallback(this);
        request.setCacheKey("login");
        Log.e("UserLogin", "firstLogin>>>>url : " + request.buildUrl());
        request.start();
    }

    public void funcBack(View view) {
        onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through onBackPressed so the first-login handling also applies to it;
        // returning true stops the default handling from running a second time.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        // On a first login, backing out still requests an account from the server and shows the
        // loading view for that response; otherwise the screen simply closes. super.onBackPressed
        // runs in both cases.
        if (isFirstLogin) {
            uiHandler.obtainMessage(258).sendToTarget();
            requestFirstLogin();
        } else {
            finish();
        }
        super.onBackPressed();
    }
}
