/*
 * Receives WeChat payment results and shows them in a confirmation dialog. onCreate builds the API
 * with the pay app id from GlobalVar.startData, which must already be set, and both onCreate and
 * onNewIntent pass the intent to handleIntent so results reaching an existing instance are handled
 * too.
 */
package com.garbevia.freebook.wxapi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.obvino.BaseActivity;
import com.obvino.GlobalVar;
import com.obvino.view.dialog.DialogCallback;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import jb.activity.mbook.R;

public class WXPayEntryActivity extends BaseActivity implements DialogCallback, IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        finish();
    }

    @Override
    public void onResult(DialogInterface dialog, int tag, int checkedIndex, String data) {
        super.onResult(dialog, tag, checkedIndex, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, GlobalVar.startData.getWxPayAppId());
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the intent just delivered.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // 5: 微信支付结果
        if (resp.getType() == 5) {
            // A non-zero errCode picks the epaywebviewclient_6 text instead of this one;
            // cancelling the dialog closes the activity through onCancel.
            String message = getString(R.string.epaywebviewclient_5);
            showConfirmDialog(-2082, null, resp.errCode != 0 ? getString(R.string.epaywebviewclient_6) : message,
            		getString(R.string.tip_title), getString(R.string.sure), null, "", "");
        }
    }

}
