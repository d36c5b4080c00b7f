package jb.activity.mbook.net.callback;

import com.obvino.http.ApiRequest;
import com.obvino.http.ResultCallback;

/**
 * No-op defaults, so subclasses override only the callbacks they need; isCancelled reports false
 * unless overridden.
 */
public abstract class CallbackAdapter implements ResultCallback {
	@Override
	public void onNoNetwork(ApiRequest request) {

	}

	@Override
	public void onSuccess(ApiRequest request) {

	}

	@Override
	public void onError(ApiRequest request) {

	}

	@Override
	public boolean isCancelled() {
		return false;
	}
}
