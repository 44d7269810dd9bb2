// Stand-in for xUtils 2.x (com.lidroid.xutils): failure passed to RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		// The message is the cause's own message here; xUtils passes the cause up, so its message
		// is the cause's toString().
		super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
	}
}
