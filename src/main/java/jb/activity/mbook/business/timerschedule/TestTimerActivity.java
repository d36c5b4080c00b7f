/*
 * Test screen that runs a ReadingTimer with a three-second interval in REPEAT mode, tied to the
 * activity life cycle: it starts on resume, pauses on pause and stops on destroy. request sends a
 * POST to the coupon read-time path with readTime 30 and a signed data body. The reply and its
 * status code are written to the log through the ResultCallback methods.
 */
package jb.activity.mbook.business.timerschedule;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.obvino.http.ApiRequest;
import com.obvino.http.HttpRequest;
import com.obvino.http.HttpRequest.HttpMethod;
import com.obvino.http.ResultCallback;
import com.obvino.protocol.ProtocolType;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.NamedControl;
import jb.activity.mbook.utils.log.Logger;
import com.obvino.util.SignUtil;

import java.io.UnsupportedEncodingException;

import jb.activity.mbook.R;

/**
 * 用于测试的时长统计
 */
public class TestTimerActivity extends Activity implements ResultCallback {

	private long intervalMillis = 3000L;
	private ReadingTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		// The timer is built here so that onResume, which always follows onCreate, has one to
		// start.
		startTimer();
	}

	private void startTimer() {
		timer = new ReadingTimer(this, ReadingTimer.REPEAT, intervalMillis);
	}

	public void request(View v) {
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.setMethod(HttpMethod.POST);
		httpRequest.setContentType("application/json;charset=utf-8");
		httpRequest.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
		String reqUrl = "/v1/coupons/collectReadTime?";
		httpRequest.setUrl(reqUrl);

		httpRequest.addParam("readTime", 30);
		// The signed string goes in the body while readTime goes in the query.
		httpRequest.addBodyParam("data", getSignKey());

		// 设置监听的接口
		httpRequest.setCallback(this);

		Logger.log("ReadingDuration", "url : " + httpRequest.buildUrl());
		httpRequest.start();
	}

	public String getSignKey() {
		String signKeyStr;
		String platStr = "android";
		String execute = "CollectReadTime";
		String curGGNum = "13800000000";
		// Platform, a fixed account number, a key string and the action name are joined in this
		// order before signing.
		String signStr = platStr + curGGNum + "SIGN_KEY_PLACEHOLDER" + execute;
		try {
			signKeyStr = SignUtil.sign(signStr, true);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			signKeyStr = null;
		}
		Logger.log("ReadingDuration", "SignKeyStr : = > " + signKeyStr);
		return signKeyStr;
	}

	@Override
	protected void onResume() {
		// Each resume starts again, and the timer builds a new task because pause dropped the old
		// one.
		timer.start();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Pausing saves the timing record and cancels the running task.
		timer.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.stop();
		}
		super.onDestroy();
	}

	// ---------Listener的接口-----------
	@Override
	public void onNoNetwork(ApiRequest req) {

	}

	@Override
	public void onResult(ApiRequest req, BaseControl control) {
		if (null == control) {
		} else {
			NamedControl namedControl = (NamedControl) control;
			Logger.log("ReadingDuration", "data : " + namedControl.getText());
		}
	}

	@Override
	public void onSuccess(ApiRequest req) {
		int errorCode = req.getStatusCode();
		Logger.log("ReadingDuration", "errorCode : " + errorCode);
	}

	@Override
	public void onError(ApiRequest req) {

	}

	@Override
	public boolean isCancelled() {
		return false;
	}

}
