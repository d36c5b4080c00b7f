package jb.activity.mbook.net.builder;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

import jb.activity.mbook.net.request.PlainRequest;
import jb.activity.mbook.net.request.RequestCall;
import jb.activity.mbook.utils.log.Logger;

public class RequestBuilder extends BaseRequestBuilder<RequestBuilder> {

	public RequestCall buildCall() {

		// Pairs added through addParam are stored in headers and go on the URL as query
		// parameters; the request takes this map in its params place, so no header carries them.
		if (headers != null) {
			url = appendQueryParams(url, headers);
		}

		Logger.log(url);
		return new PlainRequest(url, tag, headers, params, requestCode)
				.createCall();
	}

	/**
	 * Returns url unchanged when url or the map is null or empty; otherwise each pair is appended
	 * in map order and encoded by Uri.Builder.
	 */
	protected String appendQueryParams(String url, Map<String, String> queryParams) {
		if (url == null || queryParams == null || queryParams.isEmpty())
			return url;
		Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
		for (String key : queryParams.keySet()) {
			uriBuilder.appendQueryParameter(key, queryParams.get(key));

		}
		return uriBuilder.build().toString();
	}

	public RequestBuilder addParam(String key, String val) {
		if (this.headers == null) {
			// LinkedHashMap keeps insertion order for the query string; adding a key again
			// replaces its value in place.
			headers = new LinkedHashMap<>();
		}
		headers.put(key, val);
		return this;
	}
}
