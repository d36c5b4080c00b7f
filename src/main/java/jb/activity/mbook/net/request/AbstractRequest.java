package jb.activity.mbook.net.request;

import c.r;
import c.y;
import c.z;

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


	protected y.a_2 requestBuilder = new y.a_2();


	protected AbstractRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers,
			int requestCode) {
		this.url = url;
		this.tag = tag;
		this.params = params;
		this.headers = headers;
		this.requestCode = requestCode;

		// Checked before prepareRequest, which hands url to the builder.
		if (url == null) {
			throw new IllegalArgumentException("url can not be null.");
		}

		// Runs inside the constructor, so subclass fields are still unset when addHeaders runs; an
		// override may use only these base fields.
		prepareRequest();
	}

	/**
	 * 组装Header
	 */
	private void prepareRequest() {
		requestBuilder.a(url).a(tag);
		addHeaders();
	}


	public RequestCall createCall(){
		return new RequestCall(this);
	}

	/**
	 * Order is build body, wrap it with the callback, then build the call; the default wrap
	 * returns the body unchanged.
	 */
	public y newCall(ResponseCallback callback) {
		z requestBody = buildRequestBody();
		requestBody = wrapRequestBody(requestBody, callback);
		return buildOkCall(requestBody);
	}

	protected abstract y buildOkCall(z requestBody);

	protected abstract z buildRequestBody();

	protected z wrapRequestBody(z requestBody, final ResponseCallback callback) {
		return requestBody;
	}

	/**
	 * Headers.
	 */
	protected void addHeaders() {

		r.a_2 builder = new r.a_2();

		// Nothing is set on requestBuilder when headers is null or empty.
		if (headers != null && !headers.isEmpty()) {
			for (String key : headers.keySet()) {
				String val = headers.get(key);
				builder.a(key, val);
			}
			requestBuilder.a(builder.a());
		}
	}

	public int getRequestCode() {
		return requestCode;
	}
}
