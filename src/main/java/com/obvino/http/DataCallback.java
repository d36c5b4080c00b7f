/*
 * Receives a request's raw response stream, beside the shared lifecycle hooks.
 */
package com.obvino.http;

public interface DataCallback extends RequestCallback {
	public void onStreamResult(ApiRequest request, StreamResponse streamResponse);
}
