/*
 * Lazily builds two shared HttpUtils clients that use one preferences-backed cookie store, so
 * cookies received on either client are sent by both. Both clients use five request threads and
 * decode response text as UTF-8. The first call to any getter must pass a usable Context, because
 * later calls reuse the stored objects and ignore their argument.
 */
package com.torriza.tongbupan.app.network;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.util.PreferencesCookieStore;

/**
 * 网络请求基类
 */
public class BaseHttpTransfer {
	private static HttpUtils mHttpUtil = null;
	private static HttpUtils mHttpUtilCache = null;
	private static PreferencesCookieStore mCookie = null;

	private BaseHttpTransfer() {

	}

	public static PreferencesCookieStore getCookie(Context context) {
		if (mCookie == null) {
			mCookie = new PreferencesCookieStore(context);
		}
		return mCookie;
	}

	public static HttpUtils getInstance(Context context) {
		if (mHttpUtil == null) {
			mHttpUtil = new HttpUtils();
			mHttpUtil.configCookieStore(getCookie(context));
			mHttpUtil.configRequestThreadPoolSize(5);
			mHttpUtil.configResponseTextCharset("UTF-8");
			// Size zero turns off response caching for this client, and it is the only setting
			// that differs from getCacheInstance.
			mHttpUtil.configHttpCacheSize(0);
			return mHttpUtil;
		}
		return mHttpUtil;
	}

	public static HttpUtils getCacheInstance(Context context) {
		if (mHttpUtilCache == null) {
			mHttpUtilCache = new HttpUtils();
			mHttpUtilCache.configCookieStore(getCookie(context));
			mHttpUtilCache.configRequestThreadPoolSize(5);
			mHttpUtilCache.configResponseTextCharset("UTF-8");
			return mHttpUtilCache;
		}
		return mHttpUtilCache;
	}
}
