/*
 * Holds a process-wide OkHttpClient behind a lazily created singleton. It also supplies the device
 * and app parameters that requests attach, as a map or appended to a URL. enqueue runs a
 * RequestCall asynchronously and classifies the outcome as cancel, non-success status, parse error
 * or success. It then posts the callback work to the main thread through MainThreadExecutor, so
 * ResponseCallback methods never run on OkHttp's worker threads.
 */
package jb.activity.mbook.net;

import android.os.Build;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import com.obvino.GlobalVar;

import java.io.IOException;
import java.util.HashMap;

import jb.activity.mbook.BurnApp;
import jb.activity.mbook.UserModel;
import jb.activity.mbook.net.builder.RequestBuilder;
import jb.activity.mbook.net.request.RequestCall;

public class HttpManager {
	private OkHttpClient httpClient;
	private volatile static HttpManager instance;
	private MainThreadExecutor mainExecutor;

	/**
	 * Builds a fresh map on each call, so callers may modify it. resolution is omitted while
	 * screenDisplay is null; for a 1080 by 1920 display it is "1080_1920".
	 */
	public static HashMap<String, String> commonParams() {
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("channel", GlobalVar.channel);
		paramsMap.put("imei", GlobalVar.getKA());
		paramsMap.put("locale", BurnApp.getWebLang());
		paramsMap.put("macaddress", GlobalVar.macAdr);
		paramsMap.put("platform", "android" + Build.VERSION.RELEASE);
		paramsMap.put("producttype", GlobalVar.getProductType());
		if (GlobalVar.screenDisplay != null)
			paramsMap.put("resolution", GlobalVar.screenDisplay.x + "_" + GlobalVar.screenDisplay.y);
		paramsMap.put("softid", "128");
		paramsMap.put("token", GlobalVar.freeToken);
		paramsMap.put("version", GlobalVar.freeVersionName);
		paramsMap.put("versionname", GlobalVar.freeVersionName);
		paramsMap.put("versioncode", String.valueOf(GlobalVar.freeVersionCode));
		paramsMap.put("vps", GlobalVar.VPS);
		paramsMap.put("userid", UserModel.ggid);
		paramsMap.put("isUserBuy", GlobalVar.isUserBuy() ? "1" : "0");
		return paramsMap;
	}

	/**
	 * Joins with '&' if url already has a '?', otherwise adds '?'. For example, "h/p" becomes
	 * "h/p?channel=..." and "h/p?a=1" becomes "h/p?a=1&channel=...". The key set differs from
	 * commonParams: it has gg and ggid, and no userid, isUserBuy or version.
	 */
	public static String appendCommonParams(String url) {
		StringBuffer sb = new StringBuffer();
		sb.append(url.contains("?") ? url + "&" : url + "?");
		sb.append("channel=").append(GlobalVar.channel);
		sb.append("&gg=").append(GlobalVar.getGGNum());
		sb.append("&ggid=").append(GlobalVar.getGGNum());
		sb.append("&versioncode=").append(String.valueOf(GlobalVar.freeVersionCode));
		sb.append("&versionname=").append(GlobalVar.freeVersionName);
		sb.append("&macaddress=").append(GlobalVar.macAdr);
		sb.append("&vps=").append(GlobalVar.VPS);
		sb.append("&producttype=").append(GlobalVar.getProductType());
		sb.append("&token=").append(GlobalVar.freeToken);
		sb.append("&locale=").append(BurnApp.getWebLang());
		sb.append("&platform=").append("android" + Build.VERSION.RELEASE);
		sb.append("&imei=").append(GlobalVar.getKA());
		sb.append("&softid=").append("128");
		if (GlobalVar.screenDisplay != null)
			sb.append("&resolution=").append(GlobalVar.screenDisplay.x + "_" + GlobalVar.screenDisplay.y);
		return sb.toString();
	}

	/**
	 * Public, so instances separate from the singleton can exist; a null client falls back to a
	 * default OkHttpClient.
	 */
	public HttpManager(OkHttpClient rawClient) {
		if (rawClient == null) {
			httpClient = new OkHttpClient();
		} else {
			httpClient = rawClient;
		}
		mainExecutor = MainThreadExecutor.getInstance();
	}

	/**
	 * Double-checked locking on a volatile field. Only the first call's rawClient is used, and
	 * later arguments are ignored.
	 */
	public static HttpManager getInstance(OkHttpClient rawClient) {
		if (instance == null) {
			synchronized (HttpManager.class) {
				if (instance == null) {
					instance = new HttpManager(rawClient);
				}
			}
		}
		return instance;
	}

	public static HttpManager getDefault() {
		return getInstance(null);
	}

	public OkHttpClient getClient() {
		return httpClient;
	}

	/**
	 * Static and unrelated to the singleton's client; each call returns a new builder.
	 */
	public static RequestBuilder newRequestBuilder() {
		RequestBuilder requestBuilder = new RequestBuilder();
		return requestBuilder;
	}
	public void enqueue( final RequestCall requestCall, ResponseCallback callback) {
		// Replacing null with EMPTY_CALLBACK means the handlers below never see a null callback.
		if (callback == null) {
			callback = ResponseCallback.EMPTY_CALLBACK;
		}
		final ResponseCallback resolved = callback;
		final int id = requestCall.getRequest().getRequestCode();
		requestCall.getCall().enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				deliverError(call, e, resolved, id);
			}

			@Override
			public void onResponse(Call call, Response response) {
				// A cancelled call that still got a response is reported as an error, not parsed.
				try {
					if (call.isCanceled()) {
						deliverError(call, new IOException("Canceled!"), resolved, id);
						return;
					}
					// By default isSuccessful is response.isSuccessful(), so any status outside
					// 200–299 is reported as an error.
					if (!resolved.isSuccessful(response, id)) {//服务器正常回复，但是http code 不是2xx
						deliverError(call, new IOException("request failed , reponse's code is : " + response.code()), resolved, id);
						return;
					}

					Object o = resolved.parseResponse(response, id);
					deliverSuccess(o, resolved, id);
				} catch (Exception e) {
					deliverError(call, e, resolved, id);//解析出现异常
				} finally {
					// Closing in finally releases the connection on every path, after
					// parseResponse has had its chance to read the body.
					if (response.body() != null)
						response.body().close();
				}
			}
		});
	}

	/**
	 * onError and then onRequestDone run on the main thread, so onRequestDone fires once per
	 * request on either path.
	 */
	public void deliverError(final Call call, final Exception e, final ResponseCallback callback, final int id) {
		if (callback == null) return;
		mainExecutor.execute(new Runnable() {
			@Override
			public void run() {
				callback.onError(call, e, id);
				callback.onRequestDone(id);
			}
		});
	}

	public void deliverSuccess(final Object res, final ResponseCallback callback, final int id) {
		if (callback == null) return;
		mainExecutor.execute(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(res, id);
				callback.onRequestDone(id);
			}
		});
	}
}
