/*
 * Base for request classes. The constructor fetches the shared plain and cache HttpUtils from
 * BaseHttpTransfer, prepares one Gson and reads the server address from preferences. Subclasses
 * then build URLs with getUrl and form bodies with getRequestParams.
 */
package com.torriza.tongbupan.app.bussiness;

import android.content.Context;

import com.torriza.tongbupan.app.common.PreferenceConstants;
import com.torriza.tongbupan.app.interfaces.ApiConstants;
import com.torriza.tongbupan.app.network.BaseHttpTransfer;
import com.torriza.tongbupan.app.network.NetworkConfig;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;

/**
 * 业务层基类
 * 处理所有的数据--对接口返回的json数据进行解析
 */
public class BaseBussiness {
	/** 上下文对象 */
	public Context mContext;
	/** 基本httpUtils对象 */
	public HttpUtils mHttpUtils;

	public HttpUtils mCacheHttpUtils;

	public Gson mGson;

	/** 地址 */
	public String mAddress;

	public BaseBussiness(Context context) {
		mContext = context;
		mHttpUtils = BaseHttpTransfer.getInstance(mContext);
		mCacheHttpUtils = BaseHttpTransfer.getCacheInstance(mContext);
		// Only the plain client gets the UTF-8 charset and user agent here; the cache client is
		// left as BaseHttpTransfer returns it.
		mHttpUtils.configResponseTextCharset("UTF-8");
		mHttpUtils.configUserAgent(NetworkConfig.getUserAgentString());

		mGson = new Gson();

		mAddress = PreferenceConstants.getSharepreferenceValue(mContext,
				PreferenceConstants.ADDRESS_SET,
				"netdisk.example");
	}

	public RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=UTF-8");
		return params;
	}

	public String getUrl(String api) {
		// The parts are joined with no separator, so with no stored setting the URL is BASE_PATH
		// followed by netdisk.example and then the api path.
		return ApiConstants.BASE_PATH + mAddress + api;
	}

}
