// Stand-in for xUtils 2.x (com.lidroid.xutils): null-safe logging to android.util.Log.
package com.lidroid.xutils.util;

import android.util.Log;

public final class LogUtils {
	/**
	 * Fixed tag; xUtils instead tags each line with its caller.
	 */
	private static final String TAG = "xUtils";

	private LogUtils() {
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, String.valueOf(msg), tr);
	}
}
