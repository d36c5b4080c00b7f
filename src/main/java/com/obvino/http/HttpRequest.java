/*
 * Builds the app's HTTP requests on top of ApiRequest. addCommonParams fills three collections:
 * headers, string params kept by the base class through addParam, and typed objectParams.
 * createRequest then makes either a GET that carries the headers as HTTP headers, or a POST whose
 * body is one JSON object holding a "head" object, a "data" object, and the params and object
 * params as top-level fields. getParam looks in the base params first and then in the headers.
 */
package com.obvino.http;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.obvino.GlobalVar;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jb.activity.mbook.BurnApp;
import jb.activity.mbook.UserModel;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest extends ApiRequest {

	public enum HttpMethod {
		GET,
		POST
	}

	// General declaration
		private HttpMethod method = HttpMethod.POST;
		/**
		 * Sent as HTTP headers on a GET and as the "head" JSON object in a POST body.
		 */
		private Map<String, String> headers = new HashMap<String, String>();
		/**
		 * Written into the POST body's "data" object; a GET does not send them.
		 */
		private Map<String, String> dataParams = new HashMap<String, String>();
		/**
		 * Created on the first addObjectParam; only JSONObject, JSONArray and Number values reach
		 * the body.
		 */
		private Map<String, Object> objectParams = null;
		/**
		 * When true, the headers map is left out of both the GET headers and the POST head object.
		 */
		private boolean omitHead = false;

		@Override
		public void addCommonParams() {
			// Headers and params are separate maps, so one key can carry different values in each:
			// the version header is GlobalVar.version while the version param is freeVersionName.
			addHeader("version", GlobalVar.version);
			addObjectParam("versioncode", GlobalVar.versionCode);
			addHeader("platform", "android");
			addHeader("sys", "android" + Build.VERSION.RELEASE);
			addHeader("model", Build.MODEL);
			if(GlobalVar.screenDisplay != null)
				addHeader("dpi", GlobalVar.screenDisplay.x + "*" + GlobalVar.screenDisplay.y);
			addHeader("channel", GlobalVar.channel);

			// imsi, imei and prdtype are added only when non-empty; other headers may hold null,
			// and null values are skipped when the request is built.
			if(GlobalVar.imsi != null && GlobalVar.imsi.length() != 0)
				addHeader("imsi", GlobalVar.imsi);

			addHeader("gg", GlobalVar.getGGNum());
			addHeader("acnt", GlobalVar.showAccount);


			addHeader("sid", GlobalVar.SID);
			addHeader("token", GlobalVar.ggToken);
			addHeader("mac", GlobalVar.macAdr);

			if(GlobalVar.getKA() != null && GlobalVar.getKA().length() != 0)
				addHeader("imei", GlobalVar.getKA());

			if (GlobalVar.isHtmlEnabled()) {
				addHeader("ishtml", "1");
			}

			addHeader("vps", GlobalVar.VPS);

			if(GlobalVar.getProductType() != null && GlobalVar.getProductType().length() != 0)
				addHeader("prdtype", GlobalVar.getProductType());


			addHeader("mcountry", Locale.getDefault().getISO3Country());
			addHeader("locale", BurnApp.getWebLang());

				addParam("locale", BurnApp.getWebLang());
			addParam("channel", GlobalVar.channel);
			addParam("imei", GlobalVar.getKA());
			addParam("locale", BurnApp.getWebLang());
			addParam("macaddress", GlobalVar.macAdr);
			addParam("platform", "android" + Build.VERSION.RELEASE);
			addParam("producttype", GlobalVar.getProductType());

			if(GlobalVar.screenDisplay != null) {
				addParam("resolution", GlobalVar.screenDisplay.x + "_" + GlobalVar.screenDisplay.y);
			}

			boolean isUserBuy = GlobalVar.isUserBuy();
			Log.e("buychannelsdk", "是否买量用户：" + isUserBuy);
			addParam("softid", "128");
			addParam("token", GlobalVar.freeToken);
			addParam("version", GlobalVar.freeVersionName);
			addParam("versionname", GlobalVar.freeVersionName);
			// This second versioncode replaces the one put earlier, unless its value is null, in
			// which case addObjectParam ignores it and the first stays.
			addObjectParam("versioncode", GlobalVar.freeVersionCode);
			addParam("vps", GlobalVar.VPS);
			addParam("userid", UserModel.ggid);
			// Sent as 1 or 0 because buildEntity drops object values that are neither numbers nor
			// JSON, so a Boolean would never reach the body.
			addObjectParam("isUserBuy", isUserBuy?1:0);

		}

		public void addHeader(String key, String value) {
			headers.put(key, value);
		}

		public void addDataParam(String key, String value) {
			dataParams.put(key, value);
		}

		public void addObjectParam(String key, Object value) {
			// Empty keys and null values are ignored; a repeated key replaces the earlier value.
			if(TextUtils.isEmpty(key) || value == null)
				return;

			if(objectParams == null) {
				objectParams = new HashMap<String, Object>();
			}

			objectParams.put(key, value);
		}

		@Override
		protected HttpUriRequest createRequest(String url) throws UnsupportedEncodingException {
			String contentType = getContentType();
			// A GET sends headers only; dataParams, params and objectParams are not attached, so
			// any query must already be in url.
			if (method == HttpMethod.GET) {
				HttpGet get = new HttpGet(url);
				// When getContentType is empty, the content type falls back to application/xml for
				// GET and to form-urlencoded UTF-8 for POST.
				addHeaders(get, TextUtils.isEmpty(contentType) ? "application/xml" : contentType);
				applyHeaders(get);
				return get;
			} else {
				HttpPost post = new HttpPost(url);
				addHeaders(post, TextUtils.isEmpty(contentType) ? "application/x-www-form-urlencoded; charset=UTF-8" : contentType);
				HttpEntity entity = buildEntity();
				// buildEntity returns null only if the UTF-8 entity cannot be made, which leaves
				// the POST without a body.
				if (entity != null) {
					post.setEntity(entity);
				}
				return post;
			}
		}

		private void applyHeaders(HttpGet httpGet) {
			if(omitHead) return;

			for (Map.Entry<String, String> entry : headers.entrySet()) {
				String name = entry.getKey();
				String value = entry.getValue();
				if(TextUtils.isEmpty(name) || value == null) continue;

				httpGet.setHeader(name, value);
			}
		}

		private HttpEntity buildEntity() {
			// head
			JSONObject json = new JSONObject();
			if (!omitHead) {
				JSONObject headJSON = new JSONObject();
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					String name = entry.getKey();
					String value = entry.getValue();
					if (TextUtils.isEmpty(name) || value == null)
						continue;

					try {
						headJSON.put(name, value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				try {
					json.put("head", headJSON);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// data
			JSONObject daraJSON = new JSONObject();
			for (Map.Entry<String, String> entry : dataParams.entrySet()) {
				String name = entry.getKey();
				String value = entry.getValue();
				if (TextUtils.isEmpty(name) || value == null)
					continue;

				try {
					daraJSON.put(name, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			try {
				json.put("data", daraJSON);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// params
			for (Map.Entry<String, String> entry : getBodyParams().entrySet()) {
				String name = entry.getKey();
				String value = entry.getValue();
				if (TextUtils.isEmpty(name) || value == null)
					continue;

				try {
					json.put(name, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (objectParams != null) {
				for (Map.Entry<String, Object> entry : objectParams.entrySet()) {
					String name = entry.getKey();
					Object value = entry.getValue();
					if (TextUtils.isEmpty(name) || value == null)
						continue;

					// Only JSONObject, JSONArray or Number values go into the body; any other type is
					// dropped.
					if(!(value instanceof JSONObject) && !(value instanceof JSONArray) && !(value instanceof Number)) {
						continue;
					}

					try {
						json.put(name, value);
					} catch (Exception e) {
						e.printStackTrace();
					}


				}
			}
			HttpEntity stringEntity = null;
			try {
				// The JSON text is sent as a UTF-8 entity declared as text/plain.
				stringEntity = new StringEntity(json.toString(), "text/plain", "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return stringEntity;
		}

		/**
		 * Base params take precedence; for example, getParam("model") finds nothing there and
		 * returns the model header.
		 */
		@Override
		public Object getParam(String key) {
			Object value = super.getParam(key);
			return value != null ? value : headers.get(key);
		}


	/**
	 * POST is the default; choosing GET changes how createRequest builds the request.
	 */
	public void setMethod(HttpMethod method) {
			this.method = method;
	}
}
