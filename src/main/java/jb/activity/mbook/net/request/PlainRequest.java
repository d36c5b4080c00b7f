/*
 * GET request that supplies no body and ignores the one passed to buildOkCall, so the Request
 * carries only the url, tag and headers set by the base constructor.
 */
package jb.activity.mbook.net.request;

import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.Map;

public  class PlainRequest extends AbstractRequest {

	public PlainRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int requestCode) {
		super(url, tag, params, headers, requestCode);
	}

	@Override
	protected Request buildOkCall(RequestBody requestBody) {
		return requestBuilder.get().build();
	}

	@Override
	protected RequestBody buildRequestBody() {
		return null;
	}
}
