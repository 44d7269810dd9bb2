// Stand-in for xUtils 2.x (com.lidroid.xutils): only the HttpMethod namespace is used by the app.
package com.lidroid.xutils.http.client;

public final class HttpRequest {
	private HttpRequest() {
	}

	public enum HttpMethod {
		/**
		 * xUtils 2.x also has DELETE, HEAD and other methods; only these three exist here.
		 */
		GET, POST, PUT
	}
}
