// Stand-in for xUtils 2.x (com.lidroid.xutils): result of a successful (2xx) request.
package com.lidroid.xutils.http;

import org.apache.http.Header;

public final class ResponseInfo<T> {

	public final T result;
	public final int statusCode;
	private final Header[] headers;

	ResponseInfo(T result, int statusCode, Header[] headers) {
		this.result = result;
		this.statusCode = statusCode;
		this.headers = headers;
	}

	/** Case-insensitive; null when absent. */
	public Header getFirstHeader(String name) {
		for (Header h : headers) {
			if (h.getName().equalsIgnoreCase(name)) {
				return h;
			}
		}
		return null;
	}
}
