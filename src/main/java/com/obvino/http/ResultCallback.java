/*
 * Receives a request's parsed result control, beside the shared lifecycle hooks.
 */
package com.obvino.http;

import com.obvino.protocol.control.BaseControl;

public interface ResultCallback extends RequestCallback {
	public void onResult(ApiRequest request, BaseControl result);
}
