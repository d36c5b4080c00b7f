/*
 * Shows the user's coin balance, split into recharged and gift coins, and opens the recharge page
 * and the recharge, gift and consumption record pages. Each resume first shows the cached
 * UserModel info, if there is any, then fetches fresh info from the server. The reply updates
 * UserModel, is saved, and replaces the figures on screen. The userInfo field is shared between
 * the fetch callback and showCoinInfo.
 */
package com.garbevia.obvino.vip;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obvino.BaseActivity;
import com.obvino.http.ApiRequest;
import com.obvino.http.HttpRequest;
import com.obvino.http.ResultCallback;
import com.obvino.protocol.ProtocolType;
import com.obvino.protocol.WebUrls;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.NamedControl;
import com.obvino.recharge.RechargeActivity;
import com.tortetix.gomopay.GomoPayApi;
import com.tortetix.gomopay.googlepay.core.PayException;
import com.garbevia.obvino.R;

import jb.activity.mbook.UserModel;
import jb.activity.mbook.bean.new1.NewUserInfo;
import jb.activity.mbook.ui.activity.DetailActivity;
import jb.activity.mbook.utils.log.Logger;

public class BurnAccountActivity extends BaseActivity implements View.OnClickListener{

    private TextView totalCoinView,rechargeCoinView, giftCoinView;
    /**
     * Last user info shown; null until UserModel holds one or a fetch succeeds.
     */
    NewUserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_burn_account);
        initViews();
    }

    private void initViews() {
        totalCoinView = (TextView) findViewById(R.id.tv_user_total_coin);
        rechargeCoinView = (TextView) findViewById(R.id.tv_account_recharge_coin);
        giftCoinView = (TextView) findViewById(R.id.tv_account_gift_coin);

        findViewById(R.id.back_icon).setOnClickListener(this);
        findViewById(R.id.tv_recharge).setOnClickListener(this);
        findViewById(R.id.rl_recharge_record).setOnClickListener(this);
        findViewById(R.id.rl_gift_record).setOnClickListener(this);
        findViewById(R.id.rl_consume_record).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the figures update after returning from the recharge or record
        // pages.
        refreshUserInfo();
    }

    private void refreshUserInfo() {
        userInfo = UserModel.getUserInfo();
        // Cached info is shown only when present; the fetch runs either way.
        if(userInfo != null){
            showCoinInfo();
        }
        fetchUserInfo();
    }

    /**
     * GET request with c=Api, m=home and a=userinfo, parsed as JSON; only onResult acts, the other
     * callbacks do nothing, and the request is never cancelled.
     */
    private void fetchUserInfo(){
        HttpRequest request = new HttpRequest();
        request.setMethod(HttpRequest.HttpMethod.GET);
        request.addParam("c", "Api");
        request.addParam("m", "home");
        request.addParam("a", "userinfo");
        request.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
        request.setCallback(new ResultCallback() {
            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void onNoNetwork(ApiRequest apiRequest) {

            }

            @Override
            public void onSuccess(ApiRequest apiRequest) {

            }

            @Override
            public void onResult(ApiRequest apiRequest, final BaseControl baseControl) {
                // Moves to the UI thread because the result updates views and the shared userInfo
                // field.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Results of any other type are ignored.
                        if (baseControl instanceof NamedControl) {
                            String json = ((NamedControl) baseControl).getText();
                            Logger.info("userinfo>>" + json);
                            try {
                                final NewUserInfo info = JSON.parseObject(json, NewUserInfo.class);
                                String name = info.name;
                                String last_name = info.last_name;
                                String nickname = UserModel.nickname;
                                String phone = info.mobile;
                                // Fallback for an empty name: last_name is used only when the
                                // stored nickname is also empty and last_name is not; otherwise
                                // the nickname is used. Example: an empty name with an empty
                                // nickname and last_name "X" gives "X"; an empty name with
                                // nickname "Y" gives "Y", whatever last_name is.
                                if (TextUtils.isEmpty(name)) {
                                    if (TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(last_name)) {
                                        name = last_name;
                                    } else {
                                        name = nickname;
                                    }
                                }
                                // The chosen name is written both to UserModel and into info, so
                                // the saved info and the nickname agree.
                                UserModel.nickname = name;
                                UserModel.phone = phone;
                                UserModel.isVipUser = info.isVipUser;
                                info.name = name;
                                UserModel.saveUserInfo(info);
                                UserModel.save();
                                userInfo = info;
                                showCoinInfo();
                            } catch (Exception e) {
                                // Parse or save failures are logged, and the figures on screen
                                // stay as they were.
                                Logger.printError(e);
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(ApiRequest apiRequest) {

            }
        }, true);
        request.start();
    }

    /**
     * Needs a non-null userInfo; each caller either checks it or has just set it.
     */
    private void showCoinInfo(){
        totalCoinView.setText(String.valueOf(userInfo.money));
        rechargeCoinView.setText(getString(R.string.vip_account_recharge_coin_format, userInfo.charge));
        giftCoinView.setText(getString(R.string.vip_account_gift_coin_format, userInfo.gift));
    }

    @Override
    public void onClick(View v) {
        // Created on every tap but used only by the recharge case.
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.back_icon:
                finish();
                break;
            case R.id.tv_recharge:
                intent.setClass(this, RechargeActivity.class);
                intent.putExtra("url", WebUrls.payUrl);
                // 274 is the request code; the reply arrives in onActivityResult.
                startActivityForResult(intent, 274);
                break;
            case R.id.rl_recharge_record:
                DetailActivity.start(this,  WebUrls.rechargeRecordUrl,  getString(R.string.vip_account_my_recharge));
                break;
            case R.id.rl_gift_record:
                DetailActivity.start(this,  WebUrls.giftRecordUrl,  getString(R.string.vip_account_gift_record));
                break;
            case R.id.rl_consume_record:
                DetailActivity.start(this,  WebUrls.purchaseHistoryUrl,  getString(R.string.vip_account_consume_record));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result, including the reply to request 274, goes to
        // GomoPayApi.payResultHandler; a PayException is printed and ignored.
        try {
            GomoPayApi.payResultHandler(requestCode, resultCode, data);
        } catch (PayException e) {
            e.printStackTrace();
        }
    }
}
