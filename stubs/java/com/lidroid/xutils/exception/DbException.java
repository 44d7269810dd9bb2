// Stand-in for xUtils 2.x (com.lidroid.xutils): checked error of DbUtils.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		// The message is the cause's own message here; xUtils passes the cause up, so its message
		// is the cause's toString().
		super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
	}
}
