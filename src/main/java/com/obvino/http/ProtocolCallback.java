/*
 * Receives parsed protocol responses, flagged when served from cache, and stores raw response
 * bytes.
 */
package com.obvino.http;

import com.obvino.protocol.control.BaseControl;

public interface ProtocolCallback extends RequestCallback {
	public void onResponse(ApiRequest request, boolean isCache, BaseControl control);
	public boolean saveBytes(String url, String orderid, byte[] bytes);
}
