package jb.activity.mbook.net.request;

import c.aa;
import c.e_2;
import c.v;
import c.y;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jb.activity.mbook.net.HttpManager;
import jb.activity.mbook.net.ResponseCallback;

public class RequestCall {
	private AbstractRequest request;
	private y okRequest;
	private e_2 call;

	private long connectTimeout;
	private long readTimeout;
	private long writeTimeout;

	private v client;

	public RequestCall(AbstractRequest request) {
		this.request = request;

	}

	public e_2 execute(ResponseCallback callback){
		okRequest = buildRequest(callback);

		// A separate client is built only when at least one timeout is positive, and unset ones
		// fall back to 5000 ms; e.g. readTimeout 10000 alone gives 5000/10000/5000.
		if (connectTimeout > 0 || readTimeout > 0 || writeTimeout > 0) {
			connectTimeout = connectTimeout > 0 ? connectTimeout : 5 * 1000;
			readTimeout = readTimeout > 0 ? readTimeout : 5 * 1000;
			writeTimeout = writeTimeout > 0 ? writeTimeout : 5 * 1000;

			client = HttpManager.getDefault().getClient().y()
					.b(connectTimeout, TimeUnit.MILLISECONDS)
					.c(readTimeout, TimeUnit.MILLISECONDS)
					.a(writeTimeout, TimeUnit.MILLISECONDS)
					.a();
			call = client.a(okRequest);
		} else {
			call = HttpManager.getDefault().getClient().a(okRequest);
		}
		return call;
	}

	private y buildRequest(ResponseCallback callback) {
		return request.newCall(callback);
	}

	public void enqueue(ResponseCallback callback) {
		execute(callback);
		// Gets the built request and request code before the call is handed to HttpManager.
		if (callback != null) {
			callback.onResponseHeaders(okRequest, getRequest().getRequestCode());
		}
		HttpManager.getDefault().enqueue(this, callback);
	}

	public e_2 getCall() {
		return call;
	}

	public AbstractRequest getRequest() {
		return request;
	}

	/**
	 * Builds with a null callback; any IOException from call.a() propagates to the caller.
	 */
	public aa executeSync() throws IOException {
		execute(null);
		return call.a();
	}
}
