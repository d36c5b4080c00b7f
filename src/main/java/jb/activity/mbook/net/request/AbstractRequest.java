/*
 * Base for building an OkHttp Request. The constructor stores the url, tag, params, headers and
 * request code, then sets url, tag and headers on a shared Request.Builder. A RequestCall made by
 * createCall later calls newCall, which asks the subclass for a body, passes it through the wrap
 * hook and lets the subclass finish the Request.
 */
package jb.activity.mbook.net.request;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.Map;

import jb.activity.mbook.net.ResponseCallback;

/**
 * 抽象的请求.
 */
public abstract class AbstractRequest {
	protected String url;
	protected Object tag;
	protected Map<String, String> params;
	protected Map<String, String> headers;
	protected int requestCode;


	protected Request.Builder requestBuilder = new Request.Builder();


	protected AbstractRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers,
			int requestCode) {
		this.url = url;
		this.tag = tag;
		this.params = params;
		this.headers = headers;
		this.requestCode = requestCode;

		if (url == null) {
			throw new IllegalArgumentException("url can not be null.");
		}

		// This runs inside the constructor, so an overriding addHeaders executes before any
		// subclass field is initialised.
		prepareRequest();
	}

	/**
	 * 组装Header
	 */
	private void prepareRequest() {
		requestBuilder.url(url).tag(tag);
		addHeaders();
	}


	public RequestCall createCall(){
		return new RequestCall(this);
	}

	public Request newCall(ResponseCallback callback) {
		RequestBody requestBody = buildRequestBody();
		requestBody = wrapRequestBody(requestBody, callback);
		return buildOkCall(requestBody);
	}

	protected abstract Request buildOkCall(RequestBody requestBody);

	protected abstract RequestBody buildRequestBody();

	protected RequestBody wrapRequestBody(RequestBody requestBody, final ResponseCallback callback) {
		return requestBody;
	}

	/**
	 * Headers.
	 */
	protected void addHeaders() {

		Headers.Builder builder = new Headers.Builder();

		// A null or empty map leaves the builder's headers untouched.
		if (headers != null && !headers.isEmpty()) {
			for (String key : headers.keySet()) {
				String val = headers.get(key);
				builder.add(key, val);
			}
			requestBuilder.headers(builder.build());
		}
	}

	public int getRequestCode() {
		return requestCode;
	}
}
