package jb.activity.mbook.net.builder;

import java.util.Map;

/**
 * What every request builder holds: the address, a tag, the headers, the params and a request
 * code. The setters return the builder itself, typed as the subclass, so calls chain.
 */
public abstract class BaseRequestBuilder<T extends BaseRequestBuilder> {

	protected String url;
	protected Object tag;
	protected Map<String, String> headers;
	protected Map<String, String> params;
	protected int requestCode;

	public T setUrl(String url) {
		this.url = url;
		return (T) this;
	}

	public T setTag(Object tag) {
		this.tag = tag;
		return (T) this;
	}
}
