/*
 * Wraps an AbstractRequest and turns it into an OkHttp Call on the app's shared client, either
 * queued through HttpManager or run synchronously. Each execute rebuilds the Request and replaces
 * the stored Call.
 */
package jb.activity.mbook.net.request;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jb.activity.mbook.net.HttpManager;
import jb.activity.mbook.net.ResponseCallback;

public class RequestCall {
	private AbstractRequest request;
	private Request okRequest;
	private Call call;

	private long connectTimeout;
	private long readTimeout;
	private long writeTimeout;

	private OkHttpClient client;

	public RequestCall(AbstractRequest request) {
		this.request = request;

	}

	public Call execute(ResponseCallback callback){
		okRequest = buildRequest(callback);

		// Any positive timeout gives a derived client, and unset timeouts fall back to 5000 ms.
		// For example, readTimeout 10000 with the others 0 gives connect 5000, read 10000 and
		// write 5000. With none set, the shared client is used unchanged.
		if (connectTimeout > 0 || readTimeout > 0 || writeTimeout > 0) {
			connectTimeout = connectTimeout > 0 ? connectTimeout : 5 * 1000;
			readTimeout = readTimeout > 0 ? readTimeout : 5 * 1000;
			writeTimeout = writeTimeout > 0 ? writeTimeout : 5 * 1000;

			client = HttpManager.getDefault().getClient().newBuilder()
					.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
					.readTimeout(readTimeout, TimeUnit.MILLISECONDS)
					.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
					.build();
			call = client.newCall(okRequest);
		} else {
			call = HttpManager.getDefault().getClient().newCall(okRequest);
		}
		return call;
	}

	private Request buildRequest(ResponseCallback callback) {
		return request.newCall(callback);
	}

	public void enqueue(ResponseCallback callback) {
		execute(callback);
		if (callback != null) {
			// The callback gets the built Request and the request code before the call is queued.
			callback.onResponseHeaders(okRequest, getRequest().getRequestCode());
		}
		HttpManager.getDefault().enqueue(this, callback);
	}

	public Call getCall() {
		return call;
	}

	public AbstractRequest getRequest() {
		return request;
	}

	public Response executeSync() throws IOException {
		// With a null callback the request is built without one, and call.execute blocks this
		// thread until the response arrives.
		execute(null);
		return call.execute();
	}
}
