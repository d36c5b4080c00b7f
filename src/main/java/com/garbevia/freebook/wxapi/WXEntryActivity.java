/*
 * Handles the WeChat SDK callbacks for login and sharing, and for login turns an authorization
 * code into a profile stored in GlobalVar.wxUserInfo. Opened with the from_login extra, it sends
 * an auth request and closes at once; a reply reaches onResp, where a matching state starts
 * requestAccessToken. That chain runs two GETs through HttpGetter on worker threads: the code is
 * exchanged for accessToken and openId, which fetchUserInfo then uses to load the profile.
 * resultCode is the outcome reported on every close: -100 by default, 100 when the extra is
 * absent, 10000 once the profile is parsed.
 */
package com.garbevia.freebook.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvino.GlobalVar;
import jb.activity.mbook.utils.log.Logger;
import com.obvino.util.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import jb.activity.mbook.bean.rxbus.ShareResult;
import jb.activity.mbook.rx.EventBus;
import jb.activity.mbook.utils.AppConfig;
import jb.activity.mbook.utils.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Read once when the class loads; state is sent with each auth request and compared with the
	 * returned state in onResp.
	 */
	private static final String scope = AppConfig.getWxScope();
	private static final String state = AppConfig.getWxState();
	private static final String appId = AppConfig.getWxAppId();

	private IWXAPI api;
	/**
	 * 用code换取access_token的接口地址
	 */
	public static String accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET"
			+ "&code=CODE&grant_type=authorization_code";

	/**
	 * ACCESS_TOKEN and OPENID are placeholders that fetchUserInfo replaces with URL-encoded
	 * values.
	 */
	public static String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";

	/**
	 * Written by parseAccessToken on a worker thread and read by fetchUserInfo on the UI thread.
	 */
	private String accessToken;

	private String openId;

	private int resultCode = -100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initApi();
		Intent intent = getIntent();
		// initApi has already passed any SDK response in this intent to onResp before this check
		// runs.
		boolean fromLogin = intent.getBooleanExtra("from_login", false);
		if (fromLogin) {
			sendAuthRequest();
		} else {
			resultCode = 100;
		}
	}

	/**
	 * Every close path goes through here, so the starting activity always receives the current
	 * resultCode.
	 */
	@Override
	public void finish() {
		Logger.log("WXEntryActivity", "resultCode = " + resultCode);
		setResult(resultCode);
		super.finish();
	}

	private void initApi() {
		api = WXAPIFactory.createWXAPI(this, appId, false);
		api.registerApp(appId);
		// 处理微信返回的结果
		api.handleIntent(getIntent(), this);
	}

	/**
	 * 发送请求
	 */
	private void sendAuthRequest() {
		// finish() follows sendReq right away, so this instance closes with resultCode -100 before
		// any reply arrives.
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = scope;
		req.state = state;
		api.sendReq(req);
		finish();
	}

	/**
	 * 用授权码换取access_token和openid
	 * 
	 * @param code
	 *            微信返回的授权码
	 */
	private void requestAccessToken(String code) {
		// 替换appid,secret,code
		String path = accessTokenUrl.replace("APPID", urlEncode(AppConfig.getWxAppId()));
		path = path.replace("SECRET", urlEncode(AppConfig.getWxSecret()));
		path = path.replace("CODE", urlEncode(code));
		// Both callbacks run on HttpGetter's worker thread; on failure the activity closes with
		// resultCode unchanged.
		HttpGetter.get(path, new HttpCallback() {
			@Override
			public void onSuccess(String result) {
				// fetchUserInfo runs even after a parse failure, and it sends its request only
				// when both accessToken and openId are non-empty.
				parseAccessToken(result);
				fetchUserInfo();
			}

			@Override
			public void onFailure(Exception e) {
				finish();
			}
		});
	}

	private void fetchUserInfo() {
		// Reads the token fields on the UI thread; the nested GET runs on a new worker thread, so
		// parseUserInfo and finish run off the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId)) {
					String path = userInfoUrl.replace("ACCESS_TOKEN", urlEncode(accessToken));
					path = path.replace("OPENID", urlEncode(openId));
					HttpGetter.get(path, new HttpCallback() {
						@Override
						public void onSuccess(String result) {
							// On success parseUserInfo sets resultCode to 10000 before it is
							// reported.
							parseUserInfo(result);
							setResult(resultCode);
							finish();
						}

						@Override
						public void onFailure(Exception e) {
							finish();
						}
					});
				}
			}
		});
	}

	@Override
	public void onReq(BaseReq req) {
		Logger.log("wechat->调起微信 : ");
	}

	@Override
	public void onResp(BaseResp resp) {
		Logger.log("wechat->调起微信 : " + resp.errStr + resp.errCode);
		// Any errCode other than OK, user cancel and auth denied goes to default, which toasts and
		// closes with resultCode unchanged.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// An ERR_OK response of any other type reaches the break without closing the activity.
			if (resp instanceof SendAuth.Resp) {
				SendAuth.Resp authResp = (SendAuth.Resp) resp;
				// A state that differs from the one sent in sendAuthRequest stops the exchange;
				// break skips the token request.
				if (!TextUtils.equals(state, authResp.state)) {
					ToastUtils.showShortToast(this, "抱歉,非法请求,请联系客服人员");
					finish();
					break;
				}
				// 用户同意,请求token,请求成功后请求用户数据
				requestAccessToken(authResp.code);
			} else if (resp instanceof SendMessageToWX.Resp) {
				Logger.log("分享成功->发射数据");
				// The ShareResult event is posted only when someone subscribes; the toast and
				// finish happen either way.
				if (EventBus.getInstance().hasObservers()) {
					EventBus.getInstance().post(new ShareResult(true));
				}

				ToastUtils.showShortToast(this, "分享成功");
				finish();
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			// 用户取消
			ToastUtils.showShortToast(this, "已取消微信操作");
			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			// 用户拒绝
			ToastUtils.showShortToast(this, "抱歉,您不被允许使用微信授权登录");
			finish();
			break;
		default:
			// 失败
			ToastUtils.showShortToast(this, "抱歉,非法请求,请联系客服人员");
			finish();
			break;
		}
	}

	/**
	 * uri 编码
	 */
	public static String urlEncode(String param) {
		// Encodes in UTF-8 form encoding, so "a b&c" becomes "a+b%26c"; if encoding throws, the
		// input is returned unchanged.
		try {
			param = URLEncoder.encode(param, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return param;
	}

	/**
	 * json解析,获取access_token和openId
	 */
	private void parseAccessToken(String result) {
		// getString throws when a key is missing, so the discarded reads of expires_in,
		// refresh_token and scope still make the response fail if any is absent; fields assigned
		// before that key keep their new values.
		try {
			JSONObject jsonObject = new JSONObject(result);
			accessToken = jsonObject.getString("access_token");
			jsonObject.getString("expires_in");
			// 用于刷新token
			jsonObject.getString("refresh_token");
			openId = jsonObject.getString("openid");
			jsonObject.getString("scope");
		} catch (JSONException e) {
			finish();
			e.printStackTrace();
		}
	}

	/**
	 * json解析,获取用户信息
	 */
	private void parseUserInfo(String result) {
		try {
			Logger.log("WXEntryActivity", "微信用户数据 : " + result);
			JSONObject jsonObject = new JSONObject(result);
			WxUserInfo userInfo = new WxUserInfo();
			// Any missing key, unionid included, throws before GlobalVar.wxUserInfo and resultCode
			// are set, so the activity closes with the old result.
			userInfo.setOpenId(jsonObject.getString("openid"));
			userInfo.setNickname(jsonObject.getString("nickname"));
			userInfo.setSex(jsonObject.getInt("sex"));
			userInfo.setProvince(jsonObject.getString("province"));
			userInfo.setCity(jsonObject.getString("city"));
			userInfo.setCountry(jsonObject.getString("country"));
			userInfo.setHeadImgUrl(jsonObject.getString("headimgurl"));
			userInfo.setUnionId(jsonObject.getString("unionid"));
			GlobalVar.wxUserInfo = userInfo;
			// 100 * 100 = 10000 marks a completed login for the activity that started this one.
			resultCode = 100 * 100;
		} catch (JSONException e) {
			finish();
			e.printStackTrace();
		}

	}

	/**
	 * Runs one GET per call on a new thread and delivers the body or the error through the
	 * callback on that same thread.
	 */
	public static class HttpGetter {
		/**
		 * @param path
		 *            接口地址
		 * @param callback
		 *            http回调处理
		 */
		public static void get(final String path, final HttpCallback callback) {
			new Thread(new Runnable() {
				public void run() {
					HttpURLConnection conn = null;
					HostnameVerifier hv = null;
					SSLSocketFactory ssf = null;
					try {
						// 保存默认的SSL设置
						ssf = HttpsURLConnection.getDefaultSSLSocketFactory();
						hv = HttpsURLConnection.getDefaultHostnameVerifier();
						URL url = new URL(path);
						conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("GET");
						// 8 * 1000 ms gives 8-second connect and read timeouts; hitting either
						// throws and goes to onFailure.
						conn.setConnectTimeout(8 * 1000);
						conn.setReadTimeout(8 * 1000);
						conn.setDoInput(true);
						conn.setDoOutput(true);
						// getInputStream throws for HTTP error statuses, which also routes to
						// onFailure.
						InputStream is = conn.getInputStream();
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						StringBuilder sb = new StringBuilder();
						String line = null;
						// Lines are joined without separators, so line breaks in the body are
						// dropped before JSON parsing.
						while ((line = br.readLine()) != null) {
							sb.append(line);
						}
						// A null callback is allowed; the body or error is then dropped.
						if (callback != null) {
							callback.onSuccess(sb.toString());
						}
					} catch (Exception e) {
						if (callback != null) {
							callback.onFailure(e);
						}
					} finally {
						if (conn != null) {
							conn.disconnect();
						}
						// 恢复默认的SSL设置
						HttpsURLConnection.setDefaultSSLSocketFactory(ssf);
						HttpsURLConnection.setDefaultHostnameVerifier(hv);
					}
				}
			}).start();
		}
	}

}
