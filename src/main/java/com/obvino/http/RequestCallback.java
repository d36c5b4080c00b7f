package com.obvino.http;

import com.obvino.util.BaseListener;

/**
 * Lifecycle hooks shared by the protocol, result and data callbacks. ApiRequest calls
 * onNoNetwork when there is no network, onSuccess when the request did not succeed (an error or a
 * status other than 200), and onError after every request, whatever its outcome.
 */
public interface RequestCallback extends BaseListener {
	public void onNoNetwork(ApiRequest request);
	public void onSuccess(ApiRequest request);
	public void onError(ApiRequest request);
}
