// Stand-in for xUtils 2.x (com.lidroid.xutils): multipart mode; parts carry Content-Disposition and,
// when they have a file name, Content-Type (browser style).
package com.lidroid.xutils.http.client.multipart;

public enum HttpMultipartMode {
	/**
	 * xUtils 2.x also has STRICT mode; only this one exists here.
	 */
	BROWSER_COMPATIBLE
}
