package com.obvino.http;

import com.obvino.util.BaseListener;

/**
 * Lifecycle hooks shared by the protocol, result and data callbacks.
 */
public interface RequestCallback extends BaseListener {
	public void onNoNetwork(ApiRequest request);
	public void onSuccess(ApiRequest request);
	public void onError(ApiRequest request);
}
