package jb.activity.mbook.net.request;

import c.y;
import c.z;

import java.util.Map;

public  class PlainRequest extends AbstractRequest {

	public PlainRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int requestCode) {
		super(url, tag, params, headers, requestCode);
	}

	@Override
	protected y buildOkCall(z requestBody) {
		// The body is ignored here; buildRequestBody below always returns null.
		return requestBuilder.a().b();
	}

	@Override
	protected z buildRequestBody() {
		return null;
	}
}
